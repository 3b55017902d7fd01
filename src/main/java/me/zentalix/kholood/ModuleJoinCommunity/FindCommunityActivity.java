/*
 * Runs a two-step "find your community" flow inside one activity. The first step is a form
 * fragment for origin city, current city and family. The second is a suggestion fragment built
 * from those answers. Form clicks open CommunityLocationActivity under distinct request codes, and
 * onActivityResult pushes each pick back into the form. Both fragments go through addFragment,
 * which reuses back stack entries keyed by class name. onBackPressed restores the header text that
 * matches the fragment left in the container. An auth-manager listener reloads the suggestions a
 * second after user access changes, and onDestroy clears that listener.
 */
package me.zentalix.kholood.ModuleJoinCommunity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Cities;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Family;
import me.zentalix.kholood.DetailCommunityActivity;
import me.zentalix.kholood.LoginActivity;
import me.zentalix.kholood.Managers.UserAccessListener;
import me.zentalix.kholood.ModuleJoinCommunity.JoinCommunitiesFragments.PersonalInfoFragment;
import me.zentalix.kholood.ModuleJoinCommunity.JoinCommunitiesFragments.SuggestingCommunityFragment;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

public class FindCommunityActivity extends AppCompatActivity {

    /**
     * Each code is passed both as the startActivityForResult request code and as the "requestCode"
     * extra, so CommunityLocationActivity learns which value to pick and onActivityResult can
     * route the answer back to the matching form setter.
     */
    private final static int requestOriginalLocation = 100,requestCurrentLocation = 101,requestFamilyName = 102;
    /**
     * Request code for the detail screen; an OK result carrying a "Community" extra is forwarded
     * to the suggestion fragment's notifyAdapter.
     */
    private static final int DetailCommunityRequestCode = 845;

    private RelativeLayout toolbarLayout;
    private TextView headerTextView,subHeaderTextView;
    private RelativeLayout greySeparator;
    private ImageButton backImageButton,closeImageButton;

    /**
     * Toolbar button padding in pixels, 16dp times screen density; for example, a density of 2.0
     * gives 32 px on every side.
     */
    private int padding;
    /**
     * Holds the theme's selectableItemBackground, whose resourceId becomes the background of both
     * toolbar buttons.
     */
    private TypedValue outValue;


    private PersonalInfoFragment findYourCommunityFragment;
    private SuggestingCommunityFragment suggestingCommunityFragment;

