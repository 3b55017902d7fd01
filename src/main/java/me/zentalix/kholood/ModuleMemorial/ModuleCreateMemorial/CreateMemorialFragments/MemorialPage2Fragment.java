/*
 * Runs the second page of memorial creation, showing one of two forms inside the same inflated
 * layout based on the memorial's type. For an individual it shows biography, favourites, photos,
 * resting place and related communities; for a family or group it shows an about text, a token
 * search for existing departed people, and rows for entering new members. Text watchers and
 * pickers write straight into the Memorial passed in through the arguments, and Next validates
 * that object before passing it to the host through OnFragmentInteractionListener. onCreate reads
 * the arguments, onCreateView inflates the layout, and onActivityCreated builds the chosen form,
 * because the draw methods look views up through getView(). Search results come back through the
 * handlers of memorialhandler, which merge them into the suggestion list and rebuild the
 * autocomplete adapter.
 */
package me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.CreateMemorialFragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.io.File;
import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Photo;
import me.zentalix.kholood.ModuleMemorial.MemorialAdapter.MemorialAdapter;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.CustomSearchLayout.ContactsCompletionView;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemAddNewDepartedPeople;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemCommunityFilterView;
import me.zentalix.kholood.Views.ItemImageGalleryView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import static me.zentalix.kholood.Configuration.Configuration.hideKeyboardFrom;
import static me.zentalix.kholood.UIApplication.AppVariables;

/**
 * Relies on the host for photo picking and resting-place lookup: it asks through the listener, and
 * the host answers by calling loadMemorialMultiImage or setRestingPlace.
 */
public class MemorialPage2Fragment extends Fragment {

    /**
     * Replaced in onCreate by the argument memorial when one is given; every form field edits this
     * object in place.
     */
    Memorial memorial = new Memorial();
    /**
     * Source list for the autocomplete suggestions, filled from search responses; the adapter is
     * built over this exact list object.
     */
    ArrayList<Memorial> departedPeopleList = new ArrayList<>();
    private ContactsCompletionView completionView;
    private TextView addTextView;
    private ProgressBar searchProgressBar;
    private int searchTrackingId;
    /**
     * Only the value 1 makes a response merge into the suggestions and rebuild the adapter; any
     * other value just appends.
     */
    private int pageIndex = 1;
    private FilteredArrayAdapter<Memorial> adapter;
    private RemoteResourceHandler memorialhandler;
    private RecyclerView departedRecyclerView;
    private MemorialAdapter memorialAdapter;
    /**
     * Tokens picked in the search box but not yet committed with Add, newest first.
     */
    ArrayList<Memorial> addedDepartedPeople = new ArrayList<>();
    /**
     * Committed departed people shown in the recycler; after loadDepartedPeopleList or a removal,
     * the memorial's departed list is this same object.
     */
    private ArrayList<Memorial> selectedDepartedPeopleList = new ArrayList<>();
    private TypedValue outValue;
    private TextView departedLableTextView;
    /**
     * Screen size in pixels, captured in onCreate and used to size views as percentages of the
     * screen.
     */
    private int width, height;
    private Button nextButton;
    private OnFragmentInteractionListener listener;
    private TextInputLayout aboutTextInputLayout, biographyFootprintsTextInputLayout, favoriteTextInputLayout
            , choosePhotoTextInputLayout, restingPlaceTextInputLayout, relatedCommunityTextInputLayout;
    private TextInputEditText aboutEditText, biographyFootprintsEditText, favoriteEditText, choosePhotoEditText,
            restingPlaceEditText, relatedCommunityEditText;
    private RelativeLayout individualMusicSpinnerLayout, relatedCommunityLayout;
    private LinearLayout imageLayout, addNewDepartedPeopleLayout, individualDetailMemorialLayout, detailMemorialLayout;
    private TextView departedAddTitleTextView ;
    private ItemAddNewDepartedPeople itemAddNewDepartedPeople;
    /**
     * Result codes shared by checkSingleMembers, checkValidNewMember and hasNewMember: a fully
     * blank row, no usable rows, a partly filled row, and all rows complete.
     */
    private static final  int errorDeleteFrom = 258;
    private static final int errorEmpty = 929;
    private static final int errorMissing = 745;
    private static final int errorOkSingle = 681;
    /**
     * Holds the result of the last row checked by checkValidNewMember.
     */
    int errorType = 0;
    /**
     * Indices of fully blank rows found during the current check, in ascending order because rows
     * are checked from index 0 up.
     */
    ArrayList<Integer> deletedList = new ArrayList<>();
    private ItemCommunityFilterView itemCommunityFilterView;
    private ImageButton  departedAddButton;
    private int padding;



