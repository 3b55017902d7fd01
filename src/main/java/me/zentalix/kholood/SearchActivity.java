/*
 * Runs a paged search screen: each edit of the search box or press of the search key sends the
 * current text to DataManager as page 1. Scrolling to the end of a list of at least 15 rows asks
 * for the next page. Results arrive on the RemoteResourceHandler callbacks, which ignore any
 * response whose tracking id is not the latest trackingId. A page-1 result replaces the shared
 * list and rebuilds the adapter in loadSearchList, while later pages are appended to that same
 * list. The nested SearchAdapter picks a row view from each item's runtime class and hands taps
 * back to the activity, which opens obituary or memorial detail screens.
 */
package me.zentalix.kholood;

import android.content.Context;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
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

import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DetailFamilyAndGroupsMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.DetailIndividualMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemMemorialView;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.ItemCommunityView;
import me.zentalix.kholood.Views.ItemObituariesAndCommemorationsView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * Implements the analytics listener through init, which fetches the tracker, and screenName, which
 * reports the screen; onCreate calls them in that order.
 */
public class SearchActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    private ImageButton backImageButton;
    private TypedValue outValue;
    private TextView errorTextView;
    private int padding;

    private RecyclerView recyclerView;
    private EditText searchEditText;
    private SearchAdapter searchAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Total item count when the last next-page request was made; a new query resets it to 1 so
     * paging starts over. It stops the same page being asked for twice while the list length has
     * not changed.
     */
    private int preLast = 1;
    /**
     * Page number of the latest request: set to 1 by each new query and incremented just before
     * each next-page request.
     */
    private int pageIndex = 1;
    private int obituaryTrackingId;
    private RemoteResourceHandler handler;

    DataManager dataManager;
    LocalUserInfo localUserInfo = new LocalUserInfo();
    int width;
    int height;
    /**
     * Identifier returned by dataManager.Search for the newest request; every callback compares
     * the response's tracking id against it.
     */
    private int trackingId;
    private RemoteResourceHandler searchHandler;
    private int memorialTrackingId;
    private RemoteResourceHandler memorialhandler;
    Tracker mTracker;

    /**
     * Request codes for the detail screens; onActivityResult acts only on DetailRequestCode.
     */
    private static final int DetailRequestCode = 539;
    private static final int DetailMemorialRequestCode = 639;
    private static final String OBITUARY_OBJECT = "Obituary";
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw list of Community, Obituary or Memorial objects shared by reference with the adapter.
     * Page 1 replaces the reference, so the adapter must be rebuilt; later pages mutate it in
     * place.
     */
    private ArrayList list = new ArrayList();

    /**
     * Builds the handler for finished, failed and cancelled searches; onCreate calls it before
     * doLayout attaches the listeners that pass it to Search.
     */
    void initializeGlobalSearchHandler() {
        searchHandler = new RemoteResourceHandler();
        searchHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                // Drops responses from superseded requests. Example: typing "a" then "ab" sends
                // requests with ids 7 and 8; if the answer to 7 arrives after trackingId became 8,
                // it is ignored and cannot overwrite the newer results.
                if (responseDescriptor.getRequestDescriptor().getTrackingIdentifier() != trackingId) {
                    return;
                }

                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse serverDataResponse = Parser.parseSearch(responseDescriptor.getResponseDictionary());

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());
                } else {
                    // The first page starts a fresh result set and needs a new adapter and scroll
                    // listener.
                    if (pageIndex == 1) {
                        list = new ArrayList();
                        list = (ArrayList) serverDataResponse.getResponseObject();
                        loadSearchList();
                    } else {
                        // The adapter holds this same list object, so appending and notifying is
                        // enough to show the next page.
                        list.addAll((ArrayList) serverDataResponse.getResponseObject());
                        searchAdapter.notifyDataSetChanged();
                    }
                }


            }
        });
        // Failure and cancellation only stop the spinner; the list already shown stays as it is.
        searchHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                if (responseDescriptor.getRequestDescriptor().getTrackingIdentifier() != trackingId) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        searchHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                if (responseDescriptor.getRequestDescriptor().getTrackingIdentifier() != trackingId) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Screen size is kept for the adapter's row views and the error popup.
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;


        this.localUserInfo = UIApplication.localUserInfo;
        dataManager = UIApplication.dataManager;

        initializeGlobalSearchHandler();

        doLayout();


        // Runs after doLayout because setLayoutDirectionRTL rotates backImageButton, which
        // doLayout looks up.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
        // init must precede screenName, since screenName sends through the tracker init fetches.
        init();
        screenName();
    }

    private void doLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        // Pull-to-refresh only clears the indicator; the spinner is otherwise turned on by search
        // requests and off by their callbacks.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        // Converts 16 dp to pixels; for example, a density of 2.0 gives 32 px of padding on each
        // side of both buttons.
        padding = (int) (getResources().getDisplayMetrics().density * 16.0f);

        errorTextView = (TextView) findViewById(R.id.errorTextView);
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        errorTextView.setTypeface(UIApplication.DefaultTypeFace);
        errorTextView.setText(UIApplication.AppVariables.get("error_no_such_item_matching"));

        // Resolves the theme's selectable item background so the buttons get the standard touch
        // feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(SearchActivity.this, v);
                onBackPressed();
            }
        });
        ImageButton searchImageButton = (ImageButton) findViewById(R.id.searchImageButton);
        searchImageButton.setBackgroundResource(outValue.resourceId);
        searchImageButton.setPadding(padding, padding, padding, padding);
        // This button only hides the keyboard; queries are sent by the editor action and the text
        // watcher.
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(SearchActivity.this, v);

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
// Adds zero spacing between rows; if the decoration cannot be created, the list is shown without
// it.
try {
    recyclerView.addItemDecoration(new SpacesItemDecoration(0, this));
}catch (Exception ignored){}

        searchEditText = (EditText) findViewById(R.id.editText);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        searchEditText.setTypeface(UIApplication.DefaultTypeFace);
        searchEditText.setHint(UIApplication.AppVariables.get("findobituary"));

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The keyboard's search key resends the current text as a new query, resetting
                // preLast so paging starts over.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    preLast = 1;
                    Configuration.hideKeyboardFrom(SearchActivity.this, view);
                    swipeRefreshLayout.setRefreshing(true);
                    // The assignment inside the argument both resets pageIndex and passes 1 to
                    // Search.
                    trackingId = dataManager.Search(searchHandler, String.valueOf(view.getText()), pageIndex = 1);
                    return true;
                }


                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, empty text included, so each keystroke sends a request;
                // earlier ones are filtered out by the trackingId check.
                preLast = 1;
                swipeRefreshLayout.setRefreshing(true);

                trackingId = dataManager.Search(searchHandler, String.valueOf(s), pageIndex = 1);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }


    /**
     * Called for each page-1 result: shows or hides the no-match text, creates a new adapter over
     * list and re-registers the click and paging listeners.
     */
    public void loadSearchList() {
        if (list == null)
            return;
        // A search that found nothing says so above the empty list.
        errorTextView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);

        searchAdapter = new SearchAdapter(this, list, width, height);
        recyclerView.setAdapter(searchAdapter);

        searchAdapter.setSearchAdapterListener(new SearchAdapter.SearchAdapterListener() {

            @Override
            public void loadDetailObituary(Object obituary) {
                Intent obituaryIntent = new Intent(SearchActivity.this, DetailObituaryActivity.class);
                obituaryIntent.putExtra(OBITUARY_OBJECT, (Obituary) obituary);
                startActivityForResult(obituaryIntent, DetailRequestCode);
            }

            @Override
            public void loadDetailMemorial(Object memorial) {

                // Anything other than a Memorial is ignored, so such a tap opens nothing.
                if (memorial instanceof Memorial) {

                    Memorial temp = ((Memorial) memorial);
                    Intent memorialIntent;
                    // INDIVIDUAL memorials open the individual detail screen; every other type
                    // opens the family and groups screen.
                    if (temp.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) {
                        memorialIntent = new Intent(SearchActivity.this, DetailIndividualMemorialActivity.class);
                    } else {
                        memorialIntent = new Intent(SearchActivity.this, DetailFamilyAndGroupsMemorialActivity.class);
                    }

                    memorialIntent.putExtra("Memorial", temp);
                    // The memorial screen also gets the signed-in user's token from UIApplication.
                    memorialIntent.putExtra("UserToken", UIApplication.localUserInfo.getToken());
                    startActivityForResult(memorialIntent, DetailMemorialRequestCode);


                }
            }

            @Override
            public void loadDetailCommunity(Object community) {

            }
        });


        // Clearing first keeps one scroll listener per list; without it each rebuilt list would
        // add another, and one scroll would fire several page requests.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Configuration.hideKeyboardFrom(SearchActivity.this, recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Calls with no vertical movement, such as after a layout pass, are skipped so
                // they cannot trigger paging.
                if (dy == 0)
                    return;

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // True when the last row is on screen. Example: 5 rows visible from position 15 of
                // 20 gives 5 + 15 = 20 >= 20.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    // Requests each list length only once. Example: with 20 rows and preLast 1,
                    // page 2 is requested and preLast becomes 20; further scrolls before the reply
                    // see 20 == 20 and wait. Once page 2 adds rows, the new count differs and the
                    // next page can be requested.
                    if (preLast != totalItemCount) {
                        // Lists shorter than 15 rows never request another page, and preLast is
                        // left unchanged.
                        if (totalItemCount < 15)
                            return;
                        swipeRefreshLayout.setRefreshing(true);

                        // Pre-increment sends the next page number and keeps it in pageIndex; the
                        // new trackingId means only this page's reply is accepted.
                        trackingId = dataManager.Search(searchHandler, String.valueOf(searchEditText.getText()), ++pageIndex);
                        preLast = totalItemCount;
                    } else {
                        preLast = totalItemCount;
                    }
                }
            }
        });
    }

    /**
     * Rotating the back button by 180 degrees turns its arrow to match right-to-left layout.
     */
    public void setLayoutDirectionRTL() {
        backImageButton.setRotation(180);

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

    }

    /**
     * Restores left-to-right layout and text direction on the root view; it does not undo the back
     * button's rotation.
     */
    public void setLayoutDirectionLTR() {

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

    }

    @Override
    public void init() {
        mTracker = ((UIApplication) this.getApplication()).getDefaultTracker();
    }

    @Override
    public void screenName() {
        // Analytics errors are caught so reporting cannot stop the screen from opening.
        try {
            mTracker.setScreenName(getString(R.string.SearchScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {

        }
    }

    /**
     * Sends one category/action/label event, swallowing any tracker exception.
     */
    private void sendTrackerEvent(String category, String action, String label) {
        try {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (Exception e) {
        }
    }

    /**
     * Shows the server's error text in a popup sized from the stored screen dimensions.
     */
    private void loadDialog(String message) {
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(SearchActivity.this, width, height);
        popUpDialogErrorMSG.loadErrorMSG(message);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the obituary detail screen reports success, this screen passes RESULT_OK to its own
        // caller and closes; memorial results are not acted on.
        if ((requestCode == DetailRequestCode && resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }


    }

    /**
     * Holds the activity's list by reference, so appends made by the activity show after
     * notifyDataSetChanged.
     */
    private static class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

        Context context;
        ArrayList mDataset = new ArrayList();
        int width, height;
        SearchAdapterListener listener;

        public interface SearchAdapterListener {
            public void loadDetailObituary(Object obituary);

            public void loadDetailMemorial(Object Memorial);

            public void loadDetailCommunity(Object community);
        }

        /**
         * View type codes produced by getItemViewType from each item's class and read by
         * onCreateViewHolder.
         */
        private static final int communityView = 1;
        private static final int obituaryView = 2;
        private static final int memorialView = 3;


        public SearchAdapter(Context context, ArrayList myDataset, int width, int height) {
            this.context = context;
            this.mDataset = myDataset;
            this.width = width;
            this.height = height;
        }


        // Create new views (invoked by the layout manager)
        @Override
        public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {


            // Builds the row view for the type code, passing the screen size to each view.
            switch (viewType) {
                case communityView:
                    ItemCommunityView itemCommunityView = new ItemCommunityView(context, width, height);
                    return new ViewHolder(itemCommunityView);

                case obituaryView:
                    ItemObituariesAndCommemorationsView itemObituariesAndCommemorationsView = new ItemObituariesAndCommemorationsView(context, width, height);
                    return new ViewHolder(itemObituariesAndCommemorationsView);
                case memorialView:
                    ItemMemorialView memorialView = new ItemMemorialView(context, width, height);
                    return new ViewHolder(memorialView);
                default:
                    return null;
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(SearchAdapter.ViewHolder holder,
                                     int position) {
            // Casts the item to the class that getItemViewType matched. Listeners are set again on
            // each bind because recycled holders still carry those from earlier positions.
            switch (getItemViewType(position)) {

                case communityView:
                    ((ItemCommunityView) holder.itemView).load((Community) mDataset.get(position));
                    ((ItemCommunityView) holder.itemView).setItemCommunityListener(new ItemCommunityView.ItemCommunityListener() {
                        @Override
                        public void checkClick() {
                        }

                        @Override
                        public void joinClick() {
                        }

                        @Override
                        public void unJoinClick() {
                        }
                    });
                    ((ItemCommunityView) holder.itemView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps before setSearchAdapterListener is called do nothing; the
                            // position captured at bind time picks the item.
                            if (listener != null)
                                listener.loadDetailCommunity(mDataset.get((position)));
                        }
                    });
                    break;


                case obituaryView:
                    ((ItemObituariesAndCommemorationsView) holder.itemView).load((Obituary) mDataset.get(position));
                    ((ItemObituariesAndCommemorationsView) holder.itemView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.loadDetailObituary(mDataset.get((position)));
                        }
                    });
                    break;

                case memorialView:

                    ((ItemMemorialView) holder.itemView).load((Memorial) mDataset.get(position));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.loadDetailMemorial(mDataset.get(position));
                        }
                    });
                    break;


            }


        }

        @Override
        public int getItemViewType(int position) {

            // Checks Community, then Obituary, then Memorial; any other object gives -1.
            if (mDataset.get(position) instanceof Community)
                return communityView;
            else if (mDataset.get(position) instanceof Obituary)
                return obituaryView;
            else if (mDataset.get(position) instanceof Memorial)
                return memorialView;
            return -1;
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so appended pages are counted.
            return mDataset.size();
        }

        /**
         * Plain holder; rows are reached through itemView and cast by type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The activity sets this right after creating the adapter in loadSearchList.
         */
        public void setSearchAdapterListener(SearchAdapterListener l) {
            this.listener = l;
        }

    }
}
