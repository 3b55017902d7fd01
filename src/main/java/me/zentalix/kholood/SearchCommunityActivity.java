/*
 * Runs a community search screen: each edit of the search field, or the keyboard's search action,
 * sends the current text through the shared DataManager with `handler`, and that handler's
 * callbacks replace the result list and rebuild the adapter. Join and leave taps from the adapter
 * go out with joinHandler or leaveHandler, and each request id is stored with its community in a
 * tracking map until the reply arrives. Those replies adjust the member count and the
 * DataManager's joined list. Opening a row starts a detail screen for a result, and the community
 * it returns moves to the top. On back, the adapter's selected communities are returned to the
 * caller.
 */
package me.zentalix.kholood;

import android.content.Intent;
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
import java.util.HashMap;

import me.zentalix.kholood.Adapter.JoinCommunityAdapter;
import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpDialogLoginMSG;

public class SearchCommunityActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    /**
     * Request code for the detail screen; onActivityResult only reacts to results carrying this
     * value.
     */
    private static final int DetailCommunityRequestCode = 627;

    private int width, height;
    /**
     * Current search results; a search reply replaces the whole list, while joins and detail
     * results reorder it in place and then call notifyDataSetChanged.
     */
    private ArrayList<Community> nearbyCommunity = new ArrayList<>();
    private RecyclerView recyclerView;
    private ImageButton backImageButton;
    private EditText searchEditText;
    private int padding;
    private TypedValue outValue;
    private DataManager dataManager;
    /**
     * handler receives search replies; joinHandler and leaveHandler receive membership replies.
     */
    private RemoteResourceHandler handler, joinHandler, leaveHandler;
    private ServerDataResponse joinResponse, leaveResponse;
    private JoinCommunityAdapter joinCommunityAdapter;
    /**
     * Maps the tracking id returned by dataManager.JoinCommunity to the Community being joined; an
     * entry lives while its request is pending and blocks a second join of the same community.
     */
    private HashMap joinTrackingMap = new HashMap();
    private int joinTrackingId;
    /**
     * Same role as joinTrackingMap for leave requests sent through dataManager.LeaveCommunity.
     */
    private HashMap leaveTrackingMap = new HashMap();
    private int leaveTrackingId;
    private SwipeRefreshLayout swipeRefreshLayout;

    Tracker mTracker;
    /**
     * An empty token means no signed-in user; join and leave then show the login dialog instead of
     * sending a request.
     */
    String mToken = "";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_community);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // The launching intent is expected to carry extras with a "UserToken" string.
        mToken = getIntent().getExtras().getString("UserToken");
        dataManager = UIApplication.dataManager;
        // The handlers are built before the views are wired, so the text listeners set up in
        // doLayout always have a handler to pass with a search.
        initializeHandler();
        initializeLeaveHandler();
        initializeJoinHandler();
        doLayout();
        // Runs after doLayout because it rotates backImageButton, which doLayout assigns.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
        // init must precede screenName, which sends through the mTracker that init sets; if init
        // fails, screenName's exception is swallowed.
        init();
        screenName();
    }

    /**
     * Builds the callbacks for join replies; each one finds its community by the request's
     * tracking identifier in joinTrackingMap.
     */
    void initializeJoinHandler() {
        joinHandler = new RemoteResourceHandler();
        joinHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                joinResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (!joinResponse.isError()) {
                    // No entry means the id is not tracked, and the reply then changes nothing.
                    if (joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                        // The member count is kept as a String, so it is parsed, incremented and
                        // written back; "12" becomes "13". A non-numeric value throws
                        // NumberFormatException here.
                        int memberNumber = Integer.parseInt(((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                        ((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(memberNumber + 1));
                        // Adds to the DataManager's joined list, the same list handed to the
                        // adapter in loadNearCommunityList.
                        dataManager.getJoinedCommunity().add((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                        // Removing and then inserting at index 0 moves the joined community to the
                        // top: joining C in [A, B, C] gives [C, A, B].
                        nearbyCommunity.remove((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                        nearbyCommunity.add(0, (Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                        // Dropping the entry lets the same community be joined again later.
                        joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                        joinCommunityAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The entry is cleared before the error dialog so the user can retry the join.
                    joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(joinResponse.getErrorMessage());
                }
            }
        });

        // On failure the entry is cleared first; the list is redrawn and a dialog shown only when
        // the parsed reply carries an error flag.
        joinHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                joinResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (joinResponse.isError()) {
                    joinCommunityAdapter.notifyDataSetChanged();
                    loadDialog(joinResponse.getErrorMessage());
                }
            }
        });

        // Cancellation is handled exactly like failure.
        joinHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                joinResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (joinResponse.isError()) {
                    joinCommunityAdapter.notifyDataSetChanged();
                    loadDialog(joinResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * Builds the callbacks for leave replies, keyed by tracking identifier in leaveTrackingMap.
     */
    public void initializeLeaveHandler() {
        leaveHandler = new RemoteResourceHandler();
        leaveHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (!leaveResponse.isError()) {
                    if (leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                        // Decrements the String member count, so "13" becomes "12".
                        int memberNumber = Integer.parseInt(((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                        ((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(memberNumber - 1));
                        // Removes from the shared joined list; unlike a join, the community keeps
                        // its position in nearbyCommunity.
                        dataManager.getJoinedCommunity().remove((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                        leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                        joinCommunityAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On a server error the entry is cleared and rows are redrawn from the
                    // unchanged data before the dialog appears.
                    leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    joinCommunityAdapter.notifyDataSetChanged();
                    loadDialog(leaveResponse.getErrorMessage());
                }
            }
        });

        // Failure clears the entry and reports only when the parsed reply has its error flag set.
        leaveHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (leaveResponse.isError()) {
                    joinCommunityAdapter.notifyDataSetChanged();
                    loadDialog(leaveResponse.getErrorMessage());
                }
            }
        });

        // Cancellation is treated the same as failure.
        leaveHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (leaveResponse.isError()) {
                    joinCommunityAdapter.notifyDataSetChanged();
                    loadDialog(leaveResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * Builds the search callbacks; all three stop the refresh spinner, parse the reply as a
     * community list and either show it or show the error message.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse communities = Parser.parseCommunitiesResponse(descriptor.getResponseDictionary());
                if (!communities.isError()) {
                    // The parsed object is cast to a Community list and replaces the old list
                    // outright, so loadNearCommunityList builds a fresh adapter around it.
                    nearbyCommunity = (ArrayList<Community>) communities.getResponseObject();
                    loadNearCommunityList();
                } else {
                    loadDialog(communities.getErrorMessage());
                }
            }
        });

        // A failed request whose parsed reply has no error flag still fills the list, the same as
        // a finished one.
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse communities = Parser.parseCommunitiesResponse(descriptor.getResponseDictionary());
                if (!communities.isError()) {
                    nearbyCommunity = (ArrayList<Community>) communities.getResponseObject();
                    loadNearCommunityList();
                } else {
                    loadDialog(communities.getErrorMessage());
                }
            }
        });

        // Cancellation follows the same path as finish and failure.
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse communities = Parser.parseCommunitiesResponse(descriptor.getResponseDictionary());
                if (!communities.isError()) {
                    nearbyCommunity = new ArrayList<>();
                    nearbyCommunity = (ArrayList<Community>) communities.getResponseObject();
                    loadNearCommunityList();
                } else {
                    loadDialog(communities.getErrorMessage());
                }
            }
        });
    }

    private void doLayout() {
        swipeRefreshLayout = findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        // Pulling to refresh only stops the spinner at once; no search is sent from here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Converts 16 dp to pixels; on a screen with density 2.0 this gives 32 px.
        padding = (int) (16 * this.getResources().getDisplayMetrics().density);
        // Resolves the theme's selectableItemBackground so the buttons show touch feedback;
        // outValue.resourceId is read by both image buttons below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        //back button
        backImageButton = findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        // Hides the keyboard before leaving so it does not stay open over the previous screen.
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(SearchCommunityActivity.this, v);
                onBackPressed();
            }
        });

        //search button
        ImageButton searchImageButton = findViewById(R.id.searchImageButton);
        searchImageButton.setBackgroundResource(outValue.resourceId);
        searchImageButton.setPadding(padding, padding, padding, padding);
        // This button only hides the keyboard; searches are sent by the editor and text listeners.
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(SearchCommunityActivity.this, v);
            }
        });

        //recyclerView
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Any exception from building the decoration is ignored, and the list then shows without
        // it.
        try {
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, this));
        } catch (Exception e) {
        }

        //editText
        searchEditText = findViewById(R.id.editText);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        searchEditText.setTypeface(UIApplication.DefaultTypeFace);
        // The hint text is read from the UIApplication.AppVariables map under
        // "searchforcommunity".
        searchEditText.setHint(UIApplication.AppVariables.get("searchforcommunity"));
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed, returning true; other editor actions return
                // false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Configuration.hideKeyboardFrom(SearchCommunityActivity.this, v);
                    // The spinner is shown until one of handler's callbacks turns it off.
                    swipeRefreshLayout.setRefreshing(true);
                    dataManager.SearchCommunity(handler, String.valueOf(v.getText()));
                    return true;
                }
                return false;
            }
        });
        // Only onTextChanged acts; the other two callbacks are required by TextWatcher and left
        // empty.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change sends a new search with the whole text, including an empty string
                // after clearing the field; every reply that arrives replaces the list, whatever
                // order the replies come in.
                swipeRefreshLayout.setRefreshing(true);
                dataManager.SearchCommunity(handler, String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Called on each search reply; it creates a new adapter over the current nearbyCommunity and
     * the DataManager's joined list and attaches a new listener.
     */
    private void loadNearCommunityList() {
        joinCommunityAdapter = new JoinCommunityAdapter(this, nearbyCommunity, dataManager.getJoinedCommunity(), width, height);
        recyclerView.setAdapter(joinCommunityAdapter);
        joinCommunityAdapter.setJoinCommunityAdapterListener(new JoinCommunityAdapter.JoinCommunityAdapterListener() {
            @Override
            public void joinCommunity(Community community, int position) {
                // containsValue matches by equals, so a community whose join request is still
                // pending cannot be sent again.
                if (!joinTrackingMap.containsValue(community)) {
                    if (!mToken.isEmpty()) {
                        // The returned id keys the map; the reply's tracking identifier is used to
                        // find the community again.
                        int tempId = dataManager.JoinCommunity(joinHandler, mToken, community.getId());
                        joinTrackingMap.put(tempId, community);
                    } else {
                        showLoginDialog();
                    }
                }
            }

            @Override
            public void leaveCommunity(Community community, int position) {
                if (!leaveTrackingMap.containsValue(community)) {
                    if (!mToken.isEmpty()) {
                        // The id is also kept in leaveTrackingId, overwritten by each new leave
                        // request.
                        leaveTrackingId = dataManager.LeaveCommunity(leaveHandler, mToken, community.getId());
                        leaveTrackingMap.put(leaveTrackingId, community);
                    } else {
                        showLoginDialog();
                    }
                }
            }

            @Override
            public void loadDetailCommunity(Community community) {
                loadCommunityDetail(community);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Opens the detail screen with the community and the user's token; the community must be
     * Serializable, as it is read back with getSerializableExtra.
     */
    private void loadCommunityDetail(Community community) {
        Intent detailIntent;
        detailIntent = new Intent(this, DetailCommunityActivity.class);
        detailIntent.putExtra("Community", community);
        detailIntent.putExtra("UserToken", mToken);
        startActivityForResult(detailIntent, DetailCommunityRequestCode);
    }

    private void loadDialog(String message) {
        // The popup is given the screen size measured in onCreate.
        PopUpDialogErrorMSG popUpDialogError = new PopUpDialogErrorMSG(this, width, height);
        popUpDialogError.loadErrorMSG(message);
    }

    /**
     * Shown only from the adapter listener, so joinCommunityAdapter is already set when dismiss
     * runs.
     */
    private void showLoginDialog() {
        PopUpDialogLoginMSG popUp = new PopUpDialogLoginMSG(this, width, height);
        popUp.setPopUpDialogLoginMSGListener(new PopUpDialogLoginMSG.PopUpDialogLoginMSGListener() {
            @Override
            public void dismiss() {
                // Marks the result cancelled; onBackPressed overwrites it with RESULT_OK only if
                // the adapter has selected communities.
                setResult(RESULT_CANCELED);
                joinCommunityAdapter.notifyDataSetChanged();
            }

            @Override
            public void confirmClick() {
            }
        });
    }

    public void setLayoutDirectionRTL() {
        // Turns the back arrow to point the other way for right-to-left layouts.
        backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the detail screen change the list.
        if (requestCode == DetailCommunityRequestCode && resultCode == RESULT_OK) {
            try {
                if (data.getExtras() != null) {
                    Community temp = new Community();
                    // The returned community is a deserialized instance, so remove(Object) finds
                    // the old entry only through Community.equals.
                    temp = (Community) data.getSerializableExtra("Community");
                    nearbyCommunity.remove(temp);
                    // Both branches put the returned community first; adding to an empty list is
                    // the same as inserting at index 0.
                    if (nearbyCommunity.size() > 0) {
                        nearbyCommunity.add(0, temp);
                    } else {
                        nearbyCommunity.add(temp);
                    }
                }
            } catch (Exception e) {
            }
            joinCommunityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Before any search has returned there is no adapter, and the result stays as it was.
        if (joinCommunityAdapter != null) {
            if (joinCommunityAdapter.getSelectedCommunity().size() > 0) {
                // Reuses the launching intent, so the returned intent also still carries
                // "UserToken" alongside "Result".
                Intent returnIntent = getIntent();
                returnIntent.putExtra("Result", joinCommunityAdapter.getSelectedCommunity());
                setResult(RESULT_OK, returnIntent);
            }
        }
        super.onBackPressed();
    }

    /**
     * Initialize the class or data objects
     */
    @Override
    public void init() {
        // Errors here leave mTracker null, for example when the Application is not a
        // UIApplication.
        try {
            // Obtain the shared Tracker instance.
            UIApplication application = (UIApplication) getApplication();
            mTracker = application.getDefaultTracker();
        } catch (Exception e) {
        }
    }

    /**
     * what should be the screen name to be logged
     */
    @Override
    public void screenName() {
        try {
            // Sets the screen name on the tracker before sending the screen view, so the hit is
            // recorded under that name.
            mTracker.setScreenName(getString(R.string.SearchCommunitiesScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    /**
     * send tracking event
     *
     * @param category name of the category.
     * @param action   what action is performed on the category.
     * @param label    specific label to be applied on the action.
     */
    private void sendTrackerEvent(String category, String action, String label) {
        // Errors, including a null mTracker, are swallowed so tracking never interrupts the
        // screen.
        try {
            // Build and send an Event.
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (Exception e) {
        }
    }
}
