/*
 * Shows the broadcasts the user has sent as a paged, pull-to-refresh list and opens a detail
 * screen when one is tapped. onCreateView wires the list, the paging scroll listener and the
 * refresh gesture. onActivityCreated then takes the shared data manager and user info from
 * UIApplication, builds the response handler and requests the first page. That order matters
 * because the handler and the first request touch the swipe layout found in onCreateView. All
 * three handler callbacks share pageIndex, preLast and sentBroadcasts with the scroll listener:
 * page 1 replaces the list and rebuilds the adapter, later pages are appended, and an error rolls
 * the page counter back.
 */
package me.zentalix.kholood.ModuleBroadcastsList;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SentFragment extends Fragment {

    
    private OnFragmentInteractionListener mListener;
    private DataManager dataManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RemoteResourceHandler handler;
    private LocalUserInfo localUserInfo;
    private DetailBroadcastAdapter detailBroadcastAdapter;
    /**
     * Raw list backing the adapter. A page-1 response replaces this reference outright, while
     * later pages are added to it in place, so the adapter must be rebuilt after each replacement.
     */
    ArrayList sentBroadcasts = new ArrayList();
    /**
     * Item count at which the last next-page request was sent. The scroll listener requests again
     * only when the current count differs, so repeated scroll events at the same bottom do not
     * send duplicate requests.
     */
    private int preLast = 1;
    /**
     * One-based page most recently requested; the handlers read it to decide whether a response
     * replaces or extends the list.
     */
    private int pageIndex = 1;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Screen size in pixels, read in onActivityCreated and passed to the adapter and the error
     * popup.
     */
    int width, height;

    public SentFragment() {
        // Required empty public constructor
        localUserInfo = new LocalUserInfo();
    }

    /**
     * Builds the handler passed to every GetBroadcasts call. Its finish, fail and cancel callbacks
     * have identical bodies: stop the spinner, parse the response dictionary, then update the list
     * according to pageIndex.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        // A Handler built without a Looper uses the current thread's looper, which is the main
        // thread during onActivityCreated, so handleMessage may touch views directly.
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                // Pull-to-refresh stays available after every response, so a second refresh gesture
                // is possible once the first page has loaded.
                swipeRefreshLayout.setEnabled(true);
                ServerDataResponse restServerResponse = Parser.parseBroadcastResponse(responseDescriptor.getResponseDictionary());
                if (restServerResponse.isError()) {
                    // Example: if page 3 comes back as an error, pageIndex drops to 2 and preLast
                    // to 1, so the next scroll to the bottom sees a count unlike preLast and asks
                    // for page 3 again; an error on page 1 leaves the counters alone.
                    if (pageIndex > 1) {
                        pageIndex -= 1;
                        preLast = 1;
                    }
                    loadDialog(restServerResponse.getErrorMessage());
                } else {
                    // A page-1 result replaces everything, so a refresh after several pages shows
                    // only the fresh first page.
                    if (pageIndex == 1) {
                        sentBroadcasts = new ArrayList();
                        sentBroadcasts = (ArrayList) restServerResponse.getResponseObject();
                        // A new adapter is needed here because sentBroadcasts now points to a
                        // different list object than the one the old adapter holds.
                        loadBroadcastList();
                    } else if (restServerResponse.getResponseObject() != null && ((ArrayList) restServerResponse.getResponseObject()).size() > 0) {
                        sentBroadcasts.addAll((ArrayList) restServerResponse.getResponseObject());
                        detailBroadcastAdapter.notifyDataSetChanged();
                    } else
                        pageIndex = 1;
                }

            }
        });

        // Runs the same logic as the finish callback, so an error body delivered through a failure
        // still rolls back the page counter and shows its message.
        handler.setDidFail(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
                ServerDataResponse restServerResponse = Parser.parseBroadcastResponse(responseDescriptor.getResponseDictionary());
                if (restServerResponse.isError()) {
                    if (pageIndex > 1) {
                        pageIndex -= 1;
                        preLast = 1;
                    }
                    loadDialog(restServerResponse.getErrorMessage());
                } else {
                    if (pageIndex == 1) {
                        sentBroadcasts = new ArrayList();
                        sentBroadcasts = (ArrayList) restServerResponse.getResponseObject();
                        loadBroadcastList();
                    } else if (restServerResponse.getResponseObject() != null && ((ArrayList) restServerResponse.getResponseObject()).size() > 0) {
                        sentBroadcasts.addAll((ArrayList) restServerResponse.getResponseObject());
                        detailBroadcastAdapter.notifyDataSetChanged();
                    } else
                        pageIndex = 1;
                }
            }
        });
        // Cancellation is handled exactly like finish and fail, including the spinner reset and
        // the list update.
        handler.setDidCancel(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
                ServerDataResponse restServerResponse = Parser.parseBroadcastResponse(responseDescriptor.getResponseDictionary());
                if (restServerResponse.isError()) {
                    if (pageIndex > 1) {
                        pageIndex -= 1;
                        preLast = 1;
                    }
                    loadDialog(restServerResponse.getErrorMessage());
                } else {
                    if (pageIndex == 1) {
                        sentBroadcasts = new ArrayList();
                        sentBroadcasts = (ArrayList) restServerResponse.getResponseObject();
                        loadBroadcastList();
                    } else if (restServerResponse.getResponseObject() != null && ((ArrayList) restServerResponse.getResponseObject()).size() > 0) {
                        sentBroadcasts.addAll((ArrayList) restServerResponse.getResponseObject());
                        detailBroadcastAdapter.notifyDataSetChanged();
                    } else
                        pageIndex = 1;
                }
            }
        });

    }

    /**
     * Wraps the current sentBroadcasts in a new adapter, installs it and hooks item taps to the
     * detail screen; it is called only for page-1 results.
     */
    private void loadBroadcastList(){
        try {
            // Any exception from adding the spacing decoration is swallowed so the adapter below
            // is still installed.
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, getContext()));
        } catch (Exception ex) {}
        detailBroadcastAdapter = new DetailBroadcastAdapter(getContext(), sentBroadcasts, width, height);
        detailBroadcastAdapter.setDetailBroadcastAdapterListener(new DetailBroadcastAdapter.DetailBroadcastAdapterListener() {
            @Override
            public void detailMessage(Object messageCopy) {
                Intent myIntent = new Intent(getContext(), NotificationDetailActivity.class);
                // The adapter hands back an Object; the cast throws ClassCastException unless it
                // is a BroadcastMessage, which putExtra requires to be Serializable or Parcelable.
                myIntent.putExtra("Message", (BroadcastMessage)messageCopy);
                startActivity(myIntent);
            }
        });
        recyclerView.setAdapter(detailBroadcastAdapter);
    }

    /**
     * Attaches an empty Bundle, so getArguments() is non-null in onCreate even though nothing is
     * read from it.
     */
    public static SentFragment newInstance() {
        SentFragment fragment = new SentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sent, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        linearLayoutManager=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change hides the soft keyboard.
                Configuration.hideKeyboardFrom(getContext(), recyclerView);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // RecyclerView also reports onScrolled with dy 0 after a layout pass; skipping it
                // means only real vertical scrolling can trigger paging.
                if (dy == 0)
                    return;

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Load the next page once the end of the list is reached
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    // Example: with 20 items and 6 on screen from position 14, 6 + 14 >= 20 marks
                    // the bottom; preLast 1 differs from 20, so page 2 is requested and preLast
                    // becomes 20, and later scroll events find 20 again and do nothing.
                    if (preLast != totalItemCount) {
                        // A list shorter than 15 items never asks for another page, and preLast is
                        // left unchanged.
                        if (totalItemCount < 15)
                            return;
                        swipeRefreshLayout.setRefreshing(true);
                        pageIndex++;
                        dataManager.GetBroadcasts(handler, localUserInfo,"sent", pageIndex);
                        preLast = totalItemCount;
                    } else {
                        preLast = totalItemCount;
                    }
                }
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both counters lets page 1 replace the list and lets paging start again
                // at any item count.
                preLast = 1;
                pageIndex = 1;
                dataManager.GetBroadcasts(handler, localUserInfo,"sent", pageIndex);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // dataManager and handler are assigned only here, and the scroll and refresh listeners
        // from onCreateView use both, so they must be set before those listeners fire.
        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;
        initializeHandler();

        swipeRefreshLayout.setRefreshing(true);
        // The first request uses pageIndex, which is 1 on a new instance.
        dataManager.GetBroadcasts(handler, localUserInfo,"sent", pageIndex);

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    /**
     * Shows the server's error text in a popup sized to the screen.
     */
    private void loadDialog(String PopUpTitle) {
        PopUpDialogErrorMSG dialog = new PopUpDialogErrorMSG(getContext(), width, height);
        dialog.loadErrorMSG(PopUpTitle);
    }

    /**
     * Needs getView() to be non-null, so it can only run after onCreateView, as it does from
     * onActivityCreated.
     */
    public void setLayoutDirectionRTL(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    public interface OnFragmentInteractionListener {
    }

}
