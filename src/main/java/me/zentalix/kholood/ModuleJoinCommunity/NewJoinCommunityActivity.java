/*
 * Shows a list of communities that the user can join or leave. The list is filled from nearby
 * communities when a location fix is available, and from the latest communities otherwise.
 * onCreate builds the request handlers and the views, then asks for location permission. The
 * permission result, the GPS state and the settings dialog decide whether GetNearbyCommunities or
 * GetLatestCommunities is called. Replies arrive as Messages on the Handlers set as each
 * RemoteResourceHandler's callbacks, are merged into the shared nearbyCommunity list, and
 * sortCommunities rebuilds that list into headed sections for the adapter. Join and leave taps are
 * tracked by request id until their reply arrives, and results from the search, find and detail
 * screens are merged into the same list.
 */
package me.zentalix.kholood.ModuleJoinCommunity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Adapter.NewJoinCommunityAdapter;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.DetailCommunityActivity;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.SearchCommunityActivity;
import me.zentalix.kholood.SuggestCommunityActivity;
import me.zentalix.kholood.Tools.GPSTracker;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * All list state lives in fields shared by the Message callbacks. The Handlers are created in
 * onCreate without a Looper argument, so they bind to the main thread's Looper and their callbacks
 * may touch views directly.
 */
public class NewJoinCommunityActivity extends AppCompatActivity {
    /**
     * Screen size in pixels, read in onCreate and passed on to the adapter and to the error popup.
     */
    int width, height;
    /**
     * Session token from the launching Intent. Join and leave requests are sent only while it is
     * non-empty, and it is forwarded to the search, find and detail screens.
     */
    String mToken = "";
    private ImageButton searchImageButton, backImageButton, closeImageButton;
    /**
     * Holds the theme's selectableItemBackground. It is resolved in doToolbarLayout and reused as
     * the touch feedback background of the toolbar buttons and of the search and suggest rows.
     */
    private TypedValue outValue;
    private RelativeLayout toolbarLayout,greySeparator;
    private RelativeLayout progressLayout;
    private LinearLayout searchAndSuggestLayout;
    private LinearLayout bottomLayout;
    private TextView titleTextView , headerTextView, subHeaderTextView, findTextView,suggestTextView;
    private Button nextButton;
    private DataManager dataManager;
    /**
     * Created once the first list is ready and null before that, which is why every refresh checks
     * it first.
     */
    private NewJoinCommunityAdapter newJoinCommunityAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One handler per request kind: handler receives nearby communities, latestHandler the
     * fallback list, joinHandler and leaveHandler membership changes, and similarCommunityHandler
     * the suggestions fetched after a join.
     */
    private RemoteResourceHandler handler, latestHandler, joinHandler,leaveHandler,similarCommunityHandler;
    /**
     * Most recent tracking id returned by JoinCommunity or LeaveCommunity. The maps below keep
     * every pending id, so these fields hold only the latest one.
     */
    private int joinTrackingId,leaveTrackingId;
    /**
     * Each map links a pending request's tracking id to the Community it acts on. An entry is
     * removed when its reply is handled, and a community already present as a value blocks a
     * second tap on the same action.
     */
    private HashMap joinTrackingMap = new HashMap<>(), leaveTrackingMap = new HashMap<>();
    private LinearLayoutManager layoutManager;
    private ServerDataResponse joinResponse, leaveResponse;
    /**
     * Backs the list. After sortCommunities it mixes header Strings with Community objects, so
     * code reading it must filter by type, as sortCommunities does.
     */
    ArrayList nearbyCommunity = new ArrayList<>();
    /**
     * Joined communities among the shown ones. Each sortCommunities call rebuilds it, and it is
     * sent with GetSimilarCommunities.
     */
    ArrayList joinedCommunities = new ArrayList<>();
    /**
     * Chooses the header for a list with nothing joined. It is true after a non-empty nearby reply
     * and false once the latest communities are used.
     */
    private boolean isNearby = false;
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell replies
     * apart; each value is distinct.
     */
    private static final int DetailCommunityRequestCode = 655;
    private static final int FindUserCommunityRequest = 687;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 500;
    private static final int GPSRequestCode = 35;
    private static final int SearchRequestCode = 819;
    private LinearLayout searchLayout;
    private LinearLayout suggestLayout;
    /**
     * Last list returned by the search or find screen.
     */
    ArrayList resultCommunities = new ArrayList();
    /**
     * GPSDenied is set when the user cancels the settings dialog and makes gpsTracker skip
     * location entirely. GPSRequested is set when the user opens location settings, so a second
     * failure to get a fix loads the latest list instead of showing the dialog again.
     */
    boolean GPSDenied = false, GPSRequested = false;
    /**
     * Horizontal padding of the search and suggest rows in pixels; doToolbarLayout sets it to 8 dp
     * scaled by density.
     */
    private int padding;

