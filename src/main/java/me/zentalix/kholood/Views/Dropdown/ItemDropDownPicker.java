/*
 * Shows a searchable, optionally multi-select list with a search field and a Done button. load
 * stores the full list and calls filter, which runs again on every search change. Each run builds
 * a new DropDownPickerAdapter over the matching items, hands it this picker's selectedObject list
 * and mode, and relays its callbacks to the ItemDropDownPickerListener. Because selectedObject
 * goes to each new adapter, selections made before a search stay ticked after it. The search field
 * and Done stay hidden until showSearch and allowMultiSelection are called.
 */
package me.zentalix.kholood.Views.Dropdown;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Country;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemDropDownPicker extends RelativeLayout {

    RecyclerView recyclerView;
    private boolean isOpen = false;
    private RelativeLayout separator;
    private boolean multiSelectionMode = false;
    private TextView doneButton;
    private EditText searchEditText;
    int width;
    ItemDropDownPickerListener listener;
    int height;
    Context context;
    /**
     * The unfiltered data from load; filter always reads from this, never from the shown subset.
     */
    ArrayList mainList = new ArrayList();
    /**
     * Replaced on every filter call, so hideSelectItem and reset, which act on it directly, hold
     * only until the next filter; multi mode is reapplied from multiSelectionMode.
     */
    private DropDownPickerAdapter filterDropDownPickerAdapter;
    /**
     * The selection handed to each adapter; in multi mode it is the same list the adapter toggles,
     * and the select and deselect callbacks store the adapter's list back here.
     */
    ArrayList selectedObject = new ArrayList();


    public ItemDropDownPicker(Context c, int w, int h) {
        super(c);
        width = w;
        height = h;
        context = c;
        View v = inflate(context, R.layout.item_dropdown_picker, null);
        addView(v);
        doLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else
            setLayoutDirectionLTR();
    }

    public void load(ArrayList data) {
        mainList = data;
        filter("");

    }

    private void doLayout() {


        searchEditText = (EditText) findViewById(R.id.searchEditText);

        searchEditText.setTypeface(UIApplication.DefaultTypeFace);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        searchEditText.setVisibility(GONE);
        separator = (RelativeLayout) findViewById(R.id.s);

        RelativeLayout.LayoutParams param = (LayoutParams) separator.getLayoutParams();
        // Indents the separator by three times the search field's drawable padding; a padding of
        // 8px gives a 24px left margin.
        param.leftMargin = (int) searchEditText.getCompoundDrawablePadding() * 3;

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search key is consumed: it hides the keyboard and filters; other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    Configuration.hideKeyboardFrom(context, v);
                    filter(v.getText().toString());
                    return true;

                }
                return false;
            }

        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Filters on every edit, so the list narrows as the user types.
                filter(String.valueOf(s));


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Abstract Method of TextWatcher Interface.
            }
        });


        doneButton = (TextView) findViewById(R.id.doneButton);
        doneButton.setTypeface(UIApplication.DefaultTypeFace);
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        doneButton.setText(UIApplication.AppVariables.get("done"));
        doneButton.setVisibility(GONE);

        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                Configuration.hideKeyboardFrom(getContext(), v);

                // Reports the picker's current selection list; hiding the popup or list is left to
                // the listener.
                if (listener != null)
                    listener.done(selectedObject);

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

    }

    public void setLayoutDirectionRTL() {

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
        findViewById(R.id.searchEditText).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.searchEditText).setTextDirection(TEXT_DIRECTION_RTL);


    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);

        findViewById(R.id.searchEditText).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.searchEditText).setTextDirection(TEXT_DIRECTION_LTR);


    }

    public void setItemDropDownPickerListener(ItemDropDownPickerListener l) {

        listener = l;
    }

    public void allowMultiSelection() {
        // Records the mode so each adapter that filter builds switches to multi selection; an
        // adapter built before this call stays in single mode until the next filter.
        doneButton.setVisibility(VISIBLE);

        multiSelectionMode = true;
    }

    public void hideSelectItem() {
        if (filterDropDownPickerAdapter != null)
            filterDropDownPickerAdapter.hideSelectIcon();

    }

    public void reset() {

        if (filterDropDownPickerAdapter != null)
            filterDropDownPickerAdapter.reset();
    }

    public void setDefaultValue(Object value) {
        // A list becomes the new selection by reference, and the adapter then copies it, so the
        // two hold separate lists until a select or deselect callback stores the adapter's list
        // here. Any other value reaches only the current adapter.
        if (value instanceof ArrayList)
            selectedObject = (ArrayList) value;
        if (filterDropDownPickerAdapter != null)
            filterDropDownPickerAdapter.setDefaultValue(value);

    }

    public interface ItemDropDownPickerListener {
        void itemSelected(ArrayList selectedObjects);

        void itemDeselect(ArrayList selectedObjects);

        void itemSingleSelected(Object object, int position);

        void done(ArrayList selectedObjects);
    }

    void filter(String keyword) {
        ArrayList list = new ArrayList();
        // A null list leaves the current adapter in place.
        if (mainList == null)
            return;
        // Countries are filtered by name prefix; any other item makes the whole list shown
        for (Object object : mainList) {
            // Example: keyword "jo" keeps a Country whose text is "Jordan", in any letter case; an
            // empty keyword keeps every Country.
            if (object instanceof Country) {
                if (((Country) object).toString().toLowerCase().startsWith(keyword.toLowerCase()))
                    list.add(object);
            } else {
                // One non-Country item makes the whole unfiltered list shown, including items the
                // prefix test already skipped.
                list = mainList;
                break;
            }

        }

        filterDropDownPickerAdapter = new DropDownPickerAdapter(getContext(), list, width, height);
        recyclerView.swapAdapter(filterDropDownPickerAdapter, false);
        filterDropDownPickerAdapter.setSelectedObject(selectedObject);
        if (multiSelectionMode)
            filterDropDownPickerAdapter.allowMultiSelection();

        filterDropDownPickerAdapter.setDropDownPickerAdapterListener(new DropDownPickerAdapter.DropDownPickerAdapterListener() {
            @Override
            public void itemSelected(ArrayList selectedObjects, View v) {
                selectedObject = selectedObjects;

                ((ItemDropDownSelectionView) v).selectItem();
                // The adapter does not refresh rows in multi mode, so the clicked row's tick is
                // set here directly.
                if (listener != null)
                    listener.itemSelected(selectedObjects);

            }

            @Override
            public void itemDeselect(ArrayList selectedObjects, View v) {
                selectedObject = selectedObjects;
                ((ItemDropDownSelectionView) v).unSelectItem();
                if (listener != null)
                    listener.itemDeselect(selectedObjects);
            }

            @Override
            public void itemSingleSelected(Object object, View v, int position) {
                ((ItemDropDownSelectionView) v).selectItem();
                // Ticks the row at once; the adapter's following notifyDataSetChanged redraws the
                // rest from the selection.
                if (listener != null)
                    listener.itemSingleSelected(object, position);
            }
        });
    }

    public void showSearch() {

        searchEditText.setVisibility(VISIBLE);

    }
}
