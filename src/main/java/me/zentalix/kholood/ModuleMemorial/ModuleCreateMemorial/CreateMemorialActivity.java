package me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial;

import android.Manifest;
import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.CreateMemorialFragments.CreateMemorialIntroFragment;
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
 * Runs the memorial creation flow: intro, page 1, page 2, then the server request; it also handles
 * image picking, permissions and choosing the resting place.
 */
public class CreateMemorialActivity extends AppCompatActivity {

    /**
     * width of the screen.
     */
    private int width;

    /**
     * height of the screen.
     */
    private int height;

    /**
     * Request code for use with the {@link AppCompatActivity#onRequestPermissionsResult(int, String[], int[])}
     * method to check permission status.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 479;

    /**
     * Request code for use with the {@link AppCompatActivity#onRequestPermissionsResult(int, String[], int[])}
     * method to check permission status.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 500;

    /**
     * Intent return ID for use with the {@link AppCompatActivity#onActivityResult(int, int, Intent)}
     * method to check result from an intent.
     */
    protected static final int CAMERA_REQUEST = 0;

    /**
     * Intent return ID for use with the {@link AppCompatActivity#onActivityResult(int, int, Intent)}
     * method to check result from an intent.
     */
    protected static final int GALLERY_REQUEST = 1;

    /**
     * Intent return ID for use with the {@link AppCompatActivity#onActivityResult(int, int, Intent)}
     * method to check result from an intent, This is in specific to resting place request.
     */
    private static final int requestRestingPlace = 293;

    /**
     * Layout to hold the main toolbar.
     */
    private RelativeLayout toolbarLayout;

    /**
     * Layout holding the toolbar texts.
     */
    private RelativeLayout textLayout;

    /**
     * Layout to show the progress layout.
     */
    private RelativeLayout progressLayout;

    /**
     * Go back image button. to go back to the screen before.
     */
    private ImageButton backImageButton;

    /**
     * Close image button of the toolbar.
     */
    private ImageButton closeImageButton;

    /**
     * Padding of a specefic element about the element it self.
     */
    private int padding;

    /**
     * Hold the title of the toolbar and changes based on page visibility.
     */
    private TextView titleTextView;

    /**
     * Shows the number of the current page.
     */
    private TextView pageNumberTextView;

    /**
     * TypedValue object to hold the values from the resources (Default view values).
     */
    private TypedValue outValue;

    /**
     * Memorial page 1 fragment.
     */
    private MemorialPage1Fragment memorialPage1Fragment;

    /**
     * Memorial page 2 fragment.
     */
    private MemorialPage2Fragment memorialPage2Fragment;

    /**
     * allow external storage, this variable holds the permission calls back and identify
     * that the user have allow the access of the storage.
     */
    private boolean allowExternalStorage = false;

    /**
     * boolean to know which fragment was trigger to select the image.
     */
    boolean profileImage = false;


    /**
     * Holds the file picked from the gallery.
     */
    private File actualFile;

