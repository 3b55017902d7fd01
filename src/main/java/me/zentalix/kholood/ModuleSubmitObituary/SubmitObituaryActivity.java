/*
 * Runs a multi-step flow for writing a new obituary or commemoration, or editing a published one.
 * The steps are an intro, the loved-one step, a funeral step, a date and publish time step, then
 * payment and a final publish screen; each is a fragment pushed on the back stack under its class
 * name. The shared Obituary in mObituary comes from the launching intent or starts new. It is
 * saved as a local draft as steps advance, as long as a signed-in user is present, and it receives
 * locations returned by SubmitObituaryAddLocationActivity. Submission goes through DataManager,
 * whose reply arrives on the Handler installed in onCreate and leads to an error dialog, closing
 * after an edit, or the payment step. Back and close restyle the shared header from the fragment
 * on top, and adding a photo chains storage and camera permission checks before a gallery or
 * camera result is compressed and handed to the loved-one fragment.
 */
package me.zentalix.kholood.ModuleSubmitObituary;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zentalix.datamanager.DataObjects.ResponseDictionary;

import id.zelory.compressor.Compressor;
import id.zelory.compressor.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.LoginMethodActivity;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.AboutTheFuneralFragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.PreviewSubmitObituaryFragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.SubmitObituaryAboutYourLovedOneFragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.SubmitObituaryDateAndPublishTimeFragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.SubmitObituaryIntroFragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.SubmitObituaryPaymentFragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments.SubmitObituaryPublishFragment;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.CameraFilesUtils;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopupDialogDiscardObituary;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SubmitObituaryActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    /**
     * Request codes for SubmitObituaryAddLocationActivity, one per location kind. onActivityResult
     * tells the three results apart only by these values, and each is also sent as the
     * "requestCode" extra, so they must stay distinct from each other and from the login, gallery
     * and camera codes.
     */
    private int requestFuneralLocation = 112;
    private int requestBurrialLocation = 113;
    private int requestCondolencesLocation = 114;
    /**
     * Request code for LoginMethodActivity, started from the login dialog. An OK result makes
     * onActivityResult retry the create or edit call with mObituary.
     */
    private static final int LoginMethodActivityRequestCode = 82;
    private DataManager dataManager;
    private ImageButton closeImageButton;
    private ImageButton backImageButton;
    private AnimationSet animation;
    private AboutTheFuneralFragment aboutTheFuneralFragment;
    private SubmitObituaryAboutYourLovedOneFragment submitObituaryAboutYourLovedOneFragment;
    private PreviewSubmitObituaryFragment previewSubmitObituaryFragment;
    private ImageButton backAddRelativeImageButton;
    private RelativeLayout textLayout;
    private ImageView backgroundImageView;
    private TextView titleTextView, pageNumberTextView;
    private TextView previewTextView, payAndPushButton;
    private Animation enter;
    /**
     * Gallery and camera request codes; onActivityResult looks at them only after
     * allowExternalStorage has become true.
     */
    protected static final int GALLERY_PICTURE = 1;
    protected static final int CAMERA_REQUEST = 0;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Animation exit;
    private Animation fade;
    /**
     * Path of the file the camera is told to write into; it is set before the capture intent
     * starts and read back when CAMERA_REQUEST returns.
     */
    private String mCurrentPhotoPath;
    /**
     * Theme background and pixel padding resolved in doToolbarLayout and applied to every header
     * image button.
     */
    private TypedValue outValue;
    private int padding;
    private Uri photoURI;
    private File actualFile;
    /**
     * The announcement shared by all steps. It is replaced from the intent, in continueToPayment
     * and in the payment step, and location results write into it directly.
     */
    Obituary mObituary = new Obituary();
    /**
     * Saved step to rebuild on start; -1 means a fresh flow that shows only the intro.
     */
    int step = -1;
    /**
     * Becomes true once storage permission is granted; until then onActivityResult returns before
     * looking at gallery or camera results.
     */
    private boolean allowExternalStorage = false;

    /**
     * Distinct codes so onRequestPermissionsResult can tell the camera prompt from the storage
     * prompt.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 479;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 500;
    RelativeLayout progressLayout;
    RelativeLayout payAndPublishLayout;
    RelativeLayout toolbarLayout;
    int width;
    int height;
    /**
     * True when editing an already published entry. Draft saving is skipped, submitting calls
     * editObituary, and a successful reply closes the screen instead of opening payment.
     */
    boolean isPublished = false;
    /**
     * Set when the publish screen is shown, so that back closes the activity instead of popping
     * fragments.
     */
    boolean finalStep= false;

    /**
     * True only when started with "ObituaryDrafted" and not overridden by "ObituaryPublished"; it
     * gates the condolence list conversion in onCreate.
     */
    private boolean isDraft = false;

    /**
     * Kept so that onDestroy can detach exactly this handler from the shared DataManager.
     */
    private Handler uiInvocationHandler;

    //Google Analytics
    Tracker mTracker;


    /**
     * Order matters here. First the intent decides mObituary and step, then the identifier and
     * condolence list are prepared and the reply handler is installed. doToolbarLayout binds the
     * header views before payAndPublishHeaderLayout reads their padding and background, and only
     * then are fragments loaded, since every loader touches those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_obituary);

        //get display width and height
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size in pixels, passed to every popup built later, so it must be set before any
        // dialog can open.
        width = dm.widthPixels;
        height = dm.heightPixels;

        enter = AnimationUtils.loadAnimation(this,R.anim.enter_from_left);
        exit = AnimationUtils.loadAnimation(this, R.anim.enter_from_left);

        // The app-wide DataManager; its UIInvocation handler is replaced below and restored in
        // onDestroy.
        this.dataManager = UIApplication.dataManager;

        Bundle b1 = getIntent().getExtras();
        if(b1 != null){
            // When both extras are present, the published one is read second and wins: isDraft
            // becomes false and step becomes 1, so the flow reopens at the loved-one step.
            if(getIntent().getExtras().getSerializable("ObituaryDrafted") != null){
                isDraft = true;
                mObituary = (Obituary) getIntent().getExtras().getSerializable("ObituaryDrafted");
                step = mObituary.getCreateObituarySteps();
            }
            if(getIntent().getExtras().getSerializable("ObituaryPublished") != null){
                isDraft = false;
                mObituary = (Obituary) getIntent().getExtras().getSerializable("ObituaryPublished");
                step = 1;
            }
            // The commemoration flag only changes the category id, on top of whichever obituary
            // the extras supplied or the new default one; without extras it is never read.
            boolean isCommemoration = getIntent().getExtras().getBoolean("Commemoration", false);
            if(isCommemoration){
                mObituary.setCategoryId(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.COMMEMORATION_3_DAYS));
            }
            isPublished = getIntent().getExtras().getBoolean("Published", false);
        }

        // Any exception while preparing the identifier is swallowed, leaving the obituary with the
        // identifier it already had.
        try {
            if(mObituary == null){
                mObituary = new Obituary();
            }

            // A local identifier of -1 marks an obituary that has never been given one.
            if(mObituary.getLocalIdentifier() == -1){
                Date d = new Date();
                // The pattern yields 14 to 16 digits, since the single-letter month and seconds
                // fields print one or two digits. Each digit plus a random 0 to 999 is summed, so
                // for 14 digits the result lies between 0 and 14 × 1008 = 14112.
                String datatext = new SimpleDateFormat("yyMMddhhmmssMs", Locale.ENGLISH).format(d);
                int id = 0;
                for (int i = 0; i < datatext.length(); i++) {
                    id = id + Integer.parseInt(String.valueOf(datatext.charAt(i)))+(new Random().nextInt((1000)));
                }
                mObituary.setLocalIdentifier(id);
            }

        } catch (Exception ignored) {

        }

        //drafted condolence locations are re-parsed into Community objects:
        try {
            // Only drafts read back from preferences go through this step. A non-empty list is
            // replaced by freshly parsed Community objects, and any failure keeps the original
            // list.
            if(isDraft){
                if(mObituary.getCondolencesList() != null) {
                    if (mObituary.getCondolencesList().size() > 0) {
                        ArrayList<Community> updatedList = new ArrayList<>();
                        updatedList.addAll(Parser.parseLinkedHashMap(mObituary.getCondolencesList()));
                        mObituary.getCondolencesList().clear();
                        mObituary.setCondolencesList(updatedList);
                    }
                }
            }
        }
        catch (Exception ignored) {

        }

        // DataManager posts its replies here. arg1 0 carries an error text in obj; arg1 1 carries
        // the ResponseDictionary of a create or edit call. progressLayout is bound a few lines
        // later, which works only because replies come after the user submits.
        this.dataManager.UIInvocation = uiInvocationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 0) {
                    progressLayout.setVisibility(View.GONE);
                    loadDialog(String.valueOf(msg.obj));
                }
                else if(msg.arg1 == 1){
                    ServerDataResponse serverDataResponse = Parser.ParseCreateObituaryResponse((ResponseDictionary) msg.obj);
                    if(serverDataResponse.isError()){
                        progressLayout.setVisibility(View.GONE);
                        loadDialog(serverDataResponse.getErrorMessage());
                    }
                    else{
                        // Editing a published entry ends here. A new entry instead keeps the
                        // server's payment URL and id on mObituary and moves on to payment.
                        if(isPublished){
                            SubmitObituaryActivity.this.finish();
                        }
                        else{
                            progressLayout.setVisibility(View.GONE);
                            mObituary.setPaymentURL(((Obituary)serverDataResponse.getResponseObject()).getPaymentURL());
                            mObituary.setId(((Obituary)serverDataResponse.getResponseObject()).getId());
                            loadSubmitObituaryPaymentFragment(mObituary);
                        }
                    }
                }
            }
        };

        //progressLayout:
        progressLayout = findViewById(R.id.progressLayout);
        // The empty listener makes the visible progress overlay absorb taps, so the steps beneath
        // cannot be used while a request runs.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        progressLayout.setVisibility(View.GONE);



        doToolbarLayout();

        payAndPublishHeaderLayout();

        // The mirrored layout is applied after the header views are bound, because it rotates and
        // redirects some of them.
        if(UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }

        // A restored draft or published entry rebuilds its step stack. Otherwise only the intro is
        // shown, and taps on the background hide the keyboard.
        if(step != -1) {
            loadDesiredFragment(step);
        }
        else {
            loadSubmitIntroFragment();
            findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Configuration.hideKeyboardFrom(SubmitObituaryActivity.this, view);
                }
            });
        }

    }

    /**
     * Rebuilds the back stack up to the saved step by adding each earlier step in order, so that
     * back still walks through them. For example, step 3 adds the intro, loved-one, funeral and
     * date steps, leaving four entries. The funeral and date loaders also recompute and save the
     * draft's step as they run. Values outside 1 to 4 fall back to the intro alone.
     */
    private void loadDesiredFragment(int Step){
        switch (Step){
            case 1:
                loadSubmitIntroFragment();
                loadSubmitObituaryAboutYourLovedOneFragment();
                break;
            case 2:
                loadSubmitIntroFragment();
                loadSubmitObituaryAboutYourLovedOneFragment();
                loadAboutTheFuneralFragment(mObituary);
                break;
            case 3:
                loadSubmitIntroFragment();
                loadSubmitObituaryAboutYourLovedOneFragment();
                loadAboutTheFuneralFragment(mObituary);
                loadSubmitObituaryDateAndPublishTimeFragment(mObituary);
                break;
            case 4:
                loadSubmitIntroFragment();
                loadSubmitObituaryAboutYourLovedOneFragment();
                loadAboutTheFuneralFragment(mObituary);
                loadSubmitObituaryDateAndPublishTimeFragment(mObituary);
                loadSubmitObituaryPaymentFragment(mObituary);
                break;
            default:
                loadSubmitIntroFragment();
                break;
        }
    }


    private void setLayoutDirectionLTR(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Mirrors the screen for right-to-left languages. Both back arrows are turned 180 degrees so
     * they point the other way in the mirrored layout.
     */
    private void setLayoutDirectionRTL(){
        findViewById(R.id.backAddRelativeImageButton).setRotation(180);
        findViewById(R.id.backImageButton).setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.titleTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.previewTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    //===============================
    //Load Dialog:
    //===============================
    private void loadDialog(String text){
        // Uses the screen size from onCreate, so it must not be called before width and height are
        // set.
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(SubmitObituaryActivity.this, width, height);
        popUpDialogErrorMSG.loadErrorMSG(text);
    }

    /**
     * Confirming opens LoginMethodActivity; its result comes back to onActivityResult under
     * LoginMethodActivityRequestCode.
     */
    private void loadLoginDialog(String text){
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(SubmitObituaryActivity.this, width, height);
        popUpDialogErrorMSG.loadMSG(text);
        popUpDialogErrorMSG.setPopUpDialogErrorMSGListener(new PopUpDialogErrorMSG.PopUpDialogErrorMSGListener() {
            @Override
            public void confirmClick() {
                Intent in = new Intent(SubmitObituaryActivity.this, LoginMethodActivity.class);
                startActivityForResult(in, LoginMethodActivityRequestCode);
            }
        });
    }


    //===============================
    //Header Layout For Payment
    //===============================

    private void payAndPublishHeaderLayout(){
        // Builds the preview header that is shown over the preview step. It reads outValue and
        // padding, so doToolbarLayout must have run first.
        payAndPublishLayout = findViewById(R.id.payAndPublishLayout);
        payAndPublishLayout.setVisibility(View.GONE);

        previewTextView = findViewById(R.id.previewTextView);
        previewTextView.setTypeface(UIApplication.DefaultTypeFace);
        previewTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        previewTextView.setText(UIApplication.AppVariables.get("submitobituarypreview"));

        payAndPushButton = findViewById(R.id.payAndPushButton);
        payAndPushButton.setTypeface(UIApplication.BoldTypeFace);
        payAndPushButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        payAndPushButton.setText(UIApplication.AppVariables.get("payandpush"));
        // The button starts as a back action. The published-edit path in
        // loadAboutTheFuneralFragment later replaces this listener with one that sends the edit.
        payAndPushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        backAddRelativeImageButton = findViewById(R.id.backAddRelativeImageButton);
        backAddRelativeImageButton.setVisibility(View.GONE);
        backAddRelativeImageButton.setBackgroundResource(outValue.resourceId);
        backAddRelativeImageButton.setPadding(padding, padding, padding, padding);
        backAddRelativeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    //===============================
    //Load Fragments:
    //===============================
    private void loadSubmitIntroFragment() {
        // The intro hides the background image and the back button; its listener advances to the
        // loved-one step.
        backgroundImageView.setVisibility(View.GONE);
        backImageButton.setVisibility(View.GONE);
        SubmitObituaryIntroFragment submitObituaryItroFragment = SubmitObituaryIntroFragment.newInstance();
        addFragment(submitObituaryItroFragment);
        submitObituaryItroFragment.setOnFragmentInteractionListener(new SubmitObituaryIntroFragment.OnFragmentInteractionListener() {
            @Override
            public void loadAboutMyLovedOne() {
                loadSubmitObituaryAboutYourLovedOneFragment();
            }
        });

    }

    /**
     * Each call builds a new fragment. If one of its class is already on the back stack,
     * addFragment pops back to that entry instead, and this new instance is not added.
     */
    private void loadSubmitObituaryAboutYourLovedOneFragment(){
        titleTextView.setVisibility(View.VISIBLE);
        pageNumberTextView.setVisibility(View.VISIBLE);
        textLayout.startAnimation(enter);
        pageNumberTextView.setText(UIApplication.AppVariables.get("obituary1Nb"));
        titleTextView.setText(UIApplication.AppVariables.get("obituary1"));
        submitObituaryAboutYourLovedOneFragment = SubmitObituaryAboutYourLovedOneFragment.newInstance(mObituary, isPublished);
        addFragment(submitObituaryAboutYourLovedOneFragment);
        backgroundImageView.setVisibility(View.VISIBLE);
        backImageButton.setVisibility(View.VISIBLE);
        //Fragment Listener:
        submitObituaryAboutYourLovedOneFragment.setOnFragmentInteractionListener(new SubmitObituaryAboutYourLovedOneFragment.OnFragmentInteractionListener() {
            @Override
            public void loadAboutTheFuneral(Obituary obituary) {
                // Moving on records step 1 and saves the draft; the funeral loader then recomputes
                // the step and saves again.
                obituary.setCreateObituarySteps(1);
                saveObituary(obituary);
                loadAboutTheFuneralFragment(obituary);
            }

            @Override
            public void captureImage() {
                // Photo capture starts the permission chain: storage first, then camera, then the
                // dialog that picks the source.
                checkStoragePermissions();
            }
        });
    }

    private void loadAboutTheFuneralFragment(final Obituary obituary){

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A reopened draft adds its earlier steps in a row; their adds must have run to be counted.
        getSupportFragmentManager().executePendingTransactions();
        // Pending adds run first so the count is current. The saved step is the stack depth before
        // this step is added, minus one: with the intro and loved-one entries that is 2 - 1 = 1,
        // which loadDesiredFragment restores as those two steps.
        obituary.setCreateObituarySteps(Integer.valueOf(getSupportFragmentManager().getBackStackEntryCount())-1);
        saveObituary(obituary);
        titleTextView.setVisibility(View.VISIBLE);
        pageNumberTextView.setVisibility(View.VISIBLE);
        // Any category other than the obituary type gets the commemoration title; the page number
        // is the same either way.
        if(!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))){
            pageNumberTextView.setText(UIApplication.AppVariables.get("obituary2Nb"));
            titleTextView.setText(UIApplication.AppVariables.get("obituaryCommemoration2"));
        }
        else{
            pageNumberTextView.setText(UIApplication.AppVariables.get("obituary2Nb"));
            titleTextView.setText(UIApplication.AppVariables.get("obituary2"));
        }
        textLayout.startAnimation(enter);
        aboutTheFuneralFragment = AboutTheFuneralFragment.newInstance(obituary);
        addFragment(aboutTheFuneralFragment);

        //Fragment Listener:
        aboutTheFuneralFragment.setOnFragmentInteractionListener(new AboutTheFuneralFragment.OnFragmentInteractionListener() {
            @Override
            public void getCondolencesLocation(View view) {
                // Each location picker gets its own request code, both as the result code and as
                // an extra, and the result is handled in onActivityResult.
                Intent in = new Intent(SubmitObituaryActivity.this, SubmitObituaryAddLocationActivity.class);
                in.putExtra("requestCode", requestCondolencesLocation);
                startActivityForResult(in, requestCondolencesLocation);
            }

            @Override
            public void getFuneralLocation(View view) {
                Intent in = new Intent(SubmitObituaryActivity.this, SubmitObituaryAddLocationActivity.class);
                in.putExtra("requestCode", requestFuneralLocation);
                // Only the funeral picker also receives the category id.
                in.putExtra("AnnouncementType", obituary.getCategoryId());
                startActivityForResult(in, requestFuneralLocation);
            }

            @Override
            public void getBurrialLocation(View view) {
                Intent in = new Intent(SubmitObituaryActivity.this, SubmitObituaryAddLocationActivity.class);
                in.putExtra("requestCode", requestBurrialLocation);
                startActivityForResult(in, requestBurrialLocation);
            }

            @Override
            public void loadAddRelatives(Obituary obituary) {

            }


            @Override
            public void loadDateAndPublishTimeFragment(final Obituary obituary) {//When editing a published obituary, the preview is shown instead of the date step

                if(isPublished){
                    loadPreviewObituaryFragment(obituary);
                    payAndPushButton.setText(UIApplication.AppVariables.get("submitediting"));
                    // The preview header button is rewired here to send the edit. Unless a
                    // signed-in user whose type is not NONE is present, the tap does nothing. The
                    // reply comes back through the handler, which then finishes the screen.
                    payAndPushButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(UIApplication.localUserInfo.isAuthorized() && UIApplication.localUserInfo.getUserType() != UserInfo.UserType.NONE) {
                                if (isPublished) {
                                    dataManager.editObituary(UIApplication.localUserInfo, obituary);
                                }
                                progressLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                else {
                    loadSubmitObituaryDateAndPublishTimeFragment(obituary);
                }


            }
        });
    }
    /**
     * Swaps the step toolbar for the preview header and picks the preview label by category; the
     * preview listener has no callbacks to implement.
     */
    private void loadPreviewObituaryFragment(final Obituary obituary){
        titleTextView.setVisibility(View.VISIBLE);
        pageNumberTextView.setVisibility(View.VISIBLE);
        payAndPublishLayout.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.GONE);
        backAddRelativeImageButton.setVisibility(View.GONE);
        if(!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))){
            previewTextView.setText(UIApplication.AppVariables.get("submitcommemorationpreview"));
        }
        else{
            previewTextView.setText(UIApplication.AppVariables.get("submitobituarypreview"));
        }
        previewSubmitObituaryFragment = PreviewSubmitObituaryFragment.newInstance(obituary);
        addFragment(previewSubmitObituaryFragment);
        previewSubmitObituaryFragment.setOnFragmentInteractionListener(new PreviewSubmitObituaryFragment.OnFragmentInteractionListener() {
        });
    }

    private void loadSubmitObituaryDateAndPublishTimeFragment(final Obituary obituary){
        // As in the funeral step, pending adds run first. With the intro, loved-one and funeral
        // entries on the stack, the saved step is 3 - 1 = 2.
        getSupportFragmentManager().executePendingTransactions();
        obituary.setCreateObituarySteps(Integer.valueOf(getSupportFragmentManager().getBackStackEntryCount())-1);
        saveObituary(obituary);
        titleTextView.setVisibility(View.VISIBLE);
        pageNumberTextView.setVisibility(View.VISIBLE);
        payAndPublishLayout.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.VISIBLE);
        backAddRelativeImageButton.setVisibility(View.GONE);
        textLayout.startAnimation(enter);
        pageNumberTextView.setText(UIApplication.AppVariables.get("obituary3Nb"));

        if(!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))){
            titleTextView.setText(UIApplication.AppVariables.get("obituaryCommemoration3"));
        }
        else{
            titleTextView.setText(UIApplication.AppVariables.get("obituary3"));
        }
        // The fragment gets the local user's token along with the obituary.
        final SubmitObituaryDateAndPublishTimeFragment submitObituaryDateAndPublishTimeFragment = SubmitObituaryDateAndPublishTimeFragment.newInstance(obituary, UIApplication.localUserInfo.getToken());
        addFragment(submitObituaryDateAndPublishTimeFragment);

        submitObituaryDateAndPublishTimeFragment.setOnFragmentInteractionListener(new SubmitObituaryDateAndPublishTimeFragment.OnFragmentInteractionListener() {
            @Override
            public void loadPreviewObituary(Obituary obituary) {
                loadPreviewObituaryFragment(obituary);
            }

            @Override
            public void continueToPayment(Obituary obituary) {
                // mObituary is updated before any login prompt, because a successful login result
                // resubmits mObituary from onActivityResult.
                mObituary = obituary;

                // Only a signed-in user whose type is not NONE can submit; the reply is delivered
                // to the handler set up in onCreate.
                if (UIApplication.localUserInfo.isAuthorized() && UIApplication.localUserInfo.getUserType() != UserInfo.UserType.NONE) {
                    if(isPublished){
                        dataManager.editObituary(UIApplication.localUserInfo, obituary);
                    }
                    else{
                        dataManager.createObituary(UIApplication.localUserInfo, obituary);
                    }
                    progressLayout.setVisibility(View.VISIBLE);
                }
                else {
                    if(!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))){
                        loadLoginDialog(UIApplication.AppVariables.get("loginBeforePublishingNewCommemoration"));
                    }
                    else{
                        loadLoginDialog(UIApplication.AppVariables.get("loginBeforePublishingNewObituary"));
                    }

                }
            }

            @Override
            public void showLoader() {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideLoader() {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void saveObituaryInfo(Obituary obituary) {
                // Saves the draft at the current depth minus one and leaves the screen; unlike the
                // loaders, it does not run pending transactions first.
                obituary.setCreateObituarySteps(Integer.valueOf(getSupportFragmentManager().getBackStackEntryCount())-1);
                saveObituary(obituary);
                SubmitObituaryActivity.this.finish();
            }
        });
    }

    /**
     * Shown after a successful create reply or when restoring step 4. It hides the step title and
     * number, and it sets mObituary to the given obituary so that the publish step receives the
     * same one.
     */
    private void loadSubmitObituaryPaymentFragment(Obituary obituary){
        payAndPublishLayout.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.VISIBLE);
        backAddRelativeImageButton.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        pageNumberTextView.setVisibility(View.GONE);
        textLayout.startAnimation(enter);
        SubmitObituaryPaymentFragment submitObituaryPaymentFragment = SubmitObituaryPaymentFragment.newInstance(obituary, UIApplication.localUserInfo.getToken());
        this.mObituary = obituary;
        addFragment(submitObituaryPaymentFragment);
        submitObituaryPaymentFragment.setOnFragmentInteractionListener(new SubmitObituaryPaymentFragment.OnFragmentInteractionListener() {
            @Override
            public void submitPayment() {
                loadSubmitObituaryPublishFragment(mObituary);
            }
        });

    }

    private void loadSubmitObituaryPublishFragment(Obituary obituary){

        // From now on, back closes the activity rather than popping.
        finalStep = true;

        backImageButton.setVisibility(View.GONE);
        textLayout.setVisibility(View.GONE);
        titleTextView.setText("");
        backgroundImageView.setVisibility(View.GONE);
        // The publish screen goes into container1, apart from the step container, but is still
        // pushed on the back stack under its class name. Any failure while adding it is ignored.
        findViewById(R.id.container1).setVisibility(View.VISIBLE);
        SubmitObituaryPublishFragment submitObituaryPublishFragment = SubmitObituaryPublishFragment.newInstance(obituary);
        try {
            String backStateName = submitObituaryPublishFragment.getClass().getName();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container1, submitObituaryPublishFragment);
            transaction.addToBackStack(backStateName);
            transaction.commit();
        }
        catch (Exception ignored){

        }
        submitObituaryPublishFragment.setOnFragmentInteractionListener(new SubmitObituaryPublishFragment.OnFragmentInteractionListener() {
        });
        // From here the close button finishes directly, skipping the discard dialog.
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void doToolbarLayout(){
        // 16 dp converted to pixels; at density 2.0, for example, this is 32 px.
        padding = (int) (16*getResources().getDisplayMetrics().density);
        if (Build.VERSION.SDK_INT >= 11) {
            // Resolves the theme's selectable item background so the header buttons get its
            // pressed-state drawable.
            outValue = new TypedValue();
            this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        textLayout = findViewById(R.id.textLayout);
        backgroundImageView = findViewById(R.id.backgroundImageView);



        backImageButton = findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        closeImageButton = findViewById(R.id.closeImageButton);
        closeImageButton.setBackgroundResource(outValue.resourceId);
        closeImageButton.setPadding(padding, padding, padding, padding);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseDialog();
            }
        });

        toolbarLayout = findViewById(R.id.toolbarLayout);
        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        pageNumberTextView = findViewById(R.id.pageNumberTextView);
        pageNumberTextView.setTypeface(UIApplication.DefaultTypeFace);
        pageNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

    }



    /**
     * Three cases. A published edit or a signed-out user gets a yes/cancel exit prompt, where only
     * the yes callback (saveClick) leaves with RESULT_CANCELED. A signed-in user gets a
     * discard-or-save prompt once the loved-one step has been created. A signed-in user who never
     * reached that step leaves at once.
     */
    private void showCloseDialog() {
        if(isPublished){
            PopupDialogDiscardObituary popupDialogDiscardObituary = new PopupDialogDiscardObituary(SubmitObituaryActivity.this, width, height);
            popupDialogDiscardObituary.loadCancel(UIApplication.AppVariables.get("exitNewObituaryMsg"),
                    UIApplication.AppVariables.get("yes"),
                    UIApplication.AppVariables.get("cancel"));
            popupDialogDiscardObituary.setPopupDialogDiscardObituaryListener(new PopupDialogDiscardObituary.PopupDialogDiscardObituaryListener() {
                @Override
                public void discardClick() {

                }

                @Override
                public void saveClick() {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        else {
            if(UIApplication.localUserInfo.isAuthorized() && UIApplication.localUserInfo.getUserType() != UserInfo.UserType.NONE){
                if(submitObituaryAboutYourLovedOneFragment != null) {
                    PopupDialogDiscardObituary popupDialogDiscardObituary = new PopupDialogDiscardObituary(SubmitObituaryActivity.this, width, height);
                    popupDialogDiscardObituary.load(UIApplication.AppVariables.get("discardobituarytitle"),
                            UIApplication.AppVariables.get("discardobituarymsg"));
                    popupDialogDiscardObituary.setPopupDialogDiscardObituaryListener(new PopupDialogDiscardObituary.PopupDialogDiscardObituaryListener() {
                        @Override
                        public void discardClick() {
                            // Assumes the fragment in the step container extends
                            // SubmitObituaryBaseFragment, so its current obituary can be read.
                            // Discarding removes that draft from preferences.
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                            removeObituaryFromPreferences(((SubmitObituaryBaseFragment) fragment).getObituary());
                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void saveClick() {
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                            Integer backStack = getSupportFragmentManager().getBackStackEntryCount();
                            Obituary obituary = ((SubmitObituaryBaseFragment) fragment).getObituary();
                            // The saved step is the depth minus one. On the funeral step, with
                            // three entries, this stores 2, so reopening rebuilds the intro,
                            // loved-one and funeral steps.
                            obituary.setCreateObituarySteps(backStack - 1);
                            saveObituary(obituary);
                            // RESULT_OK tells the caller a draft was kept; the other exits return
                            // RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
                else{
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            else{
                PopupDialogDiscardObituary popupDialogDiscardObituary = new PopupDialogDiscardObituary(SubmitObituaryActivity.this, width, height);
                popupDialogDiscardObituary.loadCancel(UIApplication.AppVariables.get("exitNewObituaryMsg"),
                        UIApplication.AppVariables.get("yes"),
                        UIApplication.AppVariables.get("cancel"));
                popupDialogDiscardObituary.setPopupDialogDiscardObituaryListener(new PopupDialogDiscardObituary.PopupDialogDiscardObituaryListener() {
                    @Override
                    public void discardClick() {

                    }

                    @Override
                    public void saveClick() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Removes the entry that the list's remove matches against this obituary and writes the list
     * back; nothing happens when no draft list is stored.
     */
    private void removeObituaryFromPreferences(Obituary obituary){
        if(Configuration.GetArrayListFromPreferences(SubmitObituaryActivity.this, "OBITUARY_DRAFT") != null) {
            ArrayList<Obituary> obituaries = Configuration.GetArrayListFromPreferences(SubmitObituaryActivity.this, "OBITUARY_DRAFT");
            obituaries.remove(obituary);
            Configuration.SaveArrayListToPreferences(SubmitObituaryActivity.this, "OBITUARY_DRAFT", obituaries);
        }
    }


    /**
     * Drafts are kept only for new entries of a signed-in user whose type is not NONE. A stored
     * list has any matching entry removed and the obituary appended, so it ends up last; with no
     * stored list, a one-element list is written.
     */
    private void saveObituary(Obituary obituary){
        ArrayList<Obituary> obituaries = new ArrayList<>();
        if (isPublished){
            return;
        }
        if (UIApplication.localUserInfo.isAuthorized() && UIApplication.localUserInfo.getUserType() != UserInfo.UserType.NONE) {
            if (Configuration.GetArrayListFromPreferences(SubmitObituaryActivity.this, "OBITUARY_DRAFT") != null) {
                ArrayList<Obituary> obituariesStored = Configuration.GetArrayListFromPreferences(SubmitObituaryActivity.this, "OBITUARY_DRAFT");
                if (obituariesStored.size() > 0){
                    obituariesStored.remove(obituary);
                }
                obituariesStored.add(obituary);
                Configuration.SaveArrayListToPreferences(SubmitObituaryActivity.this, "OBITUARY_DRAFT", obituariesStored);
            } else {
                obituaries.add(obituary);
                Configuration.SaveArrayListToPreferences(SubmitObituaryActivity.this, "OBITUARY_DRAFT", obituaries);
            }
        }
    }

    /**
     * Handles three independent kinds of result in order: login, location pickers, then image
     * sources. The image part runs only once storage permission was granted. There, a result that
     * is neither OK nor cancelled shows the read-failure dialog, whatever its request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == LoginMethodActivityRequestCode && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // The login activity returns its user as a serialized map. It is turned into UserInfo
            // and then into the app-wide local user before the submit is retried.
            UserInfo userInfo = UserInfo.toUserInfo((HashMap)data.getExtras().getSerializable("UserInfo"));
            UIApplication.localUserInfo = LocalUserInfo.parseUserInfo(userInfo);
            if(UIApplication.localUserInfo.isAuthorized() && UIApplication.localUserInfo.getUserType() != UserInfo.UserType.NONE) {
                if(isPublished){
                    dataManager.editObituary(UIApplication.localUserInfo, mObituary);
                }
                else{
                    dataManager.createObituary(UIApplication.localUserInfo, mObituary);
                }
                progressLayout.setVisibility(View.VISIBLE);
            }
            else{
                // A user still not allowed to submit gets the same login prompt again.
                if(!mObituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))){
                    loadLoginDialog(UIApplication.AppVariables.get("loginBeforePublishingNewCommemoration"));
                }
                else{
                    loadLoginDialog(UIApplication.AppVariables.get("loginBeforePublishingNewObituary"));
                }
            }
        }
        if(resultCode == RESULT_OK){
            if(requestCode == requestFuneralLocation) {
                if (data != null) {
                    Community communityLocation = new Community();
                    if(data.getSerializableExtra("ResultCommunity") != null) {
                        communityLocation = (Community) data.getSerializableExtra("ResultCommunity");
                        if(aboutTheFuneralFragment != null){
                            aboutTheFuneralFragment.setFuneralLocation(communityLocation.getCommunityName());
                        }
                        // A community id of -1 means a place without a community and is stored as
                        // an empty id; the coordinates are stored either way.
                        if (communityLocation.getId() != -1) {
                            mObituary.setFuneralCommunityId(String.valueOf(communityLocation.getId()));
                        } else {
                            mObituary.setFuneralCommunityId("");
                        }
                        mObituary.setFuneralLatitude(communityLocation.getLatitude());
                        mObituary.setFuneralLongitude(communityLocation.getLongitude());
                    }
                }
            }
            else if(requestCode == requestBurrialLocation) {
                if (data != null) {
                    Community communityLocation = new Community();
                    if(data.getSerializableExtra("ResultCommunity") != null) {
                        communityLocation = (Community) data.getSerializableExtra("ResultCommunity");
                        if(aboutTheFuneralFragment != null){
                            aboutTheFuneralFragment.setBurrialLocation(communityLocation.getCommunityName());
                        }
                        if (communityLocation.getId() != -1) {
                            mObituary.setBurialCommunityId(String.valueOf(communityLocation.getId()));
                        }
                        else {
                            mObituary.setBurialCommunityId("");
                        }
                        mObituary.setBurialLatitude(communityLocation.getLatitude());
                        mObituary.setBurialLongitude(communityLocation.getLongitude());
                    }
                }
            }
            else if(requestCode == requestCondolencesLocation) {
                if (data != null) {
                    Community communityLocation = new Community();
                    if(data.getSerializableExtra("ResultCommunity") != null) {
                        communityLocation = (Community) data.getSerializableExtra("ResultCommunity");
                        // The condolence location goes only to the funeral fragment; mObituary is
                        // not changed here.
                        if(aboutTheFuneralFragment != null){
                            aboutTheFuneralFragment.setCondolencesLocation(communityLocation);
                        }
                    }
                }
            }
        }
        // Without storage permission, gallery and camera results are dropped here.
        if(!allowExternalStorage){
            return;
        }

        if(resultCode == RESULT_OK) {
            if(requestCode == GALLERY_PICTURE) {
                if(data == null)
                    return;

                try {
                    // If reading the file fails, the dialog shows and no compression is
                    // attempted.
                    actualFile = FileUtil.from(this, data.getData());
                } catch (IOException e) {
                    loadDialog(UIApplication.AppVariables.get("failedtoreadimage"));
                    e.printStackTrace();
                    return;
                }

                // Compression runs on the io scheduler and its result is delivered on the main
                // thread, where the loved-one fragment shows the file. An error shows its message
                // in a dialog.
                Compressor.getDefault(this)
                        .compressToFileAsObservable(actualFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File file) {
                                // The loved-one fragment field is set by the time this runs,
                                // because capture is only started from that fragment's listener.
                                submitObituaryAboutYourLovedOneFragment.loadImage(file);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                loadDialog(throwable.getMessage());
                            }
                        });
            }
            else if(requestCode == CAMERA_REQUEST){

                // Uri.parse followed by getPath drops a scheme prefix, such as the "file:" that
                // createImageFile writes, leaving the plain path the camera wrote to.
                Uri u = Uri.parse(mCurrentPhotoPath);
                File compressedImageFile = new File(u.getPath());

                Compressor.getDefault(this)
                        .compressToFileAsObservable(compressedImageFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File file) {
                                submitObituaryAboutYourLovedOneFragment.loadImage(file);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                loadDialog(throwable.getMessage());
                            }
                        });
            }

        }
        else if (resultCode != RESULT_CANCELED) {
            loadDialog(UIApplication.AppVariables.get("failedtoreadimage"));
        }
    }

    /**
     * Opens the source dialog directly when camera access is already granted. Otherwise it
     * requests access, and onRequestPermissionsResult opens the dialog on grant; both rationale
     * branches make the same request.
     */
    void checkCameraPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            startDialog();
        }
    }

    /**
     * Checking if an app has write permission
     */
    public void checkStoragePermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            allowExternalStorage = true;
            checkCameraPermissions();
        }
    }

    /**
     * Offers two sources: the gallery picker returns with GALLERY_PICTURE and the camera capture
     * with CAMERA_REQUEST, both handled in onActivityResult.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(SubmitObituaryActivity.this);
        myAlertDialog.setTitle(UIApplication.AppVariables.get("uploadpicturesoption"));
        myAlertDialog.setMessage(UIApplication.AppVariables.get("howtosetobituaryimage"));

        myAlertDialog.setPositiveButton(UIApplication.AppVariables.get("gallery"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent pictureActionIntent = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pictureActionIntent,
                                GALLERY_PICTURE);
                    }
                });

        myAlertDialog.setNegativeButton(UIApplication.AppVariables.get("camera"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // A timestamp names the photo file. If no file URI can be made, no capture
                        // is started.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                        CameraFilesUtils cameraFilesUtils = new CameraFilesUtils(SubmitObituaryActivity.this);
                        photoURI = cameraFilesUtils.getPhotoFileUri(timeStamp, "KHOOLOOD_IMAGES", SubmitObituaryActivity.this);
                        if(photoURI == null)
                            return;

                        mCurrentPhotoPath = cameraFilesUtils.getCurrentPath();
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                        // Every activity that can handle the capture intent is granted read and
                        // write access to photoURI, so whichever one runs can save the picture
                        // there.
                        List<ResolveInfo> resInfoList =
                                getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }

                        startActivityForResult(takePictureIntent, CAMERA_REQUEST);

                    }
                });
        myAlertDialog.show();
    }

    /**
     * Continues the photo chain after the system prompt. A camera grant opens the source dialog; a
     * storage grant sets allowExternalStorage and goes on to the camera check; a storage denial or
     * an empty result clears the flag and stops the chain.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDialog();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    allowExternalStorage = true;
                    checkCameraPermissions();
                } else {
                    allowExternalStorage = false;
                }
            }
        }
    }


    /**
     * Creates an empty, uniquely named JPEG in the public DCIM/Camera folder and records its path
     * with a "file:" scheme for later Uri parsing; an IOException reaches the caller.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Each step is keyed on the back stack by its class name. If an entry with that name exists,
     * popBackStackImmediate with flag 0 pops everything above it and keeps it, returning to that
     * step instead of adding a copy. Only when no such entry exists is the given fragment added to
     * the step container and pushed.
     */
    private void addFragment(Fragment fragment){
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, fragment);
            transaction.addToBackStack(backStateName);
            transaction.commit();
        }

    }



    /**
     * Back first resets the header to the step layout, then acts on the stack depth. With one
     * entry (intro only) it sets RESULT_CANCELED and finishes. With two entries (intro and
     * loved-one) it opens the close dialog instead of popping. Deeper stacks pop one step.
     */
    @Override
    public void onBackPressed() {
        // On the publish screen, back closes the whole activity.
        if(finalStep){
            finish();
            return;
        }

        progressLayout.setVisibility(View.GONE);
        payAndPublishLayout.setVisibility(View.GONE);
        backAddRelativeImageButton.setVisibility(View.GONE);
        textLayout.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        Integer backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if(backStackEntryCount == 1){
            setResult(RESULT_CANCELED);
            finish();
        }else if (backStackEntryCount == 2){
            showCloseDialog();
            return;
        }
        super.onBackPressed();
        // After the pop, the class of the fragment now on top picks the header texts and which
        // bars show. A null or unmatched fragment keeps the reset state, and any exception is
        // ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        try {
            if(fragment.getClass().equals(SubmitObituaryIntroFragment.class)){
                backgroundImageView.setVisibility(View.GONE);
                backImageButton.setVisibility(View.GONE);
                pageNumberTextView.setText("");
                titleTextView.setText("");
            }else if(fragment.getClass().equals(SubmitObituaryAboutYourLovedOneFragment.class)){
                backgroundImageView.setVisibility(View.VISIBLE);
                backImageButton.setVisibility(View.VISIBLE);
                pageNumberTextView.setText(UIApplication.AppVariables.get("obituary1Nb"));
                titleTextView.setText(UIApplication.AppVariables.get("obituary1"));
            }else if(fragment.getClass().equals(AboutTheFuneralFragment.class)){
                pageNumberTextView.setText(UIApplication.AppVariables.get("obituary2Nb"));
                if(!mObituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))){
                    titleTextView.setText(UIApplication.AppVariables.get("obituaryCommemoration2"));
                }
                else{
                    titleTextView.setText(UIApplication.AppVariables.get("obituary2"));
                }
            }
            else if(fragment.getClass().equals(PreviewSubmitObituaryFragment.class)){

                // Returning to the preview restores its header and back button and hides the step
                // toolbar.
                payAndPublishLayout.setVisibility(View.VISIBLE);
                backAddRelativeImageButton.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
            }
            else if(fragment.getClass().equals(SubmitObituaryPaymentFragment.class)){
                // Returning to payment hides the publish container and shows the step header
                // again.
                titleTextView.setText(UIApplication.AppVariables.get("payment"));
                textLayout.setVisibility(View.VISIBLE);
                backgroundImageView.setVisibility(View.VISIBLE);
                findViewById(R.id.container1).setVisibility(View.GONE);
            }
 else if(fragment.getClass().equals(SubmitObituaryDateAndPublishTimeFragment.class)){
                titleTextView.setVisibility(View.VISIBLE);
                pageNumberTextView.setVisibility(View.VISIBLE);
                payAndPublishLayout.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.VISIBLE);
                backAddRelativeImageButton.setVisibility(View.GONE);
                // Returning to the date step repeats the header setup of its loader, with the
                // title chosen from mObituary's category.
                textLayout.startAnimation(enter);
                pageNumberTextView.setText(UIApplication.AppVariables.get("obituary3Nb"));
                if(!mObituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))){
                    titleTextView.setText(UIApplication.AppVariables.get("obituaryCommemoration3"));
                }
                else{
                    titleTextView.setText(UIApplication.AppVariables.get("obituary3"));
                }
                textLayout.setVisibility(View.VISIBLE);
                backgroundImageView.setVisibility(View.VISIBLE);
                findViewById(R.id.container1).setVisibility(View.GONE);
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Drops queued replies. If DataManager still points at this activity's handler, it swaps in a
     * fresh, empty Handler so later replies do not reach the views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (uiInvocationHandler != null) {
            uiInvocationHandler.removeCallbacksAndMessages(null);
            if (dataManager != null && dataManager.UIInvocation == uiInvocationHandler) {
                dataManager.UIInvocation = new Handler();
            }
        }
        super.onDestroy();
    }

    @Override
    public void init() {
        // Fetches the app's default analytics tracker; screenName depends on this having run.
        mTracker = ((UIApplication) getApplication()).getDefaultTracker();
    }

    @Override
    public void screenName() {
        // Sends one screen view under the configured screen name; any failure, including a tracker
        // that init has not yet set, is swallowed.
        try {
            mTracker.setScreenName(getString(R.string.SubmitObituaryScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception ignored){

        }
    }


}