    /**
     * Returned to the caller with the result list; it starts empty and is replaced whenever the
     * suggestion fragment reports setLoginDeviceIdResult.
     */
    UserInfo userInfo  = new UserInfo();
    /**
     * Read from the "UserToken" extra in onCreate and forwarded unchanged to
     * DetailCommunityActivity.
     */
    private String mToken = "";
    /**
     * Created with the activity, so its delayed refresh runs on the activity's thread; onDestroy
     * removes any pending callback so the refresh cannot run after destruction.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the auth manager's single access listener with this one. On any access change
        // it waits 1000 ms, then asks the suggestion fragment to reload with
        // UIApplication.localUserInfo. Nothing happens while only the form step has been shown,
        // because the field is still null.
        UIApplication.authManager.setAccessListenerChanger(new UserAccessListener() {
            @Override
            public void onUserAccessChanged(boolean b) {
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(suggestingCommunityFragment != null){
                            suggestingCommunityFragment.getMyCommunity(UIApplication.localUserInfo);
                        }
                    }
                },1000);

            }
            @Override
            public void onReset() {

            }
        });
        setContentView(R.layout.activity_find_community);
        // The starting intent must carry extras, or getExtras() returns null here; getString
        // yields null if "UserToken" is absent.
        mToken = getIntent().getExtras().getString("UserToken");
        // Must run before loadFindYourCommunityFragment, which writes to headerTextView that this
        // method looks up.
        doToolbarLayout();
        loadFindYourCommunityFragment();
        doLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }


    }

    private void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        // Flips the back arrow so it points toward the right-to-left start edge.
        findViewById(R.id.backImageButton).setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }


    private void loadFindYourCommunityFragment(){
        headerTextView.setText(UIApplication.AppVariables.get("findyourcommunity"));
        // The form gets an empty Community as its argument.
        findYourCommunityFragment =  PersonalInfoFragment.newInstance(new Community());
        addFragment(findYourCommunityFragment);
        findYourCommunityFragment.setOnFragmentInteractionListener(new PersonalInfoFragment.OnFragmentInteractionListener() {

            // The three picker callbacks open the same activity and differ only in request code,
            // so the returned "Result" is told apart by that code alone.
            @Override
            public void getOriginalLocation() {
                Intent intent = new Intent(FindCommunityActivity.this,CommunityLocationActivity.class);
                intent.putExtra("requestCode",requestOriginalLocation);
                startActivityForResult(intent,requestOriginalLocation);
            }

            @Override
            public void getCurrentLocation() {
                Intent intent = new Intent(FindCommunityActivity.this,CommunityLocationActivity.class);
                intent.putExtra("requestCode",requestCurrentLocation);
                startActivityForResult(intent,requestCurrentLocation);
            }

            @Override
            public void getFamilyName() {
                Intent intent = new Intent(FindCommunityActivity.this,CommunityLocationActivity.class);
                intent.putExtra("requestCode",requestFamilyName);
                startActivityForResult(intent,requestFamilyName);
            }

            // Fired by the form's next button once both location fields hold text.
            @Override
            public void loadSuggesting(Cities originalCity, Cities currentCity, Family family) {
                loadSuggestingFragment(originalCity, currentCity, family);
            }


        });
    }

    /**
     * Shows the second step: it swaps the main header for the sub header. onBackPressed reverses
     * this swap when the user returns to the form.
     */
    private void loadSuggestingFragment(Cities originalCityu, Cities currentCityu, Family family){
        suggestingCommunityFragment = SuggestingCommunityFragment.newInstance(originalCityu,currentCityu,family);
        addFragment(suggestingCommunityFragment);
        headerTextView.setVisibility(View.GONE);
        subHeaderTextView.setVisibility(View.VISIBLE);

        suggestingCommunityFragment.setOnFragmentInteractionListener(new SuggestingCommunityFragment.OnFragmentInteractionListener() {
            @Override
            public void finishActivity(ArrayList result) {
                Intent intent = getIntent();
                intent.putExtra("Result",result);
                intent.putExtra("UserInfo",userInfo);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void login() {
                // Opens login without expecting a result; the access listener registered in
                // onCreate reloads the suggestions once login changes user access.
                Intent intent = new Intent(FindCommunityActivity.this,LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void loadDetailCommunity(Community community) {
                loadCommunityDetail(community);
            }

            @Override
            public void setLoginDeviceIdResult(UserInfo userInfo1) {
                userInfo = userInfo1;
            }
        });
    }

    /**
     * The token is forwarded so the detail screen can act for the same user; its answer comes back
     * under DetailCommunityRequestCode.
     */
    private void loadCommunityDetail(Community community){
        Intent intent = new Intent(this,DetailCommunityActivity.class);
        intent.putExtra("Community",community);
        intent.putExtra("UserToken",mToken);
        startActivityForResult(intent,DetailCommunityRequestCode);
    }


    private void doToolbarLayout(){
        padding = (int) (16 * getResources().getDisplayMetrics().density);
        // outValue is assigned only inside this check, yet lines below read outValue.resourceId.
        if(Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        headerTextView.setTypeface(UIApplication.BoldTypeFace);
        headerTextView.setText(UIApplication.AppVariables.get("findyourcommunity"));

        subHeaderTextView = (TextView) findViewById(R.id.subHeaderTextView);
        subHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        subHeaderTextView.setTypeface(UIApplication.DefaultTypeFace);
        // Hidden until the suggestion step is shown.
        subHeaderTextView.setVisibility(View.GONE);
        subHeaderTextView.setText(UIApplication.AppVariables.get("suggestcommunitiessubheader"));

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setImageResource(R.drawable.back_icon);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);
        closeImageButton.setBackgroundResource(outValue.resourceId);
        closeImageButton.setPadding(padding, padding, padding, padding);
        // Hidden here; when clicked, it finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        closeImageButton.setVisibility(View.GONE);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * For the three picker codes, "Result" is either a String or a Cities/Family object. The
     * String overloads only fill the text field. The object overloads also store the object that
     * is later sent to loadSuggesting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == RESULT_OK && data != null){
            if(requestCode == requestOriginalLocation){
                Object object = data.getSerializableExtra("Result");
                if(object instanceof String){
                    findYourCommunityFragment.setOriginalLocation((String)object);
                }else {
                    findYourCommunityFragment.setOriginalLocation((Cities) data.getSerializableExtra("Result"));
                }
            }else if(requestCode == requestCurrentLocation){
                Object object = data.getSerializableExtra("Result");
                if(object instanceof String){
                    findYourCommunityFragment.setCurrentLocation((String)object);
                }else {
                    findYourCommunityFragment.setCurrentLocation((Cities) data.getSerializableExtra("Result"));
                }
            }else if(requestCode == requestFamilyName){
                Object object = data.getSerializableExtra("Result");
                if(object instanceof String){
                    findYourCommunityFragment.setFamilyName((String)object);
                }else {
                    findYourCommunityFragment.setFamilyName((Family) data.getSerializableExtra("Result"));
                }
            }
        }
        // Detail results are checked separately. The try swallows any failure, such as null data
        // with RESULT_OK or a non-Community extra, and leaves the list untouched.
        try {
            if(requestCode == DetailCommunityRequestCode && resultCode == RESULT_OK && data.getExtras() != null) {
                Community community = new Community();
                community = (Community)data.getSerializableExtra("Community");
                if(suggestingCommunityFragment != null){
                    suggestingCommunityFragment.notifyAdapter(community);
                }
            }

        }catch (Exception e){}

    }



    /**
     * The back stack tag is the fragment's class name. popBackStackImmediate(tag, 0) pops
     * everything above the newest entry with that tag and returns true if one exists; for example,
     * with [PersonalInfo, Suggesting] on the stack, adding a PersonalInfoFragment pops Suggesting
     * and adds nothing. Fragments are added rather than replaced, so earlier ones stay beneath in
     * the container.
     */
    private void addFragment(Fragment fragment)
    {
        String backstackTag = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backstackTag, 0);

        if (!fragmentPopped)
        { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.container, fragment);
            ft.addToBackStack(backstackTag);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {

        // With only the form on the stack, the activity finishes; super still runs afterwards and
        // pops that last entry.
        if (Integer.valueOf(getSupportFragmentManager().getBackStackEntryCount()) ==1){
            finish();
        }
        super.onBackPressed();

        // After the pop, this returns the most recently added fragment still in the container, or
        // null when the stack emptied; the catch absorbs the resulting NullPointerException.
        Fragment fragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.container);

        try {
            if(fragment.getClass().equals(SuggestingCommunityFragment.class)){
                subHeaderTextView.setVisibility(View.VISIBLE);
            } else  if(fragment.getClass().equals(PersonalInfoFragment.class)){
                headerTextView.setText(UIApplication.AppVariables.get("findyourcommunity"));
                headerTextView.setVisibility(View.VISIBLE);
                subHeaderTextView.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }

    }


    @Override
    protected void onDestroy() {
        refreshHandler.removeCallbacksAndMessages(null);
        // Unregisters from the application-wide auth manager, so it no longer keeps a reference to
        // this destroyed activity.
        UIApplication.authManager.setAccessListenerChanger(null);
        super.onDestroy();
    }

    private void doLayout(){


    }
}
