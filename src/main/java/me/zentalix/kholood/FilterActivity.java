/*
 * Lets the user choose filters (a date period, one or more countries and communities) and stores
 * them with Configuration.SaveFilterToPreferences before finishing. onCreate wires two
 * RemoteResourceHandlers, builds the toolbar and body, then requests the country list. When that
 * request finishes, loadFilterAdapter builds the country dropdown and FilterAdapter, and
 * parseFilterDate restores the saved filter, which may in turn request communities for saved
 * countries. When communities arrive, the community handler pushes them into the adapter and
 * setDefaultCommunity marks the saved ones. countryId, countriesSelected, communitiesJsonArray,
 * searchTerm and pageIndex are shared by the listeners, the handlers and applyFilter.
 */
package me.zentalix.kholood;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import java.util.HashMap;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Country;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Dropdown.DropDownView;
import me.zentalix.kholood.Views.ItemCommunityFilterView;
import me.zentalix.kholood.Views.ItemFilterCheckView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    /**
     * Taken from UIApplication in onCreate and used to send the country and community requests.
     */
    DataManager dataManager;
    /**
     * Screen size in pixels from onCreate, passed to every custom view built here so they can size
     * themselves.
     */
    int width, height;

    /**
     * Receives the country list reply, and its finish callback starts the rest of the setup.
     */
    private RemoteResourceHandler countryHandler;


    /**
     * Read from the launching intent, it picks the toolbar title in doToolbarLayout and is echoed
     * back in the result intent.
     */
    int FragmentName = 1;

    private TextView titleTextView;
    private ImageButton backImageButton;
    Button resetButton;
    private TypedValue outValue;
    private RecyclerView recyclerView;
    private Button applyButton;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the "Date" and "Community" lists that FilterAdapter needs; its constructor reads both
     * keys.
     */
    HashMap<String, ArrayList> map = new HashMap<>();

    ArrayList<Country> countries = new ArrayList<>();
    ArrayList<String> dates = new ArrayList<>();

    ArrayList<Community> communities = new ArrayList<>();

    /**
     * Replaced by the shared UIApplication instance in onCreate and sent with the country request.
     */
    private LocalUserInfo localUserInfo = new LocalUserInfo();

    private FilterAdapter filterAdapter;

    // country spinner
    private RelativeLayout spinnerLayout;
    /**
     * Created in loadCountrySpinner after the countries arrive, so it is null before then; every
     * use here checks for null first.
     */
    private DropDownView dropDownView;

    /**
     * Receives community replies for both searches and country changes; its callbacks update
     * filterAdapter.
     */
    private RemoteResourceHandler communityHandler;

    /**
     * Countries picked in the dropdown or restored from the saved filter; applyFilter turns their
     * ids into the saved "Country" value.
     */
    ArrayList<Country> countriesSelected = new ArrayList<>();


    /**
     * Last community search text, kept so that a later country change repeats the same search.
     */
    private String searchTerm = "";
    /**
     * JSON array of selected country ids as strings, for example ["3","7"], sent as text with
     * every community request.
     */
    JSONArray countryId = new JSONArray();
    /**
     * Set back to 1 before each community request; nothing here asks for a later page.
     */
    private int pageIndex = 1;

    Tracker mTracker;

    /**
     * Builds the community handler; its three callbacks share one shape: stop the refresh spinner,
     * parse the reply, show an error dialog on error, or else hand the list to filterAdapter.
     */
    void initializeMyCommunityHandler() {
        communityHandler = new RemoteResourceHandler();

        // When the communities request completes
        communityHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Community requests are only sent after loadFilterAdapter has created
                // filterAdapter, so the adapter is present when a reply lands.
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);

                // After the first reply pull-to-refresh stays off; the spinner only shows again
                // through setRefreshing(true) calls before later requests.
                swipeRefreshLayout.setEnabled(false);

                // handling errors
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());

                    return;
                }
                // Only a finished request runs setDefaultCommunity below, so the saved communities
                // are marked only after a successful reply.
                communities = (ArrayList<Community>) serverDataResponse.getResponseObject();

                filterAdapter.setCommunities(communities);
                setDefaultCommunity();
            }
        });

        // When the communities request fails
        communityHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;

                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                // handling errors
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }
                // A failed request whose parsed reply is not flagged as an error still shows the
                // list, but the saved communities are not marked.
                communities = (ArrayList<Community>) serverDataResponse.getResponseObject();
                filterAdapter.setCommunities(communities);

            }
        });

        // When the communities request is cancelled
        communityHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                // handling errors
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }
                // The cancel path does the same as the fail path: the list is shown, but
                // setDefaultCommunity is not run.
                communities = (ArrayList<Community>) serverDataResponse.getResponseObject();
                filterAdapter.setCommunities(communities);

            }
        });
    }

    /**
     * Community ids restored from the saved filter by parseFilterDate, as strings such as
     * ["12","40"]; the reset button empties it.
     */
    JSONArray  communitiesJsonArray = new JSONArray();

    /**
     * Matches each saved id against the loaded communities. Saved ["12","40"] with loaded ids 12
     * and 33 gives [12]. Results follow the order of the saved ids.
     */
    private void setDefaultCommunity(){


        ArrayList<Community> results = new ArrayList<>();

        if(communitiesJsonArray != null){


            try{

                for(int i = 0 ; i < communitiesJsonArray.length(); i++){

                    for(Community community : communities){
                        // Elements must be strings, as applyFilter writes them, because each one
                        // is cast to String before Integer.parseInt.
                        if(community.getId() == Integer.parseInt((String) communitiesJsonArray.get(i)) ){

                            results.add(community);
                        }
                    }
                }

                // With no match the adapter keeps whatever defaults it already had.
                if(filterAdapter != null && results.size() > 0 ){
                    filterAdapter.setDefaultCommunities(results);

                }


            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the country handler. Only a finished request goes on to restore the saved filter; the
     * fail and cancel paths build the adapter without it.
     */
    void initializeHandler() {
        countryHandler = new RemoteResourceHandler();

        // When the countries request completes
        countryHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;

                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                // handling errors
                ServerDataResponse serverDataResponse = Parser.parseCountryResponse(responseDescriptor.getResponseDictionary());

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }
                // The order matters: loadFilterAdapter creates the dropdown and adapter that
                // parseFilterDate then fills with the saved values.
                countries = (ArrayList<Country>) serverDataResponse.getResponseObject();

                loadFilterAdapter();

                parseFilterDate();
            }
        });

        // When the countries request fails
        countryHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;

                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                // handling errors
                ServerDataResponse serverDataResponse = Parser.parseCountryResponse(responseDescriptor.getResponseDictionary());

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }
                countries = (ArrayList<Country>) serverDataResponse.getResponseObject();
                loadFilterAdapter();
            }
        });

        // When the countries request is cancelled
        countryHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
                // handling errors
                ServerDataResponse serverDataResponse = Parser.parseCountryResponse(responseDescriptor.getResponseDictionary());

                if (serverDataResponse.isError()) {
                    loadDialog(serverDataResponse.getErrorMessage());
                    return;
                }
                // The empty list made here is replaced at once by the parsed reply on the next
                // line.
                countries = new ArrayList<>();
                countries = (ArrayList<Country>) serverDataResponse.getResponseObject();
                loadFilterAdapter();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // The launching intent must carry extras; getInt returns 0 if the "FragmentName" key is
        // absent.
        FragmentName = getIntent().getExtras().getInt("FragmentName");

        // The result is set here so that leaving by back or by apply both return RESULT_OK with
        // the same FragmentName.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("FragmentName", FragmentName);
        setResult(RESULT_OK, returnIntent);


        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;

        initializeMyCommunityHandler();
        initializeHandler();

        // doToolbarLayout must run first: it sets outValue and backImageButton, which doLayout and
        // its refresh listener use.
        doToolbarLayout();

        doLayout();

        // The spinner shows while the country request is pending; each handler callback turns it
        // off.
        swipeRefreshLayout.setRefreshing(true);

        dataManager.GetCountry(countryHandler, localUserInfo);

        // Runs after doToolbarLayout because it rotates backImageButton.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }

        // init gets the tracker that screenName and sendTrackerEvent then use.
        init();
        screenName();

    }

    /**
     * Builds the dropdown and the adapter from the loaded countries. The date rows are the week,
     * month and year labels from AppVariables. communities is whatever list is held at that point,
     * so at first load it is empty.
     */
    private void loadFilterAdapter() {
        loadCountrySpinner();

        dates = new ArrayList<>();
        dates.add(UIApplication.AppVariables.get("filter_week"));
        dates.add(UIApplication.AppVariables.get("filter_month"));
        dates.add(UIApplication.AppVariables.get("filter_year"));

        map.put("Date", dates);

        map.put("Community", communities);

        filterAdapter = new FilterAdapter(this, map, width, height);

        recyclerView.setAdapter(filterAdapter);

        // Callbacks from the adapter's rows; they close the dropdown, run community searches or
        // log date choices.
        filterAdapter.setFilterAdapterListener(new FilterAdapter.FilterAdapterListener() {
            @Override
            public void resetCountries() {
                countriesSelected.clear();

                if (dropDownView != null) {
                    dropDownView.reset();
                }

                if (dropDownView != null) {
                    dropDownView.close();
                }
            }

            @Override
            public void clickListener() {
                if (dropDownView != null) {
                    dropDownView.close();
                }
            }

            @Override
            public void searchCommunity(String searchTerm) {

                // The term is stored so a later country choice in the dropdown repeats the same
                // search.
                FilterActivity.this.searchTerm = searchTerm;
                swipeRefreshLayout.setRefreshing(true);

                Configuration.hideKeyboardFrom(FilterActivity.this, spinnerLayout);

                pageIndex = 1;

                // Searches within the selected countries; with none chosen countryId is "[]".
                dataManager.GetCountrySearchCommunities(communityHandler, searchTerm, countryId.toString(), String.valueOf(pageIndex));
            }

            @Override
            public void dateClickListener(String selectedDate) {
                sendTrackerEvent("User Interactions", "Filter Date Selection", selectedDate);

            }
        });
        // A view keeps one click listener, so this replaces the keyboard-hiding one set in
        // doToolbarLayout; taps on the background now close the dropdown.
        findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropDownView != null) {
                    dropDownView.close();
                }
            }
        });

        // Clearing first keeps a single scroll listener if this method runs again.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (dropDownView != null) {
                    dropDownView.close();
                }

                Configuration.hideKeyboardFrom(FilterActivity.this, recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * The dropdown offers every loaded country with search and multiple selection, and is added
     * into spinnerLayout.
     */
    private void loadCountrySpinner() {
        dropDownView = new DropDownView(this, width, height);

        dropDownView.allowMultiSelection();
        dropDownView.setSpinnerTitle(UIApplication.AppVariables.get("bycountry"));

        dropDownView.showSearch();

        /* set all the countries returned from the server as the values for the pop up dialog view */
        dropDownView.showAsPopUpDialog(countries);

        dropDownView.desableOutsideClick();

        spinnerLayout.addView(dropDownView);

        /* implement the dropdown view listener */
        dropDownView.setDropDownViewListener(new DropDownView.DropDownViewListener() {
            @Override
            public void done(ArrayList multiSelectedValues) {
                // countryId is rebuilt from the confirmed selection; picking countries with ids 3
                // and 7 gives ["3","7"].
                countryId = new JSONArray();

                countriesSelected = multiSelectedValues;

                // An empty selection leaves countryId as an empty array and sends no request, so
                // the community list shown does not change.
                if (countriesSelected.size() > 0) {
                    for (Object countryDesc : countriesSelected) {
                        Country country = (Country) countryDesc;
                        countryId.put(String.valueOf(country.getId()));
                    }

                    swipeRefreshLayout.setRefreshing(true);
                    // countryId is sent as the event label, so analytics sees the same JSON text
                    // as the request.
                    sendTrackerEvent("User Interactions", "Filter Country Selection", countryId.toString());

                    Configuration.hideKeyboardFrom(FilterActivity.this, spinnerLayout);

                    swipeRefreshLayout.setRefreshing(true);

                    pageIndex = 1;

                    dataManager.GetCountrySearchCommunities(communityHandler, searchTerm, countryId.toString(), String.valueOf(pageIndex));
                }

            }

            @Override
            public void itemDeselect(ArrayList list) {
            }

            @Override
            public void itemSelected(ArrayList list) {
            }

            @Override
            public void itemSingleSelected(Object item, int index) {
            }
        });
    }

    private void doLayout() {

        // spinnerLayout hosts the dropdown added later in loadCountrySpinner.
        spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerLayout);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));

        // Pull-to-refresh reloads nothing; it only hides the keyboard and stops the spinner at
        // once.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Configuration.hideKeyboardFrom(FilterActivity.this, backImageButton);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        resetButton = (Button) findViewById(R.id.resetButton);
        resetButton.setText(UIApplication.AppVariables.get("reset"));
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        resetButton.setTypeface(UIApplication.DefaultTypeFace);
        // outValue comes from doToolbarLayout, which onCreate calls before this method.
        resetButton.setBackgroundResource(outValue.resourceId);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(FilterActivity.this, v);

                if (filterAdapter != null) {
                    filterAdapter.reset();

                    // After reset this gives the adapter a fresh empty list for its community row.
                    filterAdapter.setCommunities(new ArrayList<Community>());

                    filterAdapter.resetSearch();
                }

                // remove filter
                Configuration.SaveFilterToPreferences(FilterActivity.this, new HashMap<String, String>());

                countriesSelected.clear();
                countryId = new JSONArray();
                communitiesJsonArray = new JSONArray();

                if (dropDownView != null) {
                    dropDownView.reset();
                }

                if (dropDownView != null) {
                    dropDownView.close();
                }
            }
        });

        applyButton = (Button) findViewById(R.id.applyButton);
        applyButton.setText(UIApplication.AppVariables.get("applyfilters"));
        applyButton.setTypeface(UIApplication.BoldTypeFace);
        applyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(FilterActivity.this, v);

                // The adapter exists only once the countries have loaded; before that, apply does
                // nothing.
                if (filterAdapter == null) {
                    return;
                }

                applyFilter();
            }
        });

    }

    /**
     * Gathers the choices into the three saved values, each an empty string when nothing is
     * chosen. Communities with ids 5 and 9 give "[\"5\",\"9\"]". The date is the first selected
     * entry, already turned into week, month or year by getSelectedDateAndCommunity. Countries
     * become a JSON array of id strings. After saving, finish returns the RESULT_OK set in
     * onCreate.
     */
    private void applyFilter() {
        String date = "";
        String country = "";


        String communities = "";

        if (filterAdapter.getSelectedDateAndCommunity().get("Community") != null && ((ArrayList) filterAdapter.getSelectedDateAndCommunity().get("Community")).size() > 0) {
            JSONArray jsonArray = new JSONArray();
            // Ids are stored as strings so setDefaultCommunity and parseFilterDate can read them
            // back with a String cast.
            for (Community community : (ArrayList<Community>) filterAdapter.getSelectedDateAndCommunity().get("Community")) {
                jsonArray.put(String.valueOf(community.getId()));
            }
            communities = jsonArray.toString();
        }

        if (filterAdapter.getSelectedDateAndCommunity().get("Date") != null && ((ArrayList) filterAdapter.getSelectedDateAndCommunity().get("Date")).size() > 0) {
            // Only the first entry counts; date rows allow one selection at a time.
            date = String.valueOf(((ArrayList) filterAdapter.getSelectedDateAndCommunity().get("Date")).get(0));
        }


        if (countriesSelected.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            ArrayList<String> countries = new ArrayList<>();
            for (Country countryDsec : countriesSelected) {
                jsonArray.put(String.valueOf(countryDsec.getId()));
            }
            country = jsonArray.toString();
        }

        HashMap<String, String> filterValues = new HashMap<>();

        filterValues.put("Country", country);
        filterValues.put("Date", date);
        filterValues.put("Community", communities);

        Configuration.SaveFilterToPreferences(this, filterValues);

        finish();
    }

    /**
     * Shows one title row, one check row per date label and a final row holding the community
     * picker. The row model mDataset has a Float marker, then the date strings, then the community
     * list itself, and getItemViewType picks each row's view from the runtime type of its entry.
     */
    public static class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

        Context context;

        /**
         * Marks the title row; getItemViewType also returns it for any entry whose type it does
         * not know.
         */
        private static final int dateTitleView = -1;

        private static final int checkDateView = 2;

        private static final int communitiesView = 3;

        private TextView titleTextView;

        private TextView titleTextView1;
        private ItemCommunityFilterView itemCommunityFilterView;

        FilterAdapterListener listener;

        /**
         * The list the community row shows; setCommunities swaps it, and reset clears it in place.
         */
        private ArrayList adapterCommunities = new ArrayList<>();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View v) {
                super(v);
            }
        }

        int totalSize = 0;

        HashMap<String, ArrayList> map = new HashMap<>();

        /**
         * Holds the display label of the chosen date row, or a canonical key after
         * getSelectedDateAndCommunity runs.
         */
        ArrayList<String> datesSelected = new ArrayList<>();

        ArrayList<Community> communitiesSelected = new ArrayList<>();

        /**
         * Communities to show as preselected in the community row; setDefaultCommunities sets this
         * and communitiesSelected to one list object.
         */
        ArrayList<Community> defaultCommunities = new ArrayList<>();

        ArrayList mDataset = new ArrayList<>();

        int width, height;

        /**
         * Set by resetSearch and cleared by the next bind of the community row.
         */
        boolean resetEditText = false;

        /**
         * map must hold non-null "Date" and "Community" lists. With three date labels mDataset
         * becomes [1f, week, month, year, communityList], five rows in all.
         */
        public FilterAdapter(Context context, HashMap<String, ArrayList> map, int width, int height) {
            this.context = context;
            this.width = width;
            this.height = height;

            this.map = map;
            this.totalSize = map.get("Date").size() + 3;

            mDataset.add(1f);
            mDataset.addAll(map.get("Date"));

            mDataset.add(map.get("Community"));

            // The adapter keeps the caller's list object here, not a copy.
            adapterCommunities = map.get("Community");
        }

        @Override
        public FilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A new ItemFilterCheckView is made for each date row; the community picker and title
            // are each made once per holder.
            View v = null;

            switch (viewType) {
                case dateTitleView:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.title_text_view, parent, false);
                    titleTextView = (TextView) v.findViewById(R.id.titleTextView);
                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    titleTextView.setTypeface(UIApplication.DefaultTypeFace);

                    return new ViewHolder(v);

                case checkDateView:
                    ItemFilterCheckView itemFilterCheckView = new ItemFilterCheckView(context, width, height);
                    return new ViewHolder(itemFilterCheckView);

                case communitiesView:
                    itemCommunityFilterView = new ItemCommunityFilterView(context, width, height);
                    return new ViewHolder(itemCommunityFilterView);

            }

            // getItemViewType only returns the three types handled above.
            return null;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);

            switch (viewType) {
                case dateTitleView:
                    TextView titleTextView = holder.itemView.findViewById(R.id.titleTextView);
                    titleTextView.setText(UIApplication.AppVariables.get("bydate"));
                    // Clears all four compound drawables on the title text.
                    titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                case checkDateView:

                    // Selection is kept by label, so a row is checked when its label is in
                    // datesSelected.
                    if (datesSelected.contains(mDataset.get(position))) {
                        ((ItemFilterCheckView) holder.itemView).selectItem();
                    } else {
                        ((ItemFilterCheckView) holder.itemView).unSelectItem();
                    }

                    ((ItemFilterCheckView) holder.itemView).load(mDataset.get(position).toString());

                    ((ItemFilterCheckView) holder.itemView).setCheckListener(new ItemFilterCheckView.CheckListener() {
                        @Override
                        public void selectItem(View v) {

                            if (listener != null) {
                                listener.dateClickListener((String) mDataset.get(position));
                            }

                            // Replacing the list makes the dates single choice;
                            // notifyDataSetChanged then rebinds the other date rows, which
                            // unselect because their labels are gone.
                            datesSelected = new ArrayList<>();

                            datesSelected.add((String) mDataset.get(position));

                            ((ItemFilterCheckView) holder.itemView).selectItem();

                            notifyDataSetChanged();

                        }
                    });

                    break;

                case communitiesView:

                    // After resetSearch has been called, the next bind of this row clears its
                    // search text.
                    if(resetEditText){
                        ((ItemCommunityFilterView) holder.itemView).clearText();
                        resetEditText = false;
                    }

                    ((ItemCommunityFilterView) holder.itemView).load(adapterCommunities);

                    ((ItemCommunityFilterView) holder.itemView).setDefaultCommunities(defaultCommunities);

                    ((ItemCommunityFilterView) holder.itemView).setItemCommunityFilterListener(new ItemCommunityFilterView.ItemCommunityFilterListener() {
                        @Override
                        public void selectedObject(ArrayList results) {

                            if (listener != null) {
                                listener.clickListener();
                            }


                            if (results.size() > 0) {
                                // Picker selections replace communitiesSelected in place, which
                                // also changes defaultCommunities when setDefaultCommunities gave
                                // both fields one list.
                                communitiesSelected.clear();
                                communitiesSelected.addAll(results);
                            } else {
                                communitiesSelected.clear();
                            }
                        }

                        @Override
                        public void searchCommunity(String searchTerm) {


                            if (listener != null) {
                                listener.searchCommunity(searchTerm);
                            }
                        }
                    });


                    break;
            }

        }


        /**
         * Dispatches on the entry's runtime class: the community list gives communitiesView, a
         * String gives checkDateView, and the Float marker gives dateTitleView.
         */
        @Override
        public int getItemViewType(int position) {
            if (mDataset.get(position) instanceof ArrayList) {
                return communitiesView;
            } else if (mDataset.get(position).getClass().equals(String.class)) {
                return checkDateView;
            } else if (mDataset.get(position).getClass().equals(Float.class)) {
                return dateTitleView;
            }

            return dateTitleView;
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        /**
         * Clearing in place also empties any list the caller passed to setCommunities, since the
         * adapter keeps that same reference.
         */
        public void reset() {
            datesSelected.clear();
            communitiesSelected.clear();
            adapterCommunities.clear();

            notifyDataSetChanged();
        }

        public void resetSelectedCommunities() {
            communitiesSelected.clear();
            notifyDataSetChanged();
        }

        /**
         * Assigns the caller's list directly; the empty list made just before is discarded.
         */
        public void setCommunities(ArrayList communities) {
            adapterCommunities = new ArrayList();
            adapterCommunities = communities;

            notifyDataSetChanged();
        }

        /**
         * Only sets a flag; the search box clears on the next bind of the community row.
         */
        public void resetSearch(){
            resetEditText = true;
        }

        /**
         * Both fields get the same list object.
         */
        public void setDefaultCommunities(ArrayList communities) {
            defaultCommunities = communities;
            communitiesSelected = communities;
        }

        /**
         * Turns a saved key into its row label so the date row shows as checked. A saved "month"
         * looks up "filter_month", the key loadFilterAdapter used to build that row. If there is
         * no label, the raw value is kept.
         */
        public void setDefaultDate(String date) {
            String label = UIApplication.AppVariables.get("filter_" + date);
            datesSelected.add(label != null ? label : date);

            notifyDataSetChanged();
        }

        /**
         * Turns any of the listed labels for a period into the key week, month or year. Week is
         * checked first, then month, then year. The returned map holds the adapter's own lists,
         * not copies.
         */
        public HashMap getSelectedDateAndCommunity() {
            if (datesSelected.contains("أسبوع") || datesSelected.contains("week") || datesSelected.contains("semaine")) {
                datesSelected = new ArrayList<>();
                datesSelected.add("week");
            } else if (datesSelected.contains("شهر") || datesSelected.contains("month") || datesSelected.contains("mois")) {
                datesSelected = new ArrayList<>();
                datesSelected.add("month");
            } else if (datesSelected.contains("عام") || datesSelected.contains("year") || datesSelected.contains("année")) {
                datesSelected = new ArrayList<>();
                datesSelected.add("year");
            }
            HashMap map = new HashMap<>();
            map.put("Date", datesSelected);
            map.put("Community", communitiesSelected);
            return map;
        }

        public void setFilterAdapterListener(FilterAdapterListener listener) {
            this.listener = listener;
        }

        public interface FilterAdapterListener {
            void resetCountries();

            void clickListener();

            void searchCommunity(String searchTerm);

            void dateClickListener(String selectedDate);
        }

    }

    /**
     * Restores the saved filter once the countries and adapter exist. Saved community ids wait in
     * communitiesJsonArray for the community reply. Saved country ids are matched against the
     * loaded countries, and communities are requested for them. A saved date preselects its row.
     */
    private void parseFilterDate() {
        HashMap<String, String> filterParams = new HashMap<>();

        filterParams = Configuration.ReadFilterToPreferences(this);

        if (filterParams == null)
            return;


        if (filterParams.get("Community") != null) {

            String comSelected = filterParams.get("Community");


            try{
                // applyFilter saves "" when no community was chosen; parsing that throws, and
                // communitiesJsonArray keeps its earlier value.
                communitiesJsonArray = new JSONArray(comSelected);


            }catch (JSONException e){
                e.printStackTrace();
            }
        }


        if (filterParams.get("Country") != null) {

            String countries = filterParams.get("Country");

            JSONArray jsonArray = new JSONArray();

            try {

                // An empty saved "Country" also throws here; the catch below stops the spinner and
                // no community request is sent.
                jsonArray = new JSONArray(countries);
                this.countryId = jsonArray;


                for(int i = 0 ; i < jsonArray.length(); i++){

                    int countryId = Integer.parseInt((String) jsonArray.get(i));

                    // Ids with no loaded country are skipped, so countriesSelected can be shorter
                    // than the saved array.
                    for(Country country : this.countries){
                        if(country.getId() == countryId){
                            countriesSelected.add(country);
                        }
                    }
                }

                swipeRefreshLayout.setRefreshing(true);
                // The saved text is sent as is, and the assignment inside the call sets pageIndex
                // to 1 and passes "1".
                dataManager.GetCountrySearchCommunities(communityHandler, searchTerm,countries.toString(), String.valueOf(pageIndex = 1));

            } catch (JSONException e) {
                swipeRefreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        }

        // Preselects the restored countries in the dropdown so a later "done" starts from them.
        if(countriesSelected.size() > 0 && dropDownView != null){
            dropDownView.setDefaultValue(countriesSelected);
        }


        if (filterParams.get("Date") != null) {

            JSONArray jsonArray = new JSONArray();

            String date = filterParams.get("Date");

            // An empty saved date means none was chosen; filterAdapter exists because
            // loadFilterAdapter ran first.
            if (!date.isEmpty()) {
                filterAdapter.setDefaultDate(date);
            }

        }

    }


    /**
     * Sets the title by comparing FragmentName with Configuration.commemorationFragmentName. It
     * also wires the back button and makes taps on the title, background and toolbar hide the
     * keyboard.
     */
    private void doToolbarLayout() {

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);

        if (FragmentName == Configuration.commemorationFragmentName) {
            titleTextView.setText(UIApplication.AppVariables.get("filtercommemoration"));
        } else {
            titleTextView.setText(UIApplication.AppVariables.get("filterobituaries"));
        }

        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(FilterActivity.this, v);
            }
        });
        // Resolves the theme's selectableItemBackground so buttons show the standard touch
        // feedback; doLayout reuses outValue for the reset button.
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // 16 dp in pixels; at a density of 2.0 this is 32 px of padding on each side.
        int paddingDP = (int) (16 * getResources().getDisplayMetrics().density);

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(paddingDP, paddingDP, paddingDP, paddingDP);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(FilterActivity.this, v);
            }
        });

        findViewById(R.id.toolbarLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(FilterActivity.this, v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Hides the keyboard using the back button's window after the normal back handling.
        Configuration.hideKeyboardFrom(this, backImageButton);
    }

    public void setLayoutDirectionRTL() {
        // Rotating 180 degrees flips the back arrow to point the other way in right-to-left
        // layouts.
        backImageButton.setRotation(180);

        findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Shows the server's error message in a popup sized to the screen.
     */
    private void loadDialog(String title) {
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
        popUpDialogErrorMSG.loadErrorMSG(title);
    }

    @Override
    public void init() {
        // Any failure is swallowed, leaving mTracker null; screenName and sendTrackerEvent catch
        // every exception, so analytics problems never reach the screen.
        try {
            UIApplication application = (UIApplication) getApplication();
            mTracker = application.getDefaultTracker();
        } catch (Exception e) {

        }

    }

    @Override
    public void screenName() {
        try {
            mTracker.setScreenName(getString(R.string.FilterScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }

    }

    /**
     * Sends one analytics event with category, action and label; failures are ignored.
     */
    private void sendTrackerEvent(String Category, String Action, String Label) {

        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(Category)
                    .setAction(Action)
                    .setLabel(Label)
                    .build());
        } catch (Exception e) {

        }

    }
}
