/*
 * Builds a collapsible designation editor row bound to an Obituary and writes the designation
 * field as the user types. The constructor computes padding and a press-feedback background before
 * doLayout uses them, then applies the app-wide direction. The label and add button form one
 * toggle: either click flips both, shows or hides the input, and swaps the wording and icon.
 * Collapsing clears the text, so the designation becomes empty. load binds a new Obituary and
 * collapses the row when its designation is empty.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemAddDesignationView extends RelativeLayout
{

    /**
     * Placeholder that receives edits until load supplies the caller's Obituary.
     */
    private Obituary mObituary = new Obituary();

    int mWidth, mHeight;
    private RelativeLayout titleLayout;
    private Context context;
    private TypedValue outValue;
    private int padding;


    public ItemAddDesignationView(Context context, int width, int height)
    {
        super(context);

        mWidth = width;
        mHeight = height;

        this.context = context;
        addView(inflate(context, R.layout.item_add_designation_view, null));

        // 8 dp in pixels, truncated: density 3.0 gives 24.
        padding = (int) (8 * getResources().getDisplayMetrics().density);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            outValue = new TypedValue();
            // Must run before doLayout, which sets the button background from outValue.resourceId.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        }

        doLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else setLayoutDirectionLTR();

    }


    private TextView titleTextView, addTitleTextView;
    private ImageButton addButton;
    private TextInputEditText editText;
    private TextInputLayout editTxLayout;

    /**
     * Here the heading text is set and the input keeps its layout height. The row starts expanded,
     * with the remove wording and icon.
     */
    private void doLayout()
    {

        findViewById(R.id.globalLayout).getLayoutParams().width = mWidth;

        titleTextView = (TextView) findViewById(R.id.titleTextView);

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);

        titleTextView.setText(UIApplication.AppVariables.get("designationTitle"));

        addTitleTextView = (TextView) findViewById(R.id.addTitleTextView);
        addTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        addTitleTextView.setText(UIApplication.AppVariables.get("removeDesignationTitle"));
        addTitleTextView.setSelected(true);

        // addButton, editTxLayout and editText are assigned below; the listener reads them only on
        // click, after doLayout has finished.
        addTitleTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Toggle this view, then copy the state to the button so both controls show the
                // same mode.
                v.setSelected(!v.isSelected());

                if (v.isSelected())
                {

                    addButton.setSelected(true);

                    addTitleTextView.setText(UIApplication.AppVariables.get("removeDesignationTitle"));

                    editTxLayout.setVisibility(VISIBLE);
                    addButton.setImageResource(R.drawable.remove_button);

                }
                else
                {
                    addButton.setSelected(false);
                    addTitleTextView.setText(UIApplication.AppVariables.get("addDesignationTitle"));

                    editTxLayout.setVisibility(GONE);
                    addButton.setImageResource(R.drawable.add_blue_button);

                    // Fires the watcher, so collapsing sets the designation to an empty string.
                    editText.setText("");

                }

            }
        });


        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        addButton = (ImageButton) findViewById(R.id.addButton);

        addButton.setBackgroundResource(outValue.resourceId);

        addButton.setPadding(padding, padding, padding, padding);


        addButton.setImageResource(R.drawable.remove_button);
        addButton.setSelected(true);

        addButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Same steps as the label handler with the roles reversed; change both together.
                v.setSelected(!v.isSelected());

                if (v.isSelected())
                {

                    addTitleTextView.setSelected(true);

                    addTitleTextView.setText(UIApplication.AppVariables.get("removeDesignationTitle"));

                    editTxLayout.setVisibility(VISIBLE);
                    addButton.setImageResource(R.drawable.remove_button);

                }
                else
                {
                    addTitleTextView.setSelected(false);
                    addTitleTextView.setText(UIApplication.AppVariables.get("addDesignationTitle"));

                    editTxLayout.setVisibility(GONE);
                    addButton.setImageResource(R.drawable.add_blue_button);

                    editText.setText("");

                }
            }
        });


        editTxLayout = (TextInputLayout) findViewById(R.id.editTxLayout);
        editText = (TextInputEditText) findViewById(R.id.editText);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setTypeface(UIApplication.DefaultTypeFace);


        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Also runs for programmatic text changes, keeping the designation equal to
                // whatever the input shows.
                mObituary.setDesignation(s.toString());
            }
        });

    }

    /**
     * The Obituary is assigned first so the text set below lands in the loaded object. An empty
     * designation collapses the row; a non-empty one leaves the current toggle state and fills the
     * input. A null designation would throw at equals.
     */
    public void load(Obituary obituary)
    {
        mObituary = obituary;

        if (obituary.getDesignation().equals(""))
        {

            addTitleTextView.setText(UIApplication.AppVariables.get("addDesignationTitle"));

            editTxLayout.setVisibility(GONE);
            addButton.setImageResource(R.drawable.add_blue_button);
            addButton.setSelected(false);

            addTitleTextView.setSelected(false);
        }
        else
        {

            // Chooses font and direction for the input alone from its content, overriding the
            // direction the root got in the constructor.
            if (Configuration.isProbablyArabic(obituary.getDesignation().toString()))
            {
                editText.setTypeface(UIApplication.ArabicTypeFace);
                editText.setLayoutDirection(LAYOUT_DIRECTION_RTL);
                editText.setTextDirection(TEXT_DIRECTION_RTL);
            }
            else
            {
                editText.setTypeface(UIApplication.EnTypeFace);
                editText.setLayoutDirection(LAYOUT_DIRECTION_LTR);
                editText.setTextDirection(TEXT_DIRECTION_LTR);
            }

            editText.setText(obituary.getDesignation().toString());
        }
    }

    /**
     * Sets both layout and text direction on the root; the input may differ after load.
     */
    public void setLayoutDirectionRTL()
    {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR()
    {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
    }

}
