/*
 * Shows two tabs in R.id.container: published items in CreatedPublicationFragment and local drafts
 * in DraftObituariesFragment. The tab buttons restyle the header and go through addFragment, which
 * returns to an existing back-stack entry named after the fragment's class or adds a new one. Two
 * listener fields link fragment events to the header counters, to the detail screens for memorials
 * and obituaries, and to SubmitObituaryActivity for editing a draft. After recreation, the
 * restored fragments get their listeners set again, because the listener is only set through a
 * setter. The draft count is read again from "OBITUARY_DRAFT" in preferences on every onResume.
 */
package me.zentalix.kholood.ModuleEditObituary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DetailObituaryActivity;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DetailFamilyAndGroupsMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.DetailIndividualMemorialActivity;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryActivity;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class MyPublicationActivity extends AppCompatActivity {

    private RelativeLayout container;

    private TextView draftButton;
    private TextView createdButton;
    private TextView titleTextView;

    private TextView createdNbTextView;
    private TextView draftNbTextView;

    private RelativeLayout createdLineLayout;
    private RelativeLayout draftLineLayout;
    private TextView newButton;
    private DataManager dataManager;

    /**
     * Read from preferences in onCreate and onResume; only its size is used, to pick the first
     * tabs and to fill the draft counter.
     */
    private ArrayList draftList = new ArrayList<>();
    private ImageButton backImageButton;

    private int width;
    private int height;
    /**
     * Holds the resolved selectableItemBackground used as the background of the back and new
     * buttons.
     */
    private TypedValue outValue;
    private LocalUserInfo userInfo;
    /**
     * Extra key under which DetailObituaryActivity receives the obituary.
     */
    private static final String OBITUARY_OBJECT = "Obituary";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_obituary);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixel width used to size each tab button at 30% of the screen.
        width = displayMetrics.widthPixels;
        height = (displayMetrics.heightPixels);

        dataManager = UIApplication.dataManager;
        userInfo = UIApplication.localUserInfo;

        // Must run before any fragment is launched, because the launch methods restyle the views
        // bound here.
        drawLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

        draftList = Configuration.GetArrayListFromPreferences(this, "OBITUARY_DRAFT");

        if (draftList == null)
            draftList = new ArrayList<>();

        if (savedInstanceState != null) {
            // The fragment manager has already restored the fragments, but without listeners, so
            // each known fragment type gets its matching listener back.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CreatedPublicationFragment)
                    ((CreatedPublicationFragment) fragment).setOnFragmentInteractionListener(createdObituariesFragmentListener);
                else if (fragment instanceof DraftObituariesFragment)
                    ((DraftObituariesFragment) fragment).setOnFragmentInteractionListener(draftObituariesListener);
            }
        } else if (draftList.size() > 0) {
            launchCreatedObituariesFragment();
            launchDraftObituariesFragment();
        } else
            launchCreatedObituariesFragment();
    }

    /**
     * Mirrors the back arrow by 180 degrees and sets right-to-left layout and text on the root and
     * the title.
     */
    public void setLayoutDirectionRTL() {
        findViewById(R.id.backImageButton).setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.titleTextView).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.titleTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void drawLayout() {
        int paddingDp = 16;
        float density = getResources().getDisplayMetrics().density;
        // Converts 16dp to pixels; at density 2.0 this gives 32px of padding.
        int paddingPixel = (int) (paddingDp * density);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Label text comes from the UIApplication.AppVariables lookup, as for the tab and new
        // buttons.
        titleTextView.setText(UIApplication.AppVariables.get("myPublications"));
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(MyPublicationActivity.this, v);
            }
        });
        createdNbTextView = (TextView) findViewById(R.id.createdNbTextView);
        createdNbTextView.setTypeface(UIApplication.DefaultTypeFace);
        createdNbTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Published count in green and draft count in red; both start without text until a
        // fragment or onResume fills them.
        createdNbTextView.setTextColor(Color.parseColor("#5FAA75"));

        draftNbTextView = (TextView) findViewById(R.id.draftNbTextView);
        draftNbTextView.setTypeface(UIApplication.DefaultTypeFace);
        draftNbTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        draftNbTextView.setTextColor(Color.RED);

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        // Gives the back button the theme's touch feedback background.
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(MyPublicationActivity.this, v);
                finish();
            }
        });

        container = (RelativeLayout) findViewById(R.id.container);

        createdButton = (TextView) findViewById(R.id.createdButton);
        createdButton.setText(UIApplication.AppVariables.get("created_obituary_button"));
        createdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        createdButton.setTextColor(Color.parseColor("#525252"));
        createdButton.setTypeface(UIApplication.DefaultTypeFace);
        // Fixed tab width of 30% of the screen, e.g. 1080px wide gives 324px.
        createdButton.getLayoutParams().width = width * 30 / 100;
        createdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCreatedObituariesFragment();
            }
        });

        newButton = (TextView) findViewById(R.id.newButton);
        newButton.setText(UIApplication.AppVariables.get("submitnews"));
        newButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        newButton.setTextColor(Color.WHITE);
        newButton.setBackgroundResource(outValue.resourceId);
        newButton.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
        newButton.setTypeface(UIApplication.DefaultTypeFace);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a blank submission; editing a draft uses the same activity with the
                // "ObituaryDrafted" extra.
                Intent submitObituary = new Intent(getApplicationContext(), SubmitObituaryActivity.class);
                MyPublicationActivity.this.startActivity(submitObituary);
            }
        });

        createdLineLayout = (RelativeLayout) findViewById(R.id.createdLineLayout);
        // The published tab starts selected: its underline is coloured and the draft underline is
        // transparent.
        createdLineLayout.setBackgroundColor(Color.parseColor("#667BE6"));

        draftButton = (TextView) findViewById(R.id.draftButton);
        draftButton.setText(UIApplication.AppVariables.get("draft_obituary_button"));
        draftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        draftButton.setTextColor(Color.parseColor("#80525252"));
        draftButton.setTypeface(UIApplication.DefaultTypeFace);
        draftButton.getLayoutParams().width = width * 30 / 100;
        draftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchDraftObituariesFragment();
            }
        });

        draftLineLayout = (RelativeLayout) findViewById(R.id.draftLineLayout);
        draftLineLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Highlights the published tab and clears the draft tab, then hands a new instance with its
     * listener to addFragment.
     */
    private void launchCreatedObituariesFragment() {
        createdButton.setTextColor(Color.parseColor("#525252"));
        draftButton.setTextColor(Color.parseColor("#80525252"));
        createdLineLayout.setBackgroundColor(Color.parseColor("#667BE6"));
        draftLineLayout.setBackgroundColor(Color.TRANSPARENT);

        CreatedPublicationFragment createdPublicationFragment = CreatedPublicationFragment.newInstance();
        createdPublicationFragment.setOnFragmentInteractionListener(createdObituariesFragmentListener);
        addFragment(createdPublicationFragment);
    }

    /**
     * Mirror of the published launch: highlights the draft tab and adds a new draft fragment with
     * the draft listener.
     */
    private void launchDraftObituariesFragment() {
        draftButton.setTextColor(Color.parseColor("#525252"));
        createdButton.setTextColor(Color.parseColor("#80525252"));
        draftLineLayout.setBackgroundColor(Color.parseColor("#667BE6"));
        createdLineLayout.setBackgroundColor(Color.TRANSPARENT);

        DraftObituariesFragment draftObituariesFragment = DraftObituariesFragment.newInstance();
        draftObituariesFragment.setOnFragmentInteractionListener(draftObituariesListener);
        addFragment(draftObituariesFragment);
    }

    /**
     * Handles published-list events: updates the counter and opens detail screens flagged as
     * published.
     */
    private CreatedPublicationFragment.OnFragmentInteractionListener createdObituariesFragmentListener = new CreatedPublicationFragment.OnFragmentInteractionListener() {
        @Override
        public void setPublishedCount(int number) {
            createdNbTextView.setText(String.valueOf(number));
        }

        @Override
        public void loadDetailMemorial(Memorial memorial) {
            Intent intent;
            // Any type other than INDIVIDUAL opens the family-and-groups memorial screen.
            if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL))
                intent = new Intent(MyPublicationActivity.this, DetailIndividualMemorialActivity.class);
            else
                intent = new Intent(MyPublicationActivity.this, DetailFamilyAndGroupsMemorialActivity.class);
            intent.putExtra("Memorial", memorial);
            // The current user's token goes along with the memorial to the detail screen.
            intent.putExtra("UserToken", UIApplication.localUserInfo.getToken());
            intent.putExtra("Published", true);
            startActivity(intent);
        }

        @Override
        public void loadDetailObituary(Obituary obituary) {
            Intent obituaryDetailIntent = new Intent(MyPublicationActivity.this, DetailObituaryActivity.class);
            obituaryDetailIntent.putExtra(OBITUARY_OBJECT, obituary);
            obituaryDetailIntent.putExtra("Published", true);

            startActivity(obituaryDetailIntent);
        }
    };

    private DraftObituariesFragment.OnFragmentInteractionListener draftObituariesListener = new DraftObituariesFragment.OnFragmentInteractionListener() {
        @Override
        public void submitObituary() {

        }

        @Override
        public void detailObituary(Obituary obituary) {
            // Opens the submission screen on the chosen draft, passed under the "ObituaryDrafted"
            // extra.
            Intent obituaryDraftDetailIntent = new Intent(MyPublicationActivity.this.getApplicationContext(), SubmitObituaryActivity.class);

            obituaryDraftDetailIntent.putExtra("ObituaryDrafted", obituary);
            MyPublicationActivity.this.startActivity(obituaryDraftDetailIntent);
        }

        @Override
        public void editDraftNumber(int size) {
            // Called after a draft is removed, with the count of drafts still saved.
            draftNbTextView.setText(String.valueOf(size));
        }
    };

    private void addFragment(Fragment fragment) {
        // The class name is the back-stack entry name, so each tab type has one named entry.
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        // Flag 0 pops entries above the most recent entry with this name; for example, with stack
        // [Created, Draft], tapping the published tab pops Draft and shows Created again.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        // The new instance is only used when nothing was popped; otherwise it is dropped and the
        // existing fragment stays.
        if (!fragmentPopped) {
            FragmentTransaction ft = manager.beginTransaction();
            // add rather than replace keeps earlier fragments in the container beneath the new
            // one.
            ft.add(R.id.container, fragment);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super handles back, finish closes the activity, so the back key never just
        // switches tabs.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every return, so drafts saved or submitted on other screens update the red
        // counter.
        draftList = Configuration.GetArrayListFromPreferences(this, "OBITUARY_DRAFT");

        if (draftList == null)
            draftList = new ArrayList<>();
        draftNbTextView.setText(String.valueOf(draftList.size()));
    }
}
