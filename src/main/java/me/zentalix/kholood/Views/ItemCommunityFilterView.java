/*
 * Presents a searchable list of communities that the user can select from. load supplies the full
 * list and a first adapter. After that, every edit to the search box runs filter, which builds a
 * fresh FilterCommunityListAdapter over the case-insensitive matches. The current selection lives
 * in mSelectedObject: the adapter's callback replaces it and forwards it to the listener, and each
 * new adapter from filter is seeded with it so that selections survive re-filtering. Pressing the
 * keyboard's search action instead sends the raw query to the listener.
 */
package me.zentalix.kholood.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.FilterCommunityListAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemCommunityFilterView extends LinearLayout {

    private TextView titleTextView;

    private EditText searchEditText;

    private RecyclerView recyclerView;

    /**
     * The full list given to load. filter searches it and returns without changing anything while
     * it is null.
     */
    private ArrayList<Community> communities;

    FilterCommunityListAdapter filterCommunityListAdapter;

    ItemCommunityFilterListener listener;

    /**
     * The selection as last reported by an adapter. On each callback the field is reassigned to
     * the list the adapter passes.
     */
    public ArrayList mSelectedObject = new ArrayList<>();

    int width;
    int height;

    Context context;

    public ItemCommunityFilterView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        addView(View.inflate(context, R.layout.item_community_filter_view, null));
        // Assigned before doLayout runs, because doLayout hands it to the LinearLayoutManager.
        this.context = context;

        doLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    private void doLayout() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText((String) UIApplication.AppVariables.get("bycommunities"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        searchEditText.setTypeface(UIApplication.DefaultTypeFace);
        searchEditText.setHint((String) UIApplication.AppVariables.get("searchcommunities"));
        // Only the search IME action is consumed (it returns true): it hides the keyboard and
        // sends the query to the listener. Other actions return false so the system handles them.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Configuration.hideKeyboardFrom(getContext(), v);
                    if (listener != null)
                        listener.searchCommunity(String.valueOf(v.getText()));
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

                String text = editable.toString();
                filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @SuppressLint("NewApi")
    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    @SuppressLint("NewApi")
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Matches names by case-insensitive substring: the query "AB" becomes "ab" and keeps "Arab".
     * An empty query keeps every community and moves the selected ones to the top. The adapter is
     * rebuilt on every call, so its selection listener has to be attached again below.
     */
    void filter(String text) {
        ArrayList temp = new ArrayList();

        if (communities == null)
            return;

        for (Community c : communities) {
            if (c.getCommunityName().toLowerCase().contains(text.toLowerCase())) {
                temp.add(c);
            }
        }

        filterCommunityListAdapter = new FilterCommunityListAdapter(context, temp, width, height);
        recyclerView.setAdapter(filterCommunityListAdapter);
        // Seeding the new adapter with the current selection keeps checked items checked after the
        // visible list changes.
        filterCommunityListAdapter.setDefaultCommunities(mSelectedObject);
        if (text.toString().equals(""))
            filterCommunityListAdapter.sortSelectedOnTop(mSelectedObject);

        filterCommunityListAdapter.setFilterCommunityListListener(new FilterCommunityListAdapter.FilterCommunityListListener() {
            @Override
            public void selectedObject(ArrayList mSelectedObject) {
                ItemCommunityFilterView.this.mSelectedObject = mSelectedObject;

                if (listener != null)
                    listener.selectedObject(mSelectedObject);
            }
        });
    }

    /**
     * A null argument leaves the current list and adapter untouched. The list is kept for later
     * filtering. Unlike filter, this first adapter is neither seeded with mSelectedObject nor
     * sorted.
     */
    public void load(ArrayList c) {
        if (c == null)
            return;

        communities = new ArrayList();
        communities = (ArrayList) c;

        filterCommunityListAdapter = new FilterCommunityListAdapter(context, c, width, height);
        recyclerView.setAdapter(filterCommunityListAdapter);
        filterCommunityListAdapter.setFilterCommunityListListener(new FilterCommunityListAdapter.FilterCommunityListListener() {
            @Override
            public void selectedObject(ArrayList mSelectedObject) {
                ItemCommunityFilterView.this.mSelectedObject = mSelectedObject;
                if (listener != null)
                    listener.selectedObject(mSelectedObject);
            }
        });
    }

    public void setItemCommunityFilterListener(ItemCommunityFilterListener listener) {
        this.listener = listener;
    }

    public interface ItemCommunityFilterListener {
        void selectedObject(ArrayList object);

        void searchCommunity(String query);
    }

    /**
     * reset and clearSelectedCommunity both do nothing until load or filter has created an
     * adapter.
     */
    public void reset() {
        if (filterCommunityListAdapter != null)
            filterCommunityListAdapter.reset();
    }

    public void hideTitle() {
        titleTextView.setVisibility(GONE);
    }

    public void clearSelectedCommunity() {
        if (filterCommunityListAdapter != null)
            filterCommunityListAdapter.reset();
    }

    /**
     * Setting empty text fires the TextWatcher. Once load has run, this re-filters to the full
     * list with the selected communities on top.
     */
    public void clearText() {
        searchEditText.setText("");
    }

    /**
     * Ignored before an adapter exists. A later filter call seeds the adapter from mSelectedObject
     * instead.
     */
    public void setDefaultCommunities(ArrayList<Community> c) {
        if (filterCommunityListAdapter != null)
            filterCommunityListAdapter.setDefaultCommunities(c);
    }

    /**
     * Sets the list root to 60% of the height passed to the constructor, so 1000 px gives 600 px.
     */
    public void setListHeight() {
        // Keep the parent from taking over scroll gestures meant for the list
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                if (action == MotionEvent.ACTION_MOVE)
                    rv.getParent().requestDisallowInterceptTouchEvent(true);

                // Returning false leaves the event with the list's own handling; only move events
                // ask the parent to stop intercepting.
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

            }
        });
        ((RelativeLayout) findViewById(R.id.globalLayout)).getLayoutParams().height = height * 60 / 100;
    }
}
