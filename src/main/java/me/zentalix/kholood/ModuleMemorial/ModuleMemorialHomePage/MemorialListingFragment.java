/*
 * Shows one memorial type as a paged, pull-to-refresh list. The type comes from the MEMORIAL_TYPE
 * argument set by newInstance. onActivityCreated sends the first request for page 1 through
 * UIApplication.dataManager.GetMemorial, and the RemoteResourceHandler callbacks built in
 * initializeHandler either rebuild the list (page 1) or append to it (later pages). Scrolling to
 * the end requests the next page, and scrolling also slides the add-memorial bar away or back.
 * Creating a memorial, from the bar's button or from the adapter, first sends users with UserType
 * NONE to a login prompt; other users and detail taps are forwarded to the host listener.
 */
package me.zentalix.kholood.ModuleMemorial.ModuleMemorialHomePage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.LoginMethodActivity;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.MemorialAdapter.MemorialAdapter;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpDialogLoginMSG;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

public class MemorialListingFragment extends Fragment {

    private OnFragmentInteractionListener listener;
    /**
     * 1-based page number of the most recent request. It is reset to 1 on the first load and on
     * refresh, and raised by one for each next-page request.
     */
    private int pageIndex;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private MemorialAdapter memorialAdapter;
    /**
     * Item count at which the last next-page request was made or the end was last seen, so
     * repeated scroll events at the same end do not request the same page again; it is reset to 1
     * on refresh.
     */
    private int preLast = 1;



    private RemoteResourceHandler memorialHandler;
    /**
     * Raw list because it mixes Memorial items with one trailing String placeholder appended by
     * loadMemorialList.
     */
    private ArrayList memorialList = new ArrayList();
    String memorialType = "individual";
    int width;
    int height;

    /**
     * True while the slide-down animation of the add bar runs, so onScrolled does not restart it
     * on every scroll event.
     */
    boolean isMoving = false;

    //Views
    private RelativeLayout addLayout;
    private Button submitButton;
    private Animation slide_down, slide_up;