    /**
     * Handler given to the data manager to receive replies for this screen.
     */
    private Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_memorial);

        // ---------- get the screen width and height.
        width = getResources().getDisplayMetrics().widthPixels ;
        height= getResources().getDisplayMetrics().heightPixels ;

        // ---------- toolbar layout.
        doToolbarLayout();

        // ---------- launch the default fragment for the memorial.
        launchIntroFragment();

        // ---------- listen on the dataManger listener for the interface to change.
        UIApplication.dataManager.UIInvocation = uiHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                // -------- check if its error message.
                if(msg.arg1 == 0){
                    progressLayout.setVisibility(View.GONE);
                    loadDialog(String.valueOf(msg.obj));
                }

                else if(msg.arg1 == 1){
                    progressLayout.setVisibility(View.GONE);
                    ServerDataResponse dataResponse = Parser.ParseCreateObituaryResponse((ResponseDictionary) msg.obj);
                    // The activity only closes when the server reports no error; otherwise the
                    // progress overlay is hidden and the message is shown.
                    if(dataResponse.isError()){
                        loadDialog(dataResponse.getErrorMessage());
                    }else {
                        finish();
                    }
                }
            }
        };

        if(UIApplication.LAYOUTDIRECTIONRTL)
        setLayoutDirectionRTL();
    }

    @Override
    protected void onDestroy() {
        // ---------- stop handing data manager replies to this screen.
        if (UIApplication.dataManager.UIInvocation == uiHandler) {
            UIApplication.dataManager.UIInvocation = new Handler();
        }
        super.onDestroy();
    }

    /**
     * Launch the basic intro fragment, that function as a intro and to let user chose if they would
     * like to continue with the creation of the pager.
     */
    private void launchIntroFragment(){

        // === create the fragment to add one we want to show.
        CreateMemorialIntroFragment fragment = CreateMemorialIntroFragment.newInstance() ;
        fragment.setIntroListener(new CreateMemorialIntroFragment.IntroListener() {
            @Override
            public void launchCreateMemorial() {
                launchCreateMemorialPage1();
            }
        });

        // === add the fragment to the container.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The intro is added without a back stack entry, so pressing back from page 1 returns to
        // it.
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Launch Create memorial first page of the fragment and get the basic information about the
     * person to create his/her memorial page.
     */
    private void launchCreateMemorialPage1(){
        // === title settings for the state.
        pageNumberTextView.setText(UIApplication.AppVariables.get("memorial1PageNB"));
        titleTextView.setText(UIApplication.AppVariables.get("aboutTheMemorial"));

        memorialPage1Fragment = MemorialPage1Fragment.newInstance();
        memorialPage1Fragment.setOnFragmentInteractionListener(new MemorialPage1Fragment.OnFragmentInteractionListener() {
            @Override
            public void loudMemorialPage2(Memorial memorial) {
                launchCreateMemorialPage2(memorial);
            }
            @Override
            public void captureImage() {
                // Marks the result as the single profile image for page 1; page 2 sets this to
                // false for extra photos.
                profileImage = true ;
                checkStoragePermissions();
            }
        });

        addFragment(memorialPage1Fragment);
    }

    /**
     * Create memorial second, get the rest of the information about the person to
     * create their memorial page.
     */
    private void launchCreateMemorialPage2(Memorial memorial){
        // === title settings for the state.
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
                profileImage = false ;
                checkStoragePermissions();
            }

        });

        addFragment(memorialPage2Fragment);
    }

    /**
     * Toolbar setting, design for the toolbar includes which fonts to be used which
     * text size for the elements to be used.
     */
    private void doToolbarLayout() {

        padding = (int) (16 * this.getResources().getDisplayMetrics().density);

        // outValue is only set on Honeycomb and later; the buttons below read it without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        textLayout = (RelativeLayout) findViewById(R.id.textLayout);

        // =========================================== Back image button setting
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // =========================================== Close image button setting
        closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);
        closeImageButton.setBackgroundResource(outValue.resourceId);
        closeImageButton.setPadding(padding, padding, padding, padding);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // =========================================== Toolbar general layout setting
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);

        // =========================================== Title text setting
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);

        // =========================================== Page number text setting
        pageNumberTextView = (TextView) findViewById(R.id.pageNumberTextView);
        pageNumberTextView.setTypeface(UIApplication.DefaultTypeFace);
        pageNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // The empty listener makes the overlay take the clicks so views behind it stay inactive
        // while a request runs.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        progressLayout.setVisibility(View.GONE);
    }

    /**
     * a method that adds a fragment to the current implemented container.
     * @param fragment that should be insecteted.
     */
    private void addFragment(Fragment fragment) {

        // Keeps at most one back stack entry before adding: with page 1 and page 2 on the stack,
        // opening page 2 again pops one entry first.
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }

        // =========== Get the class name for use with the fragment.
        String fragmentName = fragment.getClass().getName();

        // =========== Begin the fragment transaction.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // =========== Add the fragment.
        transaction.add(R.id.container, fragment);
        // Named after the fragment class so back moves to the page before it.
        transaction.addToBackStack(fragmentName);

        // =========== Commit the transaction.
        transaction.commit();
    }

    /**
     * Check if the storage permission is granted and, if so, go on with the camera permission.
     */
    private void checkStoragePermissions(){

        // Storage permission must be granted before the camera check; if it is not, the system
        // result in onRequestPermissionsResult continues the chain.
        if(PermissionUtils.CheckStoragePermissions(this, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)){
            allowExternalStorage = true ;
            checkCameraPermission();
        }else {
            allowExternalStorage = false;
        }

    }

    /**
     * Check if the permission are granted for the camera using the method
     * {@link PermissionUtils#CheckCameraPermissions}.
     */

    private void checkCameraPermission(){
        if(PermissionUtils.CheckCameraPermissions(this, MY_PERMISSIONS_REQUEST_CAMERA))
            PermissionUtils.StartDialog(this, CAMERA_REQUEST, GALLERY_REQUEST);
    }

    /**
     * Compresses the captured photo and hands it to the fragment that asked for the image.
     *
     * @param resultCode states if it was OK or error.
     * @param data - data states and objects to be attached with
     */
    private void loadCameraResult(int resultCode, Intent data) {
        // Results are ignored unless storage access was confirmed earlier in this flow.
        if(!allowExternalStorage)
            return;

        if (resultCode == Activity.RESULT_OK) {

            // === get the path of the captured photo.
            Uri imgUri  = Uri.parse(PermissionUtils.mCurrentPhotoPath);

            File originalFile = new File(imgUri.getPath());

            // Compression runs on an IO thread and the result is delivered on the main thread, so
            // the fragments are updated on the UI thread.
            Compressor.getDefault(this)
                    .compressToFileAsObservable(originalFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            // profileImage decides where the result goes; if the target fragment
                            // is null, the image is dropped.
                            if (profileImage) {
                                if(memorialPage1Fragment != null){
                                    memorialPage1Fragment.loadMemorialImage(file);
                                }
                            } else {
                                if(memorialPage2Fragment != null){
                                    memorialPage2Fragment.loadMemorialMultiImage(file);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Error, called from an operator
                            Toast.makeText(CreateMemorialActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

        } else if (resultCode != Activity.RESULT_CANCELED) {
            Toast.makeText(this, "Failed to read image data!",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Reads the image picked from the gallery, compresses it and hands it to the fragment
     * that asked for the image.
     *
     * @param resultCode states if it was OK or error.
     * @param data - data states and objects to be attached with
     */
    private void loadGalleryResult(int resultCode, Intent data) {
        if(!allowExternalStorage)
            return;

        if (resultCode == Activity.RESULT_OK) {

            if (data == null) {
                return;
            }

            try {
                // On IOException a toast is shown and the picked image is not used.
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
                                if(memorialPage1Fragment != null){
                                    memorialPage1Fragment.loadMemorialImage(file);
                                }
                            } else {
                                if(memorialPage2Fragment != null){
                                    memorialPage2Fragment.loadMemorialMultiImage(file);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Error, called from an operator
                            Toast.makeText(CreateMemorialActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

        } else if (resultCode != Activity.RESULT_CANCELED) {
            Toast.makeText(this, "Failed to read image data!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * implemented method of the AppCompatActivity to be triggered and called
     * automatically when a startActivityForResult method called and from there any
     * value returned or resulted.
     * @param requestCode is the code and the type of intent been called, usually its
     * number of int.
     * @param resultCode states if it was OK or error.
     * @param data - data states and objects to be attached with
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code matches one start call: 0 camera, 1 gallery, 293 resting place.
        switch (requestCode) {
            case CAMERA_REQUEST:
                loadCameraResult(resultCode, data);
                break;
            case GALLERY_REQUEST:
                loadGalleryResult(resultCode, data);
                break;
            case requestRestingPlace:
                // The location screen may return without data or without a community; both cases
                // are ignored.
                if(data != null)
                if(data.getSerializableExtra("ResultCommunity")!= null){

                    Community community = new Community() ;
                    community = (Community) data.getSerializableExtra("ResultCommunity");

                    if(memorialPage2Fragment != null){
                        memorialPage2Fragment.setRestingPlace(community);
                    }

                }
                break;
        }
    }

    /**
     * implemented method of the AppCompatActivity to identify if ther permission has been
     * granted or failed and take action. When user allows or refuses access to a specefic
     * feature of the device and based on the feature that was triggers it invoke a specific
     * actions.
     * @param requestCode is the code and the type of feature been called, usually its
     * number of int.
     * @param permissions is a string array with all the name of the permissions within a string.
     * @param grantResults - the grant results for the requested permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:{

                // A granted camera permission opens the camera/gallery choice; a denial does
                // nothing more.
                if(PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.CAMERA)) {
                    PermissionUtils.StartDialog(this, CAMERA_REQUEST, GALLERY_REQUEST);
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:{

                // Storage granted leads on to the camera check, matching checkStoragePermissions.
                if(PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.READ_EXTERNAL_STORAGE)){
                    allowExternalStorage = true ;
                    checkCameraPermission();
                }else{
                    allowExternalStorage = false;
                }
            }
            break;
        }
    }


    /**
     * Opens the location picker; its chosen community comes back to onActivityResult under
     * requestRestingPlace.
     */
    public void getRestingPlace(){
        Intent i = new Intent(this, SubmitObituaryAddLocationActivity.class) ;
        startActivityForResult(i, requestRestingPlace);
    }

    /**
     * this methods launch an error message based on the string passed to it.
     * @param errorMessage message to show.
     */
    private void loadDialog(String errorMessage){
        // Any exception while building or showing the popup is swallowed, so an error message can
        // be lost without notice.
        try{
            PopUpDialogErrorMSG errorMSG = new PopUpDialogErrorMSG(this, width, height) ;
            errorMSG.loadErrorMSG(errorMessage);
        }catch (Exception e ){

        }
    }

    private void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        // The back arrow is rotated 180 degrees so it points the right way in right-to-left
        // layouts.
        findViewById(R.id.backImageButton).setRotation(180.0f);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.titleTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Backbutton function, the default function of the back key on the device to
     * go back by just a step.
     */
    @Override
    public void onBackPressed() {
        Configuration.hideKeyboardFrom(this,titleTextView);
        // The pop happens here, so the lookup below sees the fragment that is now on top.
        super.onBackPressed();

        // -------- replace the title with the right values based on the current fragment.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentById(R.id.container);

        // If nothing is left in the container, fragment is null and the exception leaves the
        // titles unchanged; the intro and page 2 both get empty titles.
        try {
            if (fragment.getClass().equals(MemorialPage1Fragment.class)) {
                pageNumberTextView.setText(UIApplication.AppVariables.get("memorial1PageNB"));
                titleTextView.setText(UIApplication.AppVariables.get("aboutTheMemorial"));
            } else {
                pageNumberTextView.setText("");
                titleTextView.setText("");
            }
        }catch (Exception e){}
    }


    public void loadCreateMemorialRequest(Memorial memorial){
        // The overlay stays visible until the UI handler gets arg1 0 or 1.
        progressLayout.setVisibility(View.VISIBLE);
        UIApplication.dataManager.createMemorial(UIApplication.localUserInfo, memorial);

    }

}
