/*
 * Shows the user's joined communities in a pull-to-refresh list, with a count label and a
 * search/suggest bar below the list. When the token is not empty, a load request goes through the
 * data manager on each resume and each pull. The reply handler parses the result, copies it into
 * the data manager's shared joined-community list and rebuilds the adapter. Leaving a community
 * uses a second handler, and a map from request tracking id to community links each reply back to
 * the item to remove. Views are found in onCreateView and then used in onActivityCreated to set
 * layout direction, handlers and the search bar, so onCreateView must run first.
 */
package me.zentalix.kholood.Fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import me.zentalix.kholood.Adapter.UserCommunityAdapter;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.SearchCommunityActivity;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class MyCommunitiesFragment extends Fragment implements GoogleAnalyticsListener{

    private static final String ARG_USER_TOKEN = "UserToken";

    private TextView numberTextView;
    private RecyclerView recyclerView;
    private DataManager dataManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * List the adapter is built over. It is replaced wholesale by each load reply and shortened in
     * place when a leave succeeds.
     */
    ArrayList userCommunity = new ArrayList<>();
    UserCommunityAdapter userCommunityAdapter;
    private RemoteResourceHandler handler;
    String mToken ;
    private TextView searchTextView , suggestTextView;
    private RelativeLayout bottomSearchLayout;
    private LinearLayout searchLayout,suggestLayout ;
    /**
     * Screen size in pixels, read in onCreate. It is passed to the adapter and the error popup,
     * and it sets the search bar's width.
     */
    int width,height;
    private int padding;
    private TypedValue outValue;
    /**
     * Set to true only by setLayoutDirectionRTL. addSearchLayout and each new adapter read it
     * afterwards, so it must be set before they run.
     */
    private boolean RTLMode = false;
    /**
     * Tracking id returned by the latest leave request. Each such id also becomes a key in
     * leaveTrackingMap.
     */
    private int leaveTrackingId;
    private RemoteResourceHandler leaveHandler;
    /**
     * Pending leave requests, mapping tracking id to the Community being left. A community already
     * present as a value is not sent again, and an entry is removed once its reply is handled.
     */
    private HashMap leaveTrackingMap = new HashMap<>();
    /**
     * Last parsed leave reply, shared by the three leave callbacks.
     */
    private ServerDataResponse leaveResponse;
    Tracker mTracker;
    boolean m_iAmVisible;// Whether this screen is currently visible

    /************************************
     * Creates the handler for loading the user's communities
     ************************************/
    void initializeHandler(){
        // Each callback takes a ResponseDescriptor from msg.obj, stops the refresh spinner and
        // parses the reply dictionary the same way. The finish, fail or cancel outcome only
        // changes whether the shared joined list is updated.
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                final ServerDataResponse response = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                // A server error shows the popup and leaves the current list and adapter
                // untouched.
                if (response.isError()){
                    //Load Error Message Dialog Form Server
                    loadDialog(response.getErrorMessage());
                }else {
                    userCommunity = new ArrayList<>();
                    userCommunity = (ArrayList<Community>) response.getResponseObject();
                    // The data manager's joined list is cleared and refilled in place rather than
                    // reassigned, so code holding that list sees the new contents. The search bar
                    // checks this list to choose between opening search and calling the listener.
                    dataManager.getJoinedCommunity().clear();
                    dataManager.getJoinedCommunity().addAll(userCommunity);
                    // Refreshes the count label and attaches a new adapter over the list just
                    // received.
                    loadData();
                }
            }
        });
        // On a non-error parse the list is shown, but the data manager's joined list is not
        // refreshed here, unlike the finish path.
        handler.setDidFail(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                final ServerDataResponse response = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (response.isError()){
                    //Load Error Message Dialog Form Server
                    loadDialog(response.getErrorMessage());
                }else {
                    userCommunity = new ArrayList<>();
                    userCommunity = (ArrayList<Community>) response.getResponseObject();
                    loadData();
                }
            }
        });
        // Behaves the same as the fail callback.
        handler.setDidCancel(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                final ServerDataResponse response = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (response.isError()){
                    //Load Error Message Dialog Form Server
                    loadDialog(response.getErrorMessage());
                }else {
                    userCommunity = new ArrayList<>();
                    userCommunity = (ArrayList<Community>) response.getResponseObject();
                    loadData();
                }
            }
        });
    }
    void initializeLeaveHandler(){

        // Each leave reply is matched to its community through the tracking identifier of the
        // original request, so several leaves can be in flight at once.
        leaveHandler = new RemoteResourceHandler();
        leaveHandler.setDidFinish(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;

                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (leaveResponse.isError()){

                    // Stops the item's loader and drops the pending entry, so the user can tap
                    // leave on that community again.
                    userCommunityAdapter.stopLoader();
                    leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(leaveResponse.getErrorMessage());

                }else {

                     // A reply whose tracking id is no longer in the map is ignored, so a
                     // community is not removed twice.
                     if (  leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                         dataManager.getJoinedCommunity().remove((Community)leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                         // The community is removed from both the shared joined list and the shown
                         // list, and the adapter is then given the shortened list. Example: with 3
                         // communities, one success leaves 2, and the label shows the
                         // "Communities_number" text followed by " 2". Reaching 0 hides the label.
                         userCommunity.remove(leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                         userCommunityAdapter.loadNotifyDataChanged(userCommunity);
                         leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) ;
                         if (userCommunity.size() > 0) {
                             numberTextView.setVisibility(View.VISIBLE);
                             numberTextView.setText((String) UIApplication.AppVariables.get("Communities_number") + " " + String.valueOf(userCommunity.size()));
                         } else {
                             numberTextView.setVisibility(View.GONE);
                         }
                     }
                }
            }
        });
        leaveHandler.setDidFail(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;

                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (leaveResponse.isError()){

                    // An error here re-notifies the adapter instead of calling stopLoader, then
                    // drops the pending entry and shows the popup.
                    userCommunityAdapter.notifyDataSetChanged();
                    leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(leaveResponse.getErrorMessage());
                }else {

                     // A non-error reply on this path is handled like success, and the community
                     // is removed as in the finish callback.
                     if (  leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                         dataManager.getJoinedCommunity().remove((Community)leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                         userCommunity.remove(leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                         userCommunityAdapter.loadNotifyDataChanged(userCommunity);
                         leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) ;
                         if (userCommunity.size() > 0) {
                             numberTextView.setVisibility(View.VISIBLE);
                             numberTextView.setText((String) UIApplication.AppVariables.get("Communities_number") + " " + String.valueOf(userCommunity.size()));
                         } else {
                             numberTextView.setVisibility(View.GONE);
                         }
                     }
                }
            }
        });
        // Behaves the same as the fail callback.
        leaveHandler.setDidCancel(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;

                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (leaveResponse.isError()){

                    userCommunityAdapter.notifyDataSetChanged();
                    leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(leaveResponse.getErrorMessage());
                }else {

                     if (  leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                         dataManager.getJoinedCommunity().remove((Community)leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                         userCommunity.remove(leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                         userCommunityAdapter.loadNotifyDataChanged(userCommunity);
                         leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) ;
                         if (userCommunity.size() > 0) {
                             numberTextView.setVisibility(View.VISIBLE);
                             numberTextView.setText((String) UIApplication.AppVariables.get("Communities_number") + " " + String.valueOf(userCommunity.size()));
                         } else {
                             numberTextView.setVisibility(View.GONE);
                         }
                     }
                }
            }
        });

    }

    private void loadDialog(String errorMessage) {

        // The popup is sized from the screen dimensions read in onCreate.
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(getContext(),width,height);
        popUpDialogErrorMSG.loadErrorMSG(errorMessage);

    }

    /**
     * The token is stored in the arguments bundle, which the framework keeps when it recreates the
     * fragment. onCreate reads it back from there.
     */
    public static MyCommunitiesFragment newInstance(String userToken) {

        MyCommunitiesFragment fragment = new MyCommunitiesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_TOKEN, userToken);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
         /**
         * Get Screen Width and Height
         */
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        // Reads the token stored by newInstance.
        mToken = getArguments().getString(ARG_USER_TOKEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes the application-wide data manager, so the joined-community list is shared with the
        // rest of the app.
        dataManager =  UIApplication.dataManager;

        // Direction is applied here because it needs getView() and numberTextView from
        // onCreateView. It must also run before addSearchLayout, which reads RTLMode.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }


        /**
         * Initial All Java Handlers
         */
        initializeHandler();
        // Both handlers must exist before onResume sends the first load request; in the lifecycle,
        // onResume comes after this method.
        initializeLeaveHandler();
        addSearchLayout();

    }
    /********************************************************************
     * Method to Load Search layout
     *********************************************************************/
    private void addSearchLayout() {

        // The bar is inflated without a parent and then added to the container found in
        // onCreateView.
        View layoutView = View.inflate(getContext(), R.layout.item_use_communities_search_suggest_view, null);
        bottomSearchLayout.addView(layoutView);

        /**
         * Config padding
         */
        padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
//        Build background with click effect
        try {
            // Resolves the theme's selectable-item background so the search and suggest rows show
            // a press effect. The resulting resourceId is used for both rows below.
            if (Build.VERSION.SDK_INT >= 11) {
                outValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }
        } catch (Exception e) {
        }

        if (RTLMode){
            layoutView.findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            layoutView.findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        // Forces the bar to the full screen width in pixels.
        layoutView.findViewById(R.id.globalLayout).getLayoutParams().width = width;
        searchTextView  =(TextView) layoutView.findViewById(R.id.searchTextView);
        searchTextView.setTypeface(UIApplication.BoldTypeFace);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        searchTextView.setText(UIApplication.AppVariables.get("searchforothercommunities"));

        /**
         * Suggest Layout for Suggest Community ACtion
         */
        suggestLayout = (LinearLayout) layoutView.findViewById(R.id.suggestLayout);
        suggestTextView  =(TextView) layoutView.findViewById(R.id.suggestTextView);
        suggestTextView.setTypeface(UIApplication.BoldTypeFace);
        suggestTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        suggestTextView.setText(UIApplication.AppVariables.get("suggestacommunity"));

        searchLayout = (LinearLayout) layoutView.findViewById(R.id.searchLayout);

        searchLayout.setBackgroundResource(outValue.resourceId);
        // The horizontal padding is 8 dp converted to pixels, for example 16 px at density 2.0.
        // The vertical value of 5 is in raw pixels.
        searchLayout.setPadding(padding, 5, padding, 5);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one joined community, the search screen opens here and receives
                // the token. With none, or a null list, the choice is handed to the listener, and
                // the tap does nothing if no listener is set.
                if (dataManager.getJoinedCommunity()!= null){
                    if (dataManager.getJoinedCommunity().size() > 0){
                        Intent searchIntent = new Intent(getContext(), SearchCommunityActivity.class);
                        searchIntent.putExtra(ARG_USER_TOKEN, mToken);
                        startActivity(searchIntent);
                    }else {
                        if (listener != null){
                            listener.searchCommunity();
                        }
                    }
                }else {
                    if (listener != null){
                        listener.searchCommunity();
                    }
                }
            }
        });

        suggestLayout.setBackgroundResource(outValue.resourceId);
        suggestLayout.setPadding(padding, 5, padding, 5);
        // Always hands off to the listener and does nothing without one.
        suggestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.suggestCommunity() ;
                }
            }
        });

    }


    /**
     * The LTR setter leaves RTLMode at its default of false.
     */
    private void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

        numberTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        numberTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        // Puts the count label on the side where reading starts.
        numberTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

    }

    private void setLayoutDirectionRTL() {
        // Must be set before addSearchLayout and loadData read it.
        RTLMode = true;
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        numberTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        numberTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        numberTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

    }

    /**
     * Called after each successful load reply. It sets the count label and replaces the recycler's
     * adapter with a fresh one over userCommunity.
     */
    public void loadData(){
        if (userCommunity.size() > 0){
            numberTextView.setVisibility(View.VISIBLE);
            numberTextView.setText((String)UIApplication.AppVariables.get("Communities_number")+" "+String.valueOf(userCommunity.size()));
        }else {
            numberTextView.setVisibility(View.GONE);
        }
        userCommunityAdapter = new UserCommunityAdapter(getContext(),userCommunity , RTLMode,width,height);
        userCommunityAdapter.setUserCommunityAdapterListener(new UserCommunityAdapter.UserCommunityAdapterListener() {
            @Override
            public void loadDetailCommunity(Object object) {
                if (listener != null){
                    listener.loadDetailCommunity((Community)object);
                }
            }

            @Override
            public void unFollow(Object object, int position) {
                try {

                    // Ignores a second tap while a leave request for that community is still
                    // pending.
                    if (leaveTrackingMap.containsValue((Community)object)){
                        return;
                    }
                    //TRACKING MAP
                    leaveTrackingId = dataManager.LeaveCommunity(leaveHandler, mToken, ((Community) object).getId());
                    leaveTrackingMap.put(leaveTrackingId, object);

                } catch (Exception e) {

                }

            }
        });
        recyclerView.setAdapter(userCommunityAdapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_community,container,false);
        /**
         * Pull To Refresh Initialize
         */
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_view);
        // Tints the pull-to-refresh spinner with the app color.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Without a token, a pull sends nothing and the spinner is stopped.
                if(! mToken.isEmpty()) {
                    swipeRefreshLayout.setRefreshing(true);
                    // The reply goes to the load handler, which stops the spinner again.
                    dataManager.GetMyCommunity(handler, mToken);
                } else swipeRefreshLayout.setRefreshing(false);
            }
        });
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        numberTextView = (TextView)rootView.findViewById(R.id.numberTextView);
        numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        numberTextView.setTypeface(UIApplication.DefaultTypeFace);

        // Container for the search/suggest bar. It must be found here because addSearchLayout adds
        // to it later in onActivityCreated.
        bottomSearchLayout = (RelativeLayout)rootView.findViewById(R.id.searchLayout);
        return rootView;
    }



    /************************************************************************
     * UserCommunity Fragment Listener
     **********************************************************************/
    UserCommunityListener listener;

    /**
     * Navigation goes through this listener. While it is null, detail taps, suggest taps and
     * empty-list search taps do nothing.
     */
    public void setUserCommunityListener(UserCommunityListener listener){
        this.listener = listener;
    }


    public interface UserCommunityListener {
        public void loadDetailCommunity(Community myCommunity);
        public void suggestCommunity();
        public void searchCommunity();
    }

    /*********************************
     *  GOOGLE ANALYTICS
     **************************************/
    @Override
    public void init() {
        try {
            // A failed cast or a missing activity is swallowed and leaves mTracker unset. In that
            // case screenName also fails silently.
            mTracker = ((UIApplication)getActivity().getApplication()).getDefaultTracker();
        } catch (Exception e) {

        }
    }

    @Override
    public void screenName() {
        try {
            // Any exception, including one from an unset tracker, is swallowed so analytics cannot
            // interrupt the screen.
            mTracker.setScreenName(getString(R.string.MyCommunitiesScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // A new empty list is assigned before the request. The on-screen adapter keeps its earlier
        // list until the reply rebuilds it through loadData.
        userCommunity = new ArrayList<>();
        if (!mToken.isEmpty()){
            swipeRefreshLayout.setRefreshing(true);
            dataManager.GetMyCommunity(handler, mToken);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Each time the fragment becomes visible, the tracker is fetched and a screen-view hit
            // is sent. Becoming hidden only records the flag.
            m_iAmVisible = isVisibleToUser;
            //SCREEN NAME
            if (m_iAmVisible) {
                init();
                screenName();
            }
        } catch (Exception e) {

        }
    }
}
