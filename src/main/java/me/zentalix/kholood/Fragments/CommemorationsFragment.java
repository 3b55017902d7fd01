/*
 * Shows a paged, filterable feed of commemorations in a RecyclerView and passes taps to the host
 * through OnCommemorationsFragmentInteractionListener. onActivityCreated builds the
 * RemoteResourceHandler callbacks, reads filter values from preferences and calls refreshContent,
 * which asks DataManager for page 1. The handler's callbacks either replace the list and build a
 * new adapter, or add a later page into the existing list. The scroll listener requests the next
 * page near the end of the list and slides the submit bar away; it shares pageIndex and preLast
 * with the callbacks. An empty first page shows a find-community view instead of the list.
 */
package me.zentalix.kholood.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.ResponseDictionary;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Adapter.CommemorationAdapter;
import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemUpdateFindCommunityView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class CommemorationsFragment extends Fragment implements GoogleAnalyticsListener {

    /**
     * Feed items returned by the server, plus one trailing blank String once loadData has run; the
     * adapter shares this list object.
     */
    private ArrayList commemorations = new ArrayList<>();
    /**
     * Page last requested from DataManager. Each refresh sets it back to 1, and the scroll
     * listener raises it before each page request; the feed callbacks replace the list when it
     * equals 1 and add to it otherwise.
     */
    private int pageIndex = 1;
    RelativeLayout findCommunityLayout;

    /**
     * Item count at which a next-page request last fired. The scroll listener skips a new request
     * while the count is unchanged, and it is reset to 1 on refresh so paging can start again.
     */
    private int preLast = 1;
    RemoteResourceHandler userHandler;
    /**
     * Last list of joined communities parsed by userHandler's callbacks.
     */
    ArrayList userCommunities = new ArrayList();

    /**
     * Filter values sent with every feed request; parseFilterDate fills them from preferences and
     * they start empty.
     */
    private String filterCommunities = "";
    private String filterCountries = "";
    private String filterDate = "";


    Tracker mTracker;
    /**
     * Last value passed to setUserVisibleHint.
     */
    boolean m_iAmVisible;

    /**
     * width and height are screen pixels set in onActivityCreated; padding is 8dp in pixels, set
     * in onCreateView.
     */
    private int width, height, padding;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CommemorationAdapter commemorationAdapter;
    private RemoteResourceHandler handler;
    private TextView filterButton;
    /**
     * Holds the resolved selectableItemBackground attribute used as the filter button background.
     */
    private TypedValue outValue;

    private RelativeLayout filterLayout;
    private TextView titleTextView;

    private RelativeLayout addLayout;
    private Button submitButton;
    private LinearLayoutManager linearLayoutManager;

    private Animation slide_down;
    private Animation slide_up;

    /**
     * True while slide_down is running, so a scroll does not start it again mid-animation.
     */
    boolean isMoving = false;

    private OnCommemorationsFragmentInteractionListener mListener;
    private DataManager dataManager;
    private LocalUserInfo localUserInfo;
    /**
     * Builds userHandler with the same body for its finish, fail and cancel callbacks. Each parses
     * a communities response, shows the error popup on failure, and otherwise copies the
     * communities into DataManager's joined list. A non-empty result then requests feed page 1
     * through handler; an empty result shows the find-community view.
     */
    void initializeGetUserCommunitiesHandler()
    {

        userHandler = new RemoteResourceHandler();
        userHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message m) {

                ResponseDescriptor response = (ResponseDescriptor) m.obj;
                ResponseDictionary responseDictionary = response.getResponseDictionary();

                // Parsing also runs for the fail and cancel callbacks, so a failed call only shows
                // the popup if the parser flags it as an error.
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDictionary);

                if (serverDataResponse.isError()) {
                    swipeRefreshLayout.setRefreshing(false);

                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }

                userCommunities = (ArrayList) serverDataResponse.getResponseObject();

                // Clearing and refilling keeps the same list object that DataManager returns,
                // rather than swapping in a new one.
                dataManager.getJoinedCommunity().clear();

                dataManager.getJoinedCommunity().addAll(userCommunities);

                // The assignment inside the call resets pageIndex to 1 before the request, so the
                // feed callback treats its result as a fresh first page.
                if (userCommunities.size() > 0) {
                    dataManager.GetFilteredFeed(handler, localUserInfo, "Commemoration", pageIndex = 1, filterCommunities, filterDate, filterCountries);
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(false);
                    enableFindCommunityLayout();
                }
            }
        });

        // Same steps as the finish callback above.
        userHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message m) {

                ResponseDescriptor response = (ResponseDescriptor) m.obj;
                ResponseDictionary responseDictionary = response.getResponseDictionary();

                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDictionary);

                if (serverDataResponse.isError()) {
                    swipeRefreshLayout.setRefreshing(false);

                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }

                userCommunities = (ArrayList) serverDataResponse.getResponseObject();

                dataManager.getJoinedCommunity().clear();

                dataManager.getJoinedCommunity().addAll(userCommunities);

                if (userCommunities.size() > 0) {
                    dataManager.GetFilteredFeed(handler, localUserInfo, "Commemoration", pageIndex = 1, filterCommunities, filterDate, filterCountries);
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(false);
                    enableFindCommunityLayout();
                }
            }
        });
        // Same steps as the finish callback above.
        userHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message m) {

                ResponseDescriptor response = (ResponseDescriptor) m.obj;
                ResponseDictionary responseDictionary = response.getResponseDictionary();

                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDictionary);

                if (serverDataResponse.isError()) {
                    swipeRefreshLayout.setRefreshing(false);

                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }

                userCommunities =(ArrayList) serverDataResponse.getResponseObject();

                dataManager.getJoinedCommunity().clear();

                dataManager.getJoinedCommunity().addAll(userCommunities);

                if (userCommunities.size() > 0) {
                    dataManager.GetFilteredFeed(handler, localUserInfo, "Commemoration", pageIndex = 1, filterCommunities, filterDate, filterCountries);
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(false);
                    enableFindCommunityLayout();
                }
            }
        });
    }

    /**
     * Builds handler, the target of every feed request here. The finish, fail and cancel callbacks
     * share one body: stop the spinner, parse the feed, then show an error, replace the list, or
     * add a later page.
     */
    void initializeHandler()
    {

        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message m) {

                ResponseDescriptor response =(ResponseDescriptor)m.obj;
                // The spinner is stopped before parsing, so it stops on both the error path and
                // the success path.
                swipeRefreshLayout.setRefreshing(false);
                ResponseDictionary responseDictionary = response.getResponseDictionary();

                ServerDataResponse serverDataResponse = Parser.parseFeeds(responseDictionary);

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }

                // pageIndex is read when the response arrives, not when the request was sent, so
                // it decides between replace and add.
                if(pageIndex == 1) {
                    // The response list itself becomes commemorations, so loadData adds the
                    // trailing entry to that same object.
                    commemorations = new ArrayList<>();
                    commemorations = (ArrayList) serverDataResponse.getResponseObject();
                    loadData();
                }
                else
                {
                    // An empty or missing later page changes nothing, which leaves the list as it
                    // was when paging runs past the end.
                    if (serverDataResponse.getResponseObject() != null && ((ArrayList) serverDataResponse.getResponseObject()).size() > 0)
                    {
                        // With 20 items the list holds 21 entries, with the blank at index 20; a
                        // 10-item page goes in at index 20, which moves the blank to index 30.
                        // notifyDataSetChanged works because the adapter holds this same list.
                        commemorations.addAll(commemorations.size() - 1, (ArrayList) serverDataResponse.getResponseObject());
                        commemorationAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Same steps as the finish callback above.
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message m) {

                ResponseDescriptor response =(ResponseDescriptor)m.obj;
                swipeRefreshLayout.setRefreshing(false);
                ResponseDictionary responseDictionary = response.getResponseDictionary();

                ServerDataResponse serverDataResponse = Parser.parseFeeds(responseDictionary);

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }

                if(pageIndex == 1) {
                    commemorations = new ArrayList<>();
                    commemorations = (ArrayList) serverDataResponse.getResponseObject();
                    loadData();
                }
                else
                {
                    if (serverDataResponse.getResponseObject() != null && ((ArrayList) serverDataResponse.getResponseObject()).size() > 0)
                    {
                        commemorations.addAll(commemorations.size() - 1, (ArrayList) serverDataResponse.getResponseObject());
                        commemorationAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
        // Same steps as the finish callback above.
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message m) {

                ResponseDescriptor response =(ResponseDescriptor)m.obj;
                swipeRefreshLayout.setRefreshing(false);
                ResponseDictionary responseDictionary = response.getResponseDictionary();

                ServerDataResponse serverDataResponse = Parser.parseFeeds(responseDictionary);

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }
                if(pageIndex == 1) {
                    commemorations = new ArrayList<>();
                    commemorations = (ArrayList) serverDataResponse.getResponseObject();
                    loadData();
                }
                else
                {
                    if (serverDataResponse.getResponseObject() != null && ((ArrayList) serverDataResponse.getResponseObject()).size() > 0) {
                        commemorations.addAll(commemorations.size() - 1, (ArrayList) serverDataResponse.getResponseObject());
                        commemorationAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

    }

    /**
     * Each call replaces any ItemUpdateFindCommunityView in the layout, including the one added in
     * onCreateView, with a new one.
     */
    void enableFindCommunityLayout()
    {
        try {

            // An empty click listener makes the container clickable, so taps on it are consumed by
            // the container and do not reach views beneath it.
            findCommunityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            findCommunityLayout.setVisibility(View.VISIBLE);
            // Removing children first keeps a single find-community view in the container across
            // repeated calls.
            findCommunityLayout.removeAllViews();
            // Any exception here, such as a missing context, is caught below and ignored, so the
            // view may silently not appear.
            final ItemUpdateFindCommunityView itemUpdateFindCommunityView = new ItemUpdateFindCommunityView(getContext(),width,height);
            findCommunityLayout.addView(itemUpdateFindCommunityView);
            itemUpdateFindCommunityView.setItemUpdateFindCommunityViewListener(new ItemUpdateFindCommunityView.ItemUpdateFindCommunityViewListener() {
                @Override
                public void findCommunity() {
                    if(mListener != null)
                        mListener.findCommunity();
                }
            });
        }catch (Exception ex)
        {

        }
    }

    /**
     * Passes an empty arguments Bundle; the fragment reads no arguments.
     */
    public static CommemorationsFragment newInstance() {
        CommemorationsFragment fragment = new CommemorationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public CommemorationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_commemorations, container, false);

        // Converts 8dp to pixels; at density 2.0 this gives 16, and the filter button's vertical
        // padding becomes 16/2 + 10 = 18 pixels.
        padding = (int) (8.0f * getResources().getDisplayMetrics().density);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);

        try {
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, getContext()));
        }catch (Exception ex){}

        // Handles both keyboard hiding and the submit bar animation, and triggers loading of the
        // next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state hides the soft keyboard.
                Configuration.hideKeyboardFrom(getContext(),getView());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A zero vertical delta restarts slide_up and returns before the paging check.
                if(dy == 0)
                {
                    addLayout.startAnimation(slide_up);
                    return;
                }
                else
                {
                    // Downward scrolling hides the submit bar only if it is visible and no
                    // slide_down is running; the animation's end listener sets it to GONE.
                    if(!isMoving && dy > 0 && addLayout.getVisibility() == View.VISIBLE) {
                        addLayout.startAnimation(slide_down);
                        isMoving = true;
                    }
                }

                int visibleItemCount = linearLayoutManager.getChildCount();

                int totalItemCount = linearLayoutManager.getItemCount();

                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                // True when the last adapter position is on screen. For example, with 5 visible
                // children, the first visible at 16 and 21 items, 16 + 5 = 21 reaches the total.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
                {
                    // A total equal to preLast means this end was already handled, so no request
                    // is sent.
                    if (preLast != totalItemCount)
                    {
                        // Fewer than 15 items means there is no further page to fetch; preLast is
                        // left unchanged in this case.
                        if(totalItemCount < 15)
                            return;
                        //Do pagination.. i.e. fetch new data
                        swipeRefreshLayout.setRefreshing(true);

                        // pageIndex is raised before the call, so the callback sees a value above
                        // 1 and adds the new items to the list.
                        dataManager.GetFilteredFeed(handler,localUserInfo, "Commemoration", ++pageIndex, filterCommunities, filterDate, filterCountries);

                        // Recording the total blocks repeat requests from further scroll events
                        // until the item count grows.
                        preLast = totalItemCount;
                    }
                    else
                    {
                        preLast = totalItemCount;
                    }
                }
            }
        });


        filterLayout = (RelativeLayout) rootView.findViewById(R.id.filterLayout);

        titleTextView = (TextView)rootView.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14.0f);
        titleTextView.setText(UIApplication.AppVariables.get("recentcommemorations"));

        filterButton = (TextView)rootView.findViewById(R.id.filterButton);
        filterButton.setTypeface(UIApplication.DefaultTypeFace);
        filterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.0f);
        filterButton.setText(UIApplication.AppVariables.get("filter"));
        // Resolves the theme's selectableItemBackground; its resource id becomes the filter
        // button's background below, giving the platform's touch highlight.
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
        }
        filterButton.setBackgroundResource(outValue.resourceId);
        filterButton.setPadding(padding, padding/2 + 10, padding , padding/2 + 10);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.loadFilterActivity();
            }
        });

        findCommunityLayout = (RelativeLayout) rootView.findViewById(R.id.findCommunityLayout);

        addLayout = (RelativeLayout) rootView.findViewById(R.id.addLayout);

        submitButton = (Button) rootView.findViewById(R.id.submitButton);
        submitButton.setTypeface(UIApplication.BoldTypeFace);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14.0f);
        submitButton.setText(UIApplication.AppVariables.get("submitacommemoration"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mListener != null)
                    mListener.submitCommemoration();

            }
        });


        // width and height are set in onActivityCreated, which the framework calls after
        // onCreateView, so on first creation this view receives their default of 0.
        final ItemUpdateFindCommunityView itemUpdateFindCommunityView = new ItemUpdateFindCommunityView(getContext(),width,height);
        findCommunityLayout.addView(itemUpdateFindCommunityView);
        itemUpdateFindCommunityView.setItemUpdateFindCommunityViewListener(new ItemUpdateFindCommunityView.ItemUpdateFindCommunityViewListener() {
            @Override
            public void findCommunity() {
                if(mListener != null)
                    mListener.findCommunity();
            }
        });

        return rootView;
    }

    /**
     * Order matters here: handlers must exist before refreshContent passes handler to DataManager,
     * and parseFilterDate must run first so the first request carries the stored filters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;


        // getView is already non-null here because onCreateView has returned.
        if(UIApplication.LAYOUTDIRECTIONRTL){
            setLayoutDirectionRTL();
        }
        initializeHandler();
        initializeGetUserCommunitiesHandler();

        // refreshContent also sets pageIndex to 1 in its call, so this only sets the field
        // earlier.
        pageIndex = 1;

        parseFilterDate();

        refreshContent();


        // Pull-to-refresh resets preLast so paging can fire again on the new list, and rereads the
        // filters before requesting page 1.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                preLast  = 1;
                parseFilterDate();
                refreshContent();

            }
        });


        slide_down = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_down);

        // Start marks the bar as moving and visible; end hides it and clears isMoving so a later
        // downward scroll can hide it again.
        slide_down.setAnimationListener(new Animation.AnimationListener()
        {

            public void onAnimationEnd(Animation arg0)
            {
                addLayout.setVisibility(View.GONE);
                isMoving = false;

            }

            public void onAnimationRepeat(Animation arg0)
            {
            }

            public void onAnimationStart(Animation arg0)
            {
                addLayout.setVisibility(View.VISIBLE);
                isMoving = true;

            }

        });

        slide_up = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_up);

        // slide_up only makes the bar visible when it starts; it does not change isMoving.
        slide_up.setAnimationListener(new Animation.AnimationListener()
        {

            public void onAnimationEnd(Animation arg0)
            {

            }

            public void onAnimationRepeat(Animation arg0)
            {
            }

            public void onAnimationStart(Animation arg0)
            {
                addLayout.setVisibility(View.VISIBLE);

            }

        });
    }

    /**
     * Reads the saved filter map from preferences. A null map leaves all three filters unchanged,
     * and a missing key keeps that filter's previous value instead of clearing it.
     */
    private void parseFilterDate(){
        HashMap hashMap = new HashMap <String,String>();
        hashMap = Configuration.ReadFilterToPreferences(getContext());
        if (hashMap == null)
            return;
        if (hashMap.get("Community") != null)
            filterCommunities = (String)hashMap.get("Community");
        if (hashMap.get("Country") != null)
            filterCountries = (String)hashMap.get("Country");
        if (hashMap.get("Date") != null)
            filterDate = (String)hashMap.get("Date");
    }
    
    /**
     * Both helpers act on the globalLayout view and need getView to be non-null.
     */
    private void setLayoutDirectionLTR(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Hides the find-community view and requests feed page 1 only for an authorized user;
     * otherwise it just stops the spinner and leaves the current list on screen.
     */
    public void refreshContent()
    {
        findCommunityLayout.setVisibility(View.GONE);

        if(localUserInfo.isAuthorized()) {
            swipeRefreshLayout.setRefreshing(true);
            dataManager.GetFilteredFeed(handler,localUserInfo, "Commemoration", pageIndex = 1, filterCommunities, filterDate, filterCountries);
        }
        else
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs only for page-1 results. An empty list clears any existing adapter and shows the
     * find-community view; otherwise a new adapter is built over commemorations and its item
     * callbacks are forwarded to mListener.
     */
    private void loadData() {

        if(commemorations.size() == 0)
        {
            if(commemorationAdapter != null)
                commemorationAdapter.clear();
            enableFindCommunityLayout();
            return;
        }

        // A blank String goes after the feed items; the adapter is handed this list, so it holds
        // items plus this one extra entry. Later pages are inserted into the same list ahead of
        // that entry, so it stays last.
        commemorations.add(new String());
        commemorationAdapter = new CommemorationAdapter(getContext(), commemorations,width, height);
        recyclerView.setAdapter(commemorationAdapter);

        commemorationAdapter.setCommemorationAdapterListener(new CommemorationAdapter.CommemorationAdapterListener() {
            @Override
            public void detailObituary(Obituary obituary) {

                if(mListener != null)
                    mListener.detailObituary(obituary);
            }

            @Override
            public void submitObituary() {

                if(mListener != null)
                    mListener.submitCommemoration();
            }
        });

    }

    /**
     * Any exception while building or showing the popup is caught and ignored, for example when
     * the fragment has no context.
     */
    private void loadDialog(String error)
    {
        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(getContext(),width,height);
            popUpDialogErrorMSG.loadErrorMSG(error);
        }
        catch (Exception e) {
        }
    }

    /**
     * Callbacks for the host; every call site checks mListener for null, so nothing happens until
     * one is set.
     */
    public interface OnCommemorationsFragmentInteractionListener {
        void detailObituary(Obituary obituary);
        void submitCommemoration();
        void loadFilterActivity();
        void findCommunity();
    }

    public void setOnCommemorationsFragmentInteractionListener(OnCommemorationsFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Fetches the application's default tracker; failures are ignored and leave mTracker
     * unchanged.
     */
    @Override
    public void init() {
        try {
            mTracker = ((UIApplication) getActivity().getApplication()).getDefaultTracker();
        } catch (Exception e) {

        }
    }

    /**
     * Sends a screen-view hit. If init left mTracker null, the exception is caught and nothing is
     * sent.
     */
    @Override
    public void screenName() {
        try {
            mTracker.setScreenName(getString(R.string.CommemorationFragmentScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e) {}
    }

    /**
     * Follows the same steps as pull-to-refresh: reset preLast, reread filters, request page 1.
     */
    public void loadFromFilter(){
        preLast  = 1;
        parseFilterDate();
        refreshContent();
    }

    /**
     * When the fragment becomes visible, the tracker is set up before the screen name is sent,
     * because screenName uses mTracker.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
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
