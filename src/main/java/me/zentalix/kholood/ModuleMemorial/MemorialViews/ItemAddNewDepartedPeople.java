/*
 * Builds a form, shown or hidden by a toggle, for entering one departed individual: gender, first
 * and last name, and birth and death dates. Every field edit is copied at once into this view's
 * own Memorial, and load appends that Memorial to a list shared with the caller. When all four
 * text fields are filled, the add-more link hides itself and nests a new instance of the same form
 * inside this one, handing it the same list. The list therefore gains one Memorial per form, in
 * the order the forms were opened, and getMainMemorial returns it.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.zentalix.kholood.Adapter.DatePickerDialogFragment;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class ItemAddNewDepartedPeople extends RelativeLayout {
    int mWidth, mHeight, padding;
    /**
     * Holds the theme's selectableItemBackground, used as the background of the buttons and the
     * link so they show the standard touch feedback.
     */
    private TypedValue outValue;

    private final TextView departedAddTitleTextView, addNewTextView;
    private TextView femaleTextView, maleTextView;
    private final LinearLayout globalLayout, createLayout;
    private final ImageButton departedAddButton;
    private ImageButton femaleImageButton, maleImageButton;
    private TextInputLayout dateOfBirthTextInputLayout, dateOfDeathTextInputLayout, lastNameTextInputLayout, nameTextInputLayout;
    private TextInputEditText dateOfBirthEditText, dateOfDeathEditText, nameEditText, lastNameEditText;
    /**
     * The most recently nested child form; each successful add-more replaces this reference with a
     * new child view.
     */
    private ItemAddNewDepartedPeople nestedDepartedPeopleView;

    /**
     * Starts as an empty list owned by this view, and load replaces it with the list shared across
     * nested forms.
     */
    private ArrayList<Memorial> mMemorialList = new ArrayList<>();
    /**
     * The Memorial this form edits; the text watchers write straight into it, so the same object
     * already in the shared list changes as the user types.
     */
    private Memorial newMemorial = new Memorial();

    public ItemAddNewDepartedPeople(Context context, int width, int height) {
        super(context);
        mWidth = width;
        mHeight = height;
        addView(inflate(context, R.layout.item_add_new_departed_people, null));
        // Converts 8 dp to pixels for button padding; for example, a density of 2.0 gives 16 px.
        padding = (int) (8 * getResources().getDisplayMetrics().density);
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        createLayout = findViewById(R.id.createLayout);
        createLayout.getLayoutParams().width = width;

        globalLayout = findViewById(R.id.globalLayout);

        departedAddTitleTextView = findViewById(R.id.departedAddTitleTextView);
        departedAddTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        departedAddTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        departedAddTitleTextView.setText(UIApplication.AppVariables.get("addDepartedPeople"));
        // Clicking the title toggles the same state as the add button beside it, and both handlers
        // run the same steps. This listener reads departedAddButton, which is assigned further
        // down, but it only runs on a later click, after construction has finished.
        departedAddTitleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                departedAddButton.setSelected(!departedAddButton.isSelected());
                if (departedAddButton.isSelected()) {
                    departedAddButton.setSelected(true);
                    departedAddTitleTextView.setText(UIApplication.AppVariables.get("removeDepartedPeople"));
                    createLayout.setVisibility(View.VISIBLE);
                    departedAddButton.setImageResource(R.drawable.remove_button);
                } else {
                    // Collapsing the form empties the four text fields. The Memorial stays in the
                    // shared list with those fields reset by the watchers, and the chosen gender
                    // is kept.
                    clearMemorialFields();

                    departedAddButton.setSelected(false);
                    departedAddTitleTextView.setText(UIApplication.AppVariables.get("addDepartedPeople"));
                    createLayout.setVisibility(View.GONE);
                    departedAddButton.setImageResource(R.drawable.add_blue_button);

                }
            }
        });
        departedAddButton = findViewById(R.id.departedAddButton);
        departedAddButton.setBackgroundResource(outValue.resourceId);
        departedAddButton.setPadding(padding, padding, padding, padding);
        departedAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    departedAddButton.setSelected(true);
                    departedAddTitleTextView.setText(UIApplication.AppVariables.get("removeDepartedPeople"));
                    createLayout.setVisibility(View.VISIBLE);
                    departedAddButton.setImageResource(R.drawable.remove_button);
                } else {
                    clearMemorialFields();
                    departedAddButton.setSelected(false);
                    departedAddTitleTextView.setText(UIApplication.AppVariables.get("addDepartedPeople"));
                    createLayout.setVisibility(View.GONE);
                    departedAddButton.setImageResource(R.drawable.add_blue_button);

                }
            }
        });

        addNewTextView = findViewById(R.id.addNewTextView);
        addNewTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        addNewTextView.setTypeface(UIApplication.BoldTypeFace);
        addNewTextView.setText(UIApplication.AppVariables.get("addMore"));
        addNewTextView.setPaintFlags(addNewTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addNewTextView.setBackgroundResource(outValue.resourceId);
        addNewTextView.setVisibility(VISIBLE);
        addNewTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four text fields are checked; if any one is empty, the missing-data
                // popup is shown and no form is added.
                if (nameEditText.getText().toString().equals("") || lastNameEditText.getText().toString().equals("") || dateOfBirthEditText.getText().toString().equals("") || dateOfDeathEditText.getText().toString().equals(""))
                    loadDialog(UIApplication.AppVariables.get("missingDepartedPeopleMSG"));
                else {
                    // Hiding the link here means only the newest form in the chain offers
                    // add-more.
                    addNewTextView.setVisibility(GONE);
                    addNewDeparted(new Memorial());
                }
            }
        });

        drawIndividualLayout();
    }

    /**
     * Hides the keyboard first, then empties each field. Each setText fires that field's watcher,
     * so newMemorial's name and date fields become empty too.
     */
    private void clearMemorialFields() {
        Configuration.hideKeyboardFrom(getContext(), nameEditText);
        nameEditText.setText("");
        lastNameEditText.setText("");
        dateOfBirthEditText.setText("");
        dateOfDeathEditText.setText("");
    }

    /**
     * Marks newMemorial as an individual, then sets up each field and binds it to newMemorial. The
     * two gender buttons act as a pair: choosing one writes its value and moves the check icon
     * onto it.
     */
    private void drawIndividualLayout() {
        newMemorial.setMemorialType(Memorial.MemorialType.INDIVIDUAL);
        femaleImageButton = findViewById(R.id.femaleImageButton);
        femaleImageButton.setBackgroundResource(outValue.resourceId);
        femaleImageButton.setPadding(padding, padding, padding, padding);
        femaleImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newMemorial.setGender("female");
                maleImageButton.setImageResource(R.drawable.round_blue_circle);
                femaleImageButton.setImageResource(R.drawable.check_blue);
            }
        });
        femaleTextView = findViewById(R.id.femaleTextView);
        femaleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        femaleTextView.setTypeface(UIApplication.DefaultTypeFace);
        femaleTextView.setText(UIApplication.AppVariables.get("female"));

        maleImageButton = findViewById(R.id.maleImageButton);
        maleImageButton.setBackgroundResource(outValue.resourceId);
        maleImageButton.setPadding(padding, padding, padding, padding);

        maleImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                newMemorial.setGender("male");
                femaleImageButton.setImageResource(R.drawable.round_blue_circle);
                maleImageButton.setImageResource(R.drawable.check_blue);
            }
        });
        // The starting icons follow the stored gender: "male" checks the male button, and any
        // other value checks the female button.
        if (newMemorial.getGender().equals("male")) {
            femaleImageButton.setImageResource(R.drawable.round_blue_circle);
            maleImageButton.setImageResource(R.drawable.check_blue);
        } else {
            maleImageButton.setImageResource(R.drawable.round_blue_circle);
            femaleImageButton.setImageResource(R.drawable.check_blue);
        }

        maleTextView = findViewById(R.id.maleTextView);
        maleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        maleTextView.setTypeface(UIApplication.DefaultTypeFace);
        maleTextView.setText(UIApplication.AppVariables.get("male"));

        nameTextInputLayout = findViewById(R.id.nameTextInputLayout);
        nameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        nameTextInputLayout.setHint(UIApplication.AppVariables.get("theirfirstname"));
        nameEditText = findViewById(R.id.nameEditText);
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameEditText.setTypeface(UIApplication.BoldTypeFace);
        // The text is set from the Memorial before the watcher is added, so this first fill does
        // not write back into it.
        nameEditText.setText(newMemorial.getFirstName().toString());

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newMemorial.setFirstName(s.toString());
            }
        });

        lastNameTextInputLayout = findViewById(R.id.lastNameTextInputLayout);
        lastNameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        lastNameTextInputLayout.setHint(UIApplication.AppVariables.get("theirlastname"));
        lastNameEditText = findViewById(R.id.lastNameEditText);
        lastNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        lastNameEditText.setTypeface(UIApplication.BoldTypeFace);
        lastNameEditText.setText(newMemorial.getLastName().toString());
        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newMemorial.setLastName(s.toString());

            }
        });
        dateOfBirthTextInputLayout = findViewById(R.id.dateOfBirthTextInputLayout);
        dateOfBirthTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        dateOfBirthTextInputLayout.setHint(UIApplication.AppVariables.get("theirdateofbirth"));
        dateOfBirthEditText = findViewById(R.id.dateOfBirthEditText);
        dateOfBirthEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dateOfBirthEditText.setTypeface(UIApplication.BoldTypeFace);
        dateOfBirthEditText.setText(newMemorial.getDateOfBirth().toString());

        dateOfBirthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newMemorial.setDateOfBirth(s.toString());
            }
        });

        // The birth date has no lower bound; its upper bound is the death date once one is
        // entered, and today otherwise.
        dateOfBirthEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newMemorial.getDateOfDeath().toString().equals(""))
                    showDatePickerDialog(dateOfBirthEditText, "", getCurrentDate());
                else
                    showDatePickerDialog(dateOfBirthEditText, "", newMemorial.getDateOfDeath());

            }
        });

        dateOfDeathTextInputLayout = findViewById(R.id.dateOfDeathTextInputLayout);
        dateOfDeathTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        dateOfDeathTextInputLayout.setHint(UIApplication.AppVariables.get("theirdateofdeath"));
        dateOfDeathEditText = findViewById(R.id.dateOfDeathEditText);
        dateOfDeathEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dateOfDeathEditText.setTypeface(UIApplication.BoldTypeFace);
        dateOfDeathEditText.setText(newMemorial.getDateOfDeath().toString());
        dateOfDeathEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The death date is bounded below by the birth date, which is empty if none has
                // been entered yet, and above by today.
                showDatePickerDialog(dateOfDeathEditText, newMemorial.getDateOfBirth(), getCurrentDate());

            }
        });
        dateOfDeathEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                newMemorial.setDateOfDeath(s.toString());

            }
        });
    }

    /**
     * Creates a child form with the same width and height and gives it the shared list, so its
     * Memorial is appended after this one's. The child is placed inside this form's globalLayout,
     * so forms nest one level deeper with each add.
     */
    private void addNewDeparted(Memorial memorial) {
        nestedDepartedPeopleView = new ItemAddNewDepartedPeople(getContext(), mWidth, mHeight);
        nestedDepartedPeopleView.load(mMemorialList);
        globalLayout.addView(nestedDepartedPeopleView);
    }

    /**
     * Opens the date picker through the activity's support fragment manager, so the context must
     * be a FragmentActivity or the cast fails. The picked date is written into the given field,
     * whose watcher then stores it in newMemorial. Callers pass only the two date fields, which
     * matches the cast to TextInputEditText.
     */
    private void showDatePickerDialog(final View v, String minDate, String maxDate) {

        FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        DialogFragment dialogFragment = DatePickerDialogFragment.getInstance(minDate, maxDate);
        dialogFragment.show(manager, "DatePicker");

        ((DatePickerDialogFragment) dialogFragment).setDatePickerListener(new DatePickerDialogFragment.DatePickerListener() {

            @Override
            public void setDate(String date) {

                ((TextInputEditText) v).setText(date);
            }
        });

    }

    /**
     * Formats today as a two-digit day, the full English month name, a comma and a four-digit
     * year; this is the string form passed to the picker as a bound. Any failure yields an empty
     * string.
     */
    private String getCurrentDate() {
        try {
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
            Date now = Calendar.getInstance().getTime();
            return sdfDate.format(now);

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Replaces this view's list with the caller's and appends newMemorial to it. Calling it twice
     * with the same list adds the same Memorial twice.
     */
    public void load(ArrayList<Memorial> memorialList) {
        mMemorialList = memorialList;
        mMemorialList.add(newMemorial);

    }

    /**
     * Shows the message in an error popup; any exception while building the popup is swallowed, so
     * the click handler never fails.
     */
    private void loadDialog(String text) {
        try {
            new PopUpDialogErrorMSG(getContext(), mWidth, mHeight).loadErrorMSG(text);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns the shared list itself, holding one Memorial per loaded form in the order the forms
     * were added.
     */
    public ArrayList<Memorial> getMainMemorial() {
        return mMemorialList;
    }
}
