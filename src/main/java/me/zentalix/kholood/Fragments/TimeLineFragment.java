/*
 * Shows a paged feed of recent obituaries that loads more rows as the user scrolls to the end and
 * reloads on pull-to-refresh. onActivityCreated sets up the RemoteResourceHandler and asks
 * DataManager for page 1, and the scroll listener asks for the next page once the last row is in
 * view. In the handler, page 1 replaces the list and rebuilds the TimeLineAdapter through
 * loadData, and later pages are appended to the list. pageIndex and preLast are shared between the
 * request sites and the handler.
 */
package me.zentalix.kholood.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Adapter.TimeLineAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemUpdateFindCommunityView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class TimeLineFragment extends Fragment implements GoogleAnalyticsListener {
    DataManager dataManager;
    /**
     * Raw type because loadData mixes an empty String entry in with the items from the response.
     */
    ArrayList obituaries = new ArrayList();

    RecyclerView recyclerView;
    TimeLineAdapter homeFirstTimeAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Receives the results of GetRecentObituaries; initializeHandler sets its finish, fail and
     * cancel messages.
     */
    private RemoteResourceHandler handler;
    private TextView errorTextView;

    /**
     * Item count at which the last next-page request was sent; the scroll listener compares it
     * with the current count, so each time the end is reached sends at most one request.
     */
    private int preLast = 1;
    /**
     * Page most recently requested; the handler reads it to choose between replacing the list
     * (page 1) and appending to it.
     */
    private int pageIndex = 1;

    private RelativeLayout findCommunityLayout;

    int width;
    int height;

    private Tracker mTracker;
    FirstTimeHomePageListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView titleTextView;
    private RelativeLayout globalLayout;

    /**
     * The finish, fail and cancel handlers have the same body, so a failed or cancelled request is
     * parsed and shown in the same way as a finished one. This must run before the first
     * GetRecentObituaries call.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor respo = (ResponseDescriptor) msg.obj;
                // The spinner is stopped before parsing, so it also stops when the response
                // carries an error.
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFeeds(respo.getResponseDictionary());
                // An error response only shows the dialog; the list and the adapter keep what they
                // had.
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                    return;
                }
                if (response.getResponseObject() != null) {
                    if (pageIndex == 1) {
                        obituaries = new ArrayList();
                        obituaries = (ArrayList) response.getResponseObject();
                        loadData();
                    } else {
                        // Later pages append to the existing list, so the adapter made by the last
                        // page-1 load must exist. For example, with 20 rows and 10 new items, rows
                        // are inserted at positions 20 to 29.
                        if (((ArrayList) response.getResponseObject()).size() > 0) {
                            for (int i = 0; i < ((ArrayList) response.getResponseObject()).size(); i++) {
                                obituaries.add(((ArrayList) response.getResponseObject()).get(i));
                                // Notifies after each add, passing the new item's index as the
                                // inserted position.
                                homeFirstTimeAdapter.notifyItemInserted(obituaries.size() - 1);
                            }
                        }
                    }
                }
            }
        });
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor respo = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFeeds(respo.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                    return;
                }
                if (response.getResponseObject() != null) {
                    if (pageIndex == 1) {
                        obituaries = new ArrayList();
                        obituaries = (ArrayList) response.getResponseObject();
                        loadData();
                    } else {
                        if (((ArrayList) response.getResponseObject()).size() > 0) {
                            for (int i = 0; i < ((ArrayList) response.getResponseObject()).size(); i++) {
                                obituaries.add(((ArrayList) response.getResponseObject()).get(i));
                                homeFirstTimeAdapter.notifyItemInserted(obituaries.size() - 1);
                            }
                        }
                    }
                }
            }
        });
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor respo = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFeeds(respo.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                    return;
                }
                if (response.getResponseObject() != null) {
                    if (pageIndex == 1) {
                        obituaries = new ArrayList();
                        obituaries = (ArrayList) response.getResponseObject();
                        loadData();
                    } else {
                        if (((ArrayList) response.getResponseObject()).size() > 0) {
                            for (int i = 0; i < ((ArrayList) response.getResponseObject()).size(); i++) {
                                obituaries.add(((ArrayList) response.getResponseObject()).get(i));
                                homeFirstTimeAdapter.notifyItemInserted(obituaries.size() - 1);
                            }
                        }
                    }
                }
            }
        });
    }

    public TimeLineFragment() {

    }

    /**
     * Returns a new, separate fragment with no arguments; nothing from this instance carries over.
     */
    public TimeLineFragment newInstance() {
        TimeLineFragment timeLineFragment = new TimeLineFragment();
        return timeLineFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = UIApplication.dataManager;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Raw pixel size of the display, passed to the adapter, the find-community view and the
        // error popup.
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        // The handler is set up before the first request so that the response has somewhere to go;
        // the spinner shows until one of the three handler messages arrives.
        initializeHandler();
        swipeRefreshLayout.setRefreshing(true);
        // The assignment inside the argument resets pageIndex to 1 and passes that same value.
        dataManager.GetRecentObituaries(handler, pageIndex = 1);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh hides any earlier error text and resets preLast, so paging starts
                // again from the count after the first page.
                errorTextView.setVisibility(View.GONE);
                preLast = 1;
                dataManager.GetRecentObituaries(handler, pageIndex = 1);
            }
        });

        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state hides the soft keyboard.
                Configuration.hideKeyboardFrom(getContext(), getView());
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Calls with no vertical movement, such as the one RecyclerView makes after a
                // layout pass, are skipped.
                if (dy != 0) {

                    // Example: with 20 items, 6 on screen and the first visible at position 14, 6
                    // + 14 = 20 >= 20, so the end is reached.
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    // end has been reached
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // With preLast at 1 and 20 items, page 2 is requested and preLast becomes
                        // 20. Further scrolls while the count stays at 20 match preLast and send
                        // nothing, until the appended items raise the count.
                        if (preLast != totalItemCount) {
                            if (totalItemCount < 15)//too few items to page further
                            {
                                // Returns without touching preLast, so a list of fewer than 15
                                // rows never requests another page.
                                return;
                            }
                            swipeRefreshLayout.setRefreshing(true);
                            pageIndex++;
                            dataManager.GetRecentObituaries(handler, pageIndex);
                            preLast = totalItemCount;
                        } else {
                            preLast = totalItemCount;
                        }
                    }
                }
            }
        });
        // A screen view is sent each time the activity is created, not on each change of
        // visibility.
        init();
        screenName();
    }

    private void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_time_line, container, false);

        findCommunityLayout = view.findViewById(R.id.findCommunityLayout);
        // Hidden until loadData finds an empty result; the title is likewise hidden until a
        // non-empty load.
        findCommunityLayout.setVisibility(View.GONE);
        swipeRefreshLayout = view.findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        globalLayout = view.findViewById(R.id.globalLayout);
        errorTextView = view.findViewById(R.id.errorTextView);
        errorTextView.setTypeface(UIApplication.DefaultTypeFace);
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTextView.setText(UIApplication.AppVariables.get("recentobituariescommemorations"));
        titleTextView.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        // Changes to the adapter's contents do not resize the RecyclerView itself, so the inserts
        // made in the handler need no relayout of its parent.
        recyclerView.setHasFixedSize(true);
        // A failure while adding the spacing decoration is ignored, and the list is shown without
        // it.
        try {
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, getContext()));
        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Rebuilds the screen after a page-1 response. A null list shows only the error text, an empty
     * list shows the error text plus a find-community view, and a non-empty list gets a new
     * TimeLineAdapter.
     */
    void loadData() {
        if (obituaries == null) {
            titleTextView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            return;
        } else if (obituaries.size() == 0) {
            titleTextView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            findCommunityLayout.setVisibility(View.VISIBLE);
            try {
                // Earlier find-community views are removed before a new one is added on each
                // empty load.
                findCommunityLayout.removeAllViews();
                // Any failure while building the view is swallowed, which leaves the layout
                // visible but possibly empty.
                ItemUpdateFindCommunityView itemUpdateFindCommunityView = new ItemUpdateFindCommunityView(getContext(), width, height);
                findCommunityLayout.addView(itemUpdateFindCommunityView);
                itemUpdateFindCommunityView.setItemUpdateFindCommunityViewListener(new ItemUpdateFindCommunityView.ItemUpdateFindCommunityViewListener() {
                    @Override
                    public void findCommunity() {
                        if (listener != null) {
                            listener.findCommunity();
                        }
                    }
                });
            } catch (Exception e) {

            }
            return;
        } else {
            // An empty String is inserted as one extra row: at index 3 when there are more than
            // two items, otherwise at the end. With 5 items it becomes position 3 of 6; with 2
            // items it is position 2 of 3. This row counts toward the 15-row paging threshold.
            if (obituaries.size() > 2) {
                obituaries.add(3, new String());
            } else {
                obituaries.add(new String());
            }
        }
        titleTextView.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
        findCommunityLayout.setVisibility(View.GONE);
        // A new adapter is made on each page-1 load, and the handler's later inserts for following
        // pages go to this one.
        homeFirstTimeAdapter = new TimeLineAdapter(getContext(), obituaries, width, height);
        homeFirstTimeAdapter.setHomeFirstTimeAdapterListener(new TimeLineAdapter.HomeFirstTimeAdapterListener() {
            @Override
            public void loadDetailObituaries(Object obituariesArrayElement) {
                if (listener != null) {
                    listener.loadDetailObituaries(obituariesArrayElement);
                }
            }

            @Override
            public void joinCommunity() {
                if (listener != null) {
                    listener.joinCommunity();
                }
            }
        });
        recyclerView.setAdapter(homeFirstTimeAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The field gets a new handler with no finish, fail or cancel messages set;
        // initializeHandler sets them again if onActivityCreated runs later.
        handler = null;
        handler = new RemoteResourceHandler();
    }

    /**
     * Logs the message and shows it in an error popup sized from the screen metrics.
     */
    private void loadDialog(String msg) {
        Log.d("TIme Line", msg);
        PopUpDialogErrorMSG ploadDialog = new PopUpDialogErrorMSG(getContext(), width, height);
        ploadDialog.loadErrorMSG(msg);
    }

    @Override
    public void init() {
        try {
            // If no activity is attached, getActivity() returns null and the exception is
            // swallowed, leaving mTracker unchanged.
            UIApplication application = (UIApplication) getActivity().getApplication();
            mTracker = application.getDefaultTracker();
        } catch (Exception e) {
        }
    }

    @Override
    public void screenName() {
        try {
            // Sends one screen-view hit under the TimeLineFragment string; failures, such as a
            // null tracker, are ignored.
            mTracker.setScreenName(getString(R.string.TimeLineFragment));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    public void setFirstTimeHomePageListener(FirstTimeHomePageListener firstTimeHomePageListener) {
        this.listener = firstTimeHomePageListener;
    }

    /**
     * Implemented by the host; loadDetailObituaries takes Object because the list holds both
     * response items and the inserted String.
     */
    public interface FirstTimeHomePageListener {
        void loadDetailObituaries(Object obj);

        void findCommunity();

        void joinCommunity();
    }
}
