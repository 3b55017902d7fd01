/*
 * A collapsible form section for the burial date, time and place of an `Obituary`. The add button
 * and the title text toggle the same expanded state. Each one flips its own selected flag, sets
 * the other's flag to match, swaps the label and icon, shows or hides the fields, and reports the
 * new state to the listener. Each of the three text fields writes its text into the bound
 * `Obituary` on every change. Clicking a field or its icon hands picking over to the listener.
 * `load` binds a new `Obituary`, expands the section when any burial value is non-empty, and then
 * fills the fields.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemAddBurrialDetailView extends LinearLayout {

    private TextView burrialAddTitleTextView;
    private RelativeLayout burrialTitleLayout;
    private LinearLayout burrialLayout;
    private ImageButton burrialAddButton;
    /**
     * Holds the theme's `selectableItemBackground`, which is used as the pressed-state background
     * of every image button.
     */
    private TypedValue outValue;
    /**
     * Equals 8 dp in pixels; for example, at density 2.0 this is 16 px.
     */
    private final int padding;

    private ImageButton burrialCalendarImageButton;
    private TextInputLayout burrialDateTextInputLayout;
    private TextInputEditText burrialDateEditText;

    private ImageButton burrialTimeImageButton;
    private TextInputLayout burrialTimeTextInputLayout;
    private TextInputEditText burrialTimeEditText;

    private ImageButton burrialLocationImageButton;
    private TextInputLayout burrialLocationTextInputLayout;
    private TextInputEditText burrialLocationEditText;

    int width, height;
    Context context;
    ItemAddBurrialDetailListener listener;
    /**
     * Starts as a fresh object so the text watchers have a target before `load` is called; `load`
     * later replaces it with the caller's object.
     */
    private Obituary mObituary = new Obituary();

    public ItemAddBurrialDetailView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.context = context;

        padding = (int) (8 * getResources().getDisplayMetrics().density);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        }

        addView(inflate(context, R.layout.item_add_burrial_detail_view, null));

        doLayout();
    }

    private void doLayout() {
        burrialTitleLayout = findViewById(R.id.burrialTitleLayout);

        burrialAddButton = findViewById(R.id.burrialAddButton);
        burrialAddButton.setBackgroundResource(outValue.resourceId);
        burrialAddButton.setPadding(padding, padding, padding, padding);
        // This reads `burrialAddTitleTextView` and `burrialLayout`, which are assigned further
        // down; that works because they are read only at click time, after `doLayout` finishes.
        burrialAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    if (listener != null)
                        listener.isAdded(true);
                    // Keeps the title's selected flag equal to the button's, so a later click on
                    // either view toggles from the same state.
                    burrialAddTitleTextView.setSelected(true);
                    burrialAddTitleTextView.setText(UIApplication.AppVariables.get("removeburrialdetails"));
                    burrialLayout.setVisibility(View.VISIBLE);
                    burrialAddButton.setImageResource(R.drawable.remove_button);
                } else {
                    if (listener != null)
                        listener.isAdded(false);
                    burrialAddTitleTextView.setSelected(false);
                    burrialAddTitleTextView.setText(UIApplication.AppVariables.get("addburrialdetails"));
                    burrialLayout.setVisibility(GONE);
                    burrialAddButton.setImageResource(R.drawable.add_blue_button);
                }
            }
        });

        burrialAddTitleTextView = findViewById(R.id.burrialAddTitleTextView);
        burrialAddTitleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 14);
        burrialAddTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        burrialAddTitleTextView.setText(UIApplication.AppVariables.get("addburrialdetails"));
        // Mirrors the button handler: the title flips its own flag and sets the button's flag to
        // match, so both views always report the same expanded state.
        burrialAddTitleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    if (listener != null)
                        listener.isAdded(true);
                    burrialAddButton.setSelected(true);
                    burrialAddTitleTextView.setText(UIApplication.AppVariables.get("removeburrialdetails"));
                    burrialLayout.setVisibility(View.VISIBLE);
                    burrialAddButton.setImageResource(R.drawable.remove_button);
                } else {
                    if (listener != null)
                        listener.isAdded(false);
                    burrialAddButton.setSelected(false);
                    burrialAddTitleTextView.setText(UIApplication.AppVariables.get("addburrialdetails"));
                    burrialLayout.setVisibility(GONE);
                    burrialAddButton.setImageResource(R.drawable.add_blue_button);
                }
            }
        });

        burrialLayout = findViewById(R.id.burrialLayout);
        // The section starts collapsed until the user expands it or `load` finds existing burial
        // data.
        burrialLayout.setVisibility(GONE);
        burrialCalendarImageButton = findViewById(R.id.burrialCalendarImageButton);
        burrialCalendarImageButton.setBackgroundResource(outValue.resourceId);
        burrialCalendarImageButton.setPadding(padding, padding, padding, padding);
        burrialCalendarImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.loadDatePicker(burrialDateEditText, mObituary.getDeathDate());
            }
        });

        burrialDateTextInputLayout = findViewById(R.id.burrialDateTextInputLayout);
        burrialDateTextInputLayout.setHint(UIApplication.AppVariables.get("burrialdatehint"));
        burrialDateTextInputLayout
                .setTypeface(UIApplication.DefaultTypeFace);

        burrialDateEditText = findViewById(R.id.burrialDateEditText);
        burrialDateEditText.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 14);
        burrialDateEditText.setTypeface(UIApplication.DefaultTypeFace);

        burrialDateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including text set by `load`, `setLocation` or a picker,
                // so `mObituary` always matches what is shown.
                mObituary.setBurialDate(s.toString());
            }
        });

        burrialDateEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.loadDatePicker(burrialDateEditText, mObituary.getDeathDate());
            }
        });

        burrialTimeImageButton = findViewById(R.id.burrialTimeImageButton);
        burrialTimeImageButton.setBackgroundResource(outValue.resourceId);
        burrialTimeImageButton.setPadding(padding, padding, padding, padding);
        burrialTimeImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.loadTimePicker(burrialTimeEditText);
            }
        });

        burrialTimeTextInputLayout = findViewById(R.id.burrialTimeTextInputLayout);
        burrialTimeTextInputLayout.setHint(UIApplication.AppVariables.get("burrialtimehint"));
        burrialTimeTextInputLayout
                .setTypeface(UIApplication.DefaultTypeFace);

        burrialTimeEditText = findViewById(R.id.burrialTimeEditText);
        burrialTimeEditText.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 14);
        burrialTimeEditText.setTypeface(UIApplication.DefaultTypeFace);

        burrialTimeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mObituary.setBurialTime(s.toString());
            }
        });

        burrialTimeEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.loadTimePicker(burrialTimeEditText);
            }
        });

        burrialLocationImageButton = findViewById(R.id.burrialLocationImageButton);
        burrialLocationImageButton.setBackgroundResource(outValue.resourceId);
        burrialLocationImageButton.setPadding(padding, padding, padding, padding);
        burrialLocationImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.loadLocationActivity(burrialLocationEditText);
            }
        });

        burrialLocationTextInputLayout = findViewById(R.id.burrialLocationTextInputLayout);
        burrialLocationTextInputLayout.setHint(UIApplication.AppVariables.get("burriallocationhint"));
        burrialLocationTextInputLayout
                .setTypeface(UIApplication.DefaultTypeFace);

        burrialLocationEditText = findViewById(R.id.burrialLocationEditText);
        burrialLocationEditText.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 14);
        burrialLocationEditText.setTypeface(UIApplication.DefaultTypeFace);

        burrialLocationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mObituary.setBurialPlace(s.toString());
            }
        });

        burrialLocationEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.loadLocationActivity(burrialLocationEditText);
            }
        });


    }

    /**
     * The text watcher on this field stores the new place in the bound obituary.
     */
    public void setLocation(String place) {
        burrialLocationEditText.setText(place);
    }

    public void load(Obituary o) {
        // The reference is swapped before the fields are set, so the `setText` calls below write
        // back into `o` rather than into the previous object.
        this.mObituary = o;
        // All three getters must return non-null strings. The section expands when at least one
        // value is non-empty, and it is never collapsed here, even when all three are empty.
        if ((!o.getBurialDate().equals("")
                || !o.getBurialPlace().equals("")
                || !o.getBurialTime().equals(""))) {
            // `performClick` goes through the title handler, so the button state, label, icon and
            // `listener.isAdded(true)` all update just as they would on a user tap.
            if (!burrialAddTitleTextView.isSelected())
                burrialAddTitleTextView.performClick();
        }
        // Each `setText` triggers its watcher, which writes the same value back into `o`.
        burrialDateEditText.setText(o.getBurialDate());
        burrialTimeEditText.setText(o.getBurialTime());
        burrialLocationEditText.setText(o.getBurialPlace());
    }

    public void setItemAddBurrialDetailListener(ItemAddBurrialDetailListener listener) {
        this.listener = listener;
    }

    public void hideLayout() {
        // Hides the whole section, including the toggle row, not just the collapsible fields.
        findViewById(R.id.globalLayout).setVisibility(View.GONE);
    }

    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    public interface ItemAddBurrialDetailListener {
        /**
         * Called with true when the section expands and false when it collapses.
         */
        public void isAdded(boolean burrialFree);

        /**
         * `v` is the date field to fill; `deathDate` is the bound obituary's current death date.
         */
        public void loadDatePicker(View v, String deathDate);

        public void loadTimePicker(View v);

        /**
         * Called with the location field; the result can come back through `setLocation`.
         */
        public void loadLocationActivity(View v);
    }
}
