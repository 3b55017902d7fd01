/*
 * Lets the user pick a location for an obituary entry by typing a place name, choosing a city from
 * a filtered suggestion list, or tapping a community. The choice goes back to the caller as a
 * Community extra named "ResultCommunity" with RESULT_OK. onCreate asks the shared DataManager for
 * the city list (reply on citiesHandler) and shows the joined communities at once. Picking a city
 * asks for nearby communities (reply on handler), and that reply replaces the community list. When
 * the map becomes ready, a permission and GPS-settings flow turns on the map's my-location layer.
 */
package me.zentalix.kholood.ModuleSubmitObituary;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.SuggestionAdapter;
import me.zentalix.kholood.Adapter.SuggestionCommunityAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Cities;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.GPSTracker;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Tools.PermissionUtils;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemCommunityView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import static me.zentalix.kholood.UIApplication.AppVariables;

public class SubmitObituaryAddLocationActivity extends AppCompatActivity implements GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Request codes the caller may pass in the "requestCode" extra. onCreate matches them to pick
     * the title. Only 112 sets isFuneralView, which switches which nearby-communities query filter
     * sends.
     */
    private final int requestFuneralLocation = 112,requestBurrialLocation=113,requestCondolencesLocation=114;
    /**
     * Raw list bound to recyclerView. It starts as the joined communities and is replaced by each
     * nearby-communities reply. loadSuggestionCommunity does nothing while it is null.
     */
    private ArrayList communities = new ArrayList();
    /**
     * Screen size in pixels, read once in onCreate. It sizes the map to 25% and the suggestion
     * panel margin to 45% of the height, and it is passed to every adapter and error popup.
     */
    int width,height;
    /**
     * Code matched in onRequestPermissionsResult for the fine-location request made by
     * requestGPSPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 466;
    /**
     * Identifies the return from the system location-settings screen in onActivityResult.
     */
    private static final int GPSRequestCode=35;
    /**
     * Stays -1 when no extra is given, and then the title switch in onCreate is skipped.
     */
    private int requestCode = -1;
    RelativeLayout globalLayout;
    /**
     * handler receives nearby-community replies for recyclerView. citiesHandler receives the city
     * list used for suggestions.
     */
    private RemoteResourceHandler handler, citiesHandler;
    /**
     * Full city list from GetCities. filter only reads it and builds a fresh matching list on each
     * text change.
     */
    private ArrayList suggestionList = new ArrayList();
    private Button addButton;
    private RecyclerView recyclerView,suggestionRecyclerView;
    DataManager dataManager;
    private ImageButton backImageButton;
    private TextView titleTextView,suggestionTextView;
    private RelativeLayout suggestionListLayout, communityLayout;
    private EditText searchEditText;
    private TypedValue outValue;
    private ItemCommunityView itemCommunityView1;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only for requestFuneralLocation. It makes a city pick call GetFuneralNearbyCommunities
     * instead of GetNearbyCommunities.
     */
    private boolean isFuneralView = false;
    /**
     * Kept only when the launching intent has no extras. A value of "7" selects the commemoration
     * title for the funeral request.
     */
    private String announcementType = "8";
    /**
     * Null until onMapReady, so every map call made before that point checks it first.
     */
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;


    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false leaves the event unconsumed, so the map performs its default behaviour
        // of moving the camera to the user's location.
        return false;
    }

    /**
     * GPSDenied is set when the settings dialog is cancelled, and from then on gpsTracker does
     * nothing. GPSRequested is set when the user is sent to settings, so a later call with
     * location still off enables the layer instead of asking again.
     */
    boolean GPSDenied=false,GPSRequested=false;
    /**
     * Reached from requestGPSPermission once fine location is granted. With a usable location
     * provider it stores the current fix and turns on the my-location layer. When it cannot get a
     * location, it shows the settings dialog the first time; after a trip to settings, it turns on
     * the layer without a fix.
     */
    public void gpsTracker() {
        GPSTracker gps = new GPSTracker(SubmitObituaryAddLocationActivity.this);
        if(GPSDenied ==false) {
            // check if GPS enabled
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                if (mMap != null) {
                    // The map's my-location layer needs fine or coarse location permission.
                    // Without either, the method returns and leaves the layer off.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    mMap.setMyLocationEnabled(true);
                }
            } else if (GPSRequested) {
                // Reached when location is still unavailable after returning from settings. The
                // layer is turned on anyway, so the dot appears once a fix arrives.
                if(mMap != null) {
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                showSettingsAlert();

            }
        }

    }

    /**
     * The positive button opens the system location settings for a result, and onActivityResult
     * then re-runs requestGPSPermission. The negative button sets GPSDenied, which stops further
     * prompts.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubmitObituaryAddLocationActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle(AppVariables.get("gpssettings"));

        // Setting Dialog Message
        alertDialog.setMessage(AppVariables.get("gpsenablemsg"));

        // On pressing Settings button
        alertDialog.setPositiveButton(AppVariables.get("settings"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                SubmitObituaryAddLocationActivity.this.startActivityForResult(intent, GPSRequestCode);
                // Set after launching settings so that the next gpsTracker call, if location is
                // still off, takes the GPSRequested branch rather than showing this dialog again.
                GPSRequested=true;
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton(AppVariables.get("cancelbutton"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Once set, gpsTracker skips all work for the rest of this activity's life.
                GPSDenied=true;
                dialog.cancel();
            }
        });


        // Showing Alert Message
        alertDialog.show();

    }

    /**
     * Last position read by gpsTracker when the tracker can get a location.
     */
    private double latitude, longitude;

    /**
     * Builds the handler for nearby-community replies. Finish, fail and cancel all run the same
     * steps: stop the spinner that filter's selection callback started, parse the reply, then
     * either show its error message or replace communities and rebind the list.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor desc = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                // The parsed response decides the branch: an error shows a popup; otherwise its
                // object becomes the new community list.
                ServerDataResponse response = Parser.parseCommunitiesResponse(desc.getResponseDictionary());
                if (response.isError() == true) {
                    loadDialog(response.getErrorMessage());
                } else {
                    communities = new ArrayList();
                    // The empty list from the line above is replaced at once. If the response
                    // object is null, loadSuggestionCommunity returns early and the previous
                    // adapter stays on screen.
                    communities = (ArrayList) response.getResponseObject();
                    loadSuggestionCommunity();
                }
            }
        });

        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor desc = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseCommunitiesResponse(desc.getResponseDictionary());
                if (response.isError() == true) {
                    loadDialog(response.getErrorMessage());
                } else {
                    communities = new ArrayList();
                    communities = (ArrayList) response.getResponseObject();
                    loadSuggestionCommunity();
                }
            }
        });

        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor desc = (ResponseDescriptor) msg.obj;

                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseCommunitiesResponse(desc.getResponseDictionary());
                if (response.isError() == true) {
                    loadDialog(response.getErrorMessage());
                } else {
                    communities = new ArrayList();
                    communities = (ArrayList) response.getResponseObject();
                    loadSuggestionCommunity();
                }
            }
        });
    }

    /**
     * Builds the handler for the city list requested in onCreate. All three outcomes parse the
     * reply, then either show its error message or replace suggestionList and rebind the
     * suggestion adapter. No spinner is involved here.
     */
    void initializeCitiesHandler() {
        citiesHandler= new RemoteResourceHandler();
        citiesHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor desc = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseCitiesResponse(desc.getResponseDictionary());
                if (response.isError() == true) {
                    loadDialog(response.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    // If the reply's object is null, loadSuggestionList and filter both return
                    // early, so typing shows no new matches.
                    suggestionList = (ArrayList) response.getResponseObject();
                    loadSuggestionList();
                }
            }
        });

        // Handler to be triggered when the request fails to complete.
        citiesHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor desc = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseCitiesResponse(desc.getResponseDictionary());
                if (response.isError() == true) {
                    loadDialog(response.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) response.getResponseObject();
                    loadSuggestionList();
                }
            }
        });

        // Handler to be triggered when a client-initiated cancellation has