    /**
     * Must run before the first GetMemorial call, which passes memorialHandler. The finish, fail
     * and cancel handlers all stop the refresh spinner first.
     */
    void initializeHandler(){
        this.memorialHandler = new RemoteResourceHandler();
        memorialHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                swipeRefreshLayout.setRefreshing(false);
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                // On success the parsed response object is cast to a list of Memorial; an error
                // flag instead shows the server's message in a popup.
                ServerDataResponse serverDataResponse = Parser.parseMemorialResponse(responseDescriptor.getResponseDictionary());
                if (!serverDataResponse.isError()){
                    ArrayList<Memorial> memorialArrayList = new ArrayList<>();
                    memorialArrayList = (ArrayList<Memorial>) serverDataResponse.getResponseObject();
                    // Page 1 replaces the whole list and creates a new adapter, so a refresh drops
                    // any earlier pages.
                    if (pageIndex == 1){
                        memorialList = new ArrayList<>();
                        memorialList.addAll(0, memorialArrayList);
                        loadMemorialList();
                    }
                    else{
                        if (memorialArrayList.size() > 0){
                            for (int i = 0; i < memorialArrayList.size(); i++){
                                // Worked example with P as the placeholder: [a, b, P] has size 3,
                                // so the first item goes to index 2, giving [a, b, x, P], and the
                                // next goes to index 3, giving [a, b, x, y, P]. Recomputing the
                                // index on each pass keeps the server's order.
                                int insertIndex = memorialList.size() - 1;
                                memorialList.add(insertIndex, memorialArrayList.get(i));
                                // Items are inserted before the trailing String added by
                                // loadMemorialList.
                                memorialAdapter.notifyItemInserted(insertIndex);
                            }
                        }
                    }
                }
                else{
                    loadDialog(serverDataResponse.getErrorMessage());
                }
            }
        });
        // Failure and cancel show a popup only when the parsed response carries an error flag;
        // otherwise only the spinner stops.
        memorialHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                swipeRefreshLayout.setRefreshing(false);
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse serverDataResponse = Parser.parseDetailObituariesResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError()){
                    loadDialog(serverDataResponse.getErrorMessage());
                }
            }
        });
        memorialHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                swipeRefreshLayout.setRefreshing(false);
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse serverDataResponse = Parser.parseDetailObituariesResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError()){
                    loadDialog(serverDataResponse.getErrorMessage());
                }
            }
        });
    }

    public static MemorialListingFragment newInstance(String memorialType) {
        MemorialListingFragment fragment = new MemorialListingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MEMORIAL_TYPE", memorialType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's pixel size is kept to pass to the adapter and to the popups.
        this.width = getResources().getDisplayMetrics().widthPixels;
        this.height = getResources().getDisplayMetrics().heightPixels;
        // Without arguments the type stays at its default, "individual".
        if (getArguments() != null){
            memorialType = getArguments().getString("MEMORIAL_TYPE");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging. preLast goes back to 1 so the end-of-list check can
                // fire again, and page 1 makes the finish handler rebuild the list.
                preLast = 1;
                pageIndex = 1;
                UIApplication.dataManager.GetMemorial(memorialHandler, UIApplication.localUserInfo.getToken(), memorialType, pageIndex);

            }
        });
        loadAnim();
        initializeHandler();
        // The spinner stays on until one of the three handler callbacks clears it.
        swipeRefreshLayout.setRefreshing(true);
        pageIndex = 1;
        UIApplication.dataManager.GetMemorial(memorialHandler, UIApplication.localUserInfo.getToken(), memorialType, pageIndex);
        try {
            // Any exception from adding the spacing decoration is ignored, so the list still
            // loads.
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, getContext()));
        }
        catch (Exception e){
            
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Configuration.hideKeyboardFrom(getContext(), getView());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll event with dy of 0 brings the add bar back with slide_up and skips the
                // paging check for that event.
                if ((dy == 0)){
                    addLayout.startAnimation(slide_up);
                    return;
                }
                else if ((!isMoving) && (dy > 0) && ((addLayout.getVisibility() == View.VISIBLE))){
                    addLayout.startAnimation(slide_down);
                    isMoving = true;
                }
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisItems = linearLayoutManager.findFirstVisibleItemPosition();
                // Worked example: 15 memorials plus the placeholder give totalItemCount 16. When
                // the last visible row reaches it and preLast is 1, page 2 is requested and
                // preLast becomes 16. Later events at 16 take the else branch and fetch nothing
                // until an append raises the count. A total below 15 rows, placeholder included,
                // never pages, and an empty page leaves the count unchanged, so paging stops until
                // a refresh.
                if ((pastVisItems + visibleItemCount) >= totalItemCount) {
                    if (preLast != totalItemCount) {
                        if (totalItemCount >= 15) {
                            swipeRefreshLayout.setRefreshing(true);
                            pageIndex = pageIndex + 1;
                            UIApplication.dataManager.GetMemorial(memorialHandler, UIApplication.localUserInfo.getToken(), memorialType, pageIndex);
                            preLast = totalItemCount;
                        }
                    } else {
                        preLast = totalItemCount;
                    }
                }
            }
        });
    }

    /**
     * slide_down shows the bar at its start, sets it GONE at its end and toggles isMoving;
     * slide_up only makes the bar visible when it starts.
     */
    private void loadAnim(){
        slide_down = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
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
     * Appends a String placeholder as the last element, which the append path in the finish
     * handler keeps last. It then builds a fresh adapter over the shared list, so later insertions
     * are reported through notifyItemInserted.
     */
    private void loadMemorialList() {
        memorialList.add(new String());
        memorialAdapter = new MemorialAdapter(getContext(), memorialList, width, height);
        memorialAdapter.setOnMemorialAdapterListener(new MemorialAdapter.MemorialAdapterListener() {
            @Override
            public void loadDetailMemorial(Memorial memorial) {
                if (listener != null)
                    listener.launchDetailMemorial(memorial);
            }

            @Override
            public void createNewMemorial() {
                // Guests (UserType NONE) get a login prompt whose confirm opens
                // LoginMethodActivity; their creation request is not forwarded.
                if (UIApplication.localUserInfo.getUserType() == UserInfo.UserType.NONE){
                    PopUpDialogLoginMSG popUpDialogLoginMSG = new PopUpDialogLoginMSG(getContext(), width, height);
                    popUpDialogLoginMSG.setPopUpDialogLoginMSGListener(new PopUpDialogLoginMSG.PopUpDialogLoginMSGListener() {
                        @Override
                        public void confirmClick() {
                            Intent intent = new Intent(getActivity(), LoginMethodActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
                }
                else {
                    if (listener != null)
                        listener.launchCreateNewMemorial();
                }
            }

            @Override
            public void removeMemorial(Memorial memorial, int position) {

            }
        });
        recyclerView.setAdapter(memorialAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memoria_listing, container, false);
        addLayout = (RelativeLayout) view.findViewById(R.id.addLayout);
        submitButton = (Button) view.findViewById(R.id.submitButton);
        submitButton.setTypeface(UIApplication.BoldTypeFace);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        submitButton.setText(UIApplication.AppVariables.get("createMemorialButtonText"));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guest check as the adapter's createNewMemorial, applied to the fixed button
                // in the add bar.
                if (UIApplication.localUserInfo.getUserType() == UserInfo.UserType.NONE){
                    PopUpDialogLoginMSG popUpDialogLoginMSG = new PopUpDialogLoginMSG(getContext(), width, height);
                    popUpDialogLoginMSG.setPopUpDialogLoginMSGListener(new PopUpDialogLoginMSG.PopUpDialogLoginMSGListener() {
                        @Override
                        public void confirmClick() {
                            Intent intent = new Intent(getActivity(), LoginMethodActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
                }
                else {
                    if (listener != null)
                        listener.launchCreateNewMemorial();
                }
            }
        });
        // These views are looked up here, before onActivityCreated, which relies on them for
        // listeners, the first request and the spinner.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        return view;
    }

    /**
     * Any exception while creating or showing the error popup is caught and ignored.
     */
    private void loadDialog(String message){
        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(getContext(), width, height);
            popUpDialogErrorMSG.loadErrorMSG(message);
        }
        catch (Exception e){
        }
    }



    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener){
        this.listener = listener;
    }

    /**
     * Implemented by the pager parent to open a memorial or start creation.
     */
    public interface OnFragmentInteractionListener {
        void launchDetailMemorial(Memorial memorial);
        void launchCreateNewMemorial();
    }
}
