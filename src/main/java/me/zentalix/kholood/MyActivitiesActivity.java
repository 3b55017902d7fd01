/*
 * Shows the signed-in user's activity items in a paged, pull-to-refresh RecyclerView. onCreate
 * builds the response handler and layout, then requests page 1 through dataManager.GetMyActivity.
 * Replies come back through three Handler callbacks (finish, fail and cancel) that run identical
 * parsing. Page 1 replaces the list and rebuilds the adapter, later pages are appended, and an
 * empty later page resets pageIndex to 1. Reaching the end of the list requests ++pageIndex, with
 * preLast making sure one item count triggers only one request, while pull-to-refresh restarts at
 * page 1. Tapping an item opens an obituary or memorial detail screen, and init and screenName
 * serve analytics.
 */
package me.zentalix.kholood;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
import me.zentalix.kholood.ModuleMemorial.DetailFamilyAndGroupsMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.DetailIndividualMemorialActivity;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class MyActivitiesActivity extends AppCompatActivity implements GoogleAnalyticsListener {
    private RemoteResourceHandler handler;
    private RecyclerView recyclerView;
    /**
     * Shared by the handlers and the adapter. Page 1 replaces the reference and rebuilds the
     * adapter, while later pages mutate this same list and only notify the existing adapter.
     */
    ArrayList notificationsList = new ArrayList();
    private MyActivitiesAdapter notificationsAdapter;
    DataManager dataManager;
    /**
     * Replaced in onCreate by the application-wide user, whose data accompanies every page
     * request.
     */
    LocalUserInfo localUserInfo = new LocalUserInfo();
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private int padding;
    private TypedValue outValue;
    private ImageButton backImageButton;
    TextView headerTextView;
    /**
     * Intent extra key under which DetailObituaryActivity receives the tapped obituary.
     */
    private static final String OBITUARY_OBJECT = "Obituary";
    /**
     * Set only by init; it stays null if init is never called or throws.
     */
    Tracker mTracker;
    int width;
    int height;


    /**
     * The three callbacks have the same body. Each stops the refresh spinner, parses the
     * descriptor's response dictionary and branches on the current pageIndex, so a fail or cancel
     * message shows a dialog only if the parsed response is flagged as an error.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseMyActivitiesResponse(descriptor.getResponseDictionary());
                if (!response.isError()) {
                    // On page 1 the response object may be null; loadNotifications turns that into
                    // an empty list.
                    if (pageIndex == 1) {

                        notificationsList = new ArrayList();
                        notificationsList = (ArrayList) response.getResponseObject();
                        loadNotifications();
                    } else {
                        // A null or empty later page resets pageIndex to 1. For example, after
                        // page 3 comes back empty, the next end-of-list trigger requests
                        // ++pageIndex, which is page 2.
                        if (response.getResponseObject() != null && ((ArrayList) response.getResponseObject()).size() > 0) {
                            notificationsList.addAll((ArrayList) response.getResponseObject());
                            notificationsAdapter.notifyDataSetChanged();
                        } else {
                            pageIndex = 1;
                        }
                    }
                } else {
                    loadDialog(response.getErrorMessage());
                }
            }
        });
        // Failure replies go through the same parsing and list handling as successful ones.
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseMyActivitiesResponse(descriptor.getResponseDictionary());
                if (!response.isError()) {
                    if (pageIndex == 1) {
                        notificationsList = new ArrayList();
                        notificationsList = (ArrayList) response.getResponseObject();
                        loadNotifications();
                    } else {
                        if (response.getResponseObject() != null && ((ArrayList) response.getResponseObject()).size() > 0) {
                            notificationsList.addAll((ArrayList) response.getResponseObject());
                            notificationsAdapter.notifyDataSetChanged();
                        } else {
                            pageIndex = 1;
                        }
                    }
                } else {
                    loadDialog(response.getErrorMessage());
                }
            }
        });
        // Cancelled requests are handled exactly like the other two outcomes.
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseMyActivitiesResponse(descriptor.getResponseDictionary());
                if (!response.isError()) {
                    if (pageIndex == 1) {
                        notificationsList = new ArrayList();
                        notificationsList = (ArrayList) response.getResponseObject();
                        loadNotifications();
                    } else {
                        if (response.getResponseObject() != null && ((ArrayList) response.getResponseObject()).size() > 0) {
                            notificationsList.addAll((ArrayList) response.getResponseObject());
                            notificationsAdapter.notifyDataSetChanged();
                        } else {
                            pageIndex = 1;
                        }
                    }
                } else {
                    loadDialog(response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Builds a new adapter around the current list, including a fresh item listener, and swaps it
     * into the RecyclerView.
     */
    private void loadNotifications() {

        if (notificationsList == null) {
            notificationsList = new ArrayList();
        }
        notificationsAdapter = new MyActivitiesAdapter(getApplicationContext(), notificationsList, width, height);
        notificationsAdapter.setMyActivitiesAdapterListener(new MyActivitiesAdapter.MyActivitiesAdapterListener() {
            @Override
            public void detailObituary(Obituary obituary) {
                Intent obituaryActivity = new Intent(MyActivitiesActivity.this, DetailObituaryActivity.class);
                obituaryActivity.putExtra(OBITUARY_OBJECT, obituary);
                startActivity(obituaryActivity);

            }

            @Override
            public void loadDetailMemorial(Memorial mMemorial) {
                Intent memorial;
                // An INDIVIDUAL memorial opens the individual detail screen, and any other type
                // opens the family and groups screen. Both screens receive the memorial and the
                // local user's token.
                if (mMemorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)){
                     memorial = new Intent(MyActivitiesActivity.this, DetailIndividualMemorialActivity.class);
                }else{
                     memorial = new Intent(MyActivitiesActivity.this, DetailFamilyAndGroupsMemorialActivity.class);
                }
                memorial.putExtra("Memorial", mMemorial);
                memorial.putExtra("UserToken" , UIApplication.localUserInfo.getToken());
                startActivity(memorial);
            }
        });
        recyclerView.setAdapter(notificationsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;
        initializeHandler();
        doLayout();
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

        // The spinner is shown before the first request; pageIndex is still 1 here, so the reply
        // replaces the list.
        swipeRefreshLayout.setRefreshing(true);
        dataManager.GetMyActivity(handler, localUserInfo, pageIndex);
    }

    /**
     * pageIndex is the last page requested. preLast is the item count at which the last
     * end-of-list check ran, and it stops repeated scroll events from requesting the same page
     * twice.
     */
    private int pageIndex = 1;
    private int preLast = 1;

    private void doLayout() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        try {
            // Decoration errors are swallowed so the rest of the layout is still set up.
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, this));
        } catch (Exception exp) {

        }
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change hides the soft keyboard.
                Configuration.hideKeyboardFrom(MyActivitiesActivity.this, recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips scroll callbacks without vertical movement, such as those fired by layout
                // passes.
                if (dy != 0) {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    // Load the next page once the end of the list is reached
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // For example, with 20 items at the bottom and preLast 1, page 2 is
                        // requested and preLast becomes 20, so later scroll events at 20 items
                        // take the else branch. Lists with fewer than 15 items return early
                        // without touching preLast, so they never page.
                        if (preLast != totalItemCount) {
                            if (totalItemCount < 15)
                                return;
                            swipeRefreshLayout.setRefreshing(true);
                            dataManager.GetMyActivity(handler, localUserInfo, ++pageIndex);
                            preLast = totalItemCount;
                        } else {
                            preLast = totalItemCount;
                        }
                    }
                }
            }
        });

        // 16 dp in pixels, applied as padding to the back button.
        padding = (int) (16 * getResources().getDisplayMetrics().density);
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        // Uses the selectable background resolved just above for touch feedback.
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);

        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.DefaultTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerTextView.setText(UIApplication.AppVariables.get("my_activities"));


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        // getColor returns a resolved color value, which setColorSchemeColors expects.
        int refreshColorResID = getResources().getColor(R.color.swipeToRefreshColor);
        swipeRefreshLayout.setColorSchemeColors(refreshColorResID);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // The assignment inside the argument sets pageIndex to 1 before the call, so the
                // reply replaces the list. Resetting preLast lets end-of-list paging fire again.
                dataManager.GetMyActivity(handler, localUserInfo, pageIndex = 1);
                preLast = 1;
            }
        });
    }

    public void setLayoutDirectionRTL() {
        // The back arrow is rotated so it points the other way in right-to-left layouts.
        backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(TextView.TEXT_DIRECTION_RTL);

    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TextView.TEXT_DIRECTION_LTR);
    }

    /**
     * Uses the general loadErrorMSG variant of the popup, sized from the stored screen width and
     * height.
     */
    private void loadDialog(String message) {
        PopUpDialogErrorMSG msg = new PopUpDialogErrorMSG(MyActivitiesActivity.this, width, height);
        msg.loadErrorMSG(message);
    }

    @Override
    public void init() {
        // Any failure to get the tracker is ignored, leaving mTracker null.
        try {
            mTracker = ((UIApplication) getApplication()).getDefaultTracker();
        } catch (Exception exp) {
        }
    }

    @Override
    public void screenName() {
        try {
            // Exceptions are swallowed, including the NullPointerException raised when init has
            // not set mTracker.
            mTracker.setScreenName(getString(R.string.MyActivitiesScreen));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception exp) {
        }
    }

}
