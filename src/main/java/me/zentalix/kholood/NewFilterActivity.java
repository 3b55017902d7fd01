/*
 * Runs the screen where the user filters by date range and by communities. The screen reads any
 * saved filter first, then loads communities page by page through the data manager. It merges each
 * page into one list and narrows that list locally by the typed search text. A chosen date key and
 * the selected communities are saved to preferences when the user applies. The request handlers,
 * the scroll listener, the search box and the reset button all share a few fields: the current
 * trackingId, pageIndex, preLast, the loaded communities and the selection. A response is used
 * only when its tracking id matches the latest request.
 */
package me.zentalix.kholood;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Adapter.FilterCommunityListAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Dropdown.DropDownView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import org.json.JSONArray;

/**
 * Implements the analytics listener through init and screenName, which onCreate calls in that
 * order.
 */
public class NewFilterActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    private DataManager dataManager;
    private LocalUserInfo localUserInfo;
    private TextView titleTextView;
    private ImageButton backImageButton;
    /**
     * Localized labels shown in the date dropdown, kept in the same index order as the week, month
     * and year keys in loadDateSpinner.
     */
    private ArrayList<Object> dates;
    /**
     * Holds the theme's selectableItemBackground; doToolbarLayout resolves it, and the back and
     * reset buttons use its resourceId.
     */
    private TypedValue outValue;
    private TextView titleDateTextView;
    private TextView titleCommunitySearchTextView;
    private EditText searchEditText;
    private FilterCommunityListAdapter filterCommunityListAdapter;
    private int width, height;
    /**
     * Identifier of the most recent community request; all three handlers drop any response whose
     * request carries a different id.
     */
    private int trackingId;
    /**
     * Every community loaded so far across all pages; addResponse appends only items that are not
     * already present by equals.
     */
    private ArrayList communities;
    /**
     * Read from the launch extras, echoed back in the result intent, and used to choose the
     * toolbar title.
     */
    private int FragmentName = 0;
    /**
     * Last text typed in the search box; paging requests and the refilter after each response both
     * use it.
     */
    private String searchTerm = "";
    private RemoteResourceHandler communityHandler;
    /**
     * Communities the user has selected; loaded from preferences, replaced by the adapter
     * callback, and saved by applyFilter.
     */
    private ArrayList mSelectedObject;
    private RecyclerView recyclerView;
    private Button applyButton;
    private Button resetButton;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Item count at which the last page request was sent, so repeated scroll events at the same
     * bottom do not request again; 1 means no such request is in effect.
     */
    private int preLast;
    /**
     * One-based page number of the latest community request.
     */
    private int pageIndex;
    /**
     * The subset of communities currently given to the adapter.
     */
    private ArrayList result;
    /**
     * Date key read from the saved filter; it is used only to preselect the dropdown entry.
     */
    private String selectedDate = "";
    /**
     * Date key that applyFilter saves; it stays empty until a dropdown item is picked or reset
     * clears it.
     */
    String date = "";
    private RelativeLayout spinnerLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar searchProgressBar;
    private DropDownView dropDownView;
    /**
     * Size of the previous result, kept so filter can scroll back near the old end of the list.
     */
    int oldSize = 0;
    Tracker mTracker;

    /**
     * Paging starts at page 1, with preLast at 1 so the first bottom-of-list scroll can request
     * more.
     */
    public NewFilterActivity() {
        communities = new ArrayList();
        mSelectedObject = new ArrayList();
        preLast = 1;
        pageIndex = 1;
        result = new ArrayList();
    }

    /**
     * Builds the finish, fail and cancel handlers on one RemoteResourceHandler; this must run
     * before any request, because every request passes communityHandler.
     */
    void initializeMyCommunityHandler() {
        communityHandler = new RemoteResourceHandler();
        communityHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                // A response to an older request arrives after a newer one was sent, for example
                // an earlier keystroke, so it is ignored to keep stale pages out of the list.
                if (responseDescriptor.getRequestDescriptor().getTrackingIdentifier() != trackingId)
                    return;

                searchProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // After any response the pull gesture is turned off; paging still shows the
                // spinner by calling setRefreshing(true) directly.
                swipeRefreshLayout.setEnabled(false);
                // On a server error a dialog is shown and the loaded list is left unchanged.
                ServerDataResponse response = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                    return;
                }

                ArrayList<Community> communities = (ArrayList<Community>) response.getResponseObject();
                // New items are merged first, then filtered by the current searchTerm, so a page
                // loaded for an older view still shows only matching names.
                addResponse(communities);
                filter(searchTerm);
            }
        });
        communityHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                if (responseDescriptor.getRequestDescriptor().getTrackingIdentifier() != trackingId)
                    return;
                searchProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                // Rolls back the page that failed so the next scroll asks for it again; for
                // example, page 3 fails, pageIndex drops to 2, and the next ++pageIndex asks for
                // 3. preLast returns to 1 so the same item count can trigger that retry.
                if (pageIndex > 1)
                    pageIndex--;
                preLast = 1;

                // The failure body is still parsed so a server-supplied message can be shown.
                ServerDataResponse response = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                }
            }
        });
        communityHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                if (responseDescriptor.getRequestDescriptor().getTrackingIdentifier() != trackingId)
                    return;
                searchProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                // A cancelled request is undone the same way as a failed one.
                if (pageIndex > 1)
                    pageIndex--;
                preLast = 1;

                ServerDataResponse response = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Keeps existing order and appends new items in response order; contains scans the whole list
     * for each item, so merging cost grows with both list sizes.
     */
    private void addResponse(ArrayList communities) {
        for (Object obj : communities)
            if (!this.communities.contains(obj))
                this.communities.add(obj);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras, because FragmentName is read from them with no
        // null check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_filter);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        Bundle extras = getIntent().getExtras();
        FragmentName = extras.getInt("FragmentName");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("FragmentName", FragmentName);
        // The result is set up front, so both the back button and applyFilter's finish return
        // RESULT_OK with FragmentName.
        setResult(Activity.RESULT_OK, resultIntent);

        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;
        // Runs before loadDateSpinner and before any filter call, so selectedDate and
        // mSelectedObject are ready for preselection.
        parseFilterDate();
        initializeMyCommunityHandler();
        // doToolbarLayout must come before doLayout, which reuses outValue for the reset button;
        // doLayout must come before loadDateSpinner and the first response, which need
        // spinnerLayout and swipeRefreshLayout.
        doToolbarLayout();
        doLayout();
        doSearchCommunityLayout();
        loadDateSpinner();
        swipeRefreshLayout.setRefreshing(true);
        // The first request asks for page 1 with an empty term; the assignment inside the argument
        // resets pageIndex at the same time.
        trackingId = dataManager.GetCountrySearchCommunities(communityHandler, searchTerm,
                "119", String.valueOf(pageIndex = 1));


        // Runs after the layouts are built, because it rotates the back button and changes
        // direction on views already inflated.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else
            setLayoutDirectionLTR();
        init();
        screenName();
    }


    /**
     * Sets up the search box and the paged RecyclerView; both send page-1 or next-page requests
     * through communityHandler.
     */
    private void doSearchCommunityLayout() {
        searchProgressBar = findViewById(R.id.searchProgressBar);
        searchProgressBar.setVisibility(View.GONE);

        titleCommunitySearchTextView = findViewById(R.id.titleCommunitySearchTextView);
        titleCommunitySearchTextView.setText(UIApplication.AppVariables.get("bycommunities"));
        titleCommunitySearchTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        titleCommunitySearchTextView.setTypeface(UIApplication.DefaultTypeFace);

        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        searchEditText.setTypeface(UIApplication.DefaultTypeFace);
        searchEditText.setHint(UIApplication.AppVariables.get("searchcommunities"));
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key sends a fresh page-1 request with the box's text and consumes the
                // action by returning true; any other action falls through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Configuration.hideKeyboardFrom(NewFilterActivity.this, v);
                    preLast = 1;
                    searchProgressBar.setVisibility(View.VISIBLE);
                    trackingId = dataManager.GetCountrySearchCommunities(communityHandler, String.valueOf(v.getText()),
                            "119", String.valueOf(pageIndex = 1));
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit filters the already loaded communities at once, then asks the server
                // for page 1 of the new term. The new trackingId makes replies to earlier
                // keystrokes be ignored.
                searchTerm = s.toString();
                filter(s.toString());
                preLast = 1;
                searchProgressBar.setVisibility(View.VISIBLE);
                trackingId = dataManager.GetCountrySearchCommunities(communityHandler, searchTerm,
                        "119", String.valueOf(pageIndex = 1));
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(NewFilterActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Configuration.hideKeyboardFrom(NewFilterActivity.this, recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also reports onScrolled with zero deltas after a layout pass, so
                // those calls are skipped and cannot trigger paging.
                if (dy == 0)
                    return;
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // Detects that the list end is in view; for example, 10 children from position 40
                // with 50 items gives 50 >= 50, which means load more.
                if (visibleItemCount + lastVisibleItem >= totalItemCount) {
                    // After a request at 50 items, preLast is 50, and more scrolling at 50 items
                    // sends nothing until a new page raises the count. A page that adds no new
                    // items leaves the count the same, so no further request is sent.
                    if (preLast != totalItemCount) {
                        swipeRefreshLayout.setRefreshing(true);
                        trackingId = dataManager.GetCountrySearchCommunities(communityHandler, searchTerm,
                                "119", String.valueOf(++pageIndex));
                        preLast = totalItemCount;
                    } else
                        preLast = totalItemCount;
                }
            }
        });
    }

    /**
     * Rebuilds result from all loaded communities by case-insensitive substring match on the name;
     * an empty text matches every item. It then installs a new adapter with the saved selection
     * applied.
     */
    void filter(String text) {
        // Captured before result is replaced, for the scroll restore at the end.
        oldSize = result.size();
        result = new ArrayList();
        // When communities is null, result stays empty and the adapter is left as it was.
        if (communities == null)
            return;
        for (Object obj : communities) {
            Community community = (Community) obj;
            if (community.getCommunityName().toLowerCase().indexOf(text.toLowerCase()) != -1) {
                result.add(community);
            }
        }
        filterCommunityListAdapter = new FilterCommunityListAdapter(this, result, width, height);
        recyclerView.setAdapter(filterCommunityListAdapter);
        // A new adapter is created on every call, so the current selection must be handed to it
        // each time.
        filterCommunityListAdapter.setDefaultCommunities(mSelectedObject);
        // Selected items move to the top only when no search text narrows the list.
        if (text.toString().equals(""))
            filterCommunityListAdapter.sortSelectedOnTop(mSelectedObject);
        filterCommunityListAdapter.setFilterCommunityListListener(new FilterCommunityListAdapter.FilterCommunityListListener() {
            @Override
            public void selectedObject(ArrayList selectedObjects) {
                // The adapter reports the full selection list, which replaces the field rather
                // than being merged.
                mSelectedObject = selectedObjects;
            }
        });

        // Keeps the view near where the user was after a new page is appended; with 20 old rows it
        // scrolls to position 19, and with 0 or 1 it does nothing.
        if (oldSize - 1 > 0)
            recyclerView.scrollToPosition(oldSize - 1);
    }

    /**
     * Sets up the title, the back button and keyboard-hiding taps on the toolbar and the
     * background.
     */
    private void doToolbarLayout() {
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        if (FragmentName == Configuration.commemorationFragmentName) {
            titleTextView.setText(UIApplication.AppVariables.get("filtercommemoration"));
        } else {
            titleTextView.setText(UIApplication.AppVariables.get("filterobituaries"));
        }
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(NewFilterActivity.this, view);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        // 16dp converted to pixels; at density 2.0 this gives 32 px on each side.
        int padding = (int) (getResources().getDisplayMetrics().density * 16.0F);
        backImageButton = findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(NewFilterActivity.this, view);
            }
        });

        findViewById(R.id.toolbarLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(NewFilterActivity.this, view);
            }
        });
    }

    private void doLayout() {
        spinnerLayout = findViewById(R.id.spinnerLayout);
        swipeRefreshLayout = findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        // The pull gesture only hides the keyboard and stops the spinner; it does not reload.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Configuration.hideKeyboardFrom(NewFilterActivity.this, backImageButton);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        resetButton = findViewById(R.id.resetButton);
        resetButton.setText(UIApplication.AppVariables.get("reset"));
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        resetButton.setTypeface(UIApplication.DefaultTypeFace);
        resetButton.setBackgroundResource(outValue.resourceId);
        // Clears the date, the adapter's selection, the selection list and all loaded communities,
        // then renders the empty list. Saved preferences are not touched until apply.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(NewFilterActivity.this, view);
                date = "";
                if (filterCommunityListAdapter != null)
                    filterCommunityListAdapter.reset();
                mSelectedObject = new ArrayList();
                // ignore responses to requests sent before the reset
                trackingId = -21321321;
                communities = new ArrayList();
                filter("");
                // Clearing the box goes through the TextWatcher, which refilters and sends a new
                // page-1 request under a fresh trackingId, replacing the sentinel.
                searchEditText.setText("");
                if (dropDownView != null) {
                    dropDownView.reset();
                }
                // The dropdown is reset and then closed; both steps are skipped if it was never
                // created.
                if (dropDownView != null)
                    dropDownView.close();
            }
        });

        applyButton = findViewById(R.id.applyButton);
        applyButton.setText(UIApplication.AppVariables.get("applyfilters"));
        applyButton.setTypeface(UIApplication.BoldTypeFace);
        applyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(NewFilterActivity.this, view);
                applyFilter();
            }
        });
    }

    /**
     * defaultDate holds the keys that get saved and dates holds the matching labels, aligned by
     * index. Picking label i stores key i in date.
     */
    private void loadDateSpinner() {
        final ArrayList defaultDate = new ArrayList();
        defaultDate.add("week");
        defaultDate.add("month");
        defaultDate.add("year");

        titleDateTextView = findViewById(R.id.titleDateTextView);
        titleDateTextView.setText(UIApplication.AppVariables.get("bydate"));
        titleDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        titleDateTextView.setTypeface(UIApplication.DefaultTypeFace);

        dates = new ArrayList();
        dates.add(UIApplication.AppVariables.get("filter_week"));
        dates.add(UIApplication.AppVariables.get("filter_month"));
        dates.add(UIApplication.AppVariables.get("filter_year"));

        dropDownView = new DropDownView(this, width, height);
        dropDownView.hideSelectItem();
        dropDownView.setSpinnerHint(UIApplication.AppVariables.get("selectDate"));
        dropDownView.showAsPopUpDialog(dates);
        dropDownView.desableOutsideClick();
        spinnerLayout.addView(dropDownView);
        dropDownView.setDropDownViewListener(new DropDownView.DropDownViewListener() {
            @Override
            public void itemDeselect(ArrayList selectedObject) {

            }

            @Override
            public void itemSelected(ArrayList selectedObjects) {

            }

            @Override
            public void itemSingleSelected(Object selectedObject, int selectedIndex) {
                // For example, picking the second label, index 1, stores "month".
                date = (String) defaultDate.get(selectedIndex);
            }

            @Override
            public void done(ArrayList selectedObjects) {

            }
        });

        if (!defaultDate.equals("")) {
            // Preselects the label whose key matches the saved date; an empty or unknown saved
            // value matches none, and no default is set.
            if (selectedDate.equals(defaultDate.get(0))) {
                dropDownView.setDefaultValue(dates.get(0));
            } else if (selectedDate.equals(defaultDate.get(1))) {
                dropDownView.setDefaultValue(dates.get(1));
            } else if (selectedDate.equals(defaultDate.get(2))) {
                dropDownView.setDefaultValue(dates.get(2));
            }
        }

    }

    /**
     * Saves the filter and closes the screen; the result intent was already set in onCreate.
     */
    private void applyFilter() {


        JSONArray array = new JSONArray();
        for (Object object : mSelectedObject) {
            Community community = (Community) object;
            // Ids are stored as strings, so communities 5 and 12 give ["5","12"].
            array.put(String.valueOf(community.getId()));
        }
        String communitiesString = array.toString();
        array = new JSONArray();
        array.put("119");
        // The Country entry is a one-element JSON array holding the same "119" value sent with
        // every community request.
        String countryString = array.toString();
        HashMap filter = new HashMap();
        filter.put("Country", countryString);
        filter.put("Date", date);
        filter.put("Community", communitiesString);
        // The community objects are saved alongside the id list so parseFilterDate can restore the
        // selection next time.
        Configuration.SaveArrayListToPreferences(this, "SelectedCommunities", mSelectedObject);
        Configuration.SaveFilterToPreferences(this, filter);
        finish();
    }

    /**
     * Restores the saved date key and selected communities; when no filter map is saved, both keep
     * their defaults.
     */
    private void parseFilterDate() {
        HashMap map = new HashMap();
        map = Configuration.ReadFilterToPreferences(this);
        if (map == null)
            return;
        if (map.get("Date") != null) {
            selectedDate = (String) map.get("Date");
        }
        if (Configuration.GetArrayCommunityListFromPreferences(this, "SelectedCommunities") != null)
            mSelectedObject = Configuration.GetArrayCommunityListFromPreferences(this, "SelectedCommunities");
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the keyboard is hidden afterwards using the back button
        // as the anchor view.
        super.onBackPressed();
        Configuration.hideKeyboardFrom(NewFilterActivity.this, backImageButton);
    }

    public void setLayoutDirectionRTL() {
        // The back arrow is turned 180 degrees to point the other way in right-to-left layouts.
        backImageButton.setRotation(180);
        findViewById(R.id.globalCommunitySearchLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalCommunitySearchLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalCommunitySearchLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalCommunitySearchLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Shows the server error text in a popup sized to the screen metrics read in onCreate.
     */
    private void loadDialog(String msg) {
        PopUpDialogErrorMSG dialog = new PopUpDialogErrorMSG(this, width, height);
        dialog.loadErrorMSG(msg);
    }


    /**
     * If getting the tracker throws, the exception is swallowed and mTracker stays null.
     */
    @Override
    public void init() {
        try {
            mTracker = ((UIApplication) getApplication()).getDefaultTracker();
        } catch (Exception exception) {
        }
    }

    /**
     * Any failure here is swallowed, including a null mTracker left by init, so analytics problems
     * never reach the user.
     */
    @Override
    public void screenName() {
        try {
            mTracker.setScreenName(getString(R.string.FilterScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception exception) {
        }
    }

    /**
     * Sends one analytics event with the given category, action and label; like screenName, it
     * swallows any exception.
     */
    private void sendTrackerEvent(String Category, String Action, String Label) {
        try {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(Category)
                    .setAction(Action)
                    .setLabel(Label).build());
        } catch (Exception exception) {
        }
    }
}
