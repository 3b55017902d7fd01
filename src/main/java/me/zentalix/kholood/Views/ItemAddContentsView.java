/*
 * Builds a collapsible note editor row for an announcement and binds it to an Obituary whose note
 * it keeps updated as the user types. The constructor inflates the layout and works out padding
 * and a press-feedback background. It then runs doLayout to wire the views, and only afterwards
 * applies the app-wide text direction. The title label and the add button act as one toggle:
 * clicking either flips both, shows or hides the input, and swaps the icon and wording. Collapsing
 * also empties the note through the text watcher. load swaps in the caller's Obituary and sets the
 * starting state from its note.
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

public class ItemAddContentsView extends RelativeLayout
{

    /**
     * Default target, so typing before load still has an object to write to; load replaces it, and
     * from then on edits go to the caller's instance.
     */
    private Obituary mObituary = new Obituary();
    /**
     * Compared against the obituary type id to pick label keys; any other id, including the empty
     * default, selects the commemoration wording.
     */
    String announcementType = "";
    int mWidth, mHeight;
    private RelativeLayout titleLayout;
    private Context context;
    private TypedValue outValue;
    private int padding;


    /**
     * width is applied to the root layout and height drives the input's height, both in pixels as
     * passed.
     */
    public ItemAddContentsView(Context context, String announcementType, int width, int height)
    {
        super(context);

        this.announcementType = announcementType;

        mWidth = width;
        mHeight = height;

        this.context = context;
        addView(inflate(context, R.layout.item_add_designation_view, null));

        // 8 dp converted to pixels and truncated, e.g. density 1.5 gives 12 and density 2.625
        // gives 21.
        padding = (int) (8 * getResources().getDisplayMetrics().density);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            outValue = new TypedValue();
            // Resolves the theme's press-feedback drawable so the add button reacts to touch;
            // doLayout reads outValue.resourceId, so this must run before it.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        }

        doLayout();

        // Direction is set after doLayout so it applies to the finished view tree; load may later
        // override the input's direction to match its text.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else setLayoutDirectionLTR();

    }

    private TextView titleTextView, addTitleTextView;
    private ImageButton addButton;
    private TextInputEditText editText;
    private TextInputLayout editTxLayout;

    /**
     * Every row starts expanded: the label is selected with the remove wording, the button is
     * selected with the remove icon, and the input is visible.
     */
    private void doLayout()
    {

        findViewById(R.id.globalLayout).getLayoutParams().width = mWidth;

        titleTextView = (TextView) findViewById(R.id.titleTextView);

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);

        addTitleTextView = (TextView) findViewById(R.id.addTitleTextView);
        addTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addTitleTextView.setTypeface(UIApplication.BoldTypeFace);

        if (!announcementType.equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
            addTitleTextView.setText(UIApplication.AppVariables.get("removeCommemorationContentsTitle"));
        else
            addTitleTextView.setText(UIApplication.AppVariables.get("removeObituaryContentsTitle"));

        addTitleTextView.setSelected(true);

        // The handlers read addButton, editTxLayout and editText only when clicked, which is after
        // doLayout has assigned them further down.
        addTitleTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Flip this view, then force the button to the same state so label and button
                // never disagree.
                v.setSelected(!v.isSelected());

                if (v.isSelected())
                {

                    addButton.setSelected(true);

                    if (!announcementType.equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
                        addTitleTextView.setText(UIApplication.AppVariables.get("removeCommemorationContentsTitle"));
                    else
                        addTitleTextView.setText(UIApplication.AppVariables.get("removeObituaryContentsTitle"));

                    editTxLayout.setVisibility(VISIBLE);
                    addButton.setImageResource(R.drawable.remove_button);

                }
                else
                {
                    addButton.setSelected(false);

                    if (!announcementType.equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
                        addTitleTextView.setText(UIApplication.AppVariables.get("addCommemorationContentsTitle"));
                    else
                        addTitleTextView.setText(UIApplication.AppVariables.get("addObituaryContentsTitle"));

                    editTxLayout.setVisibility(GONE);
                    addButton.setImageResource(R.drawable.add_blue_button);

                    // Clearing the text fires afterTextChanged, so collapsing also sets the bound
                    // note to the empty string.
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

                // Mirrors the label handler with the roles swapped; the two must stay identical so
                // either control gives the same result.
                v.setSelected(!v.isSelected());

                if (v.isSelected())
                {

                    addTitleTextView.setSelected(true);

                    if (!announcementType.equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
                        addTitleTextView.setText(UIApplication.AppVariables.get("removeCommemorationContentsTitle"));
                    else
                        addTitleTextView.setText(UIApplication.AppVariables.get("removeObituaryContentsTitle"));

                    editTxLayout.setVisibility(VISIBLE);
                    addButton.setImageResource(R.drawable.remove_button);

                }
                else
                {
                    addTitleTextView.setSelected(false);

                    if (!announcementType.equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
                        addTitleTextView.setText(UIApplication.AppVariables.get("addCommemorationContentsTitle"));
                    else
                        addTitleTextView.setText(UIApplication.AppVariables.get("addObituaryContentsTitle"));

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

        // Integer arithmetic multiplies first, so a height of 1234 gives 24680 / 100 = 246 pixels.
        editText.getLayoutParams().height = mHeight * 20 / 100;
        editText.setGravity(6);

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
                // Runs after every change, including the setText calls from load and the collapse
                // branch, so the Obituary always holds the text shown.
                mObituary.setNote(s.toString());
            }
        });

    }


    /**
     * Applies only to the root; children inherit it unless set explicitly, as load does for the
     * input.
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


    /**
     * mObituary is replaced before any setText so the watcher writes into the new object. An empty
     * note collapses the row; otherwise the row keeps its current toggle state and the input gets
     * a font and direction matched to the note. A null note would throw at the equals call.
     */
    public void load(Obituary obituary)
    {
        mObituary = obituary;

        if (obituary.getNote().equals(""))
        {

            if (!announcementType.equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
                addTitleTextView.setText(UIApplication.AppVariables.get("addCommemorationContentsTitle"));
            else
                addTitleTextView.setText(UIApplication.AppVariables.get("addObituaryContentsTitle"));

            editTxLayout.setVisibility(GONE);
            addButton.setImageResource(R.drawable.add_blue_button);
            addButton.setSelected(false);

            addTitleTextView.setSelected(false);
        }
        else
        {

            // isProbablyArabic chooses the Arabic font and right-to-left for the input alone,
            // overriding the root direction; any other text gets the English font and
            // left-to-right.
            if (Configuration.isProbablyArabic(obituary.getNote().toString()))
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

            // Setting the text triggers the watcher, which writes the same string back into the
            // note.
            editText.setText(obituary.getNote().toString());
        }
    }

}
