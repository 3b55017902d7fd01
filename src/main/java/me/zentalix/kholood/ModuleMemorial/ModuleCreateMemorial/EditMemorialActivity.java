/*
 * Runs a two-page memorial editor that is filled with a Memorial passed in the launching intent
 * (or a new one) and sends the result to the server. Page 1 and page 2 are fragments stacked in
 * one container, and each calls back into the activity through a listener. Image picking, the
 * resting-place picker and permission prompts all return through onActivityResult or
 * onRequestPermissionsResult and are routed to the matching fragment. Submitting shows a blocking
 * progress overlay and hands the memorial to the shared data manager, whose reply comes back
 * through this activity's Handler and either shows an error popup or finishes with RESULT_OK.
 */
package me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zentalix.datamanager.DataObjects.ResponseDictionary;

import id.zelory.compressor.Compressor;
import id.zelory.compressor.FileUtil;

import java.io.File;
import java.io.IOException;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.CreateMemorialFragments.MemorialPage1Fragment;
import me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.CreateMemorialFragments.MemorialPage2Fragment;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryAddLocationActivity;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Tools.PermissionUtils;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Edit Memorial main Activity
 */
public class EditMemorialActivity extends AppCompatActivity {

    //Lay out
    private TypedValue outValue;
    private ImageButton backImageButton, closeImageButton;
    /**
     * progressLayout doubles as a touch blocker: it gets an empty click listener, so while visible
     * it absorbs taps meant for the form underneath.
     */
    private RelativeLayout textLayout, toolbarLayout, progressLayout;
    private TextView titleTextView, pageNumberTextView;

    //Global Values
    private Memorial memorial;
    /**
     * Screen size in pixels, used only to size the error popup; padding is 16dp converted to
     * pixels.
     */
    private int width, height, padding;

    //Variables
    private boolean allowExternalStorage = false;
    /**
     * Request code for the resting-place picker, chosen so it cannot collide with the camera (0)
     * and gallery (1) codes in onActivityResult.
     */
    private static final int requestRestingPlace = 293;

    //Intents
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_REQUEST = 1;
    /**
     * Permission request codes; each must match a case in onRequestPermissionsResult so a grant
     * can resume the storage-then-camera chain there.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 479;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 500;

    /**
     * Holds the gallery image as a File so Compressor can work on it.
     */
    private File actualFile;

    //Fragment
    private MemorialPage1Fragment memorialPage1Fragment;
    private MemorialPage2Fragment memorialPage2Fragment;

    /**
     * Decides which page receives the next compressed image: true sends it to page 1 as the main
     * image, false adds it to page 2's photo list.
     */
    boolean profileImage = false;

    /**
     * Kept so onDestroy can tell whether the data manager still points at this activity's handler.
     */
    private Handler uiInvocation;

    /**
     * Starts with an empty Memorial so the fragments have an object to edit even when no extras
     * are supplied.
     */
    public EditMemorialActivity() {

        memorial = new Memorial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_memorial);

        //Global values
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // When extras exist, the passed "Memorial" replaces the empty default from the
        // constructor.
        if (getIntent().getExtras() != null)
            memorial = (Memorial) getIntent().getExtras().getSerializable("Memorial");

        // Must run before launching page 1, which writes into the title and page-number views
        // found here, and before any server reply reaches the handler, which hides progressLayout.
        doToolbarLayout();

        launchCreateMemorialPage1();

        // Replaces the shared handler on the application's data manager, so every later server
        // result is delivered to this activity until another screen replaces it or this one is
        // destroyed. arg1 0 carries an
        // error text in obj; arg1 1 carries a ResponseDictionary to parse. Any other arg1 is
        // ignored and leaves the progress overlay showing.
        UIApplication.dataManager.UIInvocation = uiInvocation = new Handler() {
            @Override
            public void handleMessage(Message inputMessage) {
                if (inputMessage.arg1 == 0) {

                    progressLayout.setVisibility(View.GONE);

                    loadDialog(String.valueOf(inputMessage.obj));
                } else if (inputMessage.arg1 == 1) {

                    progressLayout.setVisibility(View.GONE);


                    // The success payload is parsed into a ServerDataResponse; a reply that
                    // arrives but carries an error flag still shows its message in the popup
                    // instead of closing the screen.
                    ServerDataResponse createMemorialResponse = Parser.ParseCreateObituaryResponse((ResponseDictionary) inputMessage.obj);


                    if (createMemorialResponse.isError()) {

                        loadDialog(createMemorialResponse.getErrorMessage());
                    } else {

                        // RESULT_OK tells the caller the edit was saved before this screen closes.
                        setResult(RESULT_OK);

                        finish();
                    }
                }

            }
        };


        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    /**
     * Puts page 1 in the container without a back-stack entry, so pressing back on page 1 leaves
     * the activity instead of emptying the container.
     */
    private void launchCreateMemorialPage1() {

        pageNumberTextView.setText(UIApplication.AppVariables.get("memorial1PageNB"));
        titleTextView.setText(UIApplication.AppVariables.get("aboutTheMemorial"));

        memorialPage1Fragment = MemorialPage1Fragment.newInstance(memorial);
        memorialPage1Fragment.setOnFragmentInteractionListener(new MemorialPage1Fragment.OnFragmentInteractionListener() {
            @Override
            public void loudMemorialPage2(Memorial memorial) {

                launchCreateMemorialPage2(memorial);
            }

            @Override
            public void captureImage() {

                // The flag is set before the permission chain starts, because the image may only
                // come back after dialogs and another activity.
                profileImage = true;

                checkStoragePermissions();
            }
        });

        // Pops one entry when more than one page is stacked, keeping at most the base page plus
        // one.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            getSupportFragmentManager().popBackStack();

        FragmentTransaction fragmentTransactionHandler = getSupportFragmentManager().beginTransaction();
        //Adding to fragment layout
        fragmentTransactionHandler.add(R.id.container, memorialPage1Fragment);
        fragmentTransactionHandler.commit();

    }

