/*
 * Builds a text field that opens a picker of items, either as a popup under the field
 * (showAsPopUpDialog) or as a list shown inline below it (showAsDropDownList). Both modes create
 * an ItemDropDownPicker, read the allowMultiSelection and showSearch flags at that moment and
 * relay the picker's callbacks to the DropDownViewListener. A single choice also writes its text
 * into the field. So those flags must be set before calling a show method, while reset,
 * setDefaultValue and hideSelectItem reach the picker only after one has run.
 */
package me.zentalix.kholood.Views.Dropdown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class DropDownView extends RelativeLayout {


    private boolean allowMultiSelection = false;
    private boolean isShown = false;
    private RelativeLayout listLayout;
    private TextInputEditText dropDownTextView;
    boolean showSearch = false;
    private TextInputLayout inputLayout;

    int width;
    String title = "";

    Context context;
    private ItemDropDownPicker itemDropDownPicker;

    int height;


    /**
     * w sets the width of the whole view, of the popup and of the picker; h is passed only to the
     * picker.
     */
    public DropDownView(Context context, int w, int h) {
        super(context);
        this.context = context;
        width = w;
        height = h;
        View v = inflate(context, R.layout.dropdown_main_view, null);
        addView(v);

        findViewById(R.id.globalLayout).getLayoutParams().width = w;
        drawLayout();

        // Direction comes from the app-wide UIApplication.LAYOUTDIRECTIONRTL flag, read once here;
        // a later change needs setLayoutDirectionRTL or setLayoutDirectionLTR.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else
            setLayoutDirectionLTR();


    }

    private void drawLayout() {
        listLayout = (RelativeLayout) findViewById(R.id.listLayout);
        // The inline list starts hidden; in list mode a tap on the field shows it.
        listLayout.setVisibility(GONE);
        inputLayout = (TextInputLayout) findViewById(R.id.inputLayout);

        dropDownTextView = (TextInputEditText) findViewById(R.id.dropDownTextView);

        dropDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dropDownTextView.setTypeface(UIApplication.DefaultTypeFace);

    }

    public void showAsPopUpDialog(ArrayList data) {
        dropDownTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Configuration.hideKeyboardFrom(getContext(), v);
                // isShown tracks whether the popup is up, so one tap opens it and the next
                // dismisses it.
                if (isShown) {
                    isShown = false;
                    popupWindow.dismiss();

                } else {
                    isShown = true;
                    popupWindow.showAsDropDown(dropDownTextView);

                }

            }
        });


        popupWindow = new PopupWindow(getContext());
        // A focusable popup takes input focus, which the picker's search field needs in order to
        // receive typing.
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Dismissals that don't come from the field's tap handler, such as an outside touch or a
        // chosen item, also clear isShown, so the next tap opens the popup again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShown = false;


            }
        });

        // Picker settings are taken from the flags now; changing the flags after this call does
        // not affect this picker.
        itemDropDownPicker = new ItemDropDownPicker(getContext(), width, height);
        if (allowMultiSelection)
            itemDropDownPicker.allowMultiSelection();

        itemDropDownPicker.load(data);
        if (showSearch)
            itemDropDownPicker.showSearch();
        itemDropDownPicker.setItemDropDownPickerListener(new ItemDropDownPicker.ItemDropDownPickerListener() {
            @Override
            public void itemSelected(ArrayList selectedObjects) {
                if (listener != null)
                    listener.itemSelected(selectedObjects);

            }

            @Override
            public void itemDeselect(ArrayList selectedObjects) {
                if (listener != null)
                    listener.itemDeselect(selectedObjects);

            }

            @Override
            public void itemSingleSelected(Object selectedObject, int position) {
                // Puts the spinner title back as the hint once a value fills the field; title is
                // empty unless setSpinnerTitle was called.
                inputLayout.setHint(title);

                isShown = false;
                dropDownTextView.setText(selectedObject.toString());
                if (listener != null)
                    listener.itemSingleSelected(selectedObject, position);
                popupWindow.dismiss();

            }


            @Override
            public void done(ArrayList selectedObjects) {
                if (listener != null)
                    listener.done(selectedObjects);
                // In multi mode the popup stays open while items are toggled and closes only when
                // the picker reports done.
                popupWindow.dismiss();

            }
        });
        popupWindow.setContentView(itemDropDownPicker);


        // A transparent background leaves only the picker's own drawing visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(width);
        popupWindow.setOutsideTouchable(true);


    }


    public void showAsDropDownList(ArrayList data) {
        dropDownTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field's selected state doubles as the open flag for the inline list: each
                // tap flips it and shows or hides the list to match.
                v.setSelected(!v.isSelected());

                if (v.isSelected()) {

                    listLayout.setVisibility(VISIBLE);

                } else {
                    listLayout.setVisibility(GONE);
                }


            }
        });


        itemDropDownPicker = new ItemDropDownPicker(context, width, height);
        itemDropDownPicker.load(data);
        if (showSearch)
            itemDropDownPicker.showSearch();

        // The picker is added to listLayout, so each call to this method adds another picker
        // there.
        listLayout.addView(itemDropDownPicker);
        if (allowMultiSelection)
            itemDropDownPicker.allowMultiSelection();
        itemDropDownPicker.setItemDropDownPickerListener(new ItemDropDownPicker.ItemDropDownPickerListener() {
            @Override
            public void itemSelected(ArrayList selectedObjects) {
                if (listener != null)
                    listener.itemSelected(selectedObjects);

            }

            @Override
            public void itemDeselect(ArrayList selectedObjects) {
                if (listener != null)
                    listener.itemDeselect(selectedObjects);

            }

            @Override
            public void itemSingleSelected(Object selectedObject, int position) {

                // close hides the list but leaves the field selected, so the field is deselected
                // here too and the next tap reopens the list.
                close();
                dropDownTextView.setSelected(false);

                dropDownTextView.setText(selectedObject.toString());
                if (listener != null)
                    listener.itemSingleSelected(selectedObject, position);

            }

            @Override
            public void done(ArrayList selectedObjects) {
                if (listener != null)
                    listener.done(selectedObjects);
                // Unlike the single-choice path, this leaves the field's selected state as it was.
                close();

            }
        });
    }


    public void setSpinnerTitle(String t) {
        title = t;
        inputLayout.setHint(title);

    }


    public void allowMultiSelection() {

        allowMultiSelection = true;
    }

    /**
     * Clears the shown text and, if a picker exists, its selection.
     */
    public void reset() {

        dropDownTextView.setText("");
        if (itemDropDownPicker != null)
            itemDropDownPicker.reset();
    }

    /**
     * Hides only the inline list; a popup is not affected.
     */
    public void close() {
        listLayout.setVisibility(GONE);

    }

    public void setDefaultValue(Object value) {

        if (itemDropDownPicker != null)
            itemDropDownPicker.setDefaultValue(value);
        // Only a String is shown in the field; a list or any other object reaches only the
        // picker's selection.
        if (value instanceof String) {

            dropDownTextView.setText((String) value);

        }


    }

    public void setLayoutDirectionRTL() {

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);


    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);

    }

    public void showSearch() {
        showSearch = true;


    }

    DropDownViewListener listener;

    public void setDropDownViewListener(DropDownViewListener l) {
        listener = l;
    }

    public interface DropDownViewListener {
        void itemSelected(ArrayList selectedObjects);

        void itemDeselect(ArrayList selectedObjects);

        void itemSingleSelected(Object object, int position);

        void done(ArrayList selectedObjects);
    }

    private PopupWindow popupWindow;

    /**
     * Affects only a popup already built by showAsPopUpDialog, which itself turns outside touch
     * on, so this must be called after that.
     */
    public void desableOutsideClick() {
        if (popupWindow != null)
            popupWindow.setOutsideTouchable(false);

    }

    public void hideSelectItem() {
        if (itemDropDownPicker != null)
            itemDropDownPicker.hideSelectItem();

    }

    public void setSpinnerHint(String t) {
        dropDownTextView.setHint(t);

    }

}
