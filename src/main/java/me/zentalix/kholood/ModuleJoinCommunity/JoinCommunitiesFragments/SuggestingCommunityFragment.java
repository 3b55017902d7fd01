/*
 * Shows the communities suggested for a chosen origin city, residence city and family, lets the
 * user join or leave each one, and hands the joined ones back to the host. onCreate reads the
 * three arguments, onCreateView builds the views, and onActivityCreated wires four
 * RemoteResourceHandlers and asks DataManager for suggestions. Each join or leave tap sends a
 * request whose tracking id maps to its Community until a reply arrives; success adjusts the
 * member count and the shared joined list kept by DataManager. A user who is not authorized is
 * logged in by device id instead, after which the joined list is reloaded.
 */
package me.zentalix.kholood.ModuleJoinCommunity.JoinCommunitiesFragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Adapter.JoinCommunityAdapter;
import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Cities;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Family;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpDialogLoginMSG;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * Every callback to the host goes through the listener field and is skipped while it is null, so
 * the host must call setOnFragmentInteractionListener to receive results.
 */
public class SuggestingCommunityFragment extends Fragment {
    private ImageButton backImageButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    // OnFragmentInteractionListener
    private OnFragmentInteractionListener listener;
    private TypedValue outValue;
    /**
     * Shared instance taken from UIApplication in onActivityCreated; its getJoinedCommunity() list
     * is what join, leave and the next button read and change.
     */
    private DataManager dataManager;
    private Button nextButton;

    /**
     * One handler per request kind: suggestions, join, leave and the user's joined communities.
     * Each one gets separate finish, fail and cancel callbacks.
     */
    private RemoteResourceHandler handler, joinHandler, leaveHandler, myCommunityHandler;
    private ServerDataResponse joinResponse, leaveResponse;
    /**
     * Raw list of Community objects. Each suggestion reply replaces the reference itself rather
     * than refilling it, which is why loadSuggestionList builds a new adapter every time.
     */
    private ArrayList communityList = new ArrayList<>();
    private RecyclerView recyclerView;
    private JoinCommunityAdapter joinCommunityAdapter;
    TextView titleTextView;
    private int padding;
    // Display information
    int width, height;

    /**
     * Full-screen overlay shown only while a device-id login is running. Its empty click listener
     * consumes taps so the list underneath cannot be used in the meantime.
     */
    private RelativeLayout progressLayout;

    // join and leave community action
    private int joinTrackingId, leaveTrackingId;
    /**
     * Maps the tracking id returned by DataManager.JoinCommunity to the tapped Community. An entry
     * exists only while a request is pending, and the containsValue check in joinCommunity uses it
     * to drop repeat taps. leaveTrackingMap plays the same role for LeaveCommunity.
     */
    private HashMap joinTrackingMap = new HashMap<>();
    private HashMap leaveTrackingMap = new HashMap<>();

    // user info
    LocalUserInfo localUserInfo;
    /**
     * Assigned only in loginDeviceIdHandler, so it stays null until the first device-id login.
     */
    AuthManager authManager;


