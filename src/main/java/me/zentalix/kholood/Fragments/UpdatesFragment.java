/*
 * Shows the user's feed in a paged RecyclerView, or a find-community panel when no joined
 * communities are known. After onActivityCreated builds three RemoteResourceHandler callback sets,
 * refreshContent either asks for the feed at once or first fetches the user's communities, whose
 * callback stores them in the data manager and then asks for the feed. Feed callbacks replace the
 * list when pageIndex is 1 and append to it on later pages. Scrolling to the end raises pageIndex
 * and asks for the next page. Each say-thank-you request maps its tracking id to an adapter
 * position so the reply can mark that row thanked. The handlers must exist before any request
 * names them, so they are built before refreshContent runs.
 */
package me.zentalix.kholood.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Adapter.UpdateAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemUpdateFindCommunityView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UpdatesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UpdatesFragment extends Fragment  implements GoogleAnalyticsListener {

    /*************************
     ******PRIVATE OBJECT*****
     *************************/
    ArrayList updateObituary = new ArrayList();
    /**
     * Taken from UIApplication in onActivityCreated, so it is null before then. Its
     * joined-community list decides the path in refreshContent and onResume.
     */
    private DataManager dataManager;                                // Data manager class for call server APIs
    /**
     * Gets every GetFeed reply, whether the request came from refreshContent, scrolling, onResume
     * or the community callback. Its finish, fail and cancel callbacks all run the same
     * replace-or-append logic.
     */
    private RemoteResourceHandler handler;                          // Handler For Model Request Descriptor
    private UpdateAdapter updateAdapter;                            // adapter for board the ArrayList
    private RecyclerView recyclerView;                              // Recycle View
    /**
     * May be null, so every call into it is guarded.
     */
    private OnUpdateFragmentInteractionListener listener;           // Obituary listener
    /**
     * Set in onCreateView and looked up again in enableFindCommunityLayout. onResume also reads
     * its visibility to decide whether to reload the feed.
     */
    private RelativeLayout findCommunityLayout;                     // This Layout show when the user not has register to community
    private SwipeRefreshLayout swipeRefreshLayout;                  // This Layout to enable pull to refresh

    /**
     * Null until init() runs, which happens when the fragment becomes visible to the user.
     */
    private Tracker mTracker;

    /*************************
     ******PRIVATE VARIABLE***
     *************************/
    private LocalUserInfo localUserInfo = new LocalUserInfo();      // Current user info
    /**
     * Holds the item count at the last end-of-list check. A page is requested only when the
     * current count differs, so reaching the end again with the same count sends no second
     * request. Pull to refresh resets it to 1.
     */
    private int preLast = 1;                                        // Track the total items on listView with for scroll
    /**
     * A value of 1 makes the feed callback replace the list, and larger values make it append. The
     * scroll listener raises it before each request. onActivityCreated and pull to refresh reset
     * it to 1.
     */
    private int pageIndex = 1;                                      // Page Index
    private RemoteResourceHandler userHandler;                      // Send request for user communities
    /**
     * Read and reset only in onResume, where it gates one extra feed request.
     */
    private boolean findCommunity = false;                          // This variable determine if the user has join to a community
    ArrayList userCommunities = new ArrayList();                    // ArrayList of user communities
    /**
     * Filled from display metrics in onActivityCreated and passed to the adapter, the error popup
     * and the find-community view.
     */
    int width;                                                      // Device width
    int height;                                                     // Device height
    /**
     * Its replies are matched back to rows through sayThankYouTrackerMap.
     */
    RemoteResourceHandler sayThankYouHandler;                       // Send request for SayThankYou

    /*
     * This hash map keep the position for adapter
     * */
    private HashMap sayThankYouTrackerMap = new HashMap();
    /**
     * Set in setUserVisibleHint; when true, analytics are started and a screen view is sent.
     */
    boolean m_iAmVisible;                                           // This boolean check If the fragment is appear or not

    /**
     * The system re-creates a Fragment through a public no-argument constructor, so construction
     * takes no data; newInstance supplies an empty argument bundle.
     */
    public UpdatesFragment() {
        // Required empty public constructor
    }

    /*
    * Initialize user communities handler for find the user communities
    * */
    void initializeUserCommunityHandler()
    {
        // Finish, fail and cancel all run the same parse, store and next-step flow below.
        userHandler = new RemoteResourceHandler();
        userHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) message.obj;                // Model Response
                // The parser turns the reply dictionary into a ServerDataResponse carrying either
                // an error flag and message or the community list.
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                /*
                * Check if the request has error
                * */
                if (serverDataResponse.isError())
                {
                    // The spinner is stopped before the dialog so an error does not leave it
                    // spinning.
                    swipeRefreshLayout.setRefreshing(false);
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }

                /*
                 * Load new data
                 * */
                userCommunities  = new ArrayList();
                // The parsed list replaces the field, so communities from an earlier reply are
                // dropped.
                userCommunities = (ArrayList) serverDataResponse.getResponseObject();

                /*
                * Init server list on dataManager
                * */
                dataManager.getJoinedCommunity().clear();
                // Copying into the data manager's shared list lets refreshContent and onResume see
                // the communities later. The clear above keeps entries from an earlier reply from
                // piling up.
                dataManager.getJoinedCommunity().addAll(userCommunities);

                /*
                * Completion update fragment handler
                * */
                if (userCommunities.size() > 0)
                {
                    // GET feed for new user
                    dataManager.GetFeed(handler, localUserInfo, "", pageIndex);
                }
                else // No communities joined
                {
                    // enableFindCommunityLayout runs twice on this path, and each call replaces
                    // the ItemUpdateFindCommunityView in the layout.
                    enableFindCommunityLayout();
                    // No feed request is made on this path, so nothing else would stop the
                    // spinner.
                    swipeRefreshLayout.setRefreshing(false);
                    enableFindCommunityLayout();            // Enable Find community layout
                }
            }
        });

        /*
         * Manage handler with didFail block
         * */
        userHandler.setDidFail(new Handler() {
            // Runs the same flow as didFinish, so a fail reply without an error flag still stores
            // communities and requests the feed.
            @Override
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) message.obj;                // Model Response
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                /*
                 * Check if the request has error
                 * */
                if (serverDataResponse.isError())
                {
                    swipeRefreshLayout.setRefreshing(false);
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }

                /*
                 * Load new data
                 * */
                userCommunities  = new ArrayList();
                userCommunities = (ArrayList) serverDataResponse.getResponseObject();

                /*
                 * Init server list on dataManager
                 * */
                dataManager.getJoinedCommunity().clear();
                dataManager.getJoinedCommunity().addAll(userCommunities);

                /*
                 * Completion update fragment handler
                 * */
                if (userCommunities.size() > 0)
                {
                    // GET feed for new user
                    dataManager.GetFeed(handler, localUserInfo, "", pageIndex);
                }
                else // No communities joined
                {
                    // No feed request follows, so the spinner is stopped here before the panel is
                    // shown.
                    swipeRefreshLayout.setRefreshing(false);
                    enableFindCommunityLayout();
                }
            }
        });

        /*
         * Manage handler with didCancel block
         * */
        userHandler.setDidCancel(new Handler() {
            // Same handling as didFinish and didFail, including storing communities from a reply
            // without an error flag.
            @Override
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) message.obj;                // Model Response
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                /*
                 * Check if the request has error
                 * */
                if (serverDataResponse.isError())
                {
                    swipeRefreshLayout.setRefreshing(false);
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }

                /*
                 * Load new data
                 * */
                userCommunities  = new ArrayList();
                userCommunities = (ArrayList) serverDataResponse.getResponseObject();

                /*
                 * Init server list on dataManager
                 * */
                dataManager.getJoinedCommunity().clear();
                dataManager.getJoinedCommunity().addAll(userCommunities);

                /*
                 * Completion update fragment handler
                 * */
                if (userCommunities.size() > 0)
                {
                    // GET feed for new user
                    dataManager.GetFeed(handler, localUserInfo, "", pageIndex);
                }
                else // No communities joined
                {
                    swipeRefreshLayout.setRefreshing(false);
                    enableFindCommunityLayout();
                }
            }
        });
    }

    /*
    * Enable find community layout
    * */
    void enableFindCommunityLayout()
    {
        try {
            // The layout is looked up from the current view each time. If the fragment has no
            // view, this throws and the empty catch below leaves the screen unchanged.
            findCommunityLayout = (RelativeLayout) getView().findViewById(R.id.findCommunityLayout);
            findCommunityLayout.setVisibility(View.VISIBLE);
            // The panel is sized from the device width and height stored in onActivityCreated.
            ItemUpdateFindCommunityView updateFindCommunityView = new ItemUpdateFindCommunityView(getContext(), width, height);
            // Earlier views are removed first, so the layout holds a single find-community view.
            findCommunityLayout.removeAllViews();
            findCommunityLayout.addView(updateFindCommunityView);
            // A tap in the panel is passed to the host only when a listener is set.
            updateFindCommunityView.setItemUpdateFindCommunityViewListener(new ItemUpdateFindCommunityView.ItemUpdateFindCommunityViewListener() {
                @Override
                public void findCommunity() {
                    if (listener != null) {
                        listener.findCommunity();
                    }
                }
            });
        }catch (Exception ex)
        {
        }
    }

    /*
     * Initialize handler with block for didFinish, didFail, didCancel
     * */
    void initializeHandler()
    {
        // Each of the three callbacks stops the spinner, parses the feed, and either shows an
        // error or replaces or appends the list depending on pageIndex.
        handler = new RemoteResourceHandler();

        /*
         * Manage Handler with didFinish block
         * */
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) message.obj;

                /*
                 * Stop refreshing
                 * */
                swipeRefreshLayout.setRefreshing(false);

                /*
                 * Check if we has error
                 * */
                ServerDataResponse serverDataResponse = Parser.parseFeeds(responseDescriptor.getResponseDictionary());
                // parseFeeds yields either an error with a message or the page's items as the
                // response object.
                if (serverDataResponse.isError())
                {
                    loadDialog(serverDataResponse.getErrorMessage());
                }
                else
                {
                    // Load data
                    if (pageIndex == 1)
                    {
                        // Page 1 replaces the whole list and rebuilds the adapter through
                        // loadData. For example, after pull to refresh resets pageIndex to 1, the
                        // old rows are discarded.
                        updateObituary = new ArrayList();
                        updateObituary = (ArrayList) serverDataResponse.getResponseObject();
                        loadData();
                    }
                    else
                    {
                        // For later pages, a null or empty result leaves the list untouched.
                        // Scrolling past the last page therefore adds nothing, while pageIndex
                        // stays raised.
                        if(serverDataResponse.getResponseObject() != null && ((ArrayList) serverDataResponse.getResponseObject()).size() > 0)
                        {
                            // New items go before the trailing placeholder entry, if there is one,
                            // so that entry stays last.
                            appendFeedItems((ArrayList) serverDataResponse.getResponseObject());
                            // A full refresh is used because the insert point may sit before the
                            // trailing entry rather than at the end.
                            updateAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        /*
         * Manage handler with didFail block
         * */
        handler.setDidFail(new Handler() {
            // Same handling as didFinish, so a fail reply without an error flag still loads or
            // appends items.
            @Override
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) message.obj;

                /*
                 * Stop refreshing
                 * */
                swipeRefreshLayout.setRefreshing(false);

                /*
                 * Check if we has error
                 * */
                ServerDataResponse serverDataResponse = Parser.parseFeeds(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError())
                {
                    loadDialog(serverDataResponse.getErrorMessage());
                }
                else
                {
                    // Load data
                    if (pageIndex == 1)
                    {
                        updateObituary = new ArrayList();
                        updateObituary = (ArrayList) serverDataResponse.getResponseObject();
                        loadData();
                    }
                    else
                    {
                        if(serverDataResponse.getResponseObject() != null && ((ArrayList) serverDataResponse.getResponseObject()).size() > 0)
                        {
                            appendFeedItems((ArrayList) serverDataResponse.getResponseObject());
                            updateAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        /*
         * Manage handler with didCancel block
         * */
        handler.setDidCancel(new Handler() {
            // Same handling as didFinish, including page-1 replacement and later-page append.
            @Override
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) message.obj;

                /*
                 * Stop refreshing
                 * */
                swipeRefreshLayout.setRefreshing(false);

                /*
                 * Check if we has error
                 * */
                ServerDataResponse serverDataResponse = Parser.parseFeeds(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError())
                {
                    loadDialog(serverDataResponse.getErrorMessage());
                }
                else
                {
                    // Load data
                    if (pageIndex == 1)
                    {
                        updateObituary = new ArrayList();
                        updateObituary = (ArrayList) serverDataResponse.getResponseObject();
                        loadData();
                    }
                    else
                    {
                        if(serverDataResponse.getResponseObject() != null && ((ArrayList) serverDataResponse.getResponseObject()).size() > 0)
                        {
                            appendFeedItems((ArrayList) serverDataResponse.getResponseObject());
                            updateAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /*
    * Initialize say thank you remote handler
    * */
    private void initializeSayThankYouHandler()
    {
        // Its finish callback marks the tapped row thanked, while the fail and cancel callbacks
        // only report errors.
        sayThankYouHandler = new RemoteResourceHandler();

        /*
         * This method execute if the api give complete successful
         * */
        sayThankYouHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) message.obj;

                /*
                 * Check if we has error
                 * */
                ServerDataResponse serverDataResponse = Parser.parseSayThankYouResponse(responseDescriptor.getResponseDictionary());
                // On error the message is shown and the whole adapter is redrawn from its data,
                // which still has the row un-thanked.
                if (serverDataResponse.isError())
                {
                    loadDialog(serverDataResponse.getErrorMessage());
                    updateAdapter.notifyDataSetChanged();
                }
                else
                {
                    try
                    {
                        // The tracking id comes from the request that SayThankYou sent. An id that
                        // was never mapped skips the update.
                        if (sayThankYouTrackerMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null)
                        {
                            // The mapped value is the adapter position recorded at tap time. If
                            // that slot is out of range or holds another type, the exception is
                            // swallowed and nothing changes.
                            int index = (int) sayThankYouTrackerMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                            ((Remembrance) updateObituary.get(index)).setThanked(1);
                            // Only the changed row is redrawn.
                            updateAdapter.notifyItemChanged(index);
                        }
                    }
                    catch (Exception ex)
                    {
                    }

                }
            }
        });

        /*
         * This method execute If didFail block execute
         * */
        sayThankYouHandler.setDidFail(new Handler() {
            // Only reports an error. No row is marked and the adapter is not refreshed.
            @Override
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) message.obj;

                /*
                 * Check if we has error
                 * */
                ServerDataResponse serverDataResponse = Parser.parseSayThankYouResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError())
                {
                    loadDialog(serverDataResponse.getErrorMessage());
                }
            }
        });

        /*
         * This method execute If didCancel block execute
         * */
        sayThankYouHandler.setDidCancel(new Handler() {
            // Handled like didFail: an error dialog only, with no row update.
            @Override
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) message.obj;

                /*
                 * Check if we has error
                 * */
                ServerDataResponse serverDataResponse = Parser.parseSayThankYouResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError())
                {
                    loadDialog(serverDataResponse.getErrorMessage());
                }
            }
        });
    }

    /*************************
     ********LIFE CYCLE*******
     *************************/

    public static UpdatesFragment newInstance() {
        // Takes no parameters, so the bundle stays empty. Setting it still gives the fragment an
        // arguments object when it is re-created.
        UpdatesFragment fragment = new UpdatesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No state is read here; setup waits for onCreateView and onActivityCreated.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_update, container, false);


        // Initialize recycle view
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Declared final because the scroll listener below reads its child count and positions.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        try {
            // A failure to add the zero-spacing decoration is ignored, and the list still works
            // without it.
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, getContext()));
        }
        catch (Exception ex)
        {

        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state hides the soft keyboard.
                Configuration.hideKeyboardFrom(getContext(), getView());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled also fires with dy of 0, for example after a layout pass; those calls
                // are skipped so they cannot start paging.
                if (dy == 0) return;
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                // The end is reached when the first visible position plus the visible count covers
                // the total. For example, 20 items with first visible 14 and 6 visible gives 20 ≥
                // 20.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {

                    if (preLast != totalItemCount) { //to avoid multiple calls for last item
                        // Under 15 items, no further page is requested and preLast is left as it
                        // is. For example, a first page of 10 items returns here every time the
                        // end is reached.
                        if (totalItemCount<15) return;
                        swipeRefreshLayout.setRefreshing(true);
                        // Raising the index before the request makes the feed callback see a value
                        // above 1 and append.
                        pageIndex++;
                        dataManager.GetFeed(handler, localUserInfo, "", pageIndex);
                        // Recording the count means the next arrival at the end with the same 20
                        // items goes to the else branch and sends nothing.
                        preLast = totalItemCount;
                    } else {
                        preLast = totalItemCount;
                    }
                }
            }
        });

        findCommunityLayout = (RelativeLayout) view.findViewById(R.id.findCommunityLayout);
        // Both views are kept in fields because the network callbacks show or hide them later.
        swipeRefreshLayout  = (SwipeRefreshLayout) view.findViewById(R.id.swipe_view);

        /*
         * Swipe refresh staff
         * */
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        // Handlers and data loading wait for onActivityCreated, where the data manager and user
        // info are taken.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Screen size in pixels, used to size popups, panels and adapter rows.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Shared application instances, so joined communities stored by another screen are visible
        // here.
        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;
        // Starting at page 1 makes the first feed reply replace the list instead of appending.
        pageIndex = 1;

        /*
        * Set Layout Direction
        * */
        if (UIApplication.LAYOUTDIRECTIONRTL)
        {
            // Runs after onCreateView, so getView() already returns the layout whose direction is
            // set.
            setLayoutDirectionRTL();
        }

        /*
        * initialized handler
        * */
        initializeUserCommunityHandler();
        // The handlers are built before refreshContent because every request below passes one of
        // them.
        initializeHandler();
        initializeSayThankYouHandler();

        /*
        * Load the feed, or the user's communities if none are known yet
        * */
        refreshContent();

        /*
         * Pull to refresh reloads from the first page
         * */
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both makes the next reply replace the list and lets scroll paging
                // start over from the first page.
                preLast = 1;
                pageIndex = 1;
                refreshContent();
            }
        });
    }

    void refreshContent()
    {
        /*
         * Check if the dataManager has any list of community
         * */
        if (dataManager.getJoinedCommunity().size() > 0)
        {
            // With communities known the panel is hidden and, for an authorized user, the feed is
            // requested directly.
            findCommunityLayout.setVisibility(View.GONE);
            // For a user who is not authorized, no request is made and the spinner is stopped,
            // leaving the current list as it is.
            if (localUserInfo.isAuthorized()) {
                swipeRefreshLayout.setRefreshing(true);
                dataManager.GetFeed(handler, localUserInfo, "", pageIndex);
            } else swipeRefreshLayout.setRefreshing(false);
        }
        else
        {
            // The spinner runs only when a request is made; with an empty token it is stopped.
            swipeRefreshLayout.setRefreshing(!localUserInfo.getToken().isEmpty());
            // The community request needs the token. Its callback then stores the communities and
            // either requests the feed or shows the panel.
            if (!localUserInfo.getToken().isEmpty())
            {
                // The reply goes to userHandler, whose callbacks continue the chain to the feed
                // request.
                dataManager.GetMyCommunity(userHandler, localUserInfo.getToken());
            }
        }
    }

    /*
    * Load data for listView
    * */
    public void loadData()
    {
        /*
         * Check if the data has any element in it
         * */
        if (updateObituary.size() > 0)
        {
            // Items exist, so the find-community panel is hidden.
            findCommunityLayout.setVisibility(View.GONE);

            /*
            * Add new element for UserType
            * */
            if (localUserInfo.getUserType() == UserInfo.UserType.NONE)
            {
                // The same list object is passed to the adapter, and items from later pages are
                // inserted before this extra entry.
                updateObituary.add(new String());
            }
            // The adapter gets the same list object the callbacks later append to and mark
            // thanked, so those changes show after a notify call.
            updateAdapter = new UpdateAdapter(getContext(),updateObituary, localUserInfo, width, height);
            recyclerView.setAdapter(updateAdapter);
            updateAdapter.setUpdateAdapterListener(new UpdateAdapter.UpdateAdapterListener() {
                @Override
                public void loadDetailObituary(Obituary obituary) {
                    if (listener != null)
                    {
                        listener.loadDetailObituary(obituary);
                    }
                }

                @Override
                public void sayThankYou(Remembrance remembrance, int x) {
                    // The returned tracking id is mapped to the tapped position x, so
                    // sayThankYouHandler can find the row when the reply arrives.
                    int trackingID = dataManager.SayThankYou(sayThankYouHandler, localUserInfo.getToken(), remembrance.getActionId());
                    /*
                    * insert into the hash map
                    * */
                    sayThankYouTrackerMap.put(trackingID, x);
                }

                @Override
                public void userRegister() {
                    if (listener != null)
                    {
                        listener.userRegister();
                    }
                }
            });
        }
        else
        {
            // An empty first page shows the same find-community panel as
            // enableFindCommunityLayout, built here with the same steps.
            findCommunityLayout.setVisibility(View.VISIBLE);
            try {
                ItemUpdateFindCommunityView updateFindCommunityView = new ItemUpdateFindCommunityView(getContext(), width, height);
                findCommunityLayout.removeAllViews();
                findCommunityLayout.addView(updateFindCommunityView);
                updateFindCommunityView.setItemUpdateFindCommunityViewListener(new ItemUpdateFindCommunityView.ItemUpdateFindCommunityViewListener() {
                    @Override
                    public void findCommunity() {
                        if (listener != null) {
                            listener.findCommunity();
                        }
                    }
                });
            }
            catch (Exception ex)
            {

            }
        }
    }

    /**
     * Inserts before a trailing String placeholder so it stays last. For example, [a, b, ""] plus
     * [c, d] gives insertAt 3, then 2, and the result [a, b, c, d, ""]. Without a placeholder, [a,
     * b] becomes [a, b, c, d].
     */
    private void appendFeedItems(ArrayList items)
    {
        int insertAt = updateObituary.size();
        if (insertAt > 0 && updateObituary.get(insertAt - 1) instanceof String) insertAt--;
        updateObituary.addAll(insertAt, items);
    }

    /**
     * Sets layout and text direction on globalLayout; it needs a created view.
     */
    private void setLayoutDirectionLTR()
    {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL()
    {
        // Mirrors the whole screen for right-to-left languages by setting both layout and text
        // direction.
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    private void loadDialog(String msg)
    {
        // Builds a new popup for each error, sized from the stored screen dimensions.
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(getContext(), width, height);
        popUpDialogErrorMSG.loadErrorMSG(msg);
    }

    /**
     * Reconciles the screen with the shared community list, which may have changed while another
     * screen was showing.
     */
    @Override
    public void onResume() {
        super.onResume();

        /*
         * Check if this person has register to community
         * */
        if (findCommunity && dataManager.getJoinedCommunity().size() > 0)
        {
            // The flag is reset so this extra feed request happens once per time it is set.
            findCommunity = false;
            if (localUserInfo.isAuthorized()) {
                swipeRefreshLayout.setRefreshing(true);
                dataManager.GetFeed(handler, localUserInfo, "", pageIndex);
            }
        }

        // With no joined communities, the list is cleared in place, since the adapter holds the
        // same object, and the panel is shown.
        if (dataManager.getJoinedCommunity().size() == 0)
        {
            updateObituary.clear();
            if (updateAdapter != null) {
                updateAdapter.notifyDataSetChanged();
            }
            findCommunityLayout.setVisibility(View.VISIBLE);
        }
        else if(findCommunityLayout.getVisibility() == View.VISIBLE)// If the layout show because the user not has any community he need to update this layout
        {
            // The reload uses the current pageIndex. If it is 3, for example, the reply is
            // appended instead of replacing the list.
            if (localUserInfo.isAuthorized()) {
                swipeRefreshLayout.setRefreshing(true);
                dataManager.GetFeed(handler, localUserInfo, "", pageIndex);
            }
        }
    }

    /*
    * Interface listener
    * */
    public void setOnUpdateFragmentInteractionListener(OnUpdateFragmentInteractionListener listener)
    {
        // Replaces any earlier listener. A null value makes the forwarded taps do nothing.
        this.listener = listener;
    }

    /**
     * The host implements these to open an item's detail, open community search, or start
     * registration.
     */
    public interface OnUpdateFragmentInteractionListener {
        void loadDetailObituary(Obituary obituary);
        void findCommunity();
        void userRegister();
    }


    // for google analytics
    @Override
    public void init() {
        // Gets the application's default tracker. Any exception, such as a missing activity,
        // leaves mTracker unchanged.
        try {
            mTracker = ((UIApplication) getActivity().getApplication()).getDefaultTracker();
        } catch (Exception ex) {
        }
    }

    // for google analytics
    @Override
    public void screenName() {
        try {
            // Sends a screen-view hit under this fragment's screen name. A null tracker throws,
            // and the empty catch ignores it.
            mTracker.setScreenName(getString(R.string.UpdateFragmentScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // init runs before screenName because screenName uses the tracker that init sets. Errors
        // in either are swallowed.
        super.setUserVisibleHint(isVisibleToUser);
        try {
            m_iAmVisible = isVisibleToUser;
            if (m_iAmVisible) {
                init();
                screenName();
            }
        } catch (Exception e) {
        }
    }
}
