package me.zentalix.kholood.ModuleBroadcastsList;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.DetailBroadcastAdapter;
import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.BroadcastMessage;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.NotificationDetailActivity;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * Shows the user's received broadcasts in pages; the list field is named sentBroadcasts but holds
 * received items.
 */
public class ReceivedFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    int width,height;
    DataManager dataManager;
    LocalUserInfo localUserInfo = new LocalUserInfo();

    ArrayList sentBroadcasts = new ArrayList();

    /**
     * pageIndex is the last page asked for; preLast is the item count when the end was last
     * reached, so one end of the list fetches the next page only once.
     */
    private int pageIndex = 1, preLast = 1;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout SwipeView;
    private DetailBroadcastAdapter detailBroadcastAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RemoteResourceHandler handler;

    /**
     * Success, failure and cancel all go through the same steps: stop the spinner, parse, then
     * replace or append.
     */
    void initializeHandler(){
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor res = (ResponseDescriptor) msg.obj;
                SwipeView.setRefreshing(false);
                // Pull-to-refresh stays available once any response arrives.
                SwipeView.setEnabled(true);
                ServerDataResponse serverDataResponse = Parser.parseBroadcastResponse(res.getResponseDictionary());
                if(serverDataResponse.isError()){
                    if(pageIndex > 1){
                        pageIndex -= 1;
                        preLast = 1;
                    }
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }
                // Then You need to check the page index of response
                if(pageIndex == 1) {
                    sentBroadcasts = new ArrayList();
                    sentBroadcasts = (ArrayList) serverDataResponse.getResponseObject();
                    loadBroadcastList();
                }
                else
                {
                    if (serverDataResponse.getResponseObject() != null && ((ArrayList)serverDataResponse.getResponseObject()).size() > 0)
                    {
                        // Here you need to check if there is any data included or not
                        // If data is empty, it means that you have already reach the last page
                        sentBroadcasts.addAll((ArrayList)serverDataResponse.getResponseObject());
                        detailBroadcastAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // here, there no data included in the response data, you should reset the pageindex to 1
                        pageIndex = 1;
                    }
                }
            }
        });
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor res = (ResponseDescriptor) msg.obj;
                SwipeView.setRefreshing(false);
                SwipeView.setEnabled(true);
                ServerDataResponse serverDataResponse = Parser.parseBroadcastResponse(res.getResponseDictionary());
                if(serverDataResponse.isError()){
                    if(pageIndex > 1){
                        pageIndex -= 1;
                        preLast = 1;
                    }
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }
                // Then You need to check the page index of response
                if(pageIndex == 1) {
                    sentBroadcasts = new ArrayList();
                    sentBroadcasts = (ArrayList) serverDataResponse.getResponseObject();
                    loadBroadcastList();
                }
                else
                {
                    if (serverDataResponse.getResponseObject() != null && ((ArrayList)serverDataResponse.getResponseObject()).size() > 0)
                    {
                        // Here you need to check if there is any data included or not
                        // If data is empty, it means that you have already reach the last page
                        sentBroadcasts.addAll((ArrayList)serverDataResponse.getResponseObject());
                        detailBroadcastAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // here, there no data included in the response data, you should reset the pageindex to 1
                        pageIndex = 1;
                    }
                }
            }
        });

        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor res = (ResponseDescriptor) msg.obj;
                SwipeView.setRefreshing(false);
                SwipeView.setEnabled(true);
                ServerDataResponse serverDataResponse = Parser.parseBroadcastResponse(res.getResponseDictionary());
                if(serverDataResponse.isError()){
                    if(pageIndex > 1){
                        pageIndex -= 1;
                        preLast = 1;
                    }
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }
                // Then You need to check the page index of response
                if(pageIndex == 1) {
                    sentBroadcasts = new ArrayList();
                    sentBroadcasts = (ArrayList) serverDataResponse.getResponseObject();
                    loadBroadcastList();
                }
                else
                {
                    if (serverDataResponse.getResponseObject() != null && ((ArrayList)serverDataResponse.getResponseObject()).size() > 0)
                    {
                        // Here you need to check if there is any data included or not
                        // If data is empty, it means that you have already reach the last page
                        sentBroadcasts.addAll((ArrayList)serverDataResponse.getResponseObject());
                        detailBroadcastAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // here, there no data included in the response data, you should reset the pageindex to 1
                        pageIndex = 1;
                    }
                }
            }
        });
    }

    private void loadBroadcastList(){

        // Runs again on every page-1 load, so decorations pile up; any exception is ignored.
        try{
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, getContext()));
        }catch (Exception e){
        }
        // The adapter holds the list passed here; later appends work only while sentBroadcasts is
        // still that same list.
        detailBroadcastAdapter = new DetailBroadcastAdapter(getContext(), sentBroadcasts, width, height);
        detailBroadcastAdapter.setDetailBroadcastAdapterListener(new DetailBroadcastAdapter.DetailBroadcastAdapterListener() {
            @Override
            public void detailMessage(Object obj) {

                BroadcastMessage message = (BroadcastMessage) obj;

                Intent activity = new Intent(getContext(), NotificationDetailActivity.class);
                activity.putExtra("Message", message);
                startActivity(activity);
            }
        });

        // Set CustomAdapter as the adapter for RecyclerView.
        recyclerView.setAdapter(detailBroadcastAdapter);
    }

    public ReceivedFragment() {
        // Required empty public constructor
    }

    public static ReceivedFragment newInstance() {

        ReceivedFragment fragment = new ReceivedFragment();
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
        View view = inflater.inflate(R.layout.fragment_received, container, false);

        // Obtain handle to RecyclerView.
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);

        // Obtain the layout manager to set manager to the recyclerView.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                Configuration.hideKeyboardFrom(getContext(), rv);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // Layout passes call this with dy 0; returning then keeps them from starting a
                // load.
                if(dy == 0)
                    return;

                int firstVisibleItem, visibleItemCount, totalItemCount;

                visibleItemCount = linearLayoutManager.getChildCount(); //number of visible items
                totalItemCount = linearLayoutManager.getItemCount(); //total number of items
                //current item number. (the first item that is visible on the screen)
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // True once the last item is on screen.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (preLast != totalItemCount)
                    {
                        // Fewer than 15 items is taken to mean one short page, so no next page is
                        // asked for.
                        if (totalItemCount < 15) return;

                        SwipeView.setRefreshing(true);
                        // The page number goes up before the request, so the handler sees the new
                        // page and appends.
                        pageIndex += 1;
                        dataManager.GetBroadcasts(handler, localUserInfo, "received", pageIndex);
                        // Saving the count blocks more requests until the list grows or a refresh
                        // or a failed page load resets preLast.
                        preLast = totalItemCount;
                    }
                    else
                    {
                        preLast = totalItemCount;
                    }
                }
            }
        }); // end recyclerView.addOnScrollListener()


        SwipeView =(SwipeRefreshLayout)view.findViewById(R.id.swipe_view);
        SwipeView.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor)); // Set color for the progress swipe
        SwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the handler replace the list instead of appending.
                preLast = 1;
                String typeOfLoading = "received";
                pageIndex = 1;
                dataManager.GetBroadcasts(handler, localUserInfo, typeOfLoading, pageIndex);
            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The display size, data manager and user info are all set here, so no request can happen
        // before this.
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;

        initializeHandler();
        SwipeView.setRefreshing(true);
        // The first load uses the current pageIndex, 1 for a new fragment.
        dataManager.GetBroadcasts(handler, localUserInfo, "received", pageIndex);


        if(UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    private void loadDialog(String errorMessage)
    {
        PopUpDialogErrorMSG popup = new PopUpDialogErrorMSG(getContext(), width, height);
        popup.loadErrorMSG(errorMessage);
    }


    /**
     * Needs the view from onCreateView; getView() is null before that.
     */
    public void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

    }
    public void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

    }
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }


    public interface OnFragmentInteractionListener{
    }
}
