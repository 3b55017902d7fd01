/*
 * Shows a searchable list of either cities or family names fetched from the server, and returns
 * the user's choice to the calling screen. The caller's "requestCode" extra picks the mode: two
 * modes load the full city list, and one loads families. Each fetch goes through DataManager with
 * a RemoteResourceHandler whose callbacks stop the spinner, parse the reply, and either show an
 * error popup or rebuild the list from suggestionList. Typing filters that list by name prefix.
 * The location button asks for fine location and then looks up nearby cities. Picking an entry or
 * pressing finish returns it in the "Result" extra.
 */
package me.zentalix.kholood.ModuleJoinCommunity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.io.Serializable;
import java.util.ArrayList;

import me.zentalix.kholood.Adapter.SuggestionAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Cities;
import me.zentalix.kholood.DataObject.Family;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.GPSTracker;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

//This Activity lets the user choose a location or a family name
public class CommunityLocationActivity extends AppCompatActivity {

    private EditText searchEditText;
    private Button locationButton, resetButton;
    private TextView suggestionTextView;
    private RecyclerView recyclerView;
    private DataManager dataManager;
    /**
     * Screen size in pixels, read once in onCreate and handed to every SuggestionAdapter and error
     * popup.
     */
    int width, height;

    /**
     * One handler per lookup kind. All three are created in onCreate before any request is made,
     * since the mode layouts and the buttons pass them straight to DataManager.
     */
    private RemoteResourceHandler familiesHandler;
    private RemoteResourceHandler citiesHandler;
    /**
     * Receives the coordinate-based city lookup. Unlike citiesHandler, it shows the no-community
     * message when the result is empty.
     */
    private RemoteResourceHandler currentLocationHandler;
    private SuggestionAdapter suggestionAdapter;
    private ImageButton closeImageButton;
    private TextView titleTextView, errorMsgTextView;
    private RelativeLayout toolbarLayout;
    /**
     * 8dp in pixels, used for the reset button. doLayout also declares a local 16dp padding that
     * shadows this field for the close button.
     */
    private int padding;
    /**
     * Holds the theme's selectableItemBackground, resolved in doLayout, whose resourceId becomes
     * the background of the close, location and reset buttons.
     */
    private TypedValue outValue;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 466;
    /**
     * Mode codes compared with the "requestCode" intent extra. A caller passing any other value,
     * or none (-1), gets the screen without a mode title, hint or initial fetch.
     */
    int requestOriginalLocation = 100;
    int requestCurrentLocation = 101;
    int requestFamilyName = 102;
    Button nextButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw list holding Cities or Family objects from the last parsed reply. filter reads its first
     * element to decide the type. It becomes null whenever the parsed response object is null.
     */
    private ArrayList suggestionList = new ArrayList();
    /**
     * Mode read from the intent in onCreate. The reset button uses it to choose between reloading
     * families and cities.
     */
    private int requestCode = -1;
    /**
     * Last coordinates taken in gpsTracker, 0.0 until a location is first obtained.
     */
    double latitude;
    double longitude;

