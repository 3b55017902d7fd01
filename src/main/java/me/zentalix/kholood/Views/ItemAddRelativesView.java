/*
 * A collapsible form section where the user enters an obituary's family: wife or husband depending
 * on gender, children, brothers, sisters, father, mother and other relatives. The constructor
 * resolves the button background, inflates the layout, lets doLayout look up and wire every view,
 * and only then shows one spouse field, because doLayout is what assigns wifeLayout and
 * husbandLayout. Every edit text has a watcher that copies its text into the family of whatever
 * Obituary mObituary holds at that moment, so that family mirrors the fields. load points
 * mObituary at a caller's obituary and fills the fields from it. getRelatives builds a separate
 * family from the current text.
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

import me.zentalix.kholood.DataObject.FamilyMember;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemAddRelativesView extends LinearLayout {

    private TextView relativesAddTitleTextView, relativesTitleTextView;
    private LinearLayout relativesMainLayout;
    private ImageButton relativesAddButton;
    private RelativeLayout relativesTitleLayout;
    private TextInputEditText wifeEditText, husbandEditText, childrenEditText, brothersEditText,
            sistersEditText, fatherEditText, motherEditText, relativesEditText;
    private TextInputLayout wifeLayout, husbandLayout, childrenLayout;
    /**
     * Watchers read this field on each edit rather than keeping the object they started with, so
     * after load replaces it their writes go to the loaded obituary's family.
     */
    Obituary mObituary = new Obituary();
    /**
     * Holds the theme's selectableItemBackground. It is resolved in the constructor before
     * doLayout, which reads outValue.resourceId for the add button.
     */
    private TypedValue outValue ;
    /**
     * 8 dp converted to pixels, for example 16 px at density 2.0. The field initializer runs after
     * super(context), so getResources() is already usable here.
     */
    private int padding = (int) (getResources().getDisplayMetrics().density * 8);

    public ItemAddRelativesView(Context context, String gender, int w, int h) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            // With resolveRefs set to true, outValue.resourceId ends up as the resolved drawable
            // id that setBackgroundResource needs.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        addView(inflate(getContext(), R.layout.item_add_relatives_view, null));
        doLayout();

        // The match is exact and case-sensitive, so only "female" shows the husband field. Any
        // other value, including "Female", shows the wife field.
        if (gender.equals("female")) {
            wifeLayout.setVisibility(View.GONE);
            husbandLayout.setVisibility(View.VISIBLE);
        } else {
            wifeLayout.setVisibility(View.VISIBLE);
            husbandLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up all child views, styles them, and attaches listeners. The title and the add button
     * each toggle the section, and each click sets both selected states, so the two always agree.
     */
    private void doLayout() {

        relativesTitleTextView = (TextView) findViewById(R.id.relativesTitleTextView);
        relativesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        relativesTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        relativesTitleTextView.setText(UIApplication.AppVariables.get("relatives"));

        relativesMainLayout = (LinearLayout) findViewById(R.id.relativesMainLayout);
        relativesAddTitleTextView = (TextView) findViewById(R.id.relativesAddTitleTextView);
        relativesAddTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        relativesAddTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        relativesAddTitleTextView.setText(UIApplication.AppVariables.get("relativeTitleRemove"));
        // The section starts expanded, so the title and the add button (set the same way further
        // down) both start selected and show the remove state.
        relativesAddTitleTextView.setSelected(true);
        relativesAddTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this view's selection first, then copies the result to the button. The
                // branch below reads the new state, so selected means expanded.
                v.setSelected(!v.isSelected());
                relativesAddButton.setSelected(v.isSelected());
                if (v.isSelected()) {
                    relativesAddTitleTextView.setText(UIApplication.AppVariables.get("relativeTitleRemove"));
                    relativesMainLayout.setVisibility(View.VISIBLE);
                    relativesAddButton.setImageResource(R.drawable.remove_button);
                } else {
                    relativesAddTitleTextView.setText(UIApplication.AppVariables.get("relativesTitleAdd"));
                    relativesMainLayout.setVisibility(View.GONE);
                    relativesAddButton.setImageResource(R.drawable.add_blue_button);
                    // Collapsing clears every field. Through the text watchers this also empties
                    // the matching values in mObituary's family, so hidden entries are not kept.
                    resetData();
                }
            }
        });

        relativesTitleLayout = (RelativeLayout) findViewById(R.id.relativesTitleLayout);
        relativesAddButton = (ImageButton) findViewById(R.id.relativesAddButton);
        // outValue must already be resolved here, which is why the constructor fills it before
        // calling doLayout.
        relativesAddButton.setBackgroundResource(outValue.resourceId);
        relativesAddButton.setPadding(padding, padding, padding, padding);
        relativesAddButton.setImageResource(R.drawable.remove_button);
        relativesAddButton.setSelected(true);
        relativesAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                relativesAddTitleTextView.setSelected(v.isSelected());
                if (v.isSelected()) {
                    relativesAddTitleTextView.setText(UIApplication.AppVariables.get("relativeTitleRemove"));
                    relativesMainLayout.setVisibility(View.VISIBLE);
                    relativesAddButton.setImageResource(R.drawable.remove_button);
                } else {
                    relativesAddTitleTextView.setText(UIApplication.AppVariables.get("relativesTitleAdd"));
                    relativesMainLayout.setVisibility(View.GONE);
                    relativesAddButton.setImageResource(R.drawable.add_blue_button);
                    resetData();
                }
            }
        });

        // The wife and husband layouts are kept as fields because the constructor switches their
        // visibility after doLayout returns.
        wifeLayout = (TextInputLayout) findViewById(R.id.wifeLayout);
        wifeLayout.setHint(UIApplication.AppVariables.get("wifename"));
        wifeEditText = (TextInputEditText) findViewById(R.id.wifeEditText);
        wifeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        wifeEditText.setTypeface(UIApplication.DefaultTypeFace);
        wifeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also runs for programmatic setText calls from load and
                // resetData, not only for typing, so the family value always follows the field's
                // current text.
                mObituary.getFamily().setWifeName(s.toString());
            }
        });

        husbandLayout = (TextInputLayout) findViewById(R.id.husbandLayout);
        husbandLayout.setHint(UIApplication.AppVariables.get("husbandname"));
        husbandEditText = (TextInputEditText) findViewById(R.id.husbandEditText);
        husbandEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        husbandEditText.setTypeface(UIApplication.DefaultTypeFace);
        husbandEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both spouse watchers stay attached even while one layout is GONE, so each field
                // keeps writing its own value into the family.
                mObituary.getFamily().setHusbandName(s.toString());
            }
        });

        childrenLayout = (TextInputLayout) findViewById(R.id.childrenLayout);
        childrenLayout.setHint(UIApplication.AppVariables.get("childrenname"));
        childrenEditText = (TextInputEditText) findViewById(R.id.childrenEditText);
        childrenEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        childrenEditText.setTypeface(UIApplication.DefaultTypeFace);
        childrenEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mObituary.getFamily().setChildren(s.toString());
            }
        });

        fatherLayout = (TextInputLayout) findViewById(R.id.fatherLayout);
        fatherLayout.setHint(UIApplication.AppVariables.get("fathername"));
        fatherEditText = (TextInputEditText) findViewById(R.id.fatherEditText);
        fatherEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        fatherEditText.setTypeface(UIApplication.DefaultTypeFace);
        fatherEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mObituary.getFamily().setFather(s.toString());
            }
        });

        ((TextInputLayout) findViewById(R.id.motherLayout)).setHint(UIApplication.AppVariables.get("mothername"));
        motherEditText = (TextInputEditText) findViewById(R.id.motherEditText);
        motherEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        motherEditText.setTypeface(UIApplication.DefaultTypeFace);
        motherEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mObituary.getFamily().setMother(s.toString());
            }
        });

        ((TextInputLayout) findViewById(R.id.sistersLayout)).setHint(UIApplication.AppVariables.get("sisters"));
        sistersEditText = (TextInputEditText) findViewById(R.id.sistersEditText);
        sistersEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sistersEditText.setTypeface(UIApplication.DefaultTypeFace);
        sistersEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mObituary.getFamily().setSister(s.toString());
            }
        });

        ((TextInputLayout) findViewById(R.id.brothersLayout)).setHint(UIApplication.AppVariables.get("brothers"));
        brothersEditText = (TextInputEditText) findViewById(R.id.brothersEditText);
        brothersEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        brothersEditText.setTypeface(UIApplication.DefaultTypeFace);
        brothersEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mObituary.getFamily().setBrother(s.toString());
            }
        });

        ((TextInputLayout) findViewById(R.id.relativesLayout)).setHint(UIApplication.AppVariables.get("relatives"));
        relativesEditText = (TextInputEditText) findViewById(R.id.relativesEditText);
        relativesEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        relativesEditText.setTypeface(UIApplication.DefaultTypeFace);
        relativesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mObituary.getFamily().setRelative(s.toString());
            }
        });

    }


    /**
     * Setting each field to "" fires its watcher, so the eight family values in mObituary also
     * become empty strings.
     */
    private void resetData() {
        wifeEditText.setText("");
        husbandEditText.setText("");
        childrenEditText.setText("");
        brothersEditText.setText("");
        sistersEditText.setText("");
        fatherEditText.setText("");
        motherEditText.setText("");
        relativesEditText.setText("");
    }

    private TextInputLayout fatherLayout;

    /**
     * Changes direction only for the globalLayout subtree. The constructor calls neither direction
     * method, so the caller has to apply one.
     */
    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * After this assignment the watchers write into the given obituary's family. Each setText
     * below therefore writes the same string back into the family being read, and the checks
     * further down still see the loaded values.
     */
    public void load(Obituary mObituary) {
        this.mObituary = mObituary;
        FamilyMember mFamilyMember = new FamilyMember();
        mFamilyMember = mObituary.getFamily();

        wifeEditText.setText(mFamilyMember.getWifeName());
        husbandEditText.setText(mFamilyMember.getHusbandName());
        childrenEditText.setText(mFamilyMember.getChildren());
        brothersEditText.setText(mFamilyMember.getBrother());
        sistersEditText.setText(mFamilyMember.getSister());
        fatherEditText.setText(mFamilyMember.getFather());
        motherEditText.setText(mFamilyMember.getMother());
        relativesEditText.setText(mFamilyMember.getRelative());

        // Collapse the section when no relative has been filled in
        if (mFamilyMember.getWifeName().equals("")
                && mFamilyMember.getHusbandName().equals("")
                && mFamilyMember.getChildren().equals("")
                && mFamilyMember.getBrother().equals("")
                && mFamilyMember.getSister().equals("")
                && mFamilyMember.getFather().equals("")
                && mFamilyMember.getMother().equals("")
                && mFamilyMember.getRelative().equals("")) {

            // This repeats the collapsed branch of the click handlers without calling resetData,
            // since every field is already empty. If any value is non-empty, the section is left
            // in its current state.
            relativesAddTitleTextView.setText(UIApplication.AppVariables.get("relativesTitleAdd"));
            relativesMainLayout.setVisibility(View.GONE);
            relativesAddButton.setImageResource(R.drawable.add_blue_button);
            relativesAddButton.setSelected(false);
            relativesAddTitleTextView.setSelected(false);
        }


    }

    /**
     * A new FamilyMember is filled from the current text of all eight fields, including a spouse
     * field that is hidden. When the section is collapsed, resetData has already emptied them, so
     * every value is "". The family is stored on the passed obituary, which is returned; mObituary
     * is not touched unless it is the same object.
     */
    public Obituary getRelatives(Obituary mObituary) {
        FamilyMember mFamilyMember = new FamilyMember();
        mFamilyMember.setWifeName(wifeEditText.getText().toString());
        mFamilyMember.setHusbandName(husbandEditText.getText().toString());
        mFamilyMember.setChildren(childrenEditText.getText().toString());
        mFamilyMember.setBrother(brothersEditText.getText().toString());
        mFamilyMember.setSister(sistersEditText.getText().toString());
        mFamilyMember.setFather(fatherEditText.getText().toString());
        mFamilyMember.setMother(motherEditText.getText().toString());
        mFamilyMember.setRelative(relativesEditText.getText().toString());

        mObituary.setFamily(mFamilyMember);
        return mObituary;
    }
}
