/*
 * Shows a paged, filterable list of obituaries in a pull-to-refresh RecyclerView and passes user
 * actions to a host listener. Once the activity exists, onActivityCreated takes the shared data
 * manager and user info, builds the response handlers, loads the saved filters and calls
 * refreshContent, which asks the data manager for page 1 of the "Obituary" feed. A page-1 response
 * replaces the list and rebuilds the adapter through loadData. Later pages are requested when
 * scrolling reaches the end of the list, and they are inserted ahead of a trailing placeholder
 * row. An empty result, or a user with no joined communities, shows the find-community panel
 * instead. Scrolling down slides the submit bar away, and becoming visible reports a screen view
 * to analytics.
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
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Adapter.ObituaryAdapter;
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

/**
 * Implements GoogleAnalyticsListener through init and screenName, which setUserVisibleHint calls
 * in that order.
 */
public class ObituariesFragment extends Fragment implements GoogleAnalyticsListener{
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RemoteResourceHandler handler;
    private ObituaryAdapter obituaryAdapter;
    /**
     * Raw list that backs the adapter. After a non-empty page-1 load, its last element is an empty
     * String placeholder added by loadData. Later pages are inserted just before that placeholder,
     * so it stays last.
     */
    private ArrayList obituaries = new ArrayList();
    private OnObituariesFragmentInteractionListener mListener;
    /**
     * Screen size in pixels, set in onActivityCreated and passed to the views and dialogs this
     * fragment builds; padding is 8 dp converted to pixels in onCreateView.
     */
    private int width , height , padding;
    private RelativeLayout addLayout , filterLayout;
    private Button submitButton ;
    /**
     * pageIndex is the 1-based page that the next response is treated as. preLast holds the item
     * count at which the last end-of-list request was made, so the same list end does not request
     * the same page twice.
     */
    private int pageIndex = 1 , preLast = 1;
    private TypedValue outValue;
    private TextView titleTextView , filterButton , submitTextView;
    private Animation slide_down , slide_up;
    DataManager dataManager ;
    /**
     * Replaced with the application-wide instance in onActivityCreated; refreshContent reads its
     * authorization state.
     */
    LocalUserInfo localUserInfo = new  LocalUserInfo() ;
    ArrayList userCommunities = new ArrayList();
    /**
     * Filter values sent with every feed request. They start empty, and parseFilterDate overwrites
     * each one only when its key is present in the saved preferences.
     */
    private String filterCommunities = "", filterCountries = "", filterDate = ""; ;
    /**
     * True while the slide_down animation runs, so a scroll event cannot restart it partway
     * through.
     */
    boolean isMoving = false;
    private Tracker mTracker;
    RemoteResourceHandler userHandler;
    RelativeLayout findCommunityLayout;


    public ObituariesFragment() {
        // Required empty public constructor
    }


    /**
     * Builds the handler for a joined-communities response, and its finish, fail and cancel paths
     * all run the same steps. On an error it stops the spinner and shows the message. Otherwise it
     * replaces the data manager's joined-community list and either loads feed page 1 or shows the
     * find-community panel.
     */
    void initializeGetUserCommunitiesHandler() {
        userHandler = new RemoteResourceHandler();

        userHandler.setDidFinish(new Handler() {
            public void handleMessage(Message msg) {

                ResponseDescriptor Rd = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseCommunitiesResponse(Rd.getResponseDictionary());

                if (response.isError()) {
                    swipeRefreshLayout.setRefreshing(false);
                    loadDialog(response.getErrorMessage());
                } else {
                    userCommunities = new ArrayList();
                    userCommunities = (ArrayList) response.getResponseObject();
                    // Refills the data manager's own list in place instead of replacing the list
                    // object.
                    dataManager.getJoinedCommunity().clear();
                    dataManager.getJoinedCommunity().addAll(userCommunities);
                    if (userCommunities.size() > 0) {
                        // The argument pageIndex = 1 both resets the field and passes 1, so the
                        // feed handler treats the reply as a first page.
                        dataManager.GetFilteredFeed(handler, localUserInfo, "Obituary", pageIndex = 1 , filterCommunities, filterDate, filterCountries);
                    } else{
                        swipeRefreshLayout.setRefreshing(false);
                        enableFindCommunityLayout();
                    }
                }
            }
        });
        // Same steps as the finish path, applied to the descriptor of a failed request.
        userHandler.setDidFail(new Handler() {
            public void handleMessage(Message msg) {


                ResponseDescriptor Rd = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseCommunitiesResponse(Rd.getResponseDictionary());

                if (response.isError()) {
                    swipeRefreshLayout.setRefreshing(false);
                    loadDialog(response.getErrorMessage());
                } else {
                    userCommunities = new ArrayList();
                    userCommunities = (ArrayList) response.getResponseObject();
                    dataManager.getJoinedCommunity().clear();
                    dataManager.getJoinedCommunity().addAll(userCommunities);
                    if (userCommunities.size() > 0) {
                        dataManager.GetFilteredFeed(handler, localUserInfo, "Obituary", pageIndex = 1 , filterCommunities, filterDate, filterCountries);
                    }  else{
                        swipeRefreshLayout.setRefreshing(false);
                        enableFindCommunityLayout();
                    }
                }
            }
        });
        // Same steps again, for a cancelled request.
        userHandler.setDidCancel(new Handler() {
            public void handleMessage(Message msg) {

                ResponseDescriptor Rd = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseCommunitiesResponse(Rd.getResponseDictionary());

                if (response.isError()) {
                    swipeRefreshLayout.setRefreshing(false);
                    loadDialog(response.getErrorMessage());
                } else {
                    userCommunities = new ArrayList();
                    userCommunities = (ArrayList) response.getResponseObject();
                    dataManager.getJoinedCommunity().clear();
                    dataManager.getJoinedCommunity().addAll(userCommunities);
                    if (userCommunities.size() > 0) {
                        dataManager.GetFilteredFeed(handler, localUserInfo, "Obituary", pageIndex = 1 , filterCommunities, filterDate, filterCountries);
                    } else{
                        swipeRefreshLayout.setRefreshing(false);
                        enableFindCommunityLayout();
                    }
                }
            }
        });
    }

