/*
 * Collects the funeral, burial and condolence details of an obituary, then checks them before the
 * host moves to the next step. The Obituary comes in through the argument bundle, and an
 * AboutTheFuneralAdapter is built around it once the activity exists. The adapter holds the live
 * edits. Its date, time and location requests come back here: pickers are handled in this fragment
 * and location requests go on to the host listener. When the user taps next, loadNextFragment
 * reads the edited obituary back from the adapter. It checks the required groups of fields, shows
 * a localized popup on the first problem, and otherwise passes the obituary to the host.
 */
package me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import me.zentalix.kholood.Adapter.AboutTheFuneralAdapter;
import me.zentalix.kholood.Adapter.DatePickerDialogFragment;
import me.zentalix.kholood.Adapter.TimePickerDialogFragment;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryBaseFragment;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link AboutTheFuneralFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AboutTheFuneralFragment extends SubmitObituaryBaseFragment {
    /**
     * Bundle key for the obituary; newInstance writes it and onCreate reads it back.
     */
    private static final String OBITUARY = "Obituary";

    /**
     * Holds the obituary while it is being edited and is the source for loadNextFragment and
     * getObituary; it stays null until onActivityCreated runs.
     */
    private AboutTheFuneralAdapter aboutTheFuneralAdapter;
    private RecyclerView recyclerView;

    private OnFragmentInteractionListener listener;

    Button nextButton;

    DataManager dataManager;

    /**
     * Screen size in pixels from onActivityCreated, passed on to the adapter and to each error
     * popup.
     */
    int width;
    int height;

    Obituary obituary;

    public AboutTheFuneralFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AboutTheFuneralFragment.
     */
    public static AboutTheFuneralFragment newInstance(Obituary obituary) {
        // The obituary travels as a Serializable argument, so the fragment can be recreated by the
        // framework through the empty constructor.
        AboutTheFuneralFragment fragment = new AboutTheFuneralFragment();
        Bundle args = new Bundle();
        args.putSerializable(OBITUARY, obituary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            obituary = (Obituary) getArguments().getSerializable(OBITUARY);
        }
    }

    /**
     * Any exception while building or showing the popup is caught and dropped, so a failing
     * message leaves the user on this screen without crashing.
     */
    private void loadDialog(String errorMsg){
        try {
            PopUpDialogErrorMSG dialogErrorMSG = new PopUpDialogErrorMSG(getContext(), width, height);
            dialogErrorMSG.loadErrorMSG(errorMsg);
        }catch (Exception e){}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_the_funeral, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        nextButton = view.findViewById(R.id.nextButton);
        // Button labels come from the localized string table in UIApplication.AppVariables, looked
        // up by key.
        nextButton.setText(UIApplication.AppVariables.get("next"));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        nextButton.setTypeface(UIApplication.DefaultTypeFace);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNextFragment();
            }
        });
        return view;
    }

    private void loadNextFragment(){
        // Reads the current edits from the adapter, so this can only run after onActivityCreated
        // has built it.
        obituary = aboutTheFuneralAdapter.getObituary();

        //Check Funeral Info
        if (obituary.getFuneralDate().toString().equals("") ||
                obituary.getFuneralTime().toString().equals("") ||
                obituary.getFuneralPlace().toString().equals("")){
            // The same missing-field case gets a different message by category: obituaries get the
            // funeral wording and other announcement types get the commemoration wording.
            if (obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
                loadDialog(UIApplication.AppVariables.get("missingFuneralInfoSnackBarMsg"));
            else
                loadDialog(UIApplication.AppVariables.get("missingcommemorationInfoSnackBarMsg"));
            return;
        }
        // Burial fields are checked only for the obituary category, and they are all-or-nothing.
        // If all three are empty or all three are filled, the check passes. A mix fails: for
        // example, a date and time with an empty place shows missingBurrialFeedMsg.
        if (obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))){
            //Check Burrial Info
            if ((!obituary.getBurialDate().equals("") ||
                    !obituary.getBurialTime().equals("") ||
                    !obituary.getBurialPlace().equals("")) &&
                    (obituary.getBurialDate().equals("") ||
                    obituary.getBurialTime().equals("") ||
                    obituary.getBurialPlace().equals(""))){
                loadDialog(UIApplication.AppVariables.get("missingBurrialFeedMsg"));
                return;
            }
        }
        //Check Condolences List
        if (obituary.getCondolencesList().size() > 0){
            // Each condolence entry must be fully blank or fully filled. Blank entries are
            // dropped, and a partly filled entry stops the flow with a message.
            for (int i = 0; i < obituary.getCondolencesList().size(); i++){
                Condolence condolence = new Condolence();
                condolence = (Condolence) obituary.getCondolencesList().get(i);
                if (condolence.getStartDate().equals("") &&
                        condolence.getEndDate().equals("") &&
                        condolence.getStartTime().equals("") &&
                        condolence.getEndTime().equals("") &&
                        condolence.getPlace().equals("")){
                    // The first entry is kept even when blank, so the list never shrinks below one
                    // item. Only later blank entries are removed.
                    if (i > 0) {
                        obituary.getCondolencesList().remove(i);
                        // The next item has shifted into this index
                        i--;
                    }
                    continue;
                }
                // Reached only when at least one field is set, so any remaining empty field means
                // a partial entry.
                if (condolence.getStartDate().equals("") ||
                        condolence.getEndDate().equals("") ||
                        condolence.getStartTime().equals("") ||
                        condolence.getEndTime().equals("") ||
                        condolence.getPlace().equals("")){
                    loadDialog(UIApplication.AppVariables.get("missingCondolencesFeedMsg"));
                    return;
                }
            }
            // Redraws the condolence rows so that any removals made above show in the list.
            aboutTheFuneralAdapter.refreshCondolencesItem();
        }
        // With no listener set, valid input is accepted but nothing moves on.
        if (listener != null){
            listener.loadDateAndPublishTimeFragment(obituary);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        dataManager = UIApplication.dataManager;

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

        // The adapter is created here rather than in onCreateView because it needs the display
        // size and the joined community from the data manager.
        aboutTheFuneralAdapter = new AboutTheFuneralAdapter(getContext(), obituary, width, height);
        aboutTheFuneralAdapter.addMyCommunity(dataManager.getJoinedCommunity());
        // Date and time requests are handled inside this fragment, while the three location
        // requests are forwarded to the host; if no listener is set, those are ignored.
        aboutTheFuneralAdapter.setAboutFuneralAdapterListener(new AboutTheFuneralAdapter.AboutFuneralAdapterListener() {
            @Override
            public void getDate(View view, String minDate, String maxDate) {
                showDatePickerDialog(view, minDate, maxDate);
            }

            @Override
            public void getTime(View view) {
                showTimePickerDialog(view);
            }

            @Override
            public void getFuneLocation(View view) {
                if (listener != null)
                    listener.getFuneralLocation(view);
            }

            @Override
            public void getConLocation(View view) {
                if (listener != null)
                    listener.getCondolencesLocation(view);
            }

            @Override
            public void getBurLocation(View view) {
                if (listener != null)
                    listener.getBurrialLocation(view);
            }

            @Override
            public void loadErrorDialog(String msg) {
                loadDialog(msg);
            }
        });
        recyclerView.setAdapter(aboutTheFuneralAdapter);
    }

    private void setLayoutDirectionLTR(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    private void showDatePickerDialog(View v, String minDate, String maxDate) {
        final View finalView = v;
        // The listener is attached after show(). The chosen date string is written straight into
        // the view the adapter passed, which must be a TextInputEditText.
        DialogFragment dialogFragment = DatePickerDialogFragment.getInstance(minDate, maxDate);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "Date");
        ((DatePickerDialogFragment)dialogFragment).setDatePickerListener(new DatePickerDialogFragment.DatePickerListener() {
            @Override
            public void setDate(String date) {
                ((TextInputEditText) finalView).setText(date);
            }
        });
    }

    /**
     * Works like showDatePickerDialog with no date limits: the picked time text goes into the
     * given view, which must be a TextInputEditText.
     */
    public void showTimePickerDialog(View v) {
        final View finalView = v;
        DialogFragment newFragment = new TimePickerDialogFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        ((TimePickerDialogFragment)newFragment).setTimePickerListener(new TimePickerDialogFragment.TimePickerListener() {
            @Override
            public void setTime(String time) {
                ((TextInputEditText) finalView).setText(time);
            }
        });
    }

    /**
     * The host calls these three setters after a location has been picked; calls made before the
     * adapter exists are ignored.
     */
    public void setFuneralLocation(String location){
        if (aboutTheFuneralAdapter != null)
            aboutTheFuneralAdapter.setFuneralLocation(location);
    }

    public void setBurrialLocation(String location){
        if (aboutTheFuneralAdapter != null)
            aboutTheFuneralAdapter.setBurrialLocation(location);
    }

    public void setCondolencesLocation(Community community){
        if (aboutTheFuneralAdapter != null)
            aboutTheFuneralAdapter.setCondolencesLocation(community);
    }

    /**
     * Relies on the adapter, so it needs onActivityCreated to have run first.
     */
    @Override
    public Obituary getObituary() {
        return aboutTheFuneralAdapter.getObituary();
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called only after every check in loadNextFragment passes, and it receives the edited
         * obituary.
         */
        void loadDateAndPublishTimeFragment(Obituary obituary);
        void loadAddRelatives(Obituary obituary);
        void getFuneralLocation(View view);
        void getCondolencesLocation(View view);
        void getBurrialLocation(View view);
    }

    /**
     * Set this before the user can tap next or ask for a location, because both paths check it for
     * null.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener){
        this.listener = listener;
    }
}