    /**
     * Builds the handler for the family list. Its three callbacks are identical: each stops the
     * spinner, parses msg.obj as a families response, and either shows the error message in a
     * popup or replaces suggestionList and redraws it. Handlers made with the no-argument
     * constructor bind to the looper of the creating thread, here the main thread from onCreate,
     * so these callbacks may touch views.
     */
    void initializeFamiliesHandler() {
        familiesHandler = new RemoteResourceHandler();
        familiesHandler.setDidFinish(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                swipeRefreshLayout.setRefreshing(false);

                // msg.obj is expected to carry the ResponseDescriptor; any other payload fails
                // this cast.
                ResponseDescriptor resDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseFamiliesResponse(resDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) serverResponse.getResponseObject();

                    loadSuggestionList();
                }
            }
        });

        // A failed request goes through the same parsing, so an error carried in its response
        // dictionary is shown in the popup; otherwise whatever list it holds is displayed.
        familiesHandler.setDidFail(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                swipeRefreshLayout.setRefreshing(false);

                ResponseDescriptor resDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseFamiliesResponse(resDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) serverResponse.getResponseObject();

                    loadSuggestionList();
                }
            }
        });

        // Cancellation follows the same path as finish and fail.
        familiesHandler.setDidCancel(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                swipeRefreshLayout.setRefreshing(false);

                ResponseDescriptor resDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseFamiliesResponse(resDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) serverResponse.getResponseObject();

                    loadSuggestionList();
                }
            }
        });
    }

    /**
     * Same pattern as initializeFamiliesHandler, but the reply is parsed as a city list. Used by
     * both location modes and by the reset button outside family mode.
     */
    void initializeCitiesHandler() {
        citiesHandler = new RemoteResourceHandler();
        citiesHandler.setDidFinish(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                swipeRefreshLayout.setRefreshing(false);

                ResponseDescriptor resDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseCitiesResponse(resDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) serverResponse.getResponseObject();

                    loadSuggestionList();
                }
            }
        });

        citiesHandler.setDidFail(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                swipeRefreshLayout.setRefreshing(false);

                ResponseDescriptor resDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseCitiesResponse(resDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) serverResponse.getResponseObject();

                    loadSuggestionList();
                }
            }
        });

        citiesHandler.setDidCancel(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                swipeRefreshLayout.setRefreshing(false);

                ResponseDescriptor resDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseCitiesResponse(resDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) serverResponse.getResponseObject();

                    loadSuggestionList();
                }
            }
        });
    }

    /**
     * Handler for the lookup by coordinates sent from gpsTracker. It parses the reply as a city
     * list like citiesHandler. Because loadSuggestionList always hides the error text, it checks
     * the list afterwards and brings the no-community message back when the list is null or empty.
     */
    void initializeCurrentLocationHandler() {
        currentLocationHandler = new RemoteResourceHandler();
        currentLocationHandler.setDidFinish(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                swipeRefreshLayout.setRefreshing(false);

                ResponseDescriptor resDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseCitiesResponse(resDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) serverResponse.getResponseObject();

                    // The cities near the coordinates are shown, nearest first. When the lookup
                    // returns none, the no-community message replaces the suggestions header.
                    loadSuggestionList();
                    if (suggestionList == null || suggestionList.size() == 0) {
                        errorMsgTextView.setVisibility(View.VISIBLE);
                        suggestionTextView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The fail and cancel callbacks repeat the finish logic, including the empty-list message.
        currentLocationHandler.setDidFail(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                swipeRefreshLayout.setRefreshing(false);

                ResponseDescriptor resDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseCitiesResponse(resDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) serverResponse.getResponseObject();

                    loadSuggestionList();
                    if (suggestionList == null || suggestionList.size() == 0) {
                        errorMsgTextView.setVisibility(View.VISIBLE);
                        suggestionTextView.setVisibility(View.GONE);
                    }
                }
            }
        });

        currentLocationHandler.setDidCancel(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                swipeRefreshLayout.setRefreshing(false);

                ResponseDescriptor resDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseCitiesResponse(resDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    suggestionList = new ArrayList();
                    suggestionList = (ArrayList) serverResponse.getResponseObject();

                    loadSuggestionList();
                    if (suggestionList == null || suggestionList.size() == 0) {
                        errorMsgTextView.setVisibility(View.VISIBLE);
                        suggestionTextView.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_location);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Example: a 1080 x 1920 pixel screen stores width 1080 and height 1920.
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Shared DataManager held by the application class; every fetch on this screen goes
        // through it.
        dataManager = UIApplication.dataManager;

        // Handlers must exist before the mode layouts below, which pass them to DataManager at
        // once.
        initializeFamiliesHandler();
        initializeCitiesHandler();
        initializeCurrentLocationHandler();

        // The caller chooses the mode; the value is -1 when the extra is absent.
        requestCode = getIntent().getIntExtra("requestCode", -1);

        // doLayout binds the views that the mode methods then write to (spinner, title, hint,
        // location button), so it has to run first.
        doLayout();

        if (requestCode == requestOriginalLocation) {
            requestOriginalLocationLayout();
        } else if (requestCode == requestCurrentLocation) {
            requestCurrentLocationLayout();
        } else if (requestCode == requestFamilyName) {
            requestFamilyNameLayout();

        }

        // Direction is applied after every view is set up, and it covers the whole screen through
        // its root layout.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
    }

    private void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        // Sets both layout and text direction on the root, so child views and text flow right to
        // left unless they override it.
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }


    /**
     * Family mode: the spinner is started here and stopped by familiesHandler when the reply
     * arrives. The location button is hidden, since coordinates only apply to cities. An empty
     * query asks for the unfiltered family list.
     */
    private void requestFamilyNameLayout() {
        swipeRefreshLayout.setRefreshing(true);
        titleTextView.setText((CharSequence) UIApplication.AppVariables.get("whatsyourfamilyname"));
        searchEditText.setHint((CharSequence) UIApplication.AppVariables.get("familyname"));

        locationButton.setVisibility(View.GONE);
        dataManager.GetFamilies(familiesHandler, "");
    }

    /**
     * Current-location mode loads the same city list as the original-location mode and differs
     * only in the title. The location button stays visible for the nearby lookup.
     */
    private void requestCurrentLocationLayout() {
        swipeRefreshLayout.setRefreshing(true);
        titleTextView.setText((CharSequence) UIApplication.AppVariables.get("wheredoyoucurrentlylive"));
        searchEditText.setHint((CharSequence) UIApplication.AppVariables.get("search"));

        dataManager.GetCities(citiesHandler, "");
    }

    /**
     * Original-location mode loads all cities with an empty query; only the title differs from the
     * current-location mode.
     */
    private void requestOriginalLocationLayout() {
        swipeRefreshLayout.setRefreshing(true);
        titleTextView.setText((CharSequence) UIApplication.AppVariables.get("whereareyouoriginallyfrom"));
        searchEditText.setHint((CharSequence) UIApplication.AppVariables.get("search"));

        dataManager.GetCities(citiesHandler, "");
    }

    /**
     * Finds and styles every view and attaches all listeners. Texts come from
     * UIApplication.AppVariables, cast to CharSequence. It starts no fetch; onCreate chooses that
     * by mode afterwards.
     */
    private void doLayout() {
        errorMsgTextView = (TextView) findViewById(R.id.errorMsgTextView);
        errorMsgTextView.setTypeface(UIApplication.DefaultTypeFace);
        errorMsgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorMsgTextView.setText((CharSequence) UIApplication.AppVariables.get("noCommunityFoundInLocation"));
        // Hidden until a coordinate lookup returns no cities.
        errorMsgTextView.setVisibility(View.GONE);
        // get reference to SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        // set color of refresh indicator (spinning circle)
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        // listen refresh event
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pulling to refresh only clears the indicator; it does not reload the list.
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Converts 8dp to pixels: at density 2.0 this is 16.
        padding = (int) (8 * getResources().getDisplayMetrics().density);
        // Resolves the theme's selectable background into outValue so the buttons below can use
        // its resourceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);

        // Tapping anywhere on the background dismisses the soft keyboard.
        findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(CommunityLocationActivity.this, v);

            }
        });

        // This local shadows the padding field. At density 2.0 it gives 32 pixels for the close
        // button, while the reset button reads this.padding, which is 16.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);
        closeImageButton.setBackgroundResource(outValue.resourceId);
        closeImageButton.setPadding(padding, padding, padding, padding);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(CommunityLocationActivity.this, view);
                // Closing finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        searchEditText.setTypeface(UIApplication.DefaultTypeFace);
        // Only afterTextChanged acts. Each edit, including setText calls made from code, filters
        // the current list again.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });


        // Visible only in the two location modes, since family mode hides it.
        locationButton = (Button) findViewById(R.id.locationButton);
        locationButton.setTypeface(UIApplication.DefaultTypeFace);
        locationButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        locationButton.setBackgroundResource(outValue.resourceId);
        locationButton.setText((CharSequence) UIApplication.AppVariables.get("addmycurrentlocation"));
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(CommunityLocationActivity.this, view);

                // The lookup is sent from gpsTracker() once a location is available, either now
                // or from the permission callback.
                requestGPSPermission();
            }
        });


        resetButton = (Button) findViewById(R.id.resetButton);
        resetButton.setTypeface(UIApplication.DefaultTypeFace);
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        resetButton.setBackgroundResource(outValue.resourceId);
        resetButton.setPadding(this.padding, this.padding, this.padding, this.padding);
        resetButton.setText((CharSequence) UIApplication.AppVariables.get("reset"));
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(CommunityLocationActivity.this, view);

                // Clearing the text fires afterTextChanged, which shows the whole current list
                // until the reloaded one arrives.
                searchEditText.setText("");

                // Both location modes reload the plain city list through citiesHandler, so after a
                // coordinate lookup the reset brings back every city. No spinner is started for
                // this reload.
                if (requestCode == requestFamilyName) {
                    dataManager.GetFamilies(familiesHandler, "");
                } else {
                    dataManager.GetCities(citiesHandler, "");
                }
            }
        });

        suggestionTextView = (TextView) findViewById(R.id.suggestionTextView);
        suggestionTextView.setTypeface(UIApplication.DefaultTypeFace);
        suggestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        suggestionTextView.setText((CharSequence) UIApplication.AppVariables.get("suggestions"));


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);


        // Finish returns the typed text as a String, even when it matches no suggestion.
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setTypeface(UIApplication.BoldTypeFace);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nextButton.setText((CharSequence) UIApplication.AppVariables.get("finish"));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCallBack(searchEditText.getText().toString());
            }
        });
    }

    /**
     * Checks ACCESS_FINE_LOCATION. When it is granted, the lookup starts at once. Otherwise the
     * system request is shown, and gpsTracker runs later from onRequestPermissionsResult. Both
     * branches of the rationale check make the same request, so no explanation is shown before it.
     */
    void requestGPSPermission() {
        if (ContextCompat.checkSelfPermission(CommunityLocationActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(CommunityLocationActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(CommunityLocationActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            gpsTracker();
        }
    }

    /**
     * Returns a choice to the caller: the object is stored under "Result" on the launching intent
     * and sent back with RESULT_OK. Whatever is passed must implement Serializable, or the cast
     * throws before setResult is reached.
     */
    private void submitCallBack(Object ob) {
        Intent intent = getIntent();

        intent.putExtra("Result", (Serializable) ob);

        setResult(RESULT_OK, intent);

        // Uses recyclerView's window to dismiss the keyboard before the screen closes.
        Configuration.hideKeyboardFrom(CommunityLocationActivity.this, recyclerView);

        finish();
    }

    /**
     * Redraws the list from suggestionList with a new adapter. It first resets the message state,
     * showing the suggestions header and hiding the no-community text, so a caller that needs the
     * message must set it afterwards. A null list leaves the previous adapter in place.
     */
    private void loadSuggestionList() {

        errorMsgTextView.setVisibility(View.GONE);
        suggestionTextView.setVisibility(View.VISIBLE);

        if (suggestionList == null) {
            return;
        }

        suggestionAdapter = new SuggestionAdapter(this, suggestionList, width, height);
        suggestionAdapter.setTextColor(ColorStateList.valueOf(Color.parseColor("#525252")));
        recyclerView.setAdapter(suggestionAdapter);

        // Selecting a row copies its name into the search box and returns the object at once;
        // objects of any other type are ignored.
        suggestionAdapter.setSuggestionAdapterListener(new SuggestionAdapter.SuggestionAdapterListener() {
            @Override
            public void suggestionSelect(Object ob) {
                if (ob instanceof Family) {
                    // This setText triggers filter once more before the activity finishes.
                    searchEditText.setText(((Family) ob).getName());
                    submitCallBack(ob);
                } else if (ob instanceof Cities) {
                    searchEditText.setText(((Cities) ob).getName());
                    submitCallBack(ob);
                }
            }
        });

    }

    /**
     * Narrows the shown rows to names that start with text, ignoring case, without changing
     * suggestionList, so deleting characters widens the result again. Example: with Alpha, Alpine
     * and Beta, typing "AL" becomes "al" and keeps Alpha and Alpine. An empty string keeps all
     * three, since every name starts with it. Nothing happens while the list is null or empty.
     */
    void filter(String text) {
        ArrayList searchList = new ArrayList();
        if (suggestionList == null) {
            return;
        }

        if (suggestionList.size() == 0) {
            return;
        }

        String lowerText = text.toLowerCase();

        // The element type is taken from the first entry only; a list whose first item is neither
        // type yields an empty result.
        if (suggestionList.get(0) instanceof Cities) {
            for (int i = 0; i < suggestionList.size(); i++) {
                if (((Cities) suggestionList.get(i)).getName().toLowerCase().startsWith(lowerText)) {
                    searchList.add(suggestionList.get(i));
                }
            }
        } else if (suggestionList.get(0) instanceof Family) {
            for (int i = 0; i < suggestionList.size(); i++) {
                if (((Family) suggestionList.get(i)).getName().toLowerCase().startsWith(lowerText)) {
                    searchList.add(suggestionList.get(i));
                }
            }
        }

        SuggestionAdapter adapter = new SuggestionAdapter(this, searchList, width, height);
        adapter.setTextColor(ColorStateList.valueOf(Color.parseColor("#525252")));
        // Replaces the adapter without recycling the current views first. The filtered adapter
        // stays in use until the next filter or reload.
        recyclerView.swapAdapter(adapter, false);

        // The listener is attached after the swap and behaves like the one in loadSuggestionList.
        adapter.setSuggestionAdapterListener(new SuggestionAdapter.SuggestionAdapterListener() {
            @Override
            public void suggestionSelect(Object ob) {
                if (ob instanceof Family) {
                    searchEditText.setText(((Family) ob).getName());
                    submitCallBack(ob);
                } else if (ob instanceof Cities) {
                    searchEditText.setText(((Cities) ob).getName());
                    submitCallBack(ob);
                }
            }
        });
    }

    /**
     * Only updates the fields and sends the lookup when a location is available. Otherwise the settings prompt is
     * shown, and latitude and longitude keep their previous values, which start at 0.0.
     */
    public void gpsTracker() {
        // A new tracker is made on each call.
        GPSTracker gps = new GPSTracker(CommunityLocationActivity.this);

        if (gps.canGetLocation()) {

            latitude = gps.getLatitude(); // returns latitude
            longitude = gps.getLongitude(); // returns longitude

            // The spinner stays on until currentLocationHandler answers.
            swipeRefreshLayout.setRefreshing(true);
            // Coordinates are sent as decimal strings, longitude first: latitude 24.5 and
            // longitude 46.7 go as "46.7" and then "24.5".
            dataManager.GetCities(currentLocationHandler, String.valueOf(longitude), String.valueOf(latitude));

        } else {
            gps.showSettingsAlert();
        }
    }

    /**
     * Shows a server error message in a popup sized to the screen. Any exception while building or
     * filling it is caught and ignored, so the screen stays as it is, with the spinner already
     * stopped.
     */
    private void loadDialog(String errorMsg) {
        try {
            PopUpDialogErrorMSG dialog = new PopUpDialogErrorMSG(CommunityLocationActivity.this, width, height);
            dialog.loadErrorMSG(errorMsg);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request code is handled; any other code falls through and does
        // nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // With the permission just granted, the lookup runs as if the button had found
                    // it already granted. A denial or an empty result leaves the screen unchanged.
                    gpsTracker();

                }
                return;
            }
        }
    }
}