    /**
     * Adds page 2 over page 1 with add rather than replace and records it on the back stack under
     * its class name, so back removes page 2 and shows page 1 again with its entered data.
     */
    private void launchCreateMemorialPage2(Memorial memorial) {

        pageNumberTextView.setText(UIApplication.AppVariables.get("memorial2PageNB"));
        titleTextView.setText(UIApplication.AppVariables.get("detailMemorial"));
        memorialPage2Fragment = MemorialPage2Fragment.newInstance(memorial);
        memorialPage2Fragment.setOnFragmentInteractionListener(new MemorialPage2Fragment.OnFragmentInteractionListener() {
            @Override
            public void getRestingPlaceLocation() {

                getRestingPlace();
            }

            @Override
            public void loadCreateMemorial(Memorial memorial) {

                loadCreateMemorialRequest(memorial);
            }

            @Override
            public void addMorePhoto() {

                profileImage = false;

                checkStoragePermissions();
            }
        });

        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            getSupportFragmentManager().popBackStack();

        String fragmentTag = memorialPage2Fragment.getClass().getName();

        FragmentTransaction fragmentTransactionHandler = getSupportFragmentManager().beginTransaction();
        //Adding to fragment layout
        fragmentTransactionHandler.add(R.id.container, memorialPage2Fragment);
        //Adding the fragment name to back stack
        fragmentTransactionHandler.addToBackStack(fragmentTag);

        fragmentTransactionHandler.commit();

    }

    private void doToolbarLayout() {

        //Set padding
        padding = (int) (16 * getResources().getDisplayMetrics().density);

        // Resolves the theme's selectableItemBackground so the toolbar buttons show the platform
        // press feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            outValue = new TypedValue();

            // For example, at density 2.0 the padding is 32 pixels on each side of the buttons.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        }

        textLayout = (RelativeLayout) findViewById(R.id.textLayout);

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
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
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //set toolbar layout
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);

        titleTextView = (TextView) findViewById(R.id.titleTextView);

        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        pageNumberTextView = (TextView) findViewById(R.id.pageNumberTextView);

