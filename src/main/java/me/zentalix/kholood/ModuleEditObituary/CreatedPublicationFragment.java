/*
 * Lists the user's own obituaries, commemorations and memorials as a paged, pull-to-refresh list.
 * Item taps and the number of loaded items are passed on to a host listener. onCreateView wires
 * the list, the paging scroll listener and the refresh gesture, and onActivityCreated fetches the
 * shared data manager and user info and builds the response handler. onResume then requests page 1
 * each time the fragment returns to the front. The handler callbacks and the scroll listener share
 * pageIndex, preLast and myCreation: page 1 swaps in a new adapter and later non-empty pages are
 * appended.
 */
package me.zentalix.kholood.ModuleEditObituary;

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

import me.zentalix.kholood.Adapter.MyActivitiesAdapter;
import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class CreatedPublicationFragment extends Fragment {

    /**
     * Host callback set through setOnFragmentInteractionListener and cleared in onDetach; every
     * use checks it for null.
     */
    private OnFragmentInteractionListener listener;
    private DataManager dataManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RemoteResourceHandler handler;
    private LocalUserInfo localUserInfo;
    private MyActivitiesAdapter notificationsAdapter;
    /**
     * Item count when the last next-page request went out; a new request fires only when the count
     * differs from it.
     */
    private int preLast = 1;
    /**
     * One-based page most recently requested; onResume and refresh both set it back to 1.
     */
    private int pageIndex = 1;
    private LinearLayoutManager linearLayoutManager;
    private int width,height;
    /**
     * Becomes null if a page-1 response carries no object; loadList then replaces it with an empty
     * list.
     */
    ArrayList myCreation = new ArrayList();

    public CreatedPublicationFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the handler used by every GetMyCreatedObituariesAndCommemoration call. Finish, fail
     * and cancel share the same list logic, but only finish reports the count to the host.
     */
    void initializeHandler(){
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse restServerResponse = Parser.parseMyActivitiesResponse(responseDescriptor.getResponseDictionary());
                // An error only shows the popup and leaves pageIndex and preLast as they are.
                // Since preLast already equals the item count, paging waits until a refresh or
                // onResume resets it.
                if (restServerResponse.isError())
                    loadDialog(restServerResponse.getErrorMessage());
                else {
                    // A page-1 result replaces the list, so each resume or refresh shows only the
                    // first page again.
                    if (pageIndex == 1) {
                        myCreation = new ArrayList();
                        myCreation = (ArrayList) restServerResponse.getResponseObject();
                        loadList();
                    } else if (restServerResponse.getResponseObject() != null && ((ArrayList) restServerResponse.getResponseObject()).size() > 0) {
                        myCreation.addAll((ArrayList) restServerResponse.getResponseObject());
                        notificationsAdapter.notifyDataSetChanged();
                    } else
                        pageIndex = 1;
                }

                // Runs after every finish, errors included. It reports the total loaded so far,
                // for example 15 + 15 + 4 = 34 after three pages. loadList has already turned a
                // null page-1 result into an empty list, so myCreation is non-null here.
                if (listener!=null)
                    listener.setPublishedCount(myCreation.size());
            }
        });

        // Same list handling as finish, but the host is not sent a count.
        handler.setDidFail(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse restServerResponse = Parser.parseMyActivitiesResponse(responseDescriptor.getResponseDictionary());
                if (restServerResponse.isError())
                    loadDialog(restServerResponse.getErrorMessage());
                else {
                    if (pageIndex == 1) {
                        myCreation = new ArrayList();
                        myCreation = (ArrayList) restServerResponse.getResponseObject();
                        loadList();
                    } else if (restServerResponse.getResponseObject() != null && ((ArrayList) restServerResponse.getResponseObject()).size() > 0) {
                        myCreation.addAll((ArrayList) restServerResponse.getResponseObject());
                        notificationsAdapter.notifyDataSetChanged();
                    } else
                        pageIndex = 1;
                }
            }
        });

        // Cancellation updates the list the same way and likewise sends no count.
        handler.setDidCancel(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse restServerResponse = Parser.parseMyActivitiesResponse(responseDescriptor.getResponseDictionary());
                if (restServerResponse.isError())
                    loadDialog(restServerResponse.getErrorMessage());
                else {
                    if (pageIndex == 1) {
                        myCreation = new ArrayList();
                        myCreation = (ArrayList) restServerResponse.getResponseObject();
                        loadList();
                    } else if (restServerResponse.getResponseObject() != null && ((ArrayList) restServerResponse.getResponseObject()).size() > 0) {
                        myCreation.addAll((ArrayList) restServerResponse.getResponseObject());
                        notificationsAdapter.notifyDataSetChanged();
                    } else
                        pageIndex = 1;
                }
            }
        });
    }

    /**
     * Creates a fresh adapter over myCreation and forwards obituary and memorial taps to the host
     * if one is set; it is called only for page-1 results.
     */
    private void loadList() {
        if (myCreation == null)
            myCreation = new ArrayList();

        notificationsAdapter = new MyActivitiesAdapter(getContext(), myCreation, width, height);
        notificationsAdapter.setMyActivitiesAdapterListener(new MyActivitiesAdapter.MyActivitiesAdapterListener() {
            @Override
            public void detailObituary(Obituary deathNotice) {
                if (listener!=null)
                    listener.loadDetailObituary(deathNotice);
            }

            @Override
            public void loadDetailMemorial(Memorial memorial) {
                if (listener!=null)
                    listener.loadDetailMemorial(memorial);

            }
        });
        // Replaces whichever adapter an earlier page-1 load installed.
        recyclerView.swapAdapter(notificationsAdapter, false);
    }

    /**
     * Sets no arguments, so getArguments() returns null for instances made here.
     */
    public static CreatedPublicationFragment newInstance() {
        CreatedPublicationFragment fragment = new CreatedPublicationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;
        initializeHandler();

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_created_obituaries, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        linearLayoutManager=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);

        try {
            // The spacing decoration is added once per view creation, and any exception from it is
            // swallowed.
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, getContext()));
        } catch (Exception ex) {}

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Configuration.hideKeyboardFrom(getContext(),recyclerView);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Ignores dy 0 reports from layout passes so only vertical scrolling can trigger
                // paging.
                if (dy == 0)
                    return;

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Load the next page once the end of the list is reached
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    // Example: at 30 items with preLast 15, reaching the bottom requests the next
                    // page and sets preLast to 30; while the count stays 30, nothing more is sent.
                    if (preLast != totalItemCount) {
                        // Lists under 15 items never page further.
                        if (totalItemCount < 15)
                            return;
                        swipeRefreshLayout.setRefreshing(true);
                        pageIndex++;
                        // The filter string asks for the Obituary, Commemoration and Memorial
                        // types as repeated type[] parameters; the same string appears in all
                        // three request calls.
                        dataManager.GetMyCreatedObituariesAndCommemoration(handler, localUserInfo,"&type[]=Obituary&type[]=Commemoration&type[]=Memorial", pageIndex);
                        preLast = totalItemCount;
                    } else {
                        preLast = totalItemCount;
                    }
                }
            }
        });

        // The swipe layout is found under globalLayout, the same id that setLayoutDirectionRTL/LTR
        // change, so direction changes apply to it.
        swipeRefreshLayout = view.findViewById(R.id.globalLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both counters makes the response replace the list and re-enables
                // paging.
                preLast = 1;
                pageIndex = 1;
                dataManager.GetMyCreatedObituariesAndCommemoration(handler, localUserInfo,"&type[]=Obituary&type[]=Commemoration&type[]=Memorial", pageIndex);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here stops callbacks arriving after detach from reaching it; each use
        // checks for null.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, including the first after onActivityCreated has built
        // the handler. The assignment inside the call sets pageIndex to 1 and passes 1.
        swipeRefreshLayout.setRefreshing(true);
        preLast = 1;
        dataManager.GetMyCreatedObituariesAndCommemoration(handler, localUserInfo,"&type[]=Obituary&type[]=Commemoration&type[]=Memorial", pageIndex = 1);
    }

    private void loadDialog(String PopUpTitle) {
        // Any exception from building or showing the popup is swallowed.
        try {
            PopUpDialogErrorMSG dialog = new PopUpDialogErrorMSG(getContext(), width, height);
            dialog.loadErrorMSG(PopUpTitle);
        }catch (Exception ex){}
    }

    /**
     * Needs a created view, since getView() is dereferenced.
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
        this.listener = listener;
    }

    /**
     * Implemented by the host to open detail screens and to receive the loaded item count.
     */
    public interface OnFragmentInteractionListener {
        void loadDetailObituary(Obituary obituary);
        void loadDetailMemorial(Memorial memorial);
        void setPublishedCount(int count);
    }

}