    /**
     * Builds the handler that receives feed pages from dataManager.GetFilteredFeed;
     * refreshContent, the scroll listener and the communities handler all pass it in.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();

        handler.setDidFinish(new Handler() {
            public void handleMessage(Message msg) {

                ResponseDescriptor Rd = (ResponseDescriptor) msg.obj;
                // The spinner is stopped before parsing, so it ends for errors and for empty pages
                // alike.
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFeeds(Rd.getResponseDictionary());

                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                } else {
                    // pageIndex is read when the reply arrives, not when the request was sent.
                    // refreshContent and the communities handler set it to 1, and the scroll
                    // listener increments it.
                    if (pageIndex == 1) {
                        obituaries = new ArrayList();
                        // Page 1 replaces the whole list; loadData then appends the placeholder
                        // and builds a new adapter.
                        obituaries = (ArrayList) response.getResponseObject();
                        loadData();
                    } else {
                        if (response.getResponseObject() != null && ((ArrayList) response.getResponseObject()).size() > 0) {
                            // Inserting at size - 1 places the new rows ahead of the trailing
                            // placeholder. For example, 16 entries (15 obituaries plus the
                            // placeholder) and a 15-item page give 31 entries, with the
                            // placeholder still last at index 30.
                            obituaries.addAll(obituaries.size() - 1, (ArrayList) response.getResponseObject());
                            obituaryAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        handler.setDidFail(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor Rd = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFeeds(Rd.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                } else {
                    if (pageIndex == 1) {
                        obituaries = new ArrayList();
                        obituaries = (ArrayList) response.getResponseObject();
                        loadData();
                    } else {
                        // Unlike the finish and cancel paths, this path appends without checking
                        // for an empty page; a page with no list adds nothing.
                        if (response.getResponseObject() != null)
                            obituaries.addAll(obituaries.size() - 1, (ArrayList) response.getResponseObject());
                        // Runs whether or not any rows were added.
                        obituaryAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Same handling as the finish path, for a cancelled request.
        handler.setDidCancel(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor Rd = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFeeds(Rd.getResponseDictionary());

                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                } else {
                    if (pageIndex == 1) {
                        obituaries = new ArrayList();
                        obituaries = (ArrayList) response.getResponseObject();
                        loadData();
                    } else {
                        if (response.getResponseObject() != null && ((ArrayList) response.getResponseObject()).size() > 0) {
                            obituaries.addAll(obituaries.size() - 1, (ArrayList) response.getResponseObject());
                            obituaryAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ObituariesFragment.
     */
    public static ObituariesFragment newInstance() {
        ObituariesFragment fragment = new ObituariesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_obituaries, container, false);
        // Density converts dp to pixels: at density 2.0, padding becomes 8 × 2 = 16 px.
        final float scale = getResources().getDisplayMetrics().density;
        padding = (int) (8 * scale);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Any failure while adding the item decoration is ignored, and the list is then shown
        // without it.
        try {
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, getContext()));
        } catch (Exception E) {

        }
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Any change in scroll state hides the soft keyboard.
                Configuration.hideKeyboardFrom(getContext(), getView());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A scroll event with no vertical movement slides the submit bar back in and skips
                // the paging check.
                if (dy == 0) {
                    addLayout.startAnimation(slide_up);
                    return;
                }
                // Scrolling down starts slide_down once while the bar is visible; the animation's
                // listener hides the bar when it ends.
                if (!isMoving && dy > 0 && addLayout.getVisibility() == View.VISIBLE) {
                    addLayout.startAnimation(slide_down);
                    isMoving = true;
                }
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                // The end is reached when the first visible position plus the count of visible
                // children covers every item, e.g. 6 + 10 >= 16.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    //End of the list
                    if (preLast != totalItemCount) {
                        // A list with fewer than 15 items never requests another page.
                        if (totalItemCount < 15)
                            return;
                        swipeRefreshLayout.setRefreshing(true);
                        // Example: a first page of 15 obituaries plus the placeholder gives 16
                        // items. preLast is 1, so page 2 is requested and preLast becomes 16.
                        // Further end-of-list events at 16 items go to the else branch until the
                        // new page makes the list longer.
                        pageIndex += 1;
                        dataManager.GetFilteredFeed(handler, localUserInfo, "Obituary", pageIndex, filterCommunities, filterDate, filterCountries);
                        preLast = totalItemCount;
                    } else {
                        preLast = totalItemCount;
                    }
                }
            }

        });

        // The panel gets one find-community view at creation; enableFindCommunityLayout replaces
        // it whenever the panel is shown.
        findCommunityLayout=(RelativeLayout)view.findViewById(R.id.findCommunityLayout);
        final ItemUpdateFindCommunityView itemUpdateFindCommunityView=new ItemUpdateFindCommunityView(getContext(),width,height);
        findCommunityLayout.addView(itemUpdateFindCommunityView);
        itemUpdateFindCommunityView.setItemUpdateFindCommunityViewListener(new ItemUpdateFindCommunityView.ItemUpdateFindCommunityViewListener() {
            @Override
            public void findCommunity() {
                if(mListener != null){
                    mListener.findCommunity();
                }
            }
        });

        filterLayout = (RelativeLayout) view.findViewById(R.id.filterLayout);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Labels are looked up by key in the UIApplication.AppVariables map.
        titleTextView.setText(UIApplication.AppVariables.get("recentobituaries"));
        filterButton = (TextView) view.findViewById(R.id.filterButton);
        filterButton.setTypeface(UIApplication.DefaultTypeFace);
        filterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        filterButton.setText(UIApplication.AppVariables.get("filter"));
        addLayout = (RelativeLayout) view.findViewById(R.id.addLayout);
        submitButton = (Button) view.findViewById(R.id.submitButton);
        submitButton.setTypeface(UIApplication.BoldTypeFace);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        submitButton.setText(UIApplication.AppVariables.get("menu_submitobituary"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.submitObituary();
                }
            }
        });
        // Resolves the theme's selectableItemBackground attribute; its resource id becomes the
        // filter button's background below.
        if(Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        final float scalefactor = getResources().getDisplayMetrics().density;
        filterButton.setBackgroundResource(outValue.resourceId);
        // With padding at 16 px, the top and bottom padding is 16 / 2 + 10 = 18 px.
        filterButton.setPadding(padding, (padding / 2) + 10, padding, (padding / 2) + 10);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    // Opening the filter screen is left to the host.
                    mListener.loadFilterActivity();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        dataManager = UIApplication.dataManager ;
        localUserInfo = UIApplication.localUserInfo ;

        pageIndex = 1;

        // getView is available here because onCreateView has already returned the layout.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

         // Order matters: the handlers must exist and the saved filters must be read before
         // refreshContent sends the first request that uses them.
         initializeHandler();
         initializeGetUserCommunitiesHandler();
         parseFilterDate();
         refreshContent();

        // Pull-to-refresh reads the saved filters again before requesting page 1.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                parseFilterDate();
                refreshContent();
            }


        });
        slide_down = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        // The bar is made visible at the start so the slide can be seen, and it is set to GONE at
        // the end; isMoving stays true for the whole run.
        slide_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                addLayout.setVisibility(View.VISIBLE);
                isMoving = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addLayout.setVisibility(View.GONE);
                isMoving = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slide_up = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        // slide_up only makes the bar visible and leaves isMoving unchanged.
        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                addLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



    }
    /**
     * Shows the find-community panel with a single ItemUpdateFindCommunityView, replacing any
     * earlier one. Any exception here is swallowed.
     */
    void enableFindCommunityLayout(){
        try {
            findCommunityLayout.setVisibility(View.VISIBLE);
            // Registering a click listener makes the panel clickable, so taps on it are consumed
            // by the panel itself.
            findCommunityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            final ItemUpdateFindCommunityView itemUpdateFindCommunityView = new ItemUpdateFindCommunityView(getContext(), width, height);
            findCommunityLayout.removeAllViews();
            findCommunityLayout.addView(itemUpdateFindCommunityView);
            itemUpdateFindCommunityView.setItemUpdateFindCommunityViewListener(new ItemUpdateFindCommunityView.ItemUpdateFindCommunityViewListener() {
                @Override
                public void findCommunity() {
                    if (mListener != null) {
                        mListener.findCommunity();
                    }
                }
            });
        } catch(Exception e){

        }
    }

    /**
     * Loads the saved filters from preferences. A null map leaves all three filters as they were,
     * and a missing key leaves that one filter unchanged.
     */
    private void parseFilterDate() {
        HashMap filterDates = new HashMap();

        filterDates = Configuration.ReadFilterToPreferences(getContext());

        if ( filterDates==null ) return;
        if (filterDates.get("Community")!=null)
            filterCommunities = (String)filterDates.get("Community") ;
        if (filterDates.get("Country")!=null)
            filterCountries = (String)filterDates.get("Country") ;
        if (filterDates.get("Date")!=null)
            filterDate = (String)filterDates.get("Date") ;

    }


    /**
     * Used after the filter changes: it reads the saved filters again and reloads from page 1.
     */
    public void loadFromFilter() {
        preLast = 1;
        parseFilterDate();
        refreshContent();
    }

    /**
     * Counterpart of setLayoutDirectionRTL that sets left-to-right layout and text on the root
     * layout.
     */
    private void setLayoutDirectionLTR() {

        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Hides the find-community panel and, only for an authorized user, resets paging and requests
     * page 1. An unauthorized user gets no request, and any running spinner is stopped.
     */
    public void refreshContent(){
        findCommunityLayout.setVisibility(View.GONE);
        if(localUserInfo.isAuthorized()) {
            swipeRefreshLayout.setRefreshing(true);
            preLast = 1;
            pageIndex = 1;
            // Page 1 is passed directly, matching the pageIndex reset just above.
            dataManager.GetFilteredFeed(handler, localUserInfo,"Obituary", 1, filterCommunities, filterDate, filterCountries);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Shows a page-1 result. An empty list clears any current adapter and shows the find-community
     * panel instead. Otherwise an empty String is appended as the last row, the adapter receives
     * it along with the obituaries, and a new adapter is set on the RecyclerView.
     */
    private void loadData() {

        if (obituaries.size() == 0) {
            if (obituaryAdapter != null) {
                obituaryAdapter.clear();
            }
            enableFindCommunityLayout();
            return;
        } else {
            obituaries.add(new String());
        }

        obituaryAdapter = new ObituaryAdapter(getContext(), obituaries, width, height);
        recyclerView.setAdapter(obituaryAdapter);
        // Row actions from the adapter are passed on to the host listener; removeObituary does
        // nothing here.
        obituaryAdapter.setObituaryAdapterListener(new ObituaryAdapter.ObituaryAdapterListener() {
            @Override
            public void submitObituary() {
                if (mListener != null) {
                    mListener.submitObituary();
                }
            }

            @Override
            public void detailObituary(Obituary obituary) {

                if (mListener != null) {
                    mListener.detailObituary(obituary);
                }
            }

            @Override
            public void removeObituary(Obituary obituary) {

            }


        });

    }

    /**
     * Shows the message in an error popup sized to the screen.
     */
    private void loadDialog(String Message) {
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(getContext(), width, height);
        popUpDialogErrorMSG.loadErrorMSG(Message);
    }

    /**
     * The listener may stay null; every place that calls it checks for null first.
     */
    public void setOnObituariesFragmentInteractionListener(OnObituariesFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks through which this fragment passes user actions to its host.
     */
    public interface OnObituariesFragmentInteractionListener {
        public void loadFilterActivity();

        public void submitObituary();

        public void detailObituary(Obituary obituary);

        public void findCommunity() ;

    }

    /**
     * Fetches the application's default analytics tracker. If the activity or application is
     * unavailable, the exception is swallowed and mTracker stays as it was.
     */
    @Override
    public void init() {

        try {

            mTracker = ((UIApplication) getActivity().getApplication()).getDefaultTracker();
        } catch (Exception e) {

        }
    }

    /**
     * Sends a screen view named from a string resource. If mTracker is null the call throws, the
     * exception is swallowed, and nothing is sent.
     */
    @Override
    public void screenName() {

        try {
            mTracker.setScreenName(getString(R.string.ObituariesFragmentScreenName));

            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }
    }

    /**
     * Becoming visible runs init and then screenName, because screenName needs the tracker that
     * init sets. Becoming hidden only records the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        try {
            this.m_iAmVisible = isVisibleToUser;

            if (m_iAmVisible) {
                init();
                screenName();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Last visibility value passed to setUserVisibleHint.
     */
    boolean m_iAmVisible;
}