        pageNumberTextView.setTypeface(UIApplication.DefaultTypeFace);
        pageNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * First link of the image chain: storage, then camera, then the camera-or-gallery dialog. If
     * storage is not yet granted, the chain stops here and resumes in onRequestPermissionsResult.
     */
    private void checkStoragePermissions() {

        if (PermissionUtils.CheckStoragePermissions(this, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {

            allowExternalStorage = true;

            checkCameraPermission();
        } else
            allowExternalStorage = false;
    }

    private void checkCameraPermission() {

        // StartDialog receives both request codes, so whichever source the user picks comes back
        // under CAMERA_REQUEST or GALLERY_REQUEST.
        if (PermissionUtils.CheckCameraPermissions(this, MY_PERMISSIONS_REQUEST_CAMERA))
            PermissionUtils.StartDialog(this, CAMERA_REQUEST, GALLERY_REQUEST);
    }

    private void loadCameraResult(int resultCode, Intent data) {

        // Results are dropped unless storage access was granted during this picking chain.
        if (!allowExternalStorage)
            return;

        if (resultCode == RESULT_OK) {

            // The camera result ignores the returned Intent and reads the photo path that
            // PermissionUtils stored when it launched the camera.
            Uri selectedImage = Uri.parse(PermissionUtils.mCurrentPhotoPath);

            File actualImage = new File(selectedImage.getPath());

            // Compression runs on the io scheduler and its result is observed on the main thread,
            // so the fragment update and the toast run on the UI thread.
            Compressor.getDefault(this)
                    .compressToFileAsObservable(actualImage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {

                            // Both target fragments are null-checked because a page may not exist
                            // yet; page 2, for instance, is only created after page 1 moves on.
                            if (profileImage) {
                                if (memorialPage1Fragment != null)
                                    memorialPage1Fragment.loadMemorialImage(file);
                            } else {
                                if (memorialPage2Fragment != null)
                                    memorialPage2Fragment.loadMemorialMultiImage(file);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                            Toast.makeText(EditMemorialActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });


        } else if (resultCode == RESULT_CANCELED) {

        } else
            Toast.makeText(this, "Failed to read image data!", Toast.LENGTH_SHORT).show();


    }

    private void loadGalleryResult(int resultCode, Intent data) {

        if (!allowExternalStorage)
            return;

        if (resultCode == RESULT_OK) {

            // A null Intent gives no Uri to read, so the pick is ignored.
            if (data == null) {

                return;
            }

            try {
                // FileUtil.from turns the picked content Uri into a File that Compressor can read;
                // an IOException ends the pick with a toast.
                actualFile = FileUtil.from(this, data.getData());
            } catch (IOException e) {
                Toast.makeText(this, "Failed to read image data!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }

            Compressor.getDefault(this)
                    .compressToFileAsObservable(actualFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {

                            if (profileImage) {
                                if (memorialPage1Fragment != null)
                                    memorialPage1Fragment.loadMemorialImage(file);
                            } else {
                                if (memorialPage2Fragment != null)
                                    memorialPage2Fragment.loadMemorialMultiImage(file);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                            Toast.makeText(EditMemorialActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });


        } else if (resultCode == RESULT_CANCELED) {

        } else
            Toast.makeText(this, "Failed to read image data!", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CAMERA_REQUEST:
                loadCameraResult(resultCode, data);
                break;
            case GALLERY_REQUEST:
                loadGalleryResult(resultCode, data);
                break;
            case requestRestingPlace:
                // The picker's Community comes back in the "ResultCommunity" extra and only
                // reaches page 2 if that page has been created.
                if (data != null)
                    if (data.getSerializableExtra("ResultCommunity") != null) {
                        Community community = new Community();
                        community = (Community) data.getSerializableExtra("ResultCommunity");

                        if (memorialPage2Fragment != null)
                            memorialPage2Fragment.setRestingPlace(community);


                    }
                break;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {


        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:

                // A camera grant reopens the source dialog directly, because storage was already
                // granted to reach this step.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.CAMERA))
                    PermissionUtils.StartDialog(this, CAMERA_REQUEST, GALLERY_REQUEST);
                break;
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:

                // A storage grant continues to the camera check, completing the same sequence as
                // checkStoragePermissions.
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    allowExternalStorage = true;
                    checkCameraPermission();
                } else
                    allowExternalStorage = false;
                break;
        }
    }

    /**
     * Opens the location picker; its reply arrives in onActivityResult under requestRestingPlace.
     */
    public void getRestingPlace() {

        Intent intent = new Intent(this, SubmitObituaryAddLocationActivity.class);

        startActivityForResult(intent, requestRestingPlace);
    }

    private void loadDialog(String body) {

        // Any failure while building or showing the popup is swallowed, so a server error never
        // crashes the screen.
        try {

            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);

            popUpDialogErrorMSG.loadErrorMSG(body);


        } catch (Exception e) {


        }
    }

    private void setLayoutDirectionLTR() {

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {

        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // new start edge.
        findViewById(R.id.backImageButton).setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.titleTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    @Override
    public void onBackPressed() {


        //hide keyboard
        Configuration.hideKeyboardFrom(this, titleTextView);


        // After super pops page 2 (or finishes the activity), the fragment left in the container
        // decides which title to show.
        super.onBackPressed();


        Fragment spendLessFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        // When the container is empty, findFragmentById returns null and the resulting exception
        // is caught, leaving the toolbar untouched.
        try {

            if (spendLessFragment.getClass().equals(MemorialPage1Fragment.class)) {
                pageNumberTextView.setText(UIApplication.AppVariables.get("memorial1PageNB"));
                titleTextView.setText(UIApplication.AppVariables.get("aboutTheMemorial"));
            } else {
                pageNumberTextView.setText("");
                titleTextView.setText("");
            }

        } catch (Exception e) {


        }


    }

    @Override
    protected void onDestroy() {

        // Pending messages are removed so none reach this activity after it is destroyed. If the
        // data manager still points at this handler, it gets a fresh empty Handler so later
        // replies are dropped. A handler installed by another screen stays in place.
        if (uiInvocation != null) {
            uiInvocation.removeCallbacksAndMessages(null);
            if (UIApplication.dataManager.UIInvocation == uiInvocation)
                UIApplication.dataManager.UIInvocation = new Handler();
        }

        super.onDestroy();
    }

    /**
     * Shows the blocking overlay and hands the request to the data manager. The reply arrives in
     * the handler created in onCreate, which hides the overlay again for both an error (arg1 0)
     * and a parsed response (arg1 1).
     */
    public void loadCreateMemorialRequest(Memorial memorial) {

        progressLayout.setVisibility(View.VISIBLE);

        UIApplication.dataManager.createMemorial(UIApplication.localUserInfo, memorial);
    }

}