    // GPS
    double latitude = 0.0;
    /**
     * latitude and longitude hold the last fix read by gpsTracker and stay 0.0 until one is read.
     */
    double longitude = 0.0;
    /**
     * The order of steps matters. Handlers are built before any request can be sent,
     * doToolbarLayout sets the outValue and padding that doLayout reads, and backImageButton must
     * exist before setLayoutDirectionRTL rotates it. requestGPSPermission comes after doLayout
     * because gpsTracker and the handlers use swipeRefreshLayout. The Intent must carry extras,
     * since getExtras() is dereferenced at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_community);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        mToken = getIntent().getExtras().getString("UserToken");
        dataManager = UIApplication.dataManager;
        initializeSimilarCommunityHandler();
        initializeHandler();
        initializeLatestHandler();
        initializeJoinHandler();
        initializeLeaveHandler();
        doToolbarLayout();
        doLayout();
        requestGPSPermission();
        // The layout and text direction of the whole screen follow the app-wide RTL flag rather
        // than being left to the device locale.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
           setLayoutDirectionLTR();
        }
    }

    /**
     * Binds the list screen's views, sets their fonts and texts from UIApplication.AppVariables,
     * and wires the rows and the finish button. It relies on outValue and padding already being
     * set by doToolbarLayout.
     */
    private void doLayout() {
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.GONE);
        // The empty listener makes the progress overlay clickable, so while it is visible it takes
        // taps instead of passing them to the views beneath.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchAndSuggestLayout = (LinearLayout) findViewById(R.id.searchAndSuggestLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setText(UIApplication.AppVariables.get("nearbycommunities"));
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        searchLayout.setBackgroundResource(outValue.resourceId);
        searchLayout.setPadding(padding,0,padding,0);
        // The search row opens FindCommunityActivity for a result, while the suggest row below
        // opens a screen whose result is not read.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchFindCommunityActivity();
            }
        });

        findTextView = (TextView) findViewById(R.id.findTextView);
        findTextView.setTypeface(UIApplication.BoldTypeFace);
        findTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        findTextView.setText(UIApplication.AppVariables.get("findyourcommunity"));
        suggestLayout = (LinearLayout) findViewById(R.id.suggestLayout);
        suggestLayout.setBackgroundResource(outValue.resourceId);
        suggestLayout.setPadding(padding,0,padding,0);
        suggestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSuggestCommunityActivity();
            }
        });
        suggestTextView = (TextView)findViewById(R.id.suggestTextView);
        suggestTextView.setTypeface(UIApplication.BoldTypeFace);
        suggestTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        suggestTextView.setText(UIApplication.AppVariables.get("suggestacommunity"));
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setTypeface(UIApplication.BoldTypeFace);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nextButton.setText(UIApplication.AppVariables.get("finish"));
        // Finishing reports RESULT_OK with an empty Intent, so the caller gets no data about which
        // communities changed.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        // Pull to refresh loads nothing: the listener only hides the spinner at once. Lists are
        // loaded only through gpsTracker and the request handlers.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Sets up the toolbar and computes the shared sizes and background. It has to run before
     * doLayout and setLayoutDirectionRTL, which read what it sets.
     */
    private void doToolbarLayout() {
        // Converts dp to pixels. With density 2.0, padding is 16 px and p is 32 px; with density
        // 1.5 they are 12 and 24.
        padding = (int) (8 * getResources().getDisplayMetrics().density);
        int p = (int) (16 * getResources().getDisplayMetrics().density);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // outValue is resolved here and read by every
            // setBackgroundResource(outValue.resourceId) call below and in doLayout.
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);
        toolbarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        greySeparator = (RelativeLayout) findViewById(R.id.greySeparator);
        greySeparator.setVisibility(View.GONE);
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerTextView.setTypeface(UIApplication.BoldTypeFace);
        headerTextView.setText(UIApplication.AppVariables.get("joinacommunity"));
        subHeaderTextView = (TextView) findViewById(R.id.subHeaderTextView);
        subHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subHeaderTextView.setTypeface(UIApplication.DefaultTypeFace);
        subHeaderTextView.setVisibility(View.GONE);
        subHeaderTextView.setText(UIApplication.AppVariables.get("suggestcommunitiessubheader"));
        // Back goes through onBackPressed so that the RESULT_OK result is set, while the close
        // button, which starts hidden, calls finish directly.
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setImageResource(R.drawable.back_icon);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(p, p, p, p);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);
        closeImageButton.setBackgroundResource(outValue.resourceId);
        closeImageButton.setPadding(p, p, p, p);
        closeImageButton.setVisibility(View.GONE);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens SearchCommunityActivity for a result that onActivityResult merges into the list.
        searchImageButton = (ImageButton) findViewById(R.id.searchImageButton);
        searchImageButton.setBackgroundResource(outValue.resourceId);
        searchImageButton.setPadding(p, p, p, p);
        searchImageButton.setVisibility(View.VISIBLE);
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearchCommunityActivity();
            }
        });
    }

    private void setLayoutDirectionLTR() {
            // Setting both directions on the root layout lets every child view inherit them.
            findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
            // Rotating the back arrow by 180 degrees makes it point toward the start edge, which
            // is on the right in RTL.
            backImageButton.setRotation(180);
            findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Each block checks its own request code, so for a given result at most one of the four blocks
     * acts, although they are not written as exclusive branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Search and find results are merged the same way: each returned Community not already in
        // nearbyCommunity is appended, then the list is re-sorted into the adapter. The merge runs
        // only when both lists are non-empty and the adapter exists, so results returned before
        // the first list loaded are not added.
        if (requestCode == SearchRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getExtras() == null) {
                    return;
                }
                resultCommunities = new ArrayList();
                resultCommunities = (ArrayList) data.getExtras().getSerializable("Result");
                if (resultCommunities.size() > 0) {
                    if (newJoinCommunityAdapter != null) {

                        if (resultCommunities.size() > 0 && nearbyCommunity.size() > 0) {
                            for (Object object : resultCommunities) {
                                // Whether a returned community counts as already listed depends on
                                // Community.equals. Header Strings in the list never match a
                                // Community.
                                if (!nearbyCommunity.contains((Community) object)) {
                                    nearbyCommunity.add((Community) object);
                                }
                            }
                        }
                        newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                    }
                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            // Unlike the search block, this block also requires a non-null data Intent.
            if (requestCode == FindUserCommunityRequest && null != data) {
                if (data.getExtras() == null) {
                    return;
                }
                resultCommunities = new ArrayList();
                resultCommunities = (ArrayList) data.getExtras().getSerializable("Result");
                if (resultCommunities.size() > 0) {
                    if (newJoinCommunityAdapter != null) {
                        if (resultCommunities.size() > 0 && nearbyCommunity.size() > 0) {
                            for (Object object : resultCommunities) {
                                if (!nearbyCommunity.contains((Community) object)) {
                                    nearbyCommunity.add((Community) object);
                                }
                            }
                        }
                        newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                    }
                }
            }
        }
        // Returning from the location settings screen, whatever its result code, reruns the
        // permission check, which leads back into gpsTracker. GPSRequested is already true by
        // then, so if there is still no fix the latest communities are loaded.
        if (requestCode == GPSRequestCode) {
            requestGPSPermission();
        }

        // The detail screen returns the possibly changed Community. Removing and re-adding it
        // replaces the old copy, matched by equals, with the returned one (for example with a new
        // member count) before sortCommunities places it in the right section. Exceptions here are
        // swallowed, and the list is still refreshed.
        if(requestCode == DetailCommunityRequestCode) {
        	if(resultCode == Activity.RESULT_OK){
        		try{
	        		if(data.getExtras() != null){
	        			Community community = new Community();
		                community = (Community)data.getSerializableExtra("Community");
	        			nearbyCommunity.remove(community);
	        			nearbyCommunity.add(community);
	        		}
        		}catch (Exception e){
        			
        		}
                if(newJoinCommunityAdapter != null){
                newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                
                
                }
        	}
        }
    }


    @Override
    public void onBackPressed() {
        // Sets RESULT_OK before finishing, so leaving by the back key reports the same result as
        // the finish button.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Both branches ask for ACCESS_FINE_LOCATION in the same way, and the answer arrives in
     * onRequestPermissionsResult. Only a permission already granted goes straight to gpsTracker.
     */
    void requestGPSPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            gpsTracker();
        }
    }

    /**
     * Chooses the data source. With GPSDenied set, or with no fix after the user has visited
     * settings, it loads the latest communities; with a fix it loads nearby ones; otherwise it
     * asks the user to turn on location. For example, a first call with location off shows the
     * settings dialog. After the user returns from settings still without a fix, GPSRequested is
     * true and GetLatestCommunities is called.
     */
    public void gpsTracker() {
        // create class object
        GPSTracker gps = new GPSTracker(this);

        if (!GPSDenied) {
            // check if GPS enabled
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                // The spinner stays on until one of handler's callbacks turns it off.
                swipeRefreshLayout.setRefreshing(true);
                dataManager.GetNearbyCommunities(handler, longitude, latitude);

            } else {
                if (GPSRequested) {
                    swipeRefreshLayout.setRefreshing(true);
                    dataManager.GetLatestCommunities(latestHandler);
                } else {
                    // can't get location
                    // GPS or Network is not enabled
                    // Ask user to enable GPS/network in settings
                    showSettingsAlert();
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing(true);
            dataManager.GetLatestCommunities(latestHandler);
        }

    }

    //**************************** DataHandlers ************************************//
    void initializeSimilarCommunityHandler() {
    	// Finish, fail and cancel are handled alike. The reply is parsed as a communities list,
    	// and each community not yet shown is appended before re-sorting. Nothing is merged while
    	// nearbyCommunity is empty, and a parse error shows a popup.
    	similarCommunityHandler = new RemoteResourceHandler();

    	similarCommunityHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse previewResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (!previewResponse.isError()) {
                    ArrayList communitiesList = new ArrayList<>();
                    communitiesList = (ArrayList) previewResponse.getResponseObject();
                    if(communitiesList.size() > 0 && nearbyCommunity.size() > 0){

                        for(Object object : communitiesList){
                            if(!nearbyCommunity.contains((Community)object)) {
                                nearbyCommunity.add((Community)object);
                            }
                        }

                    }
                    if(newJoinCommunityAdapter != null){
                    newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                    }
                } else {
                    loadDialog(previewResponse.getErrorMessage());
                }
            }
        });
        similarCommunityHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse previewResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (!previewResponse.isError()) {
                    ArrayList communitiesList = new ArrayList<>();
                    communitiesList = (ArrayList) previewResponse.getResponseObject();
                    if(communitiesList.size() > 0 && nearbyCommunity.size() > 0){

                        for(Object object : communitiesList){
                            if(!nearbyCommunity.contains((Community)object)) {
                                nearbyCommunity.add((Community)object);
                            }
                        }

                    }
                    if(newJoinCommunityAdapter != null){
                    newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                    }
                } else {
                    loadDialog(previewResponse.getErrorMessage());
                }
            }
        });
        similarCommunityHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse previewResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (!previewResponse.isError()) {
                    ArrayList communitiesList = new ArrayList<>();
                    communitiesList = (ArrayList) previewResponse.getResponseObject();
                    if(communitiesList.size() > 0 && nearbyCommunity.size() > 0){

                        for(Object object : communitiesList){
                            if(!nearbyCommunity.contains((Community)object)) {
                                nearbyCommunity.add((Community)object);
                            }
                        }

                    }
                    if(newJoinCommunityAdapter != null){
                    newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                    }
                } else {
                    loadDialog(previewResponse.getErrorMessage());
                }
            }
        });
    }
    void initializeLatestHandler() {
        // On success the list switches to suggestion mode (isNearby false). If nothing is shown
        // yet, the reply becomes the list and the adapter is created; otherwise only new
        // communities are merged into the existing adapter. Fail and cancel only stop the spinner,
        // and show a popup when parsing reports an error.
        latestHandler = new RemoteResourceHandler();
        latestHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse previewResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (!previewResponse.isError()) {
                    isNearby = false;
                    // An empty list means no adapter exists yet, so loadNearCommunityList creates
                    // it; later replies only update it.
                    if(nearbyCommunity.size() == 0) {
                        nearbyCommunity.addAll((ArrayList) previewResponse.getResponseObject());
                        loadNearCommunityList();
                    }else{

                        ArrayList communitiesList = new ArrayList<>();
                        communitiesList = (ArrayList) previewResponse.getResponseObject();
                        if(communitiesList.size() > 0 && nearbyCommunity.size() > 0){

                            for(Object object : communitiesList){
                                if(!nearbyCommunity.contains((Community)object)) {
                                    nearbyCommunity.add((Community) object);
                                }
                            }

                        }
                        if(newJoinCommunityAdapter != null){
                            newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                        }

                    }

                } else {
                    loadDialog(previewResponse.getErrorMessage());
                }
            }
        });
        latestHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse previewResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (!previewResponse.isError()) {
                } else {
                    loadDialog(previewResponse.getErrorMessage());
                }
            }
        });
        latestHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse previewResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (!previewResponse.isError()) {
                } else {
                    loadDialog(previewResponse.getErrorMessage());
                }
            }
        });
    }
    void initializeHandler() {
        // On a nearby reply the results are appended. An empty outcome falls back to
        // GetLatestCommunities with the spinner turned back on. A non-empty one sets isNearby, so
        // sortCommunities heads the list as nearby communities, and then builds the adapter.
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse previewResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (!previewResponse.isError()) {
                    nearbyCommunity.addAll((ArrayList) previewResponse.getResponseObject());
                    // This is tested after addAll, so the fallback happens only when
                    // nearbyCommunity was empty and the reply added nothing.
                    if (nearbyCommunity.size() == 0) {
                        isNearby = false;
                        swipeRefreshLayout.setRefreshing(true);
                        dataManager.GetLatestCommunities(latestHandler);
                    } else {
                        isNearby = true;
                        loadNearCommunityList();
                    }
                    
                    
                } else {
                    loadDialog(previewResponse.getErrorMessage());
                }
            }
        });
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse previewResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (!previewResponse.isError()) {
                } else {
                    loadDialog(previewResponse.getErrorMessage());
                }
            }
        });
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse previewResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (!previewResponse.isError()) {
                } else {
                    loadDialog(previewResponse.getErrorMessage());
                }
            }
        });
    }
    void initializeJoinHandler() {
        // A join reply is looked up by its tracking id in joinTrackingMap. On error the entry is
        // dropped, so the user can tap join again, and a popup shows the message. On success the
        // stored Community's member count goes up by one, it is added to the data manager's joined
        // list, and similar communities for all joined ones are requested.
        joinHandler = new RemoteResourceHandler();
        joinHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;

                joinResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                // The spinner turned on here is turned off by similarCommunityHandler once the
                // similar-communities request started below replies.
                swipeRefreshLayout.setRefreshing(true);
                if (joinResponse.isError()) {
                    // show error message
                    joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(joinResponse.getErrorMessage());
                } else {
                    // A reply whose tracking id is not in the map is ignored.
                    if (joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                        // memberNumber is a decimal string, so "12" becomes "13". Integer.parseInt
                        // throws NumberFormatException if it is not a whole number.
                        int memberCount = Integer.parseInt(((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                        ((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(memberCount + 1));
                        (dataManager.getJoinedCommunity()).add(((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())));
                        // This call rebuilds joinedCommunities, so the list sent by
                        // GetSimilarCommunities already includes the community just joined.
                        sortCommunities();
                        joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());

                        dataManager.GetSimilarCommunities(similarCommunityHandler,joinedCommunities,mToken);
                        if(newJoinCommunityAdapter != null){
                        newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                        }
                    }
                }
            }
        });
        // The fail and cancel callbacks repeat the finish logic without turning on the spinner, so
        // a reply that parses without error still counts as a successful join.
        joinHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                joinResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (joinResponse.isError()) {
                    // show error message
                    joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(joinResponse.getErrorMessage());
                } else {
                    if (joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                        int memberCount = Integer.parseInt(((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                        ((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(memberCount + 1));
                        (dataManager.getJoinedCommunity()).add(((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())));
                        sortCommunities();
                        joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                        dataManager.GetSimilarCommunities(similarCommunityHandler,joinedCommunities,mToken);
                        if(newJoinCommunityAdapter != null){
                        newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                        }
                    }
                }
            }
        });
        joinHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                joinResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (joinResponse.isError()) {
                    // show error message
                    joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(joinResponse.getErrorMessage());
                } else {
                    if (joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                        int memberCount = Integer.parseInt(((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                        ((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(memberCount + 1));
                        (dataManager.getJoinedCommunity()).add(((Community) joinTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())));
                        sortCommunities();
                        joinTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                        dataManager.GetSimilarCommunities(similarCommunityHandler,joinedCommunities,mToken);
                        if(newJoinCommunityAdapter != null){
                        newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                        }
                    }
                }
            }
        });
    }
    public void initializeLeaveHandler() {
        // Mirrors the join handler for leaving. On success the member count drops by one ("13"
        // becomes "12"), the community leaves the data manager's joined list, and the list is
        // re-sorted. No similar communities are requested, and the spinner is not touched.
        leaveHandler = new RemoteResourceHandler();
        leaveHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (leaveResponse.isError()) {
                    // show error message
                    leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(leaveResponse.getErrorMessage());
                } else {
                    if (leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                        int memberCount = Integer.parseInt(((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                        ((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(memberCount - 1));
                        (dataManager.getJoinedCommunity()).remove(((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())));
                        leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                        if(newJoinCommunityAdapter != null){
                        newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                        }
                    }
                }
            }
        });
        // Fail and cancel repeat the finish logic, so only the parsed error flag decides between a
        // popup and applying the leave.
        leaveHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (leaveResponse.isError()) {
                    // show error message
                    leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(leaveResponse.getErrorMessage());
                } else {
                    if (leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                        int memberCount = Integer.parseInt(((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                        ((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(memberCount - 1));
                        (dataManager.getJoinedCommunity()).remove(((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())));
                        leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                        if(newJoinCommunityAdapter != null){
                        newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                        }
                    }
                }
            }
        });
        leaveHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                leaveResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());
                if (leaveResponse.isError()) {
                    // show error message
                    leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                    loadDialog(leaveResponse.getErrorMessage());
                } else {
                    if (leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null) {
                        int memberCount = Integer.parseInt(((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).getMemberNumber());
                        ((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())).setMemberNumber(String.valueOf(memberCount - 1));
                        (dataManager.getJoinedCommunity()).remove(((Community) leaveTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier())));
                        leaveTrackingMap.remove(responseDescriptor.getRequestDescriptor().getTrackingIdentifier());
                        if(newJoinCommunityAdapter != null){
                        newJoinCommunityAdapter.notifyDataSetChanged(sortCommunities());
                        }
                    }
                }
            }
        });
    }
    //**************************** Adapter ************************************//
    private void loadNearCommunityList() {
        // Set up the adapter
        newJoinCommunityAdapter = new NewJoinCommunityAdapter(this, sortCommunities(), width, height);

        // Builds the adapter from the sorted list. A join or leave tap starts a request only when
        // none is pending for that community and a token is present. The returned tracking id keys
        // the map entry that the reply handler later looks up.
        newJoinCommunityAdapter.setJoinCommunityAdapterListener(new NewJoinCommunityAdapter.JoinCommunityAdapterListener() {
            @Override
            public void joinCommunity(Community community, int position) {
                // containsValue uses Community.equals and scans the whole map, which holds only
                // requests still waiting for a reply.
                if (joinTrackingMap.containsValue(community)) {
                    // a join request for this community is already pending
                    return;
                }
                if (!mToken.isEmpty()) {
                    joinTrackingId = dataManager.JoinCommunity(joinHandler, mToken, community.getId());
                    joinTrackingMap.put(joinTrackingId, community);
                }
            }

            @Override
            public void leaveCommunity(Community community, int position) {
                if (leaveTrackingMap.containsValue(community)) {
                    // a leave request for this community is already pending
                    return;
                }
                if (!mToken.isEmpty()) {
                    leaveTrackingId = dataManager.LeaveCommunity(leaveHandler, mToken, community.getId());
                    leaveTrackingMap.put(leaveTrackingId, community);
                }
            }

            @Override
            public void loadDetailCommunity(Community community) {
                launchCommunityDetailActivity(community);
            }
        });
        // Setting a new adapter replaces any previous one; this happens when a list first becomes
        // non-empty.
        recyclerView.setAdapter(newJoinCommunityAdapter);
    }

    //**************************** Helper Method ************************************//
    private ArrayList sortCommunities(){
        // Rebuilds nearbyCommunity as the adapter's list: a "selectedcommunities" header and the
        // joined communities first, then the unjoined ones under one header. Only Community
        // entries are read, so header Strings from an earlier call are dropped and rebuilt.
        // Membership is tested against dataManager.getJoinedCommunity(), and joinedCommunities is
        // replaced with the joined ones found. size counts every entry before filtering, header
        // Strings included.
        int size = nearbyCommunity.size();
        ArrayList joinedCommunity = new ArrayList<>();
        ArrayList suggestCommunities = new ArrayList<>();
         joinedCommunities = new ArrayList<>();
        if (nearbyCommunity.size() > 0) {
            for (Object object : nearbyCommunity) {
                if (object instanceof Community) {
                    if ((dataManager.getJoinedCommunity()).contains((Community) object)) {
                        joinedCommunity.add((Community) object);

                    } else {
                        suggestCommunities.add((Community) object);

                    }
                }
            }
        }
        nearbyCommunity = new ArrayList<>();
        if (joinedCommunity.size() > 0) {
            joinedCommunities.addAll(joinedCommunity);
            nearbyCommunity.add(0, UIApplication.AppVariables.get("selectedcommunities"));
            nearbyCommunity.addAll(joinedCommunity);
        }
        // Worked examples. With 4 communities, none joined and no headers, size 4 equals 4
        // unjoined, so the nearby or suggestions header is used. With 1 of 4 joined, 3 differs
        // from 4, giving the joined header, 1 item, the similarcommunities header and 3 items.
        // With all joined there is no second header. An empty list gives size 0 equal to 0, so one
        // header is added with no items. A list already headed by an earlier call, such as one
        // header and 4 unjoined, has size 5, so similarcommunities is chosen.
        if (suggestCommunities.size() == size) {
            if (isNearby) {
                nearbyCommunity.add(UIApplication.AppVariables.get("nearbycommunities"));
            } else {
                nearbyCommunity.add(UIApplication.AppVariables.get("suggestions"));
            }
            nearbyCommunity.addAll(suggestCommunities);
        }else{
            if(suggestCommunities.size() > 0){

                nearbyCommunity.add(UIApplication.AppVariables.get("similarcommunities"));
                nearbyCommunity.addAll(suggestCommunities);
            }
        }

        // The returned list is the same object now held in nearbyCommunity.
        return nearbyCommunity;
    }
    /**
     * Started without a request code, so nothing from the suggest screen comes back here.
     */
    private void launchSuggestCommunityActivity(){
        // Launch suggest community Activity
        Intent intent = new Intent(this, SuggestCommunityActivity.class);
        startActivity(intent);
    }
    private void launchSearchCommunityActivity() {
        // Launch search community Activity
        Intent intent = new Intent(this, SearchCommunityActivity.class);
        intent.putExtra("UserToken",mToken);
        // The result comes back under SearchRequestCode with the chosen communities under the
        // "Result" key.
        startActivityForResult(intent,SearchRequestCode);
    }
    private void launchFindCommunityActivity(){
        // FindCommunityActivity lives in this package. Its "Result" list comes back under
        // FindUserCommunityRequest.
        Intent intent = new Intent(this, FindCommunityActivity.class);
        intent.putExtra("UserToken",mToken);
        startActivityForResult(intent,FindUserCommunityRequest);
    }
    private void launchCommunityDetailActivity(Community community) {
        // Launch detail community Activity
        Intent intent = new Intent(this, DetailCommunityActivity.class);
        intent.putExtra("Community",community);
        intent.putExtra("UserToken",mToken);
        // The detail screen's result is read under DetailCommunityRequestCode and is expected to
        // carry the updated Community under "Community".
        startActivityForResult(intent,DetailCommunityRequestCode);
    }
    /**
     * Each error builds a new popup sized to the screen.
     */
    private void loadDialog(String errorMessage) {
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
        popUpDialogErrorMSG.loadErrorMSG(errorMessage);
    }

    public void showSettingsAlert() {
        // The dialog cannot be dismissed by the back key or by taps outside it, so one of its two
        // buttons decides what gpsTracker does next.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setCancelable(false);
        alertDialog.setTitle(UIApplication.AppVariables.get("gpssettings"));

        // Setting Dialog Message
        alertDialog
                .setMessage(UIApplication.AppVariables.get("gpsenablemsg"));

        // On pressing Settings button
        alertDialog.setPositiveButton(UIApplication.AppVariables.get("settings"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // GPSRequested is set as the settings screen opens. When it returns,
                        // onActivityResult reruns the permission check.
                        startActivityForResult(intent, GPSRequestCode);
                        GPSRequested = true;
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton(
                UIApplication.AppVariables.get("cancelbutton"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Cancelling marks GPS as denied for the rest of this screen's life and
                        // loads the latest communities at once.
                        GPSDenied = true;
                        swipeRefreshLayout.setRefreshing(true);
                        dataManager.GetLatestCommunities(latestHandler);
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Only the location request code is handled. An empty grantResults, as when the request is
     * cancelled, counts as denied and loads the latest communities.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // user give permission
                    gpsTracker();

                } else {

                    // permission denied, fall back to the latest communities
                    swipeRefreshLayout.setRefreshing(true);
                    dataManager.GetLatestCommunities(latestHandler);

                }
                return;
            }
        }
    }







}
