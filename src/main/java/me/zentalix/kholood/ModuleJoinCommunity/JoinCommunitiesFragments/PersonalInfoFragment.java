/*
 * Collects where the user comes from, where they live and their family name, then hands these to
 * the host. Clicking a field only tells the listener, which opens a picker. The host pushes the
 * choice back through the setters, which fill the text, keep any picked object and restyle the
 * next button via checkComplete. The next button requires both location fields to be filled and
 * shows an error popup otherwise. Once both are filled, it passes the stored Cities and Family to
 * loadSuggesting.
 */
package me.zentalix.kholood.ModuleJoinCommunity.JoinCommunitiesFragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.zentalix.kholood.DataObject.Cities;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Family;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class PersonalInfoFragment extends Fragment {

    private TextView fromTitleTextView;
    private EditText fromEditText;

    private TextView liveTextView;
    private EditText liveEditText;

    private TextView familyTextView;
    private EditText familyEditText;

    private Button nextButton;

    private static final String COMMUNITY = "Community";

    /**
     * Screen size in pixels, read in onCreate and passed to the error popup.
     */
    int width,height;

    private OnFragmentInteractionListener listener;

    /**
     * Replaced in onCreate by the "Community" argument when arguments exist.
     */
    Community community = new Community();

    /**
     * The three objects start empty, so loadSuggesting always receives non-null values. A field
     * filled through a String setter leaves its object as it was, either empty or an earlier pick.
     */
    Cities originalCity = new Cities();
    Cities currentCity = new Cities();
    Family family = new Family();

    public PersonalInfoFragment() {
        // Required empty public constructor
    }

    /**
     * The community travels in the argument bundle under COMMUNITY, so it is restored if the
     * system recreates the fragment.
     */
    public static PersonalInfoFragment newInstance(Community community) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(COMMUNITY, community);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment is built with the bare constructor, in which
        // case the default empty Community stays.
        if (getArguments() != null) {
            community = (Community) getArguments().getSerializable(COMMUNITY);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    /**
     * RTL is applied here rather than in onCreate because getView() is non-null only after
     * onCreateView has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }

    }

    private void setLayoutDirectionLTR() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);

        fromTitleTextView = (TextView) view.findViewById(R.id.fromTitleTextView);
        fromTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        fromTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        fromTitleTextView.setText(UIApplication.AppVariables.get("whereareyouoriginallyfrom"));


        fromEditText = (EditText) view.findViewById(R.id.fromEditText);
        fromEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        fromEditText.setTypeface(UIApplication.DefaultTypeFace);
        fromEditText.setHint(UIApplication.AppVariables.get("fromwherelocationhint"));
        // Clicking only notifies the listener; with no listener set, the click has no effect.
        fromEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.getOriginalLocation();
                }
            }
        });


        liveTextView = (TextView) view.findViewById(R.id.liveTextView);
        liveTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        liveTextView.setTypeface(UIApplication.DefaultTypeFace);
        liveTextView.setText(UIApplication.AppVariables.get("wheredoyoucurrentlylive"));

        liveEditText = (EditText) view.findViewById(R.id.liveEditText);
        liveEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        liveEditText.setTypeface(UIApplication.DefaultTypeFace);
        liveEditText.setHint(UIApplication.AppVariables.get("livinglocationhint"));
        liveEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.getCurrentLocation();
                }
            }
        });

        familyTextView = (TextView) view.findViewById(R.id.familyTextView);
        familyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        familyTextView.setTypeface(UIApplication.DefaultTypeFace);
        familyTextView.setText(UIApplication.AppVariables.get("whatsyourfamilyname"));

        familyEditText = (EditText) view.findViewById(R.id.familyEditText);
        familyEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        familyEditText.setTypeface(UIApplication.DefaultTypeFace);
        familyEditText.setHint(UIApplication.AppVariables.get("familynamehint"));
        familyEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.getFamilyName();
                }
            }
        });

        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        nextButton.setTypeface(UIApplication.BoldTypeFace);
        nextButton.setText(UIApplication.AppVariables.get("next"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: origin first, then current location; family name is
                // optional. For example, with origin filled and current location empty, the
                // missingcurrentlylive message shows and the button stays dimmed.
                if(fromEditText.getText().toString().equals("")){
                    loadDialog(UIApplication.AppVariables.get("missingoriginallyfrom"));
                    nextButton.setBackgroundResource(R.drawable.rounded_corner_background_with_opacity_join_c);
                }else if(liveEditText.getText().toString().equals("")){
                    loadDialog(UIApplication.AppVariables.get("missingcurrentlylive"));
                    nextButton.setBackgroundResource(R.drawable.rounded_corner_background_with_opacity_join_c);
                }else {
                    if(listener != null){
                        listener.loadSuggesting(originalCity,currentCity,family);
                    }
                }

            }
        });

        return view;
    }


    /**
     * Touches views, so the host may call these setters only after onCreateView;
     * FindCommunityActivity calls them from onActivityResult.
     */
    public void setOriginalLocation(Cities city){
        originalCity = city;
        fromEditText.setText(city.getName());
        checkComplete();
    }

    /**
     * Keeps originalCity unchanged, so loadSuggesting still sends the previous or empty city
     * object.
     */
    public void setOriginalLocation(String location){
        fromEditText.setText(location);
        checkComplete();
    }

    public void setCurrentLocation(Cities city){
        currentCity = city;
        liveEditText.setText(city.getName());
        checkComplete();
    }

    public void setCurrentLocation(String location){
        liveEditText.setText(location);
        checkComplete();
    }


    public void setFamilyName(Family family1){
        family = family1;
        familyEditText.setText(family1.getName());
        checkComplete();
    }

    public void setFamilyName(String familyName){
        familyEditText.setText(familyName);
        checkComplete();
    }


    /**
     * Dims the button first, then turns it white only when both location fields hold text; the
     * family field never affects it.
     */
    private void checkComplete(){
        nextButton.setBackgroundResource(R.drawable.rounded_corner_background_with_opacity_join_c);
        if(!fromEditText.getText().toString().equals("") && !liveEditText.getText().toString().equals("")){
            nextButton.setBackgroundResource(R.drawable.rounded_corner_background_white);
        }
    }


    private void loadDialog(String message){
        PopUpDialogErrorMSG mSG = new PopUpDialogErrorMSG(getContext(), width, height);
        mSG.loadErrorMSG(message);
    }


    /**
     * May be set before the view exists, because every click handler checks for null at click
     * time.
     */
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }


    /**
     * Implemented by the host: the three get methods request a picker, and loadSuggesting moves
     * the flow to the suggestion step.
     */
    public interface OnFragmentInteractionListener {
        void getOriginalLocation();
        void getCurrentLocation();
        void getFamilyName();
        void loadSuggesting(Cities originalCity,Cities currentCity,Family family);
    }
}
