/*
 * Drives the first page of creating or editing a memorial by keeping one Memorial object in step
 * with the form. Tapping a type button shows the individual, family or group section, and that
 * section's text watchers and privacy drop-down copy each edit into the memorial. On the create
 * path the individual section is drawn first; on the edit path the stored type's section is drawn
 * and filled from the memorial. The Next button checks the fields the chosen type needs and passes
 * the same memorial to the host through the interaction listener. The host also handles photo
 * capture and sends the resulting file back through loadMemorialImage. The view-related fields are
 * set in onCreateView and first read in onActivityCreated, so that lifecycle order is required.
 */
package me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.CreateMemorialFragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import me.zentalix.kholood.Adapter.DatePickerDialogFragment;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;
import me.zentalix.kholood.Views.Dropdown.DropDownView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * The lifecycle calls run in this order: onCreate reads the screen size and arguments,
 * onCreateView finds the shared views, and onActivityCreated draws the first section. The draw
 * methods use the type buttons, the padding and outValue, so they can only run after onCreateView.
 */
public class MemorialPage1Fragment extends Fragment {

    /**
     * Set by the host. The photo tap and the Next button check it for null, so with no listener
     * set those taps change nothing outside this fragment.
     */
    private OnFragmentInteractionListener listener;

    private ImageButton maleImageButton;
    private ImageButton femaleImageButton;
    private TextView femaleTextView;
    private TextView maleTextView;

    private ImageButton individualImageButton;
    private ImageButton familyImageButton;
    private ImageButton groupImageButton;

    private TextView individualTextView;
    private TextView familyTextView;
    private TextView groupTextView;

    private TextView selectTypeTitleTextView;

    private Button nextButton;

    /**
     * Eight density-independent pixels converted to pixels in onCreateView, for example 16 px at a
     * density of 2.0, and used as padding on every tappable icon and label.
     */
    private int padding;
    /**
     * Holds the theme's selectableItemBackground resolved in onCreateView; its resourceId becomes
     * the background of the type, gender and add-photo controls.
     */
    private TypedValue outValue;

    /**
     * Screen size in pixels read in onCreate; it sizes the photo circle and is passed to the
     * drop-down and error popup constructors.
     */
    private int width;
    private int height;

    /**
     * Built in onActivityCreated before any edit data loads, because every displayImage call in
     * this class passes it.
     */
    private DisplayImageOptions options;

    private TextView addPhotoTextView;
    private CircleImageView circleImageView;

    private LinearLayout individualLayout;
    private LinearLayout familyLayout;
    private LinearLayout groupLayout;

    //individual ViewGroup Tree
    private TextInputLayout nameTextInputLayout;
    private TextInputEditText nameEditText;
    private TextInputLayout lastNameTextInputLayout;
    private TextInputEditText lastNameEditText;
    private TextInputLayout dateOfBirthTextInputLayout;
    private TextInputEditText dateOfBirthEditText;
    private TextInputLayout dateOfDeathTextInputLayout;
    private TextInputEditText dateOfDeathEditText;

    //family View Group Tree
    private TextInputLayout familyNameTextInputLayout;
    private TextInputEditText familyNameEditText;
    private RelativeLayout familyPrivacySpinnerLayout;
    private RelativeLayout familyMusicSpinnerLayout;

    //group View Group Tree
    private TextInputLayout groupNameTextInputLayout;
    private TextInputEditText groupNameEditText;
    private RelativeLayout groupPrivacySpinnerLayout;
    private RelativeLayout groupMusicSpinnerLayout;

    private TextInputLayout dateOfMemorialTextInputLayout;
    private TextInputEditText dateOfMemorialEditText;

    /**
     * Holds the drop-down most recently created by loadPrivacySpinner. When the family and group
     * sections are both drawn, this points to the later one, and the edit path sets that one's
     * default value.
     */
    private DropDownView dropDownView;

    /**
     * Every form field writes into this one instance. The edit factory replaces it in onCreate,
     * and Next hands this same reference to the host, not a copy.
     */
    Memorial memorial = new Memorial();