// been successfully processed
        citiesHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor desc = (ResponseDescriptor) msg.obj;

                ServerDataResponse response = Parser.parseCitiesResponse(desc.getResponseDictionary());
                if (response.isError() == true) {
                    loadDialog(response.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) response.getResponseObject();
                    loadSuggestionList();
                }
            }
        });
    }

    /**
     * Order matters here. Both handlers must exist before GetCities is called. doLayout must run
     * before the title switch and before loadSuggestionCommunity, because those use views it looks
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_obituary_add_location);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        if (getIntent().getExtras() != null) {
            // A missing key falls back to -1, the same as having no extras at all.
            requestCode = getIntent().getExtras().getInt("requestCode", -1);
            announcementType = getIntent().getExtras().getString("AnnouncementType");

        }

        dataManager = UIApplication.dataManager;
        initializeCitiesHandler();
        initializeHandler();
        // The reply arrives on citiesHandler and fills suggestionList.
        dataManager.GetCities(citiesHandler,"");
        globalLayout = (RelativeLayout) findViewById(R.id.globalLayout);
        globalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(SubmitObituaryAddLocationActivity.this, view);

            }
        });
        // Creates titleTextView, recyclerView and the other views that the code below writes to.
        doLayout();
        if (requestCode != -1) {
            switch (requestCode) {
                case requestFuneralLocation:
                    isFuneralView=true;
                    // For the funeral request code, an AnnouncementType of "7" picks the
                    // commemoration title and any other value picks the funeral title.
                    if(announcementType.toString().equals("7")){
                        titleTextView.setText(AppVariables.get("commemorationLocationTitle"));
                    }else{
                        titleTextView.setText(AppVariables.get("funeralLocationTitle"));
                    }
                    break;

                case requestBurrialLocation:
                    titleTextView.setText(AppVariables.get("burrialLocationTitle"));
                    break;

                case requestCondolencesLocation:
                    titleTextView.setText(AppVariables.get("condolencesLocationTitle"));
                    break;
            }
        }
        // Joined communities are shown right away, before any search. A later nearby-communities
        // reply replaces them.
        if(dataManager.getJoinedCommunity() != null && dataManager.getJoinedCommunity().size() > 0){
            communities = dataManager.getJoinedCommunity();
            loadSuggestionCommunity();
        }
        if(UIApplication.LAYOUTDIRECTIONRTL){
            setLayoutDirectionRTL();
        }else{
            setLayoutDirectionLTR();
        }
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map takes 25% of the screen height; for example, 2000 px gives a 500 px map.
        mapFragment.getView().getLayoutParams().height = (height * 25) / 100;
        // The map loads asynchronously. onMapReady later stores it and starts the permission flow.
        mapFragment.getMapAsync(this);

        try {
            final Handler handler = new Handler();
            // After 500 ms, the camera moves to fixed coordinates at zoom 5 if the map is ready by
            // then. If the map is still null, nothing happens and there is no retry.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMap != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.8547, 35.8623), 5));
                    }

                }
            }, 500);
        } catch (Exception e) { }
    }

    /**
     * Forces left-to-right layout and text on the root layout and the search field.
     */
    private void setLayoutDirectionLTR() {

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
        findViewById(R.id.searchEditText).setTextDirection(View.TEXT_DIRECTION_LTR);
        findViewById(R.id.searchEditText).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {

        // The back arrow is turned 180 degrees so it points the other way in right-to-left layout.
        findViewById(R.id.backImageButton).setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.searchEditText).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.searchEditText).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Looks up and styles every view, then wires the listeners for the back button, search field
     * and add button. Titles and hints come from AppVariables.
     */
    private void doLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeRefreshLayout
                .setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh only hides the spinner again; no data is reloaded.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });


        DisplayMetrics dp = getResources().getDisplayMetrics();
        // 16 dp converted to pixels for the back button padding; at density 2.0 this is 32 px.
        int dpNb = (int) (16 * dp.density);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // get activity theme pressed color
            outValue = new TypedValue();
            // Resolves the theme's selectable background so the back button shows press feedback.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        suggestionListLayout = (RelativeLayout) findViewById(R.id.suggestionListLayout);
        suggestionListLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) suggestionListLayout.getLayoutParams();
        // Lifts the suggestion panel by 45% of the screen height; a 2000 px screen gives a 900 px
        // bottom margin.
        params.bottomMargin = (height * 45) / 100;

        suggestionRecyclerView = (RecyclerView) findViewById(R.id.suggestionRecyclerView);
        suggestionRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTextView.setText(AppVariables.get("addLocationTitle"));
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(SubmitObituaryAddLocationActivity.this, view);

            }
        });

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(dpNb, dpNb, dpNb, dpNb);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(SubmitObituaryAddLocationActivity.this, v);
                SubmitObituaryAddLocationActivity.this.finish();
            }
        });

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setTypeface(UIApplication.DefaultTypeFace);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchEditText.setHint(AppVariables.get("searchedittexthint"));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query hides the suggestion panel. Any other text shows it and
                // re-filters the cities.
                if (s.toString().equals("")) {
                    suggestionListLayout.setVisibility(View.GONE);
                } else {
                    suggestionListLayout.setVisibility(View.VISIBLE);
                    filter(s.toString());
                }
            }
        });

        suggestionTextView = (TextView) findViewById(R.id.suggestionTextView);
        suggestionTextView.setTypeface(UIApplication.BoldTypeFace);
        suggestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        suggestionTextView.setText(AppVariables.get("addLocationSuggestionsTitle"));
        suggestionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(SubmitObituaryAddLocationActivity.this, view);

            }
        });

        communityLayout = (RelativeLayout) findViewById(R.id.communityLayout);
        communityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(SubmitObituaryAddLocationActivity.this, view);

            }
        });

         addButton = (Button) findViewById(R.id.addButton);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addButton.setText(AppVariables.get("addLocationButton"));
        addButton.setTypeface(UIApplication.DefaultTypeFace);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows the "pleaseaddlocation" popup. Otherwise a new Community is
                // built from the typed text, so a name that matches no city can still be returned.
                if (searchEditText.getText().toString().equals("")) {
                    loadDialog(AppVariables.get("pleaseaddlocation"));
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ResultCommunity", new Community(searchEditText.getText().toString()));
                    setResult(RESULT_OK, returnIntent);
                    SubmitObituaryAddLocationActivity.this.finish();
                }
            }
        });
    }

    /**
     * Binds the full city list. Picking a city here only copies its name into the search field,
     * and the resulting text change then re-runs filter.
     */
    private void loadSuggestionList() {
        if (suggestionList != null) {
            SuggestionAdapter adapter = new SuggestionAdapter(this, suggestionList,width,height);
            suggestionRecyclerView.setAdapter(adapter);
            adapter.setSuggestionAdapterListener(new SuggestionAdapter.SuggestionAdapterListener() {
                @Override
                public void suggestionSelect(Object object) {
                    Cities cities = (Cities) object;
                    searchEditText.setText(cities.getName());
                }
            });
        }
    }

    /**
     * Shows the message in an error popup sized from the screen dimensions.
     */
    private void loadDialog(String errorMsg) {
        PopUpDialogErrorMSG msg = new PopUpDialogErrorMSG(this, width, height);
        msg.loadErrorMSG(errorMsg);
    }

    /**
     * If fine location is already granted, it goes straight to gpsTracker. Otherwise it requests
     * the permission, in the same way whether or not a rationale would be shown, and the answer
     * arrives in onRequestPermissionsResult.
     */
    void requestGPSPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

                // MY_PERMISSIONS_REQUEST_LOCATION is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            // Permission has already been granted
            gpsTracker();

        }
    }

    /**
     * Builds a new adapter for each call. Tapping a community returns it to the caller and
     * finishes the activity.
     */
    public void loadSuggestionCommunity() {
        if (communities == null) {
            return;
        }

        SuggestionCommunityAdapter adapter = new SuggestionCommunityAdapter(this, communities,width,height);
        recyclerView.setAdapter(adapter);
        adapter.setSuggestionAdapterListener(new SuggestionCommunityAdapter.SuggestionAdapterListener() {
            @Override
            public void selectCommunity(Community community) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ResultCommunity",community);
                setResult(RESULT_OK,returnIntent);
                SubmitObituaryAddLocationActivity.this.finish();
            }
        });
    }

    /**
     * Keeps the cities whose names start with the query, ignoring case; for example, "sa" keeps
     * "Salem" but not "Osaka". It then swaps in a new adapter whose pick also starts a
     * nearby-communities search.
     */
    void filter(String text) {
        ArrayList temp = new ArrayList();
        // With no cities loaded, the method returns before any adapter swap, so the panel keeps
        // whatever it showed before.
        if(suggestionList == null){
            return;
        }
        if(suggestionList.size()==0){
            return;
        }
        for (int i = 0; i < suggestionList.size(); i++) {
            Cities cities = (Cities) suggestionList.get(i);
            if (cities.getName().toLowerCase().startsWith(text.toLowerCase())) {
                suggestionListLayout.setVisibility(View.VISIBLE);
                temp.add(suggestionList.get(i));
            }
        }
        SuggestionAdapter tempAdapter = new SuggestionAdapter(this,temp,width,height);
        // Replaces the adapter without asking RecyclerView to recycle the existing item views.
        suggestionRecyclerView.swapAdapter(tempAdapter,false);
        tempAdapter.setSuggestionAdapterListener(new SuggestionAdapter.SuggestionAdapterListener() {
            @Override
            public void suggestionSelect(Object object) {
                Configuration.hideKeyboardFrom(SubmitObituaryAddLocationActivity.this,searchEditText);
                Cities cities = (Cities) object;
                searchEditText.setText(cities.getName());
                suggestionListLayout.setVisibility(View.GONE);
                // Setting the text first triggers afterTextChanged, which shows the panel and
                // filters again; the panel is then hidden on the next line. The city id must be a
                // numeric string for Integer.valueOf, and both coordinates are sent as 0.0.
                if(isFuneralView) {
                    dataManager.GetFuneralNearbyCommunities(handler,Integer.valueOf(cities.getId()), 0.0,0.0);
                }
                else{
                    dataManager.GetNearbyCommunities(handler,Integer.valueOf(cities.getId()),0.0,0.0);
                }
                // The spinner stays on until one of handler's callbacks turns it off.
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Permission requests start only on the onMapReady path, so mMap is already set here. A grant
     * only turns on the my-location layer. Any other answer sets mPermissionDenied so that a
     * dialog is shown later.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (permissions.length == 1 &&
                    Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The permission is checked again because the map call below requires fine or
                // coarse location to be granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mMap.setMyLocationEnabled(true);
            } else {
                // Permission was denied. Display an error message
                // Display the missing permission error dialog when the fragments resume.
                mPermissionDenied = true;
            }
        }
    }

    /**
     * Stores the map, makes this activity the my-location button listener, and starts the
     * permission check.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        requestGPSPermission();
    }

    /**
     * Carries a denial from the permission callback to onResumeFragments.
     */
    private boolean mPermissionDenied = false;

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            // Cleared so each denial shows the dialog only once.
            mPermissionDenied = false;
        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        // Shows the permission dialog with the "gpsnotenable" text through the support fragment
        // manager.
        PermissionUtils.PermissionDeniedDialog
                .newInstance(false,AppVariables.get("gpsnotenable")).show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not read. Returning from location settings by any means re-runs the
        // permission check, which calls gpsTracker again when permission is granted.
        switch (requestCode) {
            case GPSRequestCode:
                requestGPSPermission();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open suggestion panel and only leaves the screen when the panel is
        // already hidden.
        if(suggestionListLayout.getVisibility() == View.VISIBLE){
            suggestionListLayout.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }
}