    /**
     * Builds the three search callbacks; each one hides the progress bar, re-evaluates the Add
     * button, parses the response, and either shows the error or merges the results. A Handler
     * made with no Looper uses the Looper of the creating thread, which here is the UI thread that
     * calls drawDetailLayout.
     */
    void initializeMemorialHandler() {
        memorialhandler = new RemoteResourceHandler();
        memorialhandler.setDidFinish(new Handler() {
            public void handleMessage(Message message) {
                ResponseDescriptor response = (ResponseDescriptor) message.obj;
                // The progress bar is hidden before notifyAddButton, because that method shows Add
                // only while the bar is not visible.
                searchProgressBar.setVisibility(View.GONE);
                notifyAddButton();
                ServerDataResponse parsedResponse = (ServerDataResponse) Parser.parseSearchMemorial(response.getResponseDictionary());
                if (parsedResponse.isError()) {
                    loadDialog(parsedResponse.getErrorMessage());
                } else {
                    // On the first page the list is merged and the adapter rebuilt, because
                    // addNewDepartedtoList may swap departedPeopleList for a new list object that
                    // an older adapter would not see.
                    if (pageIndex == 1) {
                        addNewDepartedtoList((ArrayList) parsedResponse.getResponseObject());
                        if (adapter != null) {
                            loadSuggestionAdapter();
                        } else {
                            loadSuggestionAdapter();
                        }
                    } else {
                        // Later pages are appended as they come, without a duplicate check or an
                        // adapter rebuild.
                        departedPeopleList.addAll((ArrayList) parsedResponse.getResponseObject());
                    }
                }
            }
        });
        memorialhandler.setDidFail(new Handler() {
            public void handleMessage(Message message) {
                ResponseDescriptor response = (ResponseDescriptor) message.obj;
                searchProgressBar.setVisibility(View.GONE);
                notifyAddButton();
                // Same steps as the finish handler, except that the response dictionary goes
                // through Parser.parseSearch.
                ServerDataResponse parsedResponse = (ServerDataResponse) Parser.parseSearch(response.getResponseDictionary());
                if (parsedResponse.isError()) {
                    loadDialog(parsedResponse.getErrorMessage());
                } else {
                    if (pageIndex == 1) {
                        addNewDepartedtoList((ArrayList) parsedResponse.getResponseObject());
                        if (adapter != null) {
                            loadSuggestionAdapter();
                        } else {
                            loadSuggestionAdapter();
                        }
                    } else {
                        departedPeopleList.addAll((ArrayList) parsedResponse.getResponseObject());
                    }
                }
            }
        });
        memorialhandler.setDidCancel(new Handler() {
            public void handleMessage(Message message) {
                ResponseDescriptor response = (ResponseDescriptor) message.obj;
                searchProgressBar.setVisibility(View.GONE);
                notifyAddButton();
                // Same steps again for a cancelled request, also parsed with parseSearch.
                ServerDataResponse parsedResponse = (ServerDataResponse) Parser.parseSearch(response.getResponseDictionary());
                if (parsedResponse.isError()) {
                    loadDialog(parsedResponse.getErrorMessage());
                } else {
                    if (pageIndex == 1) {
                        addNewDepartedtoList((ArrayList) parsedResponse.getResponseObject());

                        if (adapter != null) {
                            loadSuggestionAdapter();
                        } else {
                            loadSuggestionAdapter();
                        }
                    } else {
                        departedPeopleList.addAll((ArrayList) parsedResponse.getResponseObject());
                    }
                }
            }
        });
    }

    /**
     * Merges one page of results into the suggestion source. When the source is empty, the
     * received list itself is adopted; otherwise only entries not already present, by Memorial
     * equality, are appended. For example, [A, B] merged with [B, C] gives [A, B, C].
     */
    private void addNewDepartedtoList(ArrayList receivedList) {
        if(departedPeopleList.size() == 0){
            departedPeopleList = receivedList;
        }else{
            for(Object receivedMemorial : receivedList){
             if(!departedPeopleList.contains(receivedMemorial)){
                 departedPeopleList.add((Memorial)receivedMemorial);
             }
            }
        }

    }