    /**
     * Creates the fragment with no arguments, so onCreate keeps the default Memorial and the
     * create path runs.
     */
    public static MemorialPage1Fragment newInstance() {

        MemorialPage1Fragment fragment = new MemorialPage1Fragment();
        return fragment;
    }


    //Load fragment for editing purposes
    public static MemorialPage1Fragment newInstance(Memorial memorial) {

        MemorialPage1Fragment fragment = new MemorialPage1Fragment();

        Bundle args = new Bundle();
        // The key must match the one read in onCreate. putSerializable needs Memorial to be
        // Serializable, and the host gets back a deserialized instance, not the caller's object.
        args.putSerializable("Memorial", memorial);

        fragment.setArguments(args);

        return fragment;
    }


    public MemorialPage1Fragment() {
        // Required empty public constructor
    }


    /**
     * Reads the screen size early because both the layout sizing in onCreateView and the
     * drop-downs depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // Only the edit factory sets arguments. Without them the field initializer's new Memorial
        // stays in use.
        if (getArguments() != null) {
            memorial = (Memorial) getArguments().getSerializable("Memorial");
        }
    }


    /**
     * Runs after onCreateView, so getView() and every field found there are ready for the draw
     * methods called below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // While the image loads, after a failure, or when the URI is empty, the memorial logo is
        // shown. The disk cache is off, and RGB_565 stores two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.memorial_logo)
                .showImageOnFail(R.drawable.memorial_logo)
                .showImageForEmptyUri(R.drawable.memorial_logo)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

        // An id of -1 picks the create path. Any other id is treated as an existing memorial to
        // edit.
        if (memorial.getId() != -1) {
            //Edit Memorial
            loadMemorialEditData();
        } else {
            //Create Memorial
            drawIndividualLayout();
        }

    }


    /**
     * Draws the section for the stored type and then puts the stored values into it. The draw call
     * must run first because it finds the edit fields and attaches the watchers that copy text
     * back into the memorial. A type that matches none of the three branches leaves the form
     * blank.
     */
    private void loadMemorialEditData() {

        if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) {

            drawIndividualLayout();
            fillIndividualData();

        } else if (memorial.getMemorialType().equals(Memorial.MemorialType.FAMILY)) {

            drawFamilyLayout();

            // Joins the three name parts with single spaces. For example "Al", "Bin", "Omar" gives
            // "Al Bin Omar", and an empty middle part leaves two spaces. The watcher attached in
            // drawFamilyLayout copies the joined text into firstName.
            String fullName = memorial.getFirstName() + " " + memorial.getMiddleName() + " " + memorial.getLastName();
            familyNameEditText.setText(fullName);
            // The field's watcher has put the whole name in firstName, so the parts are cleared
            // and not sent a second time.
            memorial.setMiddleName("");
            memorial.setLastName("");

            // Overrides the bold face set in drawFamilyLayout. A name that
            // Configuration.isProbablyArabic accepts gets the Arabic bold face and right-to-left
            // direction; any other name gets the English bold face and left-to-right.
            if (Configuration.isProbablyArabic(fullName)) {
                familyNameEditText.setTypeface(UIApplication.ArabicBoldTypeFace);
                familyNameEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                familyNameEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                familyNameEditText.setTypeface(UIApplication.EnBoldTypeFace);
                familyNameEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                familyNameEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

            // Matches the stored privacy string to the same translated label shown in the
            // drop-down. A value other than the three known strings leaves the drop-down with no
            // default, and the memorial's privacy stays as loaded.
            if (memorial.getPrivacy().equals("public")) {
                if (dropDownView != null)
                    dropDownView.setDefaultValue(UIApplication.AppVariables.get("public"));
            } else if (memorial.getPrivacy().equals("network")) {
                if (dropDownView != null)
                    dropDownView.setDefaultValue(UIApplication.AppVariables.get("network"));
            } else if (memorial.getPrivacy().equals("private")) {
                if (dropDownView != null)
                    dropDownView.setDefaultValue(UIApplication.AppVariables.get("private"));
            }

            // Shows the stored image URI in the photo circle using the placeholder options built
            // in onActivityCreated.
            ImageLoader.getInstance().displayImage(memorial.getImage(), circleImageView, options);

        } else if (memorial.getMemorialType().equals(Memorial.MemorialType.GROUP)) {

            drawGroupLayout();

            String fullName = memorial.getFirstName() + " " + memorial.getMiddleName() + " " + memorial.getLastName();
            groupNameEditText.setText(fullName);
            // The field's watcher has put the whole name in firstName, so the parts are cleared
            // and not sent a second time.
            memorial.setMiddleName("");
            memorial.setLastName("");

            if (Configuration.isProbablyArabic(fullName)) {
                groupNameEditText.setTypeface(UIApplication.ArabicBoldTypeFace);
                groupNameEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                groupNameEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
            } else {
                groupNameEditText.setTypeface(UIApplication.EnBoldTypeFace);
                groupNameEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                groupNameEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

            if (memorial.getPrivacy().equals("public")) {
                if (dropDownView != null)
                    dropDownView.setDefaultValue(UIApplication.AppVariables.get("public"));
            } else if (memorial.getPrivacy().equals("network")) {
                if (dropDownView != null)
                    dropDownView.setDefaultValue(UIApplication.AppVariables.get("network"));
            } else if (memorial.getPrivacy().equals("private")) {
                if (dropDownView != null)
                    dropDownView.setDefaultValue(UIApplication.AppVariables.get("private"));
            }

            ImageLoader.getInstance().displayImage(memorial.getImage(), circleImageView, options);

        }

    }

    /**
     * Runs only after drawIndividualLayout has attached its watchers. Each setText below goes
     * through them and writes the same value back into the memorial.
     */
    private void fillIndividualData() {

        // performClick runs the male button's listener, which sets the gender and swaps the check
        // icon. No other value needs handling here because drawIndividualLayout has already set
        // the icons.
        if (memorial.getGender().equals("male")) {
            maleImageButton.performClick();
        }

        // These fields were already filled from the memorial in drawIndividualLayout, so setting
        // them again here writes the same values.
        nameEditText.setText(memorial.getFirstName());

        lastNameEditText.setText(memorial.getLastName());

        dateOfBirthEditText.setText(memorial.getDateOfBirth());

        dateOfDeathEditText.setText(memorial.getDateOfDeath());

        ImageLoader.getInstance().displayImage(memorial.getImage(), circleImageView, options);

    }

    /**
     * Applies right-to-left layout and text direction to the root layout, which its children
     * inherit unless they set their own. It needs the view to exist, so it can only be called from
     * onActivityCreated on.
     */
    public void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }


    /**
     * Marks the memorial as individual, shows only the individual section, and wires its gender
     * buttons and the four text fields. It can run more than once, from the create path and from
     * the type button. Each run finds the views again and sets their text from the memorial, so
     * values typed earlier come back.
     */
    private void drawIndividualLayout() {

        memorial.setMemorialType(Memorial.MemorialType.INDIVIDUAL);
        individualLayout.setVisibility(View.VISIBLE);
        familyLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);

        // The gender buttons are found here and not in onCreateView, so their click listeners
        // exist only after this method has run at least once. fillIndividualData relies on that.
        femaleImageButton = getView().findViewById(R.id.femaleImageButton);
        femaleImageButton.setBackgroundResource(outValue.resourceId);
        femaleImageButton.setPadding(padding, padding, padding, padding);
        femaleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memorial.setGender("female");
                maleImageButton.setImageResource(R.drawable.round_blue_circle);
                femaleImageButton.setImageResource(R.drawable.check_blue);
            }
        });

        femaleTextView = getView().findViewById(R.id.femaleTextView);
        femaleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        femaleTextView.setTypeface(UIApplication.DefaultTypeFace);
        femaleTextView.setText(UIApplication.AppVariables.get("female"));

        maleImageButton = getView().findViewById(R.id.maleImageButton);
        maleImageButton.setBackgroundResource(outValue.resourceId);
        maleImageButton.setPadding(padding, padding, padding, padding);
        maleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memorial.setGender("male");
                femaleImageButton.setImageResource(R.drawable.round_blue_circle);
                maleImageButton.setImageResource(R.drawable.check_blue);
            }
        });

        // Any gender other than "male", the empty string included, shows the female icon checked.
        // The memorial's gender changes only when one of the buttons is tapped.
        if (memorial.getGender().equals("male")) {
            femaleImageButton.setImageResource(R.drawable.round_blue_circle);
            maleImageButton.setImageResource(R.drawable.check_blue);
        } else {
            maleImageButton.setImageResource(R.drawable.round_blue_circle);
            femaleImageButton.setImageResource(R.drawable.check_blue);
        }

        maleTextView = getView().findViewById(R.id.maleTextView);
        maleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        maleTextView.setTypeface(UIApplication.DefaultTypeFace);
        maleTextView.setText(UIApplication.AppVariables.get("male"));

        nameTextInputLayout = getView().findViewById(R.id.nameTextInputLayout);
        nameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        nameTextInputLayout.setHint(UIApplication.AppVariables.get("theirfirstname"));

        nameEditText = getView().findViewById(R.id.nameEditText);
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameEditText.setTypeface(UIApplication.BoldTypeFace);
        // Fills the field before adding its watcher, so this setText does not write back into the
        // memorial.
        nameEditText.setText(memorial.getFirstName().toString());
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                memorial.setFirstName(s.toString());
            }
        });

        lastNameTextInputLayout = getView().findViewById(R.id.lastNameTextInputLayout);
        lastNameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        lastNameTextInputLayout.setHint(UIApplication.AppVariables.get("theirlastname"));

        lastNameEditText = getView().findViewById(R.id.lastNameEditText);
        lastNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        lastNameEditText.setTypeface(UIApplication.BoldTypeFace);
        lastNameEditText.setText(memorial.getLastName().toString());
        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                memorial.setLastName(s.toString());
            }
        });

        dateOfBirthTextInputLayout = getView().findViewById(R.id.dateOfBirthTextInputLayout);
        dateOfBirthTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        dateOfBirthTextInputLayout.setHint(UIApplication.AppVariables.get("theirdateofbirth"));

        dateOfBirthEditText = getView().findViewById(R.id.dateOfBirthEditText);
        dateOfBirthEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        dateOfBirthEditText.setTypeface(UIApplication.BoldTypeFace);
        dateOfBirthEditText.setText(memorial.getDateOfBirth().toString());
        dateOfBirthEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                memorial.setDateOfBirth(s.toString());
            }
        });
        // Birth date picker bounds: no minimum is passed, and the maximum is the chosen death
        // date, or today if no death date is set yet. For example, with a death date of "05 March,
        // 2021" no birth date after that can be offered.
        dateOfBirthEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memorial.getDateOfDeath().toString().equals(""))
                    showDatePickerDialog(dateOfBirthEditText, "", getCurrentDate());
                else
                    showDatePickerDialog(dateOfBirthEditText, "", memorial.getDateOfDeath());
            }
        });

        dateOfDeathTextInputLayout = getView().findViewById(R.id.dateOfDeathTextInputLayout);
        dateOfDeathTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        dateOfDeathTextInputLayout.setHint(UIApplication.AppVariables.get("theirdateofdeath"));

        dateOfDeathEditText = getView().findViewById(R.id.dateOfDeathEditText);
        dateOfDeathEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        dateOfDeathEditText.setTypeface(UIApplication.BoldTypeFace);
        dateOfDeathEditText.setText(memorial.getDateOfDeath().toString());
        dateOfDeathEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The death date is bounded below by the birth date, which may be empty, and above
                // by today in the same "dd MMMM, yyyy" format.
                showDatePickerDialog(dateOfDeathEditText, memorial.getDateOfBirth(), getCurrentDate());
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
                memorial.setDateOfDeath(s.toString());
            }
        });

        // Sets the individual type icon as checked. This covers the create path in
        // onActivityCreated, where no type button has been tapped.
        groupImageButton.setImageResource(R.drawable.round_blue_circle);
        individualImageButton.setImageResource(R.drawable.check_blue);
        familyImageButton.setImageResource(R.drawable.round_blue_circle);
    }


    /**
     * Marks the memorial as a group, shows only the group section, and sets the icons here as
     * well, so the edit path shows the right type without a tap. The group name is kept in the
     * memorial's firstName.
     */
    private void drawGroupLayout() {

        memorial.setMemorialType(Memorial.MemorialType.GROUP);
        groupLayout.setVisibility(View.VISIBLE);
        familyLayout.setVisibility(View.GONE);
        individualLayout.setVisibility(View.GONE);

        individualImageButton.setImageResource(R.drawable.round_blue_circle);
        groupImageButton.setImageResource(R.drawable.check_blue);
        familyImageButton.setImageResource(R.drawable.round_blue_circle);

        groupNameTextInputLayout = getView().findViewById(R.id.groupNameTextInputLayout);
        groupNameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        groupNameTextInputLayout.setHint(UIApplication.AppVariables.get("groupName"));

        // In create mode drawIndividualLayout has already attached a watcher to this field, so
        // clearing its text also sets lastName to the empty string. On the group edit path no such
        // watcher exists, and loadMemorialEditData clears lastName directly.
        lastNameEditText = getView().findViewById(R.id.lastNameEditText);
        //Clear lastName value, we need only the firstName value for the group type
        lastNameEditText.setText("");

        groupNameEditText = getView().findViewById(R.id.groupNameEditText);
        groupNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        groupNameEditText.setTypeface(UIApplication.BoldTypeFace);
        // Starts from the current firstName, so a first name typed in the individual section
        // carries over as the group name until it is edited.
        groupNameEditText.setText(memorial.getFirstName());
        groupNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                memorial.setFirstName(s.toString());
            }
        });

        dateOfMemorialTextInputLayout = getView().findViewById(R.id.dateOfMemorialTextInputLayout);
        dateOfMemorialTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        dateOfMemorialTextInputLayout.setHint(UIApplication.AppVariables.get("groupDateOfMemorial"));
        // The memorial date row is hidden. Its picker and watcher are still wired, so
        // groupDateOfMemorial only changes if the field's text is set.
        dateOfMemorialTextInputLayout.setVisibility(View.GONE);

        dateOfMemorialEditText = getView().findViewById(R.id.dateOfMemorialEditText);
        dateOfMemorialEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        dateOfMemorialEditText.setTypeface(UIApplication.BoldTypeFace);
        dateOfMemorialEditText.setText(memorial.getGroupDateOfMemorial().toString());
        dateOfMemorialEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(dateOfMemorialEditText);
            }
        });
        dateOfMemorialEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                memorial.setGroupDateOfMemorial(s.toString());
            }
        });

        groupPrivacySpinnerLayout = getView().findViewById(R.id.groupPrivacySpinnerLayout);
        groupMusicSpinnerLayout = getView().findViewById(R.id.groupMusicSpinnerLayout);

        // Builds a fresh privacy drop-down in the group's container, which also replaces the
        // shared dropDownView field.
        loadPrivacySpinner(groupPrivacySpinnerLayout);
    }


    /**
     * The family version of the group setup: it marks the type, shows only the family section,
     * clears the last name, and keeps the family name in firstName.
     */
    private void drawFamilyLayout() {

        memorial.setMemorialType(Memorial.MemorialType.FAMILY);
        familyLayout.setVisibility(View.VISIBLE);
        individualLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);

        // Clearing the text fires the individual section's lastName watcher when one is attached,
        // so only firstName holds a name for a family.
        lastNameEditText = getView().findViewById(R.id.lastNameEditText);
        //Clear lastName value, we need only the firstName value for the family type
        lastNameEditText.setText("");

        groupImageButton.setImageResource(R.drawable.round_blue_circle);
        familyImageButton.setImageResource(R.drawable.check_blue);
        individualImageButton.setImageResource(R.drawable.round_blue_circle);

        familyNameTextInputLayout = getView().findViewById(R.id.familyNameTextInputLayout);
        familyNameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        familyNameTextInputLayout.setHint(UIApplication.AppVariables.get("familyName"));

        familyNameEditText = getView().findViewById(R.id.familyNameEditText);
        familyNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        familyNameEditText.setTypeface(UIApplication.BoldTypeFace);
        // Like the group field, this carries the current firstName over from whichever section was
        // used last.
        familyNameEditText.setText(memorial.getFirstName());
        familyNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                memorial.setFirstName(s.toString());
            }
        });

        familyPrivacySpinnerLayout = getView().findViewById(R.id.familyPrivacySpinnerLayout);
        familyMusicSpinnerLayout = getView().findViewById(R.id.familyMusicSpinnerLayout);

        loadPrivacySpinner(familyPrivacySpinnerLayout);

    }


    /**
     * Creates a drop-down with three labels and puts it in the given container. The memorial's
     * privacy changes only when the user picks an item.
     */
    private void loadPrivacySpinner(RelativeLayout privacySpinnerLayout) {

        ArrayList items = new ArrayList();

        // This list order has to match the index switch below: 0 is public, 1 is network, 2 is
        // private.
        items.add(UIApplication.AppVariables.get("public"));
        items.add(UIApplication.AppVariables.get("network"));
        items.add(UIApplication.AppVariables.get("private"));

        dropDownView = new DropDownView(getContext(), width, height);
        dropDownView.setSpinnerTitle(UIApplication.AppVariables.get("privacySpinnerTitle"));
        dropDownView.setDropDownViewListener(new DropDownView.DropDownViewListener() {
            @Override
            public void itemSelected(ArrayList selectedItems) {

            }

            @Override
            public void itemDeselect(ArrayList deselectedItems) {

            }

            @Override
            public void itemSingleSelected(Object item, int selectedIndex) {

                // Maps the index back to a fixed English key, not the translated label, so the
                // stored value does not depend on the app language. Any other index leaves privacy
                // unchanged.
                switch (selectedIndex) {
                    case 0:
                        memorial.setPrivacy("public");
                        break;
                    case 1:
                        memorial.setPrivacy("network");
                        break;
                    case 2:
                        memorial.setPrivacy("private");
                        break;
                }

            }

            @Override
            public void done(ArrayList selectedItems) {

            }
        });

        // Clears the container first so that redrawing the same section replaces the old drop-down
        // instead of adding a second one.
        privacySpinnerLayout.removeAllViews();
        privacySpinnerLayout.addView(dropDownView);
        dropDownView.showAsPopUpDialog(items);

    }


    /**
     * Inflates the page and finds the views shared by all three sections: the type buttons and
     * labels, the section containers, the photo circle and the Next button. It also resolves the
     * padding and ripple background those views use. Section-specific fields are found later by
     * the draw methods.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_memorial_page1, container, false);

        // A tap on empty space in the root layout hides the soft keyboard.
        view.findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(getContext(), v);
            }
        });

        selectTypeTitleTextView = view.findViewById(R.id.selectTypeTitleTextView);
        selectTypeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        selectTypeTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        selectTypeTitleTextView.setText(UIApplication.AppVariables.get("memorialTypeTitle"));

        // The selectable background is resolved only from Honeycomb on. Its resourceId is then
        // read by each setBackgroundResource call below.
        padding = (int) (8 * getResources().getDisplayMetrics().density);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        }

        individualImageButton = view.findViewById(R.id.individualImageButton);
        // The type buttons reset the other two icons and then redraw the chosen section. The draw
        // methods set the same icons again.
        individualImageButton.setBackgroundResource(outValue.resourceId);
        individualImageButton.setPadding(padding, padding, padding, padding);
        individualImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                familyImageButton.setImageResource(R.drawable.round_blue_circle);
                individualImageButton.setImageResource(R.drawable.check_blue);
                groupImageButton.setImageResource(R.drawable.round_blue_circle);

                drawIndividualLayout();
            }
        });

        individualTextView = view.findViewById(R.id.individualTextView);
        individualTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        individualTextView.setTypeface(UIApplication.DefaultTypeFace);
        individualTextView.setText(UIApplication.AppVariables.get("memorialIndividual"));

        familyImageButton = view.findViewById(R.id.familyImageButton);
        familyImageButton.setBackgroundResource(outValue.resourceId);
        familyImageButton.setPadding(padding, padding, padding, padding);
        familyImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                individualImageButton.setImageResource(R.drawable.round_blue_circle);
                familyImageButton.setImageResource(R.drawable.check_blue);
                groupImageButton.setImageResource(R.drawable.round_blue_circle);

                drawFamilyLayout();
            }
        });

        familyTextView = view.findViewById(R.id.familyTextView);
        familyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        familyTextView.setTypeface(UIApplication.DefaultTypeFace);
        familyTextView.setText(UIApplication.AppVariables.get("memorialFamily"));

        groupImageButton = view.findViewById(R.id.groupImageButton);
        groupImageButton.setBackgroundResource(outValue.resourceId);
        groupImageButton.setPadding(padding, padding, padding, padding);
        groupImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                individualImageButton.setImageResource(R.drawable.round_blue_circle);
                groupImageButton.setImageResource(R.drawable.check_blue);
                familyImageButton.setImageResource(R.drawable.round_blue_circle);

                drawGroupLayout();
            }
        });

        groupTextView = view.findViewById(R.id.groupTextView);
        groupTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        groupTextView.setTypeface(UIApplication.DefaultTypeFace);
        groupTextView.setText(UIApplication.AppVariables.get("memorialGroup"));

        individualLayout = view.findViewById(R.id.individualLayout);
        groupLayout = view.findViewById(R.id.groupLayout);
        familyLayout = view.findViewById(R.id.familyLayout);

        addPhotoTextView = view.findViewById(R.id.addPhotoTextView);
        addPhotoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addPhotoTextView.setTypeface(UIApplication.BoldTypeFace);
        addPhotoTextView.setBackgroundResource(outValue.resourceId);
        addPhotoTextView.setPadding(padding, padding, padding, padding);
        addPhotoTextView.setText(UIApplication.AppVariables.get("addphoto"));
        addPhotoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        circleImageView = view.findViewById(R.id.circleImageView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleImageView.getLayoutParams();
        // Makes the photo circle 15% of the screen height, for example 288 px on a 1920 px tall
        // screen. The existing layout params object is changed in place.
        layoutParams.height = (15 * height) / 100;
        // A photo tap only asks the host to capture an image. The result comes back later through
        // loadMemorialImage.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.captureImage();
            }
        });

        nextButton = view.findViewById(R.id.nextButton);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nextButton.setTypeface(UIApplication.BoldTypeFace);
        nextButton.setText(UIApplication.AppVariables.get("next"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(getContext(), v);
                // The keyboard is hidden before validation, so an error popup is not covered by
                // it.
                loadNextPage();
            }
        });

        return view;
    }


    /**
     * Checks the fields required by the current type in a fixed order. It shows the message for
     * the first missing value and stops there, so only one error appears at a time. When
     * everything passes, it hands the memorial to the listener.
     */
    private void loadNextPage() {

        if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) {
            // An individual needs all of: first name, last name, death date, birth date and
            // gender. The death date is checked before the birth date.
            if (memorial.getFirstName().toString().equals("")) {
                loadDialog(UIApplication.AppVariables.get("missingName"));
                return;
            } else if (memorial.getLastName().toString().equals("")) {
                loadDialog(UIApplication.AppVariables.get("missingLastName"));
                return;
            } else if (memorial.getDateOfDeath().toString().equals("")) {
                loadDialog(UIApplication.AppVariables.get("missingDeathDate"));
                return;
            } else if (memorial.getDateOfBirth().toString().equals("")) {
                loadDialog(UIApplication.AppVariables.get("missingBirthDate"));
                return;
            } else if (memorial.getGender().toString().equals("")) {
                loadDialog(UIApplication.AppVariables.get("missingGender"));
                return;
            }
        } else if (memorial.getMemorialType().equals(Memorial.MemorialType.FAMILY)) {
            if (memorial.getFirstName().toString().equals("")) {
                loadDialog(UIApplication.AppVariables.get("missingfamilyname"));
                return;
            } else if (memorial.getPrivacy().toString().equals("")) {
                loadDialog(UIApplication.AppVariables.get("missingPrivacyMSG"));
                return;
            }
        } else if (memorial.getMemorialType().equals(Memorial.MemorialType.GROUP)) {
            // A group checks privacy before its name, while a family checks its name first, so the
            // same empty form shows a different first message for each type.
            if (memorial.getPrivacy().toString().equals("")) {
                loadDialog(UIApplication.AppVariables.get("missingPrivacyMSG"));
                return;
            } else if (memorial.getFirstName().toString().equals("")) {
                loadDialog(UIApplication.AppVariables.get("missinggroupname"));
                return;
            }
        }

        // Reached only when no check above has returned. With no listener set, nothing happens.
        if (listener != null)
            listener.loudMemorialPage2(memorial);
    }

    /**
     * Shows the given message in an error popup sized from the screen dimensions read in onCreate.
     */
    private void loadDialog(String msg) {
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(getContext(), width, height);
        popUpDialogErrorMSG.loadDirectErrorMSG(msg);
    }

    /**
     * Used for both the birth and death fields despite the parameter's name. The chosen date is
     * written into whichever field was passed, and that field's watcher then copies it into the
     * memorial.
     */
    private void showDatePickerDialog(TextInputEditText dateOfDeathEditText, String minDate, String maxDate) {

        final View v = dateOfDeathEditText;

        // The minimum and maximum are given as formatted date strings, the same "dd MMMM, yyyy"
        // text that getCurrentDate and the date fields hold.
        final DialogFragment newFragment = DatePickerDialogFragment.getInstance(minDate, maxDate);
        newFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");

        ((DatePickerDialogFragment) newFragment).setDatePickerListener(new DatePickerDialogFragment.DatePickerListener() {
            @Override
            public void setDate(String date) {
                ((TextInputEditText) v).setText(date);
            }
        });
    }

    /**
     * The memorial date picker has no bounds. It is built with the default constructor instead of
     * getInstance, and it writes back through the field's watcher in the same way.
     */
    private void showDatePickerDialog(TextInputEditText dateOfMemorialEditText) {

        final View v = dateOfMemorialEditText;

        final DialogFragment newFragment = new DatePickerDialogFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");

        ((DatePickerDialogFragment) newFragment).setDatePickerListener(new DatePickerDialogFragment.DatePickerListener() {
            @Override
            public void setDate(String date) {
                ((TextInputEditText) v).setText(date);
            }
        });
    }

    /**
     * Return Current Date
     */
    private String getCurrentDate() {

        try {
            // Formats today with English month names, for example "05 March, 2021", so it matches
            // the strings the pickers write into the date fields.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            return dateFormat.format(calendar.getTime());

        } catch (Exception ex) {
            // Falls back to an empty string, which callers then pass as the picker's maximum.
            return "";
        }

    }


    /**
     * The host should call this before the user can tap the photo or Next. Both call sites check
     * for null.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }


    /**
     * Two callbacks: one asks the host to get a photo, and the other receives the validated
     * memorial for the next page.
     */
    public interface OnFragmentInteractionListener {
        void captureImage();

        /**
         * Gets the fragment's own Memorial instance, so changes the host makes to it also show up
         * in this fragment.
         */
        void loudMemorialPage2(Memorial memorial);
    }


    /**
     * Called by the host after captureImage. It stores the file on the memorial and shows the
     * decoded image in the photo circle.
     */
    public void loadMemorialImage(File file) {

        memorial.setTheirImagePath(file);
        // Decodes the full file without scaling. BitmapFactory.decodeFile returns null for a file
        // it cannot decode, and that leaves the circle without an image.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        circleImageView.setImageBitmap(bitmap);

    }

}