    /**
     * Builds the handler that reloads the user's joined communities. All three callbacks stop the
     * spinner, parse the reply, and either show its error or copy the returned list into
     * DataManager's joined list.
     */
    void initializeMyCommunityHandler() {
        myCommunityHandler = new RemoteResourceHandler();
        myCommunityHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;

                swipeRefreshLayout.setRefreshing(false);

                ServerDataResponse myCommunityResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                if (myCommunityResponse.isError()) {
                    loadDialog(myCommunityResponse.getErrorMessage());

                } else {

                    ArrayList communitiesList = new ArrayList();
                    communitiesList = (ArrayList) myCommunityResponse.getResponseObject();

                    // The contents are replaced in place with clear and addAll rather than by
                    // assigning a new list, so the object returned by getJoinedCommunity() stays
                    // the same one that the adapter was built with.
                    dataManager.getJoinedCommunity().clear();
                    dataManager.getJoinedCommunity().addAll(communitiesList);
                    if (joinCommunityAdapter != null)
                        joinCommunityAdapter.notifyDataSetChanged();

                }


            }
        });

        // A failed request still goes through the parser, and if that reply is not flagged as an
        // error its list is applied exactly as on success.
        myCommunityHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;
                swipeRefreshLayout.setRefreshing(false);

                ServerDataResponse myCommunityResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                if (myCommunityResponse.isError()) {
                    loadDialog(myCommunityResponse.getErrorMessage());

                } else {

                    ArrayList communitiesList = new ArrayList();
                    communitiesList = (ArrayList) myCommunityResponse.getResponseObject();

                    dataManager.getJoinedCommunity().clear();
                    dataManager.getJoinedCommunity().addAll(communitiesList);
                    if (joinCommunityAdapter != null)
                        joinCommunityAdapter.notifyDataSetChanged();

                }

            }
        });

        // Cancellation is handled the same way as finish and fail.
        myCommunityHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;

                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse myCommunityResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                if (myCommunityResponse.isError()) {
                    loadDialog(myCommunityResponse.getErrorMessage());

                } else {
                    ArrayList communitiesList = new ArrayList();
                    communitiesList = (ArrayList) myCommunityResponse.getResponseObject();

                    dataManager.getJoinedCommunity().clear();
                    dataManager.getJoinedCommunity().addAll(communitiesList);
                    if (joinCommunityAdapter != null)
                        joinCommunityAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * Builds the handler for the suggestion request that onActivityCreated sends. Whether the
     * request finishes, fails or is cancelled, a reply without an error flag becomes the new list
     * on screen.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;
                // hide progress bar in swipe refresh
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse suggestionResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                if (suggestionResponse.isError()) {
                    loadDialog(suggestionResponse.getErrorMessage());
                } else {

                    // Replacing the reference leaves any earlier adapter pointing at the old list,
                    // so loadSuggestionList must run after this assignment.
                    communityList = (ArrayList) suggestionResponse.getResponseObject();

                    // load community to recycler view
                    loadSuggestionList();
                }
            }
        });

        // Same handling as finish: the parsed reply decides between showing an error dialog and
        // showing a new list.
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;

                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse suggestionResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                if (suggestionResponse.isError()) {
                    loadDialog(suggestionResponse.getErrorMessage());
                } else {

                    communityList = (ArrayList) suggestionResponse.getResponseObject();

                    // load community to recycler view
                    loadSuggestionList();
                }
            }
        });

        // The new ArrayList is overwritten at once by the parsed object, so the result matches the
        // other two callbacks.
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;

                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse suggestionResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                if (suggestionResponse.isError()) {
                    loadDialog(suggestionResponse.getErrorMessage());
                } else {

                    communityList = new ArrayList();
                    communityList = (ArrayList) suggestionResponse.getResponseObject();

                    // load community to recycler view
                    loadSuggestionList();
                }
            }
        });
    }

    /**
     * Builds the join reply handler. Only a successful reply changes data; every path that ends in
     * an error redraws the list and removes the pending entry, so the user can tap again.
     */
    void initializeJoinHandler() {
        joinHandler = new RemoteResourceHandler();
        joinHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;

                joinResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());

                // The joined list was not changed on error, so the redraw puts the tapped row back
                // in line with it.
                if (joinResponse.isError()) {
                    joinCommunityAdapter.notifyDataSetChanged();
                    joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(joinResponse.getErrorMessage());
                } else {

                    // Acts only while the tracking entry still exists. The entry is removed on the
                    // first reply, so a second reply carrying the same id changes nothing.
                    if (joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {

                        // add item to my community list
                        int oldNumber = Integer.parseInt(((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                        // The member count is stored as a String, so it is parsed, increased and
                        // written back; for example, "12" becomes "13".
                        int newNumber = oldNumber + 1;
                        ((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(newNumber));

                        // Adding the object here is what makes getJoinedCommunities and the
                        // adapter treat this community as joined.
                        dataManager.getJoinedCommunity().add(((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())));


                        // remove this item from join tracking
                        joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());

                        if (joinCommunityAdapter != null)
                            joinCommunityAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

        // The tracking entry is removed before parsing, so a failure always frees the community
        // for another attempt. A dialog appears only when the parsed reply carries an error.
        joinHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;
                joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());

                joinResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());

                if (joinResponse.isError()) {
                    joinCommunityAdapter.notifyDataSetChanged();
                    loadDialog(joinResponse.getErrorMessage());
                }
            }
        });

        // Mirrors the fail callback.
        joinHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;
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
     * Builds the leave reply handler, the counterpart of the join handler: a successful reply
     * lowers the member count and removes the community from the joined list.
     */
    void initializeLeaveHandler() {
        leaveHandler = new RemoteResourceHandler();
        leaveHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;

                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());

                if (leaveResponse.isError()) {
                    // Same redraw as the join error path.
                    leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    joinCommunityAdapter.notifyDataSetChanged();
                    loadDialog(leaveResponse.getErrorMessage());
                } else {

                    // As with join, only the first reply for a tracking id is applied.
                    if (leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {

                        if (leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {

                            // remove item from my community list
                            int oldNumber = Integer.parseInt(((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                            // The count drops by one; for example, "13" becomes "12".
                            int newNumber = oldNumber - 1;
                            ((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(newNumber));

                            // List.remove drops the first element equal to this Community, so the
                            // joined list's entry must compare equal to the one that was tapped.
                            dataManager.getJoinedCommunity().remove(((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())));


                            // remove this item from leave tracking
                            leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());

                            if (joinCommunityAdapter != null)
                                joinCommunityAdapter.notifyDataSetChanged();

                        }

                    }

                }
            }
        });

        // The entry is cleared whatever the outcome; a dialog is shown only for an error reply.
        leaveHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;
                leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());

                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());

                if (leaveResponse.isError()) {
                    joinCommunityAdapter.notifyDataSetChanged();
                    loadDialog(leaveResponse.getErrorMessage());
                }
            }
        });

        // Mirrors the fail callback.
        leaveHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message info) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) info.obj;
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
     * These defaults let onActivityCreated call getId() even when the fragment is created without
     * arguments; onCreate overwrites them from the Bundle using the key constants declared here.
     */
    private Cities mOriginalCity = new Cities();
    private static final String ORIGINAL_CITY = "OriginalCity";
    private Cities mCurrentCity = new Cities();
    private static final String CURRENT_CITY = "CurrentCity";
    private Family mFamily = new Family();
    private static final String FAMILY = "Family";

    public SuggestingCommunityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters
     *
     * @return A new instance of fragment SuggestingCommunityFragment.
     */
    public static SuggestingCommunityFragment newInstance(Cities originalCity, Cities currentCity, Family family) {
        SuggestingCommunityFragment fragment = new SuggestingCommunityFragment();
        // The values are stored as Serializable under the same keys that onCreate reads back, so
        // they survive when the framework recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable(ORIGINAL_CITY, originalCity);
        args.putSerializable(CURRENT_CITY, currentCity);
        args.putSerializable(FAMILY, family);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the empty default objects stay in place.
        if (getArguments() != null) {
            mOriginalCity = (Cities) getArguments().getSerializable(ORIGINAL_CITY);
            mCurrentCity = (Cities) getArguments().getSerializable(CURRENT_CITY);
            mFamily = (Family) getArguments().getSerializable(FAMILY);
        }
    }

    /**
     * Runs after onCreateView, so swipeRefreshLayout and getView() are already available here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // get display info
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        dataManager = UIApplication.dataManager;
        // get user info
        localUserInfo = UIApplication.localUserInfo;

        // set handler and method
        initializeMyCommunityHandler();
        // The handlers must exist before FindCommunity is called, because the reply is delivered
        // to handler.
        initializeHandler();
        initializeJoinHandler();
        initializeLeaveHandler();

        //loading community list
        swipeRefreshLayout.setRefreshing(true);
        // The spinner is turned on first, and each suggestion callback turns it off again.
        dataManager.FindCommunity(handler, mOriginalCity.getId(), mCurrentCity.getId(), mFamily.getId());

        // check the layout direction
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            // Right-to-left layout is applied to globalLayout only when the app-wide flag is set;
            // nothing here switches it back to left-to-right.
            setLayoutDirectionRTL();
        }

    }

    /**
     * Works only after onCreateView, because getView() returns null before then.
     */
    private void setLayoutDirectionLTR() {
        (getView().findViewById(R.id.globalLayout)).setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
        (getView().findViewById(R.id.globalLayout)).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        (getView().findViewById(R.id.globalLayout)).setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        (getView().findViewById(R.id.globalLayout)).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_suggesting_community, container, false);


        swipeRefreshLayout = view.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        // A pull-to-refresh gesture only clears the spinner and starts no request.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                swipeRefreshLayout.setRefreshing(false);
            }
        });

        titleTextView = view.findViewById(R.id.titleTextView);
        // Sizes are in density-independent units, so the text looks the same size on every screen
        // density.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        // The title is looked up by key in the UIApplication.AppVariables string table.
        titleTextView.setText(UIApplication.AppVariables.get("selectthecommunitiesthatyouwanttofollow"));

        // set recycler view
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));
        // If the spacing decoration throws, the exception is ignored and the list is shown without
        // the extra spacing.
        try {
            recyclerView.addItemDecoration(new SpacesItemDecoration(1, getContext()));
        } catch (Exception ex) {
        }


        nextButton = view.findViewById(R.id.nextButton);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nextButton.setTypeface(UIApplication.BoldTypeFace);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList myCommunityList = new ArrayList();
                // When the suggestion list is empty there is nothing to pick, so the host is
                // finished straight away with an empty list.
                if (communityList!=null && communityList.size()==0){

                    if (listener != null)
                        listener.finishActivity(new ArrayList<>());
                    return;
                }

                myCommunityList = getJoinedCommunities();
                // pass the joined communities back
                if (myCommunityList.size() != 0) {

                    if (listener != null)
                        listener.finishActivity(myCommunityList);
                } else {
                    // alert dialog
                    loadDialog(UIApplication.AppVariables.get("pleaseselectonecommunitytoproceed"));
                }
            }
        });

        // Starts hidden; loginDeviceId shows it and the login listener hides it again.
        progressLayout = view.findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.GONE);
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    /**
     * Returns the suggestions that also appear in DataManager's joined list, in suggestion order,
     * using equals through contains. For example, suggestions [A, B, C] with joined list [B, D]
     * give [B]; D is left out because it was not suggested.
     */
    private ArrayList getJoinedCommunities() {
        ArrayList joinedCommunities = new ArrayList() ;
        for (int i=0;i<communityList.size();i++){
            if (dataManager.getJoinedCommunity().contains(communityList.get(i)))
                joinedCommunities.add(communityList.get(i));
        }
        return joinedCommunities;
    }

    /**
     * Creates a new adapter around the current communityList and the shared joined list, and
     * attaches a new listener each time a suggestion reply arrives.
     */
    private void loadSuggestionList() {


        joinCommunityAdapter = new JoinCommunityAdapter(getContext(), communityList, dataManager.getJoinedCommunity(), width, height);
        recyclerView.setAdapter(joinCommunityAdapter);
        joinCommunityAdapter.setJoinCommunityAdapterListener(new JoinCommunityAdapter.JoinCommunityAdapterListener() {
            @Override
            public void joinCommunity(Community community, int position) {

                // if the user log in
                if (localUserInfo.isAuthorized()) {
                    // A join request for this community is already pending, so the tap is ignored.
                    if (joinTrackingMap.containsValue(community))
                        return;

                    // The tracking id is returned when the request is sent and is stored right
                    // away; the reply handlers find the community again by this id.
                    joinTrackingId = dataManager.JoinCommunity(joinHandler, localUserInfo.getToken(), community.getId());

                    joinTrackingMap.put(joinTrackingId, community);
                } else {

                    // This tap sends no join request; it starts a device-id login instead.
                    loginDeviceId();
                }

            }

            @Override
            public void leaveCommunity(Community community, int position) {
                if (localUserInfo.isAuthorized()) {

                    // A leave request for this community is already pending, so the tap is
                    // ignored.
                    if (leaveTrackingMap.containsValue(community))
                        return;

                    // The id is stored the same way as for join.
                    leaveTrackingId = dataManager.LeaveCommunity(leaveHandler, localUserInfo.getToken(), community.getId());
                    leaveTrackingMap.put(leaveTrackingId, community);
                } else {
                    loginDeviceId();
                }
            }

            // Forwarded to the host, or dropped if no listener is set.
            @Override
            public void loadDetailCommunity(Community Community) {
                // load community detail
                if (listener != null)
                    listener.loadDetailCommunity(Community);
            }
        });
    }

    /**
     * The redraw comes first, so a row the user toggled goes back to match the unchanged joined
     * list. loginDeviceIdHandler must run before login because it assigns authManager and sets the
     * listener that receives the result. The request sends an action name and the device
     * identifier as form pairs.
     */
    private void loginDeviceId() {

        if (joinCommunityAdapter != null)
            joinCommunityAdapter.notifyDataSetChanged();

        progressLayout.setVisibility(View.VISIBLE);
        loginDeviceIdHandler();

        ArrayList<NameValuePair> loginDeviceIdParams = new ArrayList<NameValuePair>();
        loginDeviceIdParams.add(new BasicNameValuePair("action", "user_loginDeviceId"));
        loginDeviceIdParams.add(new BasicNameValuePair("deviceId", Configuration.android_id));
        authManager.login(loginDeviceIdParams);
    }

    /**
     * Configures the app-wide AuthManager from UIApplication for a POST login with a JSON reply.
     * Each call replaces the previous login listener.
     */
    private void loginDeviceIdHandler() {
        authManager = UIApplication.authManager;
        authManager.setRequestMethod(AuthManager.RequestMethod.POST);
        authManager.setLoginRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setFacebookApplicationIdentifier("YOUR_FACEBOOK_APP_ID");
        authManager.setDataType(AuthManager.DataType.JSON);

        authManager.setLoginListener(new AuthManager.LoginListener() {
            @Override
            public void onReceiveData(Object o) {

                progressLayout.setVisibility(View.GONE);
                UserInfo userInfo = (UserInfo) o;
                // The null fields are filled before parsing, and the result is stored both in this
                // fragment and app-wide, so later join and leave calls use the new token.
                localUserInfo = UIApplication.localUserInfo = LocalUserInfo.parseUserInfo(checkTheNullValue(userInfo));

                swipeRefreshLayout.setRefreshing(true);
                // With the new token, the joined list is reloaded through myCommunityHandler,
                // which refreshes the rows' joined state.
                dataManager.GetMyCommunity(myCommunityHandler, localUserInfo.getToken());

                if (listener != null)
                    listener.setLoginDeviceIdResult(userInfo);
            }

            @Override
            public void onError(LoginException e) {
                // The overlay is hidden on failure as well, otherwise taps would stay blocked.
                progressLayout.setVisibility(View.GONE);
                loadDialog(UIApplication.AppVariables.get("error_login_token_failed"));
            }
        });
    }

    /**
     * Fills in any missing key in the "data" map with a default so LocalUserInfo.parseUserInfo
     * finds every key: userId gets "0", isCommunityLeader gets 0, login gets true, and the rest
     * get "". The map is changed in place and the same object is returned, so the UserInfo later
     * passed to the listener carries these defaults. For example, a data map holding only token
     * "abc" gains userId "0", displayName "", isCommunityLeader 0, login true and empty strings
     * for the other fields.
     */
    private UserInfo checkTheNullValue(UserInfo userInfo) {

        if (((HashMap) userInfo.get("data")).get("userId") == null)
            ((HashMap) userInfo.get("data")).put("userId", "0");

        if (((HashMap) userInfo.get("data")).get("displayName") == null)
            ((HashMap) userInfo.get("data")).put("displayName", "");

        if (((HashMap) userInfo.get("data")).get("profilePhoto") == null)
            ((HashMap) userInfo.get("data")).put("profilePhoto", "");

        if (((HashMap) userInfo.get("data")).get("token") == null)
            ((HashMap) userInfo.get("data")).put("token", "");

        if (((HashMap) userInfo.get("data")).get("dateOfBirth") == null)
            ((HashMap) userInfo.get("data")).put("dateOfBirth", "");

        if (((HashMap) userInfo.get("data")).get("phone") == null)
            ((HashMap) userInfo.get("data")).put("phone", "");

        if (((HashMap) userInfo.get("data")).get("cityOfOriginName") == null)
            ((HashMap) userInfo.get("data")).put("cityOfOriginName", "");

        if (((HashMap) userInfo.get("data")).get("cityOfResidenceName") == null)
            ((HashMap) userInfo.get("data")).put("cityOfResidenceName", "");

        if (((HashMap) userInfo.get("data")).get("work") == null)
            ((HashMap) userInfo.get("data")).put("work", "");

        if (((HashMap) userInfo.get("data")).get("isCommunityLeader") == null)
            ((HashMap) userInfo.get("data")).put("isCommunityLeader", 0);

        if (((HashMap) userInfo.get("data")).get("login") == null)
            ((HashMap) userInfo.get("data")).put("login", true);

        if (((HashMap) userInfo.get("data")).get("email") == null)
            ((HashMap) userInfo.get("data")).put("email", "");

        return userInfo;
    }

    /**
     * Builds the login prompt. Confirming asks the host to log in; both confirming and dismissing
     * redraw the list so any toggled row matches the joined list again.
     */
    private void showLoginDialog() {
        PopUpDialogLoginMSG popUpDialogErrorMSG = new PopUpDialogLoginMSG(getContext(), width, height);
        popUpDialogErrorMSG.setPopUpDialogLoginMSGListener(new PopUpDialogLoginMSG.PopUpDialogLoginMSGListener() {
            @Override
            public void confirmClick() {
                if (listener != null)
                    listener.login();
                if (joinCommunityAdapter != null)
                    joinCommunityAdapter.notifyDataSetChanged();
            }

            @Override
            public void dismiss() {
                // notify join community adapter
                if (joinCommunityAdapter != null)
                    joinCommunityAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The popup is given the screen's pixel width and height and then shows the message.
     */
    private void loadDialog(String msg) {
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(getContext(), width, height);
        popUpDialogErrorMSG.loadErrorMSG(msg);
    }

    // get my community list
    public void getMyCommunity(LocalUserInfo localUserInfo) {
        // Uses swipeRefreshLayout, so it must be called after onCreateView. Storing localUserInfo
        // makes later join and leave taps use this user's token and authorization.
        swipeRefreshLayout.setRefreshing(true);
        dataManager.GetMyCommunity(myCommunityHandler, localUserInfo.getToken());
        // keep login information
        this.localUserInfo = localUserInfo;

    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the first entry equal to the given Community, then appends the given object. For
     * example, [A, B, C] with an updated B' that equals B becomes [A, C, B']. This needs an
     * adapter, which exists only after the first suggestion reply.
     */
    public void notifyAdapter(Community Community) {
        communityList.remove(Community);
        communityList.add(Community);
        joinCommunityAdapter.notifyDataSetChanged();
    }

    /**
     * Callbacks from this fragment to the listener set through
     * setOnFragmentInteractionListener.
     */
    public interface OnFragmentInteractionListener {
        // get pass data
        void finishActivity(ArrayList listCommunity);

        // request login
        void login();

        // load detail community
        void loadDetailCommunity(Community community);

        /**
         * Receives the device-login UserInfo after checkTheNullValue has already filled its
         * missing fields.
         */
        void setLoginDeviceIdResult(UserInfo userInfo);
    }

}