    public MemorialPage2Fragment() {
    }


    /**
     * Stores the memorial in the arguments under the key "Memorial", which onCreate reads back, so
     * the page gets its memorial again when the fragment is recreated from its arguments.
     */
    public static MemorialPage2Fragment newInstance(Memorial fragmentMemorial) {
        MemorialPage2Fragment fragment = new MemorialPage2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("Memorial", fragmentMemorial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size is read before any form is drawn, because the draw methods size fields from
        // width and height.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        if (getArguments() != null) {
            memorial = (Memorial) getArguments().getSerializable("Memorial");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Draws only one of the two forms; the other stays hidden, so fields belonging to the
        // unused form stay null for the life of the fragment.
        if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) {
            drawIndividualDetailLayout();

        } else {
            drawDetailLayout();

        }
        // Direction is applied after drawing so it covers the views the draw methods just set up.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
    }

    /**
     * Sets both layout direction and text direction on the root layout, so child views that
     * inherit direction mirror and align their text right to left.
     */
    public void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Counterpart of setLayoutDirectionRTL that sets both directions on the root layout back to
     * left to right.
     */
    public void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the Next button and the scroll view are wired here; the form fields are bound later
        // in onActivityCreated, once getView() can find them.
        View view = inflater.inflate(R.layout.fragment_memorial_page2, container, false);
        nextButton = view.findViewById(R.id.nextButton);
        nextButton.setText(AppVariables.get("next"));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nextButton.setTypeface(UIApplication.DefaultTypeFace);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCreateMemorial();
            }
        });
        ScrollView scrollView = view.findViewById(R.id.scrollView);
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty scroll area dismisses the soft keyboard.
                hideKeyboardFrom(getContext(), v);
            }
        });


        return view;
    }

    /**
     * Validation runs against the memorial object rather than the fields, since the watchers keep
     * it current. Checks run in order, and the first failure shows its message and stops. An
     * individual needs biography, favourites and a grave id that is neither empty nor "-1". A
     * family or group needs its about text, which is stored as the biography, and then valid
     * new-member rows or at least one departed person from search.
     */
    private void loadCreateMemorial() {
        if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) {
            if (memorial.getBiographyAndFootprints().equals("")) {
                loadDialog(AppVariables.get("missingBiographyAndFootprintsMSG"));
            } else if (memorial.getTheirFavourites().equals("")) {
                loadDialog(AppVariables.get("missingFavouritesMSG"));
            } else if (memorial.getGraveCommunityId().toString().equals("") ||
                    memorial.getGraveCommunityId().toString().equals("-1")) {
                loadDialog(AppVariables.get("missingRestingPlaceMSG"));
            } else {
                if (listener != null) {
                    listener.loadCreateMemorial(memorial);
                }
            }
        } else {
            if (memorial.getBiographyAndFootprints().equals("")) {
                // The missing-text message depends on the type: family gets its own message and
                // every other non-individual type gets the group message.
                if(memorial.getMemorialType().equals(Memorial.MemorialType.FAMILY))
                loadDialog(AppVariables.get("missingAboutFamilyMSG"));
                else
                    loadDialog(AppVariables.get("missingAboutGroupMSG"));
            } else {
                // Calling hasNewMember also adds the complete rows to the memorial's
                // create-members list before the listener is called.
                int isValidNewMembers = hasNewMember();
                // hasNewMember only returns errorOkSingle, errorMissing or errorEmpty, so these
                // three cases cover every result.
                switch (isValidNewMembers){
                    case errorOkSingle:
                        if (listener != null) {
                            listener.loadCreateMemorial(memorial);
                        }
                        break;
                    case errorMissing:
                        loadDialog(AppVariables.get("missingDepartedPeopleMSG"));
                        break;
                    case errorEmpty:
                        // With no new-member rows to add, the page can go on only if departed
                        // people were picked from search.
                        if(memorial.getDepartedList().size() == 0){
                            loadDialog(AppVariables.get("missingDepartedPeopleMSG"));
                            return;
                        }else {
                            if (listener != null) {
                                listener.loadCreateMemorial(memorial);
                            }
                        }
                }

            }
        }


    }

    /**
     * Returns errorEmpty when the new-member view was never built (individual memorials) or has no
     * rows; otherwise the result of checking each row. The rows are checked on a copy, so blank
     * ones dropped from what is sent stay in the form, which the user may still fill.
     */
    private int hasNewMember() {
        if(itemAddNewDepartedPeople == null){
            return errorEmpty;
        }
        if(itemAddNewDepartedPeople.getMainMemorial().size() == 0){
            return errorEmpty;
        }
        return checkValidNewMember(new ArrayList<>(itemAddNewDepartedPeople.getMainMemorial()));
    }

    /**
     * Checks rows in order and returns errorMissing at the first partly filled one, before
     * anything is added to create-members. Otherwise it drops blank rows and adds the rest. For
     * example, rows [complete, blank, complete] give deletedList [1]; index 1 is removed, two
     * members are added, and errorOkSingle is returned.
     */
    private int checkValidNewMember(ArrayList<Memorial> mainMemorials) {

        deletedList.clear();
        for(int i=0; i<mainMemorials.size(); i++){
            errorType = checkSingleMembers(mainMemorials.get(i), i);
            if(errorType == errorMissing){
                return errorMissing;
            }
        }
        // Rows that were fully blank are removed from the list before the rest are added to the
        // create-members list.
        if(!deletedList.isEmpty()){
            // remove from the highest index down so earlier removals don't shift later ones
            for(int i=deletedList.size() - 1; i>=0; i--){
                // intValue() makes this call remove(int) by position; passing the Integer would
                // pick remove(Object) and look for an equal element instead.
                mainMemorials.remove(deletedList.get(i).intValue());
            }
            memorial.getCreateMembers().addAll(mainMemorials);
            // With every row blank no new member is left, and the departed people picked from
            // search decide, as with no rows.
            return mainMemorials.size() == 0 ? errorEmpty : errorOkSingle;
        }else {
            memorial.getCreateMembers().addAll(mainMemorials);
            return errorOkSingle;
        }

    }

    /**
     * Sorts one row by its four fields after trimming: all empty means blank (errorDeleteFrom),
     * any empty means incomplete (errorMissing), and none empty means complete. A row with only a
     * first name filled is not blank, so it counts as incomplete.
     */
    private int checkSingleMembers(Memorial newMembers, int index) {
        if(newMembers.getFirstName().toString().trim().equals("") &&
                newMembers.getLastName().toString().trim().equals("") &&
                newMembers.getDateOfDeath().toString().trim().equals("") &&
                newMembers.getDateOfBirth().toString().trim().equals("")){
            // The index is kept in deletedList, which checkValidNewMember empties before each check.
            deletedList.add(index);
            return errorDeleteFrom;
        }
        if (newMembers.getFirstName().toString().trim().equals("") ||
                newMembers.getLastName().toString().trim().equals("") ||
                newMembers.getDateOfDeath().toString().trim().equals("") ||
                newMembers.getDateOfBirth().toString().trim().equals("")) {
            return errorMissing;
        }
        return errorOkSingle;
    }


    private void drawDetailLayout() {

         // Eight density-independent pixels in real pixels, truncated: density 2.75 gives 22.
         padding = (int)(getResources().getDisplayMetrics().density * 8);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            // Resolves the theme's selectable background into outValue on API levels that have the
            // attribute.
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
         detailMemorialLayout = getView().findViewById(R.id.detailMemorialLayout);
        detailMemorialLayout.setVisibility(View.VISIBLE);
         individualDetailMemorialLayout = getView().findViewById(R.id.individualDetailMemorialLayout);
        individualDetailMemorialLayout.setVisibility(View.GONE);

        aboutTextInputLayout = getView().findViewById(R.id.aboutTextInputLayout);
        aboutTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        if (memorial.getMemorialType().equals(Memorial.MemorialType.FAMILY))
            aboutTextInputLayout.setHint(AppVariables.get("aboutTheFamily"));
        else
            aboutTextInputLayout.setHint(AppVariables.get("aboutTheGroup"));
        aboutEditText = getView().findViewById(R.id.aboutEditText);
        aboutEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        aboutEditText.setTypeface(UIApplication.BoldTypeFace);
        // About box height is 35 percent of screen height, for example 672 px on a 1920 px screen.
        aboutEditText.getLayoutParams().height = (height * 35) / 100;
        aboutEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                   }
           @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is saved straight into the memorial, so Next and any recreated page
                // read the latest text.
                memorial.setBiographyAndFootprints(s.toString());
            }
        });
        // Setting the text after the watcher is attached fires it once with the stored text, which
        // writes the same value back.
        aboutEditText.setText(memorial.getBiographyAndFootprints());
        departedLableTextView = getView().findViewById(R.id.departedLableTextView);
        departedLableTextView.setTypeface(UIApplication.DefaultTypeFace);
        departedLableTextView.setText(AppVariables.get("searchDepartedPeople"));
        departedLableTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addNewDepartedPeopleLayout = getView().findViewById(R.id.addNewDepartedPeopleLayout);
        // The row editor is added first, and the handler is created before LoadCustomSearch,
        // because typing in the search box passes memorialhandler to the data manager.
        addNewDepartedPeople();
        initializeMemorialHandler();

        LoadCustomSearch();


        // Restores departed people picked earlier. From here the memorial's list and
        // selectedDepartedPeopleList are the same object, and with nothing pending
        // loadDepartedPeopleList just rebuilds the recycler.
        if (memorial.getDepartedList().size() > 0) {
            selectedDepartedPeopleList = memorial.getDepartedList();
            loadDepartedPeopleList();
        }


    }

    /**
     * Starts the new-member editor with no rows; hasNewMember later reads its rows through
     * getMainMemorial.
     */
    private void addNewDepartedPeople() {
        itemAddNewDepartedPeople = new ItemAddNewDepartedPeople(getContext(), width, height);
        addNewDepartedPeopleLayout.addView(itemAddNewDepartedPeople);
        itemAddNewDepartedPeople.load(new ArrayList<Memorial>());

    }

    /**
     * Wires the token search: typing starts a remote search, picking a suggestion adds a pending
     * token, and Add moves pending tokens into the committed list and clears the box.
     */
    private void LoadCustomSearch() {
        addTextView = getView().findViewById(R.id.addTextView);
        addTextView.setTypeface(UIApplication.DefaultTypeFace);
        addTextView.setText(AppVariables.get("add"));
        addTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFrom(getContext(), v);
                // With no pending tokens the Add tap only hides the keyboard.
                if (addedDepartedPeople.size() > 0) {
                    loadDepartedPeopleList();
                    clearSearchTextField();

                }
            }
        });
        searchProgressBar = getView().findViewById(R.id.searchProgressBar);
        completionView = getView().findViewById(R.id.searchView);
        completionView.setTypeface(UIApplication.DefaultTypeFace);
        completionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        completionView.setHint(AppVariables.get("addDepartedPeople"));
        completionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change hides Add, shows the spinner and sends the whole current text
                // with the page index and a fixed "individual" type; the handler callbacks undo
                // the spinner.
                addTextView.setVisibility(View.GONE);
                searchProgressBar.setVisibility(View.VISIBLE);
                searchTrackingId = UIApplication.dataManager.AddDepartedPeopleMemorial(memorialhandler, s.toString(), pageIndex, "individual");
            }
        });
        completionView.setTokenListener(new TokenCompleteTextView.TokenListener<Memorial>() {
            @Override
            public void onTokenAdded(Memorial token) {
                // A token whose id is -1 is shown in the box but is never added to the pending
                // list.
                if (token.getId() != -1) {
                    notifyAddDepartedPeople(token);
                }


            }

            @Override
            public void onTokenRemoved(Memorial token) {
                notifyRemoveDepartedPeople(token);
            }

            public void onDuplicateRemoved(Memorial duplicate) {

            }
        });
        // Sets the click behaviour for tokens already in the box to the library's Select style.
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        // Builds the first adapter over the suggestion list, which may still be empty; responses
        // rebuild it.
        loadSuggestionAdapter();
    }

    private void clearSearchTextField() {
        // The pending list is replaced rather than cleared, and the tokens in the box are then
        // removed.
        addedDepartedPeople = new ArrayList<>();
        completionView.clearCompletionText();
        completionView.clearComposingText();
        completionView.clear();
    }

    /**
     * Commits pending tokens and rebuilds the recycler. Each token not already selected is
     * inserted at the front; since pending is newest first, picking X then Y with A already
     * selected gives pending [Y, X] and then [X, Y, A].
     */
    private void loadDepartedPeopleList() {
        Memorial checkMemorial;
        for (int i = 0; i < addedDepartedPeople.size(); i++) {
            checkMemorial = new Memorial();
            checkMemorial = addedDepartedPeople.get(i);
            // A pending token with id -1 ends the whole method, so the departed list and the
            // recycler are left as they were.
            if (checkMemorial.getId() == -1) {
                return;
            }

            if (!selectedDepartedPeopleList.contains(checkMemorial))
                selectedDepartedPeopleList.add(0,checkMemorial);
        }
        memorial.setDepartedList(selectedDepartedPeopleList);
        // The recycler is looked up and given a fresh adapter on every call, always over the same
        // shared list.
        departedRecyclerView = getView().findViewById(R.id.departedRecyclerView);
        departedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // List height is 35 percent of screen height, to match the about box.
        departedRecyclerView.getLayoutParams().height = (height * 35) / 100;
        memorialAdapter = new MemorialAdapter(getContext(), selectedDepartedPeopleList, width, height);
        memorialAdapter.showRemoveButton();
        memorialAdapter.setOnMemorialAdapterListener(new MemorialAdapter.MemorialAdapterListener() {
            @Override
            public void loadDetailMemorial(Memorial memorial) {

            }

            @Override
            public void createNewMemorial() {

            }

            @Override
            public void removeMemorial(Memorial memorial, int index) {
                // Removal goes by equality on the memorial, while the index given by the adapter
                // drives the animations.
                selectedDepartedPeopleList.remove(memorial);
                memorialAdapter.notifyItemRemoved(index);
                // notifyItemRangeChanged refreshes the rows that moved up after the removal. The memorial
                // is given the list again so its departed list matches what is shown.
                memorialAdapter.notifyItemRangeChanged(index, selectedDepartedPeopleList.size() - index);
                MemorialPage2Fragment.this.memorial.setDepartedList(selectedDepartedPeopleList);


            }
        });

        departedRecyclerView.setAdapter(memorialAdapter);
        // Inside the ScrollView, a move gesture asks the parent not to intercept, so the nested
        // list can scroll itself; returning false still lets the recycler handle the event.
        departedRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_MOVE)
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * Adds a picked token to the front of the pending list and ignores duplicates, updating Add
     * only when something was added.
     */
    private void notifyAddDepartedPeople(Memorial token) {
        if(addedDepartedPeople.size() == 0){
            addedDepartedPeople.add(token);
        }else{
            if(!addedDepartedPeople.contains(token)){
                addedDepartedPeople.add(0,token);
            }else{
                return;
            }
        }
        notifyAddButton();

    }

    /**
     * Add is visible only while tokens are pending and no search is in flight. While the spinner
     * shows, visibility is left alone, because afterTextChanged already hid it.
     */
    private void notifyAddButton() {
        if (addedDepartedPeople.size() > 0
              ) {
            if(searchProgressBar.getVisibility() != View.VISIBLE)
            addTextView.setVisibility(View.VISIBLE);

        } else {
            addTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops a token removed from the box and hides Add once nothing is pending.
     */
    private void notifyRemoveDepartedPeople(Memorial token) {
        addedDepartedPeople.remove(token);
        notifyAddButton();
    }


    /**
     * Creates a new adapter over the current departedPeopleList object each time, so a replaced
     * list needs this call to show. Public so it can also be called from outside this class.
     */
    public void loadSuggestionAdapter() {
        adapter = new FilteredArrayAdapter<Memorial>(getContext(), R.layout.person_layout, departedPeopleList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row view is reused, and a row layout is inflated only when none is
                // given.
                if (convertView == null) {
                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.person_layout, parent, false);
                }

                Memorial p = getItem(position);
                ((TextView) convertView.findViewById(R.id.name)).setText(p.getFullName());
                ((TextView) convertView.findViewById(R.id.email)).setVisibility(View.GONE);

                return convertView;
            }

            @Override
            protected boolean keepObject(Memorial person, String mask) {
                // Matching is a case-insensitive substring test on the full name, so the mask "AB"
                // becomes "ab" and keeps any name that contains "ab" anywhere.
                mask = mask.toLowerCase();
                return person.getFullName().toLowerCase().contains(mask);
            }

        };

        completionView.setAdapter(adapter);


    }

    /**
     * Binds the individual form. Each text field loads its stored value before its watcher is
     * attached, so the loading does not write back.
     */
    public void drawIndividualDetailLayout() {
         individualDetailMemorialLayout = getView().findViewById(R.id.individualDetailMemorialLayout);
        individualDetailMemorialLayout.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.detailMemorialLayout).setVisibility(View.GONE);

        biographyFootprintsTextInputLayout = getView().findViewById(R.id.biographyFootprintsTextInputLayout);
        biographyFootprintsTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        biographyFootprintsTextInputLayout.setHint(AppVariables.get("BiographyAndFootprints"));
        biographyFootprintsEditText = getView().findViewById(R.id.biographyFootprintsEditText);
        biographyFootprintsEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        biographyFootprintsEditText.setTypeface(UIApplication.BoldTypeFace);
        biographyFootprintsEditText.getLayoutParams().height = (height * 35) / 100;
        biographyFootprintsEditText.setText(memorial.getBiographyAndFootprints());
        biographyFootprintsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                  memorial.setBiographyAndFootprints(s.toString());
            }
        });
        favoriteTextInputLayout = getView().findViewById(R.id.favoriteTextInputLayout);
        favoriteTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        favoriteTextInputLayout.setHint(AppVariables.get("favourites"));
        favoriteEditText = getView().findViewById(R.id.favoriteEditText);
        favoriteEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        favoriteEditText.setTypeface(UIApplication.BoldTypeFace);
        // Favourites box is 20 percent of screen height, smaller than the 35 percent biography
        // box.
        favoriteEditText.getLayoutParams().height = (height * 20 ) / 100;
        favoriteEditText.setText(memorial.getTheirFavourites());
        favoriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    memorial.setTheirFavourites(s.toString());
            }
        });
        choosePhotoTextInputLayout = getView().findViewById(R.id.choosePhotoTextInputLayout);
        choosePhotoTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        choosePhotoTextInputLayout.setHint(AppVariables.get("choose_photos_to_upload"));
        choosePhotoEditText = getView().findViewById(R.id.choosePhotoEditText);
        choosePhotoEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        choosePhotoEditText.setTypeface(UIApplication.BoldTypeFace);
        // The photo field does not take text; a tap asks the host to pick a photo, and the host
        // then calls loadMemorialMultiImage.
        choosePhotoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addMorePhoto();
                }
            }
        });
        imageLayout = getView().findViewById(R.id.imageLayout);

        restingPlaceTextInputLayout = (TextInputLayout) getView().findViewById(R.id.restingPlaceTextInputLayout);
        restingPlaceTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        restingPlaceTextInputLayout.setHint(AppVariables.get("addTheRestingPlace"));
        restingPlaceEditText = (TextInputEditText) getView().findViewById(R.id.restingPlaceEditText);
        restingPlaceEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        restingPlaceEditText.setTypeface(UIApplication.BoldTypeFace);
        Community restingPlace = new Community();
        // The grave id is set from the memorial's real grave whenever the form is drawn, so
        // validation checks that community's id.
        restingPlace = memorial.getRealGrave();
        String name = restingPlace.getCommunityName();
        memorial.setGraveCommunityId(String.valueOf(restingPlace.getId()));

        restingPlaceEditText.setText(name);
        // A tap asks the host for a location, and the host answers through setRestingPlace.
        restingPlaceEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.getRestingPlaceLocation();
                }
            }
        });
        relatedCommunityTextInputLayout = getView().findViewById(R.id.relatedCommunityTextInputLayout);
        relatedCommunityTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        relatedCommunityTextInputLayout.setHint(AppVariables.get("addRelatedcommunities"));
        relatedCommunityEditText = getView().findViewById(R.id.relatedCommunityEditText);
        relatedCommunityEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        relatedCommunityEditText.setTypeface(UIApplication.BoldTypeFace);

        individualMusicSpinnerLayout = getView().findViewById(R.id.individualMusicSpinnerLayout);
        // The music picker is hidden on this page.
        individualMusicSpinnerLayout.setVisibility(View.GONE);

        relatedCommunityLayout = getView().findViewById(R.id.relatedCommunityLayout);

        addRelateCommunity();

        // Images already on the memorial show as thumbnails loaded from their URLs; a remove tap
        // takes the given file off the file list and drops the view.
        if (memorial.getImageList().size() > 0) {
            for (int i = 0; i < memorial.getImageList().size(); i++) {
                // Thumbnails are square at 20 percent of screen width, for example 216 px on a
                // 1080 px screen; side padding is 2 percent, 21 px there.
                final ItemImageGalleryView itemImageGalleryView = new ItemImageGalleryView(getContext(), (width * 20) / 100, (width * 20) / 100);
                itemImageGalleryView.loadImageURL(((Photo) memorial.getImageList().get(i)).getThumbnail());
                itemImageGalleryView.setOnItemImageGalleryViewListener(new ItemImageGalleryView.ItemImageGalleryViewListener() {
                    @Override
                    public void removeImage(final ItemImageGalleryView itemImageGalleryView, File imageFile) {
                          memorial.getImageFileList().remove(imageFile);
                        // The view is removed in a posted runnable, after the listener call
                        // returns, rather than from inside its own callback.
                        imageLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                imageLayout.removeView(itemImageGalleryView);

                            }
                        });

                    }

                    @Override
                    public void removeImageUrl(ItemImageGalleryView itemImageGalleryView, String imageURL) {

                    }
                });
                imageLayout.addView(itemImageGalleryView);
                itemImageGalleryView.setPadding((width * 2) / 100, 0, (width * 2) / 100, 0);
            }
        }
    }


    /**
     * Only valid after drawIndividualDetailLayout has bound restingPlaceEditText; updates the
     * shown name and the grave id that Next validates.
     */
    public void setRestingPlace(Community restingPlace) {
        restingPlaceEditText.setText(restingPlace.getCommunityName());
        memorial.setGraveCommunityId(String.valueOf(restingPlace.getId()));

    }

    /**
     * Offers the user's joined communities and writes each new selection to the memorial as its
     * related communities.
     */
    protected void addRelateCommunity() {
        itemCommunityFilterView = new ItemCommunityFilterView(getContext(), width, height);
        itemCommunityFilterView.load(UIApplication.dataManager.getJoinedCommunity());
        itemCommunityFilterView.hideTitle();
        itemCommunityFilterView.setListHeight();
        itemCommunityFilterView.setItemCommunityFilterListener(new ItemCommunityFilterView.ItemCommunityFilterListener() {
            @Override
            public void selectedObject(ArrayList selectedObjectList) {
                memorial.setRelatedCommunity(selectedObjectList);

            }

            @Override
            public void searchCommunity(String communityName) {

            }
        });
        // Old content is cleared so that building again does not stack a second filter view.
        relatedCommunityLayout.removeAllViews();
        relatedCommunityLayout.addView(itemCommunityFilterView);
        // Preselection is applied after the view is attached, from the communities the memorial
        // already holds.
        itemCommunityFilterView.setDefaultCommunities(memorial.getRelatedCommunity());
    }


    /**
     * Each message gets a new popup sized to the screen.
     */
    private void loadDialog(String msg) {
        final PopUpDialogErrorMSG dialog = new PopUpDialogErrorMSG(getContext(), width, height);
        dialog.loadErrorMSG(msg);
    }

    /**
     * Adds the picked file to the memorial and a thumbnail to the gallery; removing the thumbnail
     * takes the file off the list and removes the view in a posted runnable.
     */
    public void loadMemorialMultiImage(final File imageFile) {
          // The file is recorded before the view is built, so the memorial holds it even while the
          // thumbnail loads.
          memorial.getImageFileList().add(imageFile);
        final ItemImageGalleryView itemImageGalleryView = new ItemImageGalleryView(getContext(), (width * 20) / 100, (width * 20) / 100);
        itemImageGalleryView.load(imageFile);
        itemImageGalleryView.setOnItemImageGalleryViewListener(new ItemImageGalleryView.ItemImageGalleryViewListener() {
            @Override
            public void removeImage(final ItemImageGalleryView itemImageGalleryView, File imageFile) {
                memorial.getImageFileList().remove(imageFile);
                imageLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        imageLayout.removeView(itemImageGalleryView);

                    }
                });

            }

            @Override
            public void removeImageUrl(ItemImageGalleryView itemImageGalleryView, String imageURL) {

            }
        });
        imageLayout.addView(itemImageGalleryView);
        itemImageGalleryView.setPadding((width * 2) / 100, 0, (width * 2) / 100, 0);

    }


    /**
     * Every call to the listener checks for null first, so without a listener Next still shows
     * validation messages but never goes on.
     */
    public void setOnFragmentInteractionListener(MemorialPage2Fragment.OnFragmentInteractionListener list) {
        listener = list;
    }

    /**
     * Callbacks to the host: loadCreateMemorial after validation passes, addMorePhoto from the
     * photo field, and getRestingPlaceLocation from the resting-place field.
     */
    public interface OnFragmentInteractionListener {
        public void loadCreateMemorial(Memorial memorial);

        public void addMorePhoto();

        public void getRestingPlaceLocation();

    }


}
