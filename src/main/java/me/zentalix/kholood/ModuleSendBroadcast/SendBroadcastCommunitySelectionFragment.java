/*
 * Lets the user pick which communities a broadcast goes to. After the activity is created, it
 * requests the user's own groups through the app-wide data manager. Whichever of the finish, fail
 * or cancel callbacks fires parses the reply and either shows its error message in a popup or
 * stores the groups and builds the list. The list shows the user's own communities alongside
 * joined communities that are not among them. Adapter callbacks keep one selection list for own
 * communities and one for others and toggle the Next button, which hands both lists to the
 * registered listener.
 */
package me.zentalix.kholood.ModuleSendBroadcast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.BroadcastCommunityAdapter;
import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemCommunityView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class SendBroadcastCommunitySelectionFragment extends Fragment {
    int width;
    int height;
    DataManager dataManager;
    /**
     * Replaced wholesale, not filled in place, each time a successful reply arrives.
     */
    ArrayList<Community> userCommunities = new ArrayList<>();
    /**
     * Joined communities with the user's own removed; loadCommunitiesList fills it by appending to
     * whatever it already holds.
     */
    ArrayList<Community> otherCommunities = new ArrayList<>();
    /**
     * Raw lists of the objects the adapter reports as selected. Each object appears at most once
     * because every add checks contains first.
     */
    ArrayList otherSelectedCommunities = new ArrayList();
    ArrayList mySelectedCommunities = new ArrayList<>();
    /**
     * Default instance, replaced by the app-wide one in onCreate and sent with the groups request.
     */
    LocalUserInfo localUserInfo = new LocalUserInfo();

    /**
     * Built in initializeMyGroupsHandler, which must run before GetMyGroups is given it.
     */
    private RemoteResourceHandler handler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private Button nextButton;
    BroadcastCommunityAdapter broadcastCommunityAdapter;
    /**
     * May stay null; Next then does nothing.
     */
    private OnFragmentInteractionListener listener;


    /**
     * Attaches an empty argument bundle; this fragment reads no arguments.
     */
    public static SendBroadcastCommunitySelectionFragment newInstance() {
        SendBroadcastCommunitySelectionFragment fragment = new SendBroadcastCommunitySelectionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * All three callbacks do the same work: stop the spinner, disable pull-to-refresh, parse the
     * reply, and then either show its error message or take its community list and build the list
     * view. Fail and cancel also parse the reply, so they show a popup only when the parsed reply
     * is flagged as an error.
     */
    void initializeMyGroupsHandler() {
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                // Pull-to-refresh is turned off once a reply arrives, so the list cannot be pulled
                // again.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                ServerDataResponse responseObject = Parser.parseCommunitiesResponse(descriptor.getResponseDictionary());
                if (responseObject.isError()) {
                    loadDialog(responseObject.getErrorMessage());
                    return;
                }
                userCommunities = new ArrayList<>();
                // Unchecked cast that assumes the parser put an ArrayList of Community into the
                // reply.
                userCommunities = (ArrayList<Community>) responseObject.getResponseObject();
                loadCommunitiesList();
            }
        });
        handler.setDidFail(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                ServerDataResponse responseObject = Parser.parseCommunitiesResponse(descriptor.getResponseDictionary());
                if (responseObject.isError()) {
                    loadDialog(responseObject.getErrorMessage());
                    return;
                }

                userCommunities = new ArrayList<>();
                userCommunities = (ArrayList<Community>) responseObject.getResponseObject();
                loadCommunitiesList();
            }
        });
        handler.setDidCancel(new Handler() {
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                ServerDataResponse switchUserResponse = Parser.parseCommunitiesResponse(descriptor.getResponseDictionary());
                if (switchUserResponse.isError()) {
                    loadDialog(switchUserResponse.getErrorMessage());
                    return;
                }
                userCommunities = new ArrayList<>();
                userCommunities = (ArrayList<Community>) switchUserResponse.getResponseObject();
                loadCommunitiesList();
            }
        });

    }

    public SendBroadcastCommunitySelectionFragment() {
        // Required empty public constructor
    }



    /**
     * Takes the app-wide data manager and user info, which onActivityCreated later uses to send
     * the request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_send_broadcast_community_selection, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        try {
            // Any error from the decoration is swallowed, so the list still appears, just without
            // the spacing.
            recyclerView.addItemDecoration(new SpacesItemDecoration(1, getContext()));
        } catch (Exception ex) {
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Pulling only stops the spinner and turns the gesture off; it does not reload
                // anything.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
            }
        });


        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        nextButton.setTypeface(UIApplication.BoldTypeFace);
        nextButton.setText(UIApplication.AppVariables.get("next"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Hands over the fragment's own list objects rather than copies, other
                    // communities first.
                    listener.loadBroadcastTextEntry(otherSelectedCommunities, mySelectedCommunities);
                }
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the view exists. Screen size is captured for the error popup, the handler is
        // built, RTL is applied, and the spinner is started before the request so it stays visible
        // until a callback stops it.
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        initializeMyGroupsHandler();
        if (UIApplication.LAYOUTDIRECTIONRTL) setLayoutDirectionRTL();
        swipeRefreshLayout.setRefreshing(true);
        dataManager.GetMyGroups(handler, localUserInfo);

    }


    private void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Needs getView() to be non-null, so it is only valid after onCreateView has returned.
     */
    private void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Builds a new adapter from the current userCommunities and from the joined communities minus
     * the user's own. For example, joined A, B, C and own B give others A, C. Matching goes
     * through Community equality in contains and remove.
     */
    private void loadCommunitiesList(){
        otherCommunities.addAll(dataManager.getJoinedCommunity());
        for(int i =0;i<userCommunities.size();i++){
            if(otherCommunities.contains(userCommunities.get(i))){
                otherCommunities.remove(userCommunities.get(i));
            }
        }
        broadcastCommunityAdapter = new BroadcastCommunityAdapter(getContext(), userCommunities, otherCommunities,width,height);
        recyclerView.setAdapter(broadcastCommunityAdapter);
        // Each callback toggles the row's look, updates the matching selection list without
        // duplicates, and recomputes whether Next is visible.
        broadcastCommunityAdapter.setBroadcastCommunityAdapterListener(new BroadcastCommunityAdapter.BroadcastCommunityAdapterListener() {
            @Override
            public void itemSelected(Object community, ItemCommunityView itemCommunityView) {
                itemCommunityView.selectCommunity();
                if (!otherSelectedCommunities.contains(community))
                    otherSelectedCommunities.add(community);
                // Right after an add the list is non-empty, so this branch shows Next.
                if (otherSelectedCommunities.size() > 0) nextButton.setVisibility(View.VISIBLE);
                else nextButton.setVisibility(View.GONE);
            }

            @Override
            public void itemDeselect(Object community, ItemCommunityView itemCommunityView) {
                itemCommunityView.unSelectCommunity();
                if (otherSelectedCommunities.contains(community)) otherSelectedCommunities.remove(community);
                // Next stays while any community, own or other, is still selected.
                if (otherSelectedCommunities.size() + mySelectedCommunities.size() > 0) nextButton.setVisibility(View.VISIBLE);
                else nextButton.setVisibility(View.GONE);
            }

            @Override
            public void myItemSelected(Object community, ItemCommunityView itemCommunityView) {
                itemCommunityView.selectCommunity();
                if (!mySelectedCommunities.contains(community))
                    mySelectedCommunities.add(community);
                // As in itemSelected, a just-added entry makes the size positive, so Next is
                // shown.
                if (mySelectedCommunities.size() > 0) nextButton.setVisibility(View.VISIBLE);
                else nextButton.setVisibility(View.GONE);
            }

            @Override
            public void myItemDeselect(Object community, ItemCommunityView itemCommunityView) {
                itemCommunityView.unSelectCommunity();
                if (mySelectedCommunities.contains(community)) mySelectedCommunities.remove(community);
                if (mySelectedCommunities.size() + otherSelectedCommunities.size() > 0) nextButton.setVisibility(View.VISIBLE);
                else nextButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sizes the popup from the screen metrics set in onActivityCreated.
     */
    private void loadDialog(String msg) {
        PopUpDialogErrorMSG popup = new PopUpDialogErrorMSG(getContext(), width, height);
        popup.loadErrorMSG(msg);
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The first argument is the other communities and the second is the user's own.
     */
    public interface OnFragmentInteractionListener {
        void loadBroadcastTextEntry(ArrayList otherCommunities, ArrayList myCommunities);
    }
}
