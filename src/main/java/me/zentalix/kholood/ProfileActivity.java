/*
 * Shows the signed-in user's profile for editing, lets them change or remove the profile photo,
 * and lets them pick the notification tone. onCreate reads a LocalUserInfo from the launching
 * intent, sets up the shared authentication manager, builds the views, fills the fields and sends
 * an analytics screen view. Saving packs the field text, a remove-photo flag and any compressed
 * photo file into one register request; the registration listener returns the updated UserInfo to
 * the caller and finishes. The photo flow runs from the image tap through the storage check, then
 * the camera check, then a gallery-or-camera dialog, then onActivityResult, which compresses the
 * image and keeps it for the next save. Choosing a tone plays a preview, stores its index in
 * preferences and, on Android O and later, rebuilds the notification channel through the
 * FCMConfigurationService bound between onStart and onStop.
 */
package me.zentalix.kholood;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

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

import me.zentalix.kholood.Adapter.DatePickerDialogFragment;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.Managers.AuthenticationManager;
import me.zentalix.kholood.ModuleFCM.FCMConfigurationService;
import me.zentalix.kholood.Tools.CameraFilesUtils;
import me.zentalix.kholood.Views.Draw.CircleImageView;
import me.zentalix.kholood.Views.Dropdown.DropDownView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopupDialogRemovePhoto;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements GoogleAnalyticsListener; onCreate calls its init and then screenName, in that order,
 * because screenName uses the tracker that init fetches.
 */
public class ProfileActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera capture from a gallery pick.
     */
    protected final static int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    /**
     * Permission request codes, matched in onRequestPermissionsResult to continue the
     * storage-then-camera permission chain.
     */
    private final static int MY_PERMISSIONS_REQUEST_CAMERA = 479;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 500;
    private ProgressBar progressBar;
    private DisplayImageOptions options;
    private TextView headerTextView, statusTextView, activeTextView, disableTextView, removeImageTextView;
    private ImageButton backImageButton;
    private TextInputLayout firstNameTextInputLayout, emailTextInputLayout, birthDateTextInputLayout, phoneNumberTextInputLayout
            , originallyFromTextInputLayout, currentlyLivingTextInputLayout, workingAtTextInputLayout;
    private TextInputEditText firstNameEditText, emailEditText, birthDateEditText, phoneNumberEditText, originallyFromEditText,
            currentlyLivingEditText, workingAtEditText;
    private Button saveButton;
    private CircleImageView profileImageView;
    private AuthenticationManager authManager;
    /**
     * Starts as an empty instance and is replaced by the "UserInfo" intent extra when one is
     * present; it supplies the token and id sent on save.
     */
    LocalUserInfo localUserInfo = new LocalUserInfo();
    /**
     * 8dp converted to pixels in doLayout and used as the padding of the remove-photo text.
     */
    private int padding;
    /**
     * Resolved to the theme's selectableItemBackground in doLayout; its resourceId becomes the
     * touch background of the back button and the remove-photo text.
     */
    private TypedValue outValue;
    private DropDownView dropDownView;
    private RelativeLayout spinnerLayout;
    int soundIndex;
    /**
     * Local copy of the gallery image made by FileUtil.from; it is the input to compression, not
     * the file that is uploaded.
     */
    private File actualFile;
    /**
     * Set when the camera option is chosen: the URI goes to the capture app as its output, and the
     * path is parsed back in onActivityResult to find the photo.
     */
    private Uri imageFileUri;
    private String mCurrentPhotoPath;
    AssetFileDescriptor afd = null;
    /**
     * Compressed image produced after a gallery pick or a camera capture; editUserRequest attaches
     * it only if it is non-null and exists on disk.
     */
    private File profileImageFile;
    /**
     * 1 after the user confirms removal and 0 again once a new image is picked; sent as the
     * "removePhoto" field, "1" or "0".
     */
    int removePhoto = 0;
    /**
     * Becomes true only when the storage permission is granted; onActivityResult ignores every
     * result while it is false.
     */
    private boolean allowExternalStorage = false;

    /**
     * Screen size in pixels, read in onCreate before any layout work; it sizes the profile image
     * and is passed to the popups and the dropdown.
     */
    int width;
    int height;

    /**
     * Sets up the app-wide authManager from UIApplication for the edit call: POST, JSON, with both
     * register and login URIs set to the base URL. editUserRequest sends through register, so the
     * edit result comes back to the registration listener set here.
     */
    private void initEditHandler() {
        authManager = UIApplication.authManager;
        authManager.setRequestMethod(AuthManager.RequestMethod.POST);
        authManager.setRegisterRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setLoginRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setFacebookApplicationIdentifier("YOUR_FACEBOOK_APP_ID");
        authManager.setDataType(AuthManager.DataType.JSON);
        authManager.setRegistrationListener(new AuthManager.RegisterListener() {
            @Override
            public void onReceiveData(Object data) {

                // Hides the progress bar that editUserRequest shows, on success and on failure
                // alike.
                progressBar.setVisibility(View.GONE);

                try {

                    // Reuses the launching intent as the result so the caller gets the updated
                    // UserInfo under the same "UserInfo" key it passed in. If the cast or the
                    // default-filling throws, for example because the response has no "data" map,
                    // the message goes to a dialog and the activity stays open.
                    Intent i = getIntent();
                    i.putExtra("UserInfo", checkTheNullValue((UserInfo) data));
                    setResult(RESULT_OK, i);
                    finish();

                } catch (Exception e) {
                    loadDialog(e.getMessage());
                }
            }

            @Override
            public void onError(LoginException exception) {

                progressBar.setVisibility(View.GONE);

                // A failed request shows a fixed localized message from AppVariables, not the
                // exception's own text.
                loadDialog(UIApplication.AppVariables.get("error_login_token_failed"));
            }
        });
    }

    /**
     * Fills each missing or null key of the nested "data" map with a default so the caller never
     * reads null: "0" for userId, an empty string for the text fields, the number 0 for
     * isCommunityLeader and true for login. Values already present are left alone. The map is
     * changed in place and the same object is returned; a missing "data" entry raises
     * NullPointerException. Example: {"data":{"phone":null}} comes back with phone "" and every
     * other listed key set to its default.
     */
    private UserInfo checkTheNullValue(UserInfo out) {

        if (((HashMap) out.get("data")).get("userId") == null)
            ((HashMap) out.get("data")).put("userId", "0");
        if (((HashMap) out.get("data")).get("displayName") == null)
            ((HashMap) out.get("data")).put("displayName", "");
        if (((HashMap) out.get("data")).get("profilePhoto") == null)
            ((HashMap) out.get("data")).put("profilePhoto", "");
        if (((HashMap) out.get("data")).get("token") == null)
            ((HashMap) out.get("data")).put("token", "");
        if (((HashMap) out.get("data")).get("dateOfBirth") == null)
            ((HashMap) out.get("data")).put("dateOfBirth", "");
        if (((HashMap) out.get("data")).get("phone") == null)
            ((HashMap) out.get("data")).put("phone", "");
        if (((HashMap) out.get("data")).get("cityOfOriginName") == null)
            ((HashMap) out.get("data")).put("cityOfOriginName", "");
        if (((HashMap) out.get("data")).get("cityOfResidenceName") == null)
            ((HashMap) out.get("data")).put("cityOfResidenceName", "");
        if (((HashMap) out.get("data")).get("work") == null)
            ((HashMap) out.get("data")).put("work", "");
        if (((HashMap) out.get("data")).get("isCommunityLeader") == null)
            ((HashMap) out.get("data")).put("isCommunityLeader", 0);
        if (((HashMap) out.get("data")).get("login") == null)
            ((HashMap) out.get("data")).put("login", true);
        if (((HashMap) out.get("data")).get("email") == null)
            ((HashMap) out.get("data")).put("email", "");

        return out;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Expects the launching intent to carry an extras bundle; a launch without extras fails
        // here with NullPointerException before any layout.
        if (getIntent().getExtras().getSerializable("UserInfo") != null) {
            localUserInfo = (LocalUserInfo) getIntent().getExtras().get("UserInfo");
        }

        // The same avatar drawable is used for loading, failure and an empty URI, so displaying ""
        // after a photo removal shows the placeholder.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_violet) // resource or drawable
                .showImageOnFail(R.drawable.avatar_violet) // resource or drawable
                .showImageForEmptyUri(R.drawable.avatar_violet)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // doLayout must run before setLayoutDirectionRTL and loadData, because both use views that
        // doLayout looks up. width and height are already set for the image sizing and the tone
        // dropdown.
        initEditHandler();
        doLayout();
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

        loadData();

        loadNotificationsToneSpinner();

        //analytics
        init();
        screenName();
    }


    /**
     * Fills the form from localUserInfo and upper-cases only the first letter of name, work and
     * both cities, so "cairo" becomes "Cairo". An empty string makes charAt(0) throw and a null
     * value throws NullPointerException; each catch then falls back to setting the raw value.
     */
    private void loadData() {

        try {
            firstNameEditText.setText(String.valueOf(Character.toUpperCase(localUserInfo.getFullName().charAt(0)) + localUserInfo.getFullName().substring(1)));
        } catch (Exception e) {
            firstNameEditText.setText(localUserInfo.getFullName());
        }
        try {
            workingAtEditText.setText(String.valueOf(Character.toUpperCase(localUserInfo.getWork().charAt(0)) + localUserInfo.getWork().substring(1)));
        } catch (Exception e) {
            workingAtEditText.setText(localUserInfo.getWork());
        }
        try {
            // An empty email hides the email field entirely. A null email throws, the exception is
            // swallowed, and the field keeps its layout visibility.
            if (localUserInfo.getEmail().toString().equals(""))
                emailTextInputLayout.setVisibility(View.GONE);
            else {
                emailTextInputLayout.setVisibility(View.VISIBLE);
                emailEditText.setText(localUserInfo.getEmail());
            }

        } catch (Exception exception) {
        }

        // The date of birth is shown as stored; editUserRequest passes the field text through
        // convertDate before sending it.
        birthDateEditText.setText(localUserInfo.getDateOfBirth());
        phoneNumberEditText.setText(localUserInfo.getPhone());
        try {
            originallyFromEditText.setText(String.valueOf(Character.toUpperCase(localUserInfo.getCityOfOrigin().charAt(0)) + localUserInfo.getCityOfOrigin().substring(1)));
        } catch (Exception e) {
            originallyFromEditText.setText(localUserInfo.getCityOfOrigin());
        }
        try {
            currentlyLivingEditText.setText(String.valueOf(Character.toUpperCase(localUserInfo.getCityOfResidence().charAt(0)) + localUserInfo.getCityOfResidence().substring(1)));
        } catch (Exception e) {
            currentlyLivingEditText.setText(localUserInfo.getCityOfResidence());
        }

        // An empty or null photo URL shows the avatar placeholder set in options.
        ImageLoader.getInstance().displayImage(localUserInfo.getProfilePhoto(), profileImageView, options);
    }

    private void doLayout() {
        // Converts 8dp to pixels, truncating; for example a density of 2.0 gives 16 px.
        padding = (int) (8 * getResources().getDisplayMetrics().density);
        // outValue is only created on API 11 and later; the background calls for the back button
        // and the remove-photo text read outValue.resourceId and rely on this branch having run.
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // 16dp in pixels, used as the back button's padding on all four sides.
        int textButton = (int) (16 * getResources().getDisplayMetrics().density);

        // A tap on the empty background dismisses the soft keyboard.
        findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(ProfileActivity.this, v);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(textButton, textButton, textButton, textButton);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.DefaultTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        headerTextView.setText(UIApplication.AppVariables.get("profile"));
        profileImageView = (CircleImageView) findViewById(R.id.imageView);
        // The circular image is a square with a side of a quarter of the screen width; for example
        // 1080 px wide gives 270 × 270.
        profileImageView.getLayoutParams().height = (width * 25) / 100;
        profileImageView.getLayoutParams().width = (width * 25) / 100;
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(ProfileActivity.this, v);
                // A tap on the photo starts the permission chain, which ends in the
                // gallery-or-camera dialog.
                checkStoragePermissions();
            }
        });

        removeImageTextView = (TextView) findViewById(R.id.removeImageTextView);
        removeImageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        removeImageTextView.setTypeface(UIApplication.DefaultTypeFace);
        removeImageTextView.setBackgroundResource(outValue.resourceId);
        removeImageTextView.setPadding(padding, padding, padding, padding);
        removeImageTextView.setText(UIApplication.AppVariables.get("removephoto"));
        removeImageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The confirmation only marks the photo for removal and clears the preview
                // locally; the server learns of it only through the "removePhoto" field on the
                // next save.
                PopupDialogRemovePhoto popupDialogRemovePhoto =
                        new PopupDialogRemovePhoto(ProfileActivity.this, width, height);
                popupDialogRemovePhoto.load("", "Are you sure you want to remove the photo");
                popupDialogRemovePhoto.setPopupDialogRemovePhotoListener(new PopupDialogRemovePhoto.PopupDialogRemovePhotoListener() {
                    @Override
                    public void okClick() {

                        removePhoto = 1;
                        Configuration.hideKeyboardFrom(ProfileActivity.this, v);
                        ImageLoader.getInstance().displayImage("", profileImageView, options);

                    }

                    @Override
                    public void cancelClick() {

                    }
                });

            }
        });


        firstNameTextInputLayout = (TextInputLayout) findViewById(R.id.firstNameTextInputLayout);
        firstNameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        firstNameTextInputLayout.setHint(UIApplication.AppVariables.get("name"));
        firstNameEditText = (TextInputEditText) findViewById(R.id.firstNameEditText);
        firstNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        firstNameEditText.setTypeface(UIApplication.BoldTypeFace);

        emailTextInputLayout = (TextInputLayout) findViewById(R.id.emailTextInputLayout);
        emailTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        emailTextInputLayout.setHint(UIApplication.AppVariables.get("email"));
        emailEditText = (TextInputEditText) findViewById(R.id.emailEditText);
        emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emailEditText.setTypeface(UIApplication.BoldTypeFace);
        // The email is shown read-only and is not among the fields sent on save.
        emailEditText.setFocusable(false);

        birthDateTextInputLayout = (TextInputLayout) findViewById(R.id.birthDateTextInputLayout);
        birthDateTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        birthDateTextInputLayout.setHint(UIApplication.AppVariables.get("birthdate"));
        birthDateEditText = (TextInputEditText) findViewById(R.id.birthDateEditText);
        birthDateEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        birthDateEditText.setTypeface(UIApplication.BoldTypeFace);
        // Tapping the birth date opens the date picker, which writes the chosen date back into
        // this field.
        birthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }

        });

        phoneNumberTextInputLayout = (TextInputLayout) findViewById(R.id.phoneNumberTextInputLayout);
        phoneNumberTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        phoneNumberTextInputLayout.setHint(UIApplication.AppVariables.get("phonenumber"));
        phoneNumberEditText = (TextInputEditText) findViewById(R.id.phoneNumberEditText);
        phoneNumberEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        phoneNumberEditText.setTypeface(UIApplication.BoldTypeFace);

        originallyFromTextInputLayout = (TextInputLayout) findViewById(R.id.originallyFromTextInputLayout);
        originallyFromTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        originallyFromTextInputLayout.setHint(UIApplication.AppVariables.get("originallyfrom"));
        originallyFromEditText = (TextInputEditText) findViewById(R.id.originallyFromEditText);
        originallyFromEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        originallyFromEditText.setTypeface(UIApplication.BoldTypeFace);
        // TYPE_TEXT_FLAG_CAP_SENTENCES makes the keyboard capitalise the first letter while the
        // user types, matching the capitalization loadData applies to stored values.
        originallyFromEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        currentlyLivingTextInputLayout = (TextInputLayout) findViewById(R.id.currentlyLivingTextInputLayout);
        currentlyLivingTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        currentlyLivingTextInputLayout.setHint(UIApplication.AppVariables.get("currentlyliving"));
        currentlyLivingEditText = (TextInputEditText) findViewById(R.id.currentlyLivingEditText);
        currentlyLivingEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        currentlyLivingEditText.setTypeface(UIApplication.BoldTypeFace);
        currentlyLivingEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        workingAtTextInputLayout = (TextInputLayout) findViewById(R.id.workingAtTextInputLayout);
        workingAtTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);
        workingAtTextInputLayout.setHint(UIApplication.AppVariables.get("workingat"));
        workingAtEditText = (TextInputEditText) findViewById(R.id.workingAtEditText);
        workingAtEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        workingAtEditText.setTypeface(UIApplication.BoldTypeFace);
        workingAtEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        saveButton.setTypeface(UIApplication.DefaultTypeFace);
        saveButton.setText(UIApplication.AppVariables.get("saveprofile"));
        // Save hides the keyboard and then sends the whole form in one request.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(ProfileActivity.this, v);
                editUserRequest();
            }
        });

        // The account status texts are labels only; no click handler is attached to them here.
        statusTextView = (TextView) findViewById(R.id.statusTextView);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusTextView.setTypeface(UIApplication.DefaultTypeFace);
        statusTextView.setText(UIApplication.AppVariables.get("accountstatus"));
        activeTextView = (TextView) findViewById(R.id.activeTextView);
        activeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        activeTextView.setTypeface(UIApplication.BoldTypeFace);
        activeTextView.setText(UIApplication.AppVariables.get("active"));
        disableTextView = (TextView) findViewById(R.id.disableTextView);
        disableTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        disableTextView.setTypeface(UIApplication.DefaultTypeFace);
        disableTextView.setText(UIApplication.AppVariables.get("disableaccount"));
    }

    /**
     * Builds the edit request from the form: the text fields go as typed, the date goes through
     * LocalUserInfo.convertDate, and the token and id come from localUserInfo. The progress bar
     * stays visible until the registration listener answers.
     */
    private void editUserRequest() {

        progressBar.setVisibility(View.VISIBLE);

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("action", "user_edit"));
        nameValuePairs.add(new BasicNameValuePair("name", firstNameEditText.getText().toString()));
        // Requires a signed-in user; a null token throws here, after the progress bar has already
        // been shown.
        nameValuePairs.add(new BasicNameValuePair("token", localUserInfo.getToken().toString()));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(localUserInfo.getId())));
        nameValuePairs.add(new BasicNameValuePair("dateOfBirth", localUserInfo.convertDate(birthDateEditText.getText().toString())));
        nameValuePairs.add(new BasicNameValuePair("phone", phoneNumberEditText.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("cityOfOriginName", originallyFromEditText.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("cityOfResidenceName", currentlyLivingEditText.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("work", workingAtEditText.getText().toString()));
        // Sends "1" only if removal was confirmed and no image was picked after that.
        if (removePhoto == 1)
            nameValuePairs.add(new BasicNameValuePair("removePhoto", "1"));
        else
            nameValuePairs.add(new BasicNameValuePair("removePhoto", "0"));

        // The photo is attached under "profile_picture" only if a compressed file exists;
        // otherwise the request carries no file at all.
        HashMap<String, File> listFile = new HashMap<>();
        if (profileImageFile != null && profileImageFile.exists())
            listFile.put("profile_picture", profileImageFile);

        authManager.register(nameValuePairs, listFile);
    }

    /**
     * Builds the tone dropdown with four names and preselects the one stored in preferences. The
     * stored value is the list position plus 2, so "Lace" at position 2 is stored as 4; a stored 0
     * or 1, the default, preselects nothing.
     */
    private void loadNotificationsToneSpinner() {

        spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerLayout);
        ArrayList<String> tones = new ArrayList<>();
        tones.add("Chimes");
        tones.add("Dings");
        tones.add("Lace");
        tones.add("Orings");
        dropDownView = new DropDownView(this, width, height);
        dropDownView.setSpinnerTitle(UIApplication.AppVariables.get("mobileNotificationsTone"));
        spinnerLayout.addView(dropDownView);
        dropDownView.showAsPopUpDialog(tones);

        // The stored value is parsed strictly, so a non-numeric preference throws
        // NumberFormatException here.
        int soundIndex = Integer.parseInt(Configuration.ReadPreferences(this, "notificationTonesIndex", "0"));
        switch (soundIndex) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                dropDownView.setDefaultValue("Chimes");
                break;
            case 3:
                dropDownView.setDefaultValue("Dings");
                break;
            case 4:
                dropDownView.setDefaultValue("Lace");
                break;
            case 5:
                dropDownView.setDefaultValue("Orings");
                break;
        }

        dropDownView.setDropDownViewListener(new DropDownView.DropDownViewListener() {
            @Override
            public void itemSelected(ArrayList selectedItems) {

            }

            @Override
            public void done(ArrayList selectedItems) {


            }

            @Override
            public void itemSingleSelected(Object selectedItem, int index) {

                // Only a single selection has an effect: it saves the tone, plays it and rebuilds
                // the channel.
                getTone(selectedItem.toString());

            }

            @Override
            public void itemDeselect(ArrayList selectedIndex) {

            }
        });
    }

    /**
     * Applies a chosen tone. On Android O and later it first deletes the channel for the index
     * still in preferences, then saves the new index, plays a preview and creates the channel for
     * the new index. The delete must come before the save: for a stored 3 and a choice of
     * "Orings", "CHANNEL_3" is deleted, 5 is saved, and "CHANNEL_5" is created. This relies on
     * mService having been bound by onStart.
     */
    private void getTone(String selectedItem) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            mService.deleteNotificationChannel(getChannel());
        }

        // -1 means the name is not one of the four; no case below matches, so afd and soundIndex
        // keep their earlier values.
        int indexTone = -1;

        switch (selectedItem) {
            case "Chimes":
                indexTone = 0;
                break;
            case "Dings":
                indexTone = 1;
                break;
            case "Lace":
                indexTone = 2;
                break;
            case "Orings":
                indexTone = 3;
                break;
        }


        switch (indexTone) {

            case 0:
                try {
                    // If the asset cannot be opened, the exception is swallowed and neither the
                    // preference nor soundIndex changes.
                    afd = getAssets().openFd("sounds/Chimes.mp3");
                    soundIndex = 2;
                    Configuration.SaveToPreferences(this, "notificationTonesIndex", String.valueOf(soundIndex));
                } catch (IOException e) {
                }
                break;
            case 1:

                try {
                    afd = getAssets().openFd("sounds/Dings.mp3");
                    soundIndex = 3;
                    Configuration.SaveToPreferences(this, "notificationTonesIndex", String.valueOf(soundIndex));
                } catch (IOException e) {
                }
                break;
            case 2:
                try {
                    afd = getAssets().openFd("sounds/Lace.mp3");
                    soundIndex = 4;
                    Configuration.SaveToPreferences(this, "notificationTonesIndex", String.valueOf(soundIndex));
                } catch (IOException e) {
                }
                break;

            case 3:
                try {
                    afd = getAssets().openFd("sounds/Orings.mp3");
                    soundIndex = 5;
                    Configuration.SaveToPreferences(this, "notificationTonesIndex", String.valueOf(soundIndex));
                } catch (IOException e) {
                }
                break;
        }

        // The preview plays from the asset descriptor opened above, and then that descriptor is
        // closed.
        playSound(afd);
        try {
            afd.close();
        } catch (IOException e) {
        }

        // Raw resource ids of the notification sounds
        Uri uri = null;
        // Chooses the raw-resource sound URI from the stored index just set above; any index
        // outside 2–5 falls back to the same URI as index 2.
        switch (soundIndex) {
            case 2:
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/2131689472");
                break;
            case 3:
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/2131689473");
                break;
            case 4:
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/2131689474");
                break;
            case 5:
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/2131689475");
                break;
            default:
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/2131689472");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The new channel is named after the resource id segment of the URI and uses that URI
            // as its sound.
            mService.createObituaryNotificationChannel(getChannel(), uri.getLastPathSegment().toString(), uri);
            mService.setSound(uri);
        }

    }

    /**
     * Maps the stored tone index to a channel id, for example "4" to "CHANNEL_4". 0, 1 and any
     * other number give "CHANNEL_2", and a non-numeric value throws.
     */
    private String getChannel() {

        int ToneIndex = Integer.valueOf(Configuration.ReadPreferences(this, "notificationTonesIndex", "0"));

        switch (ToneIndex) {
            case 2:
                return "CHANNEL_2";
            case 3:
                return "CHANNEL_3";
            case 4:
                return "CHANNEL_4";
            case 5:
                return "CHANNEL_5";
            default:
                return "CHANNEL_2";
        }
    }

    /**
     * Plays a packaged asset once. The start offset and length pick the asset's bytes out of the
     * descriptor. Each call creates its own MediaPlayer, which releases itself on completion.
     */
    void playSound(AssetFileDescriptor afd) {

        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.start();
    }

    /**
     * Shows a message in the app's error popup, sized from the screen width and height.
     */
    private void loadDialog(String massage) {
        PopUpDialogErrorMSG popUpDialogErrorMSG =
                new PopUpDialogErrorMSG(ProfileActivity.this, width, height);
        popUpDialogErrorMSG.loadErrorMSG(massage);

    }

    /**
     * Switches the root layout and its text to right-to-left and turns the back arrow 180 degrees
     * so it points the other way.
     */
    public void setLayoutDirectionRTL() {
        backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

    }

    /**
     * Sets the root layout and text back to left-to-right; the back button's rotation is left as
     * it is.
     */
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

    }

    /**
     * The listener is attached right after show(). The chosen date is written into the clicked
     * view, which is cast to TextInputEditText, so it is meant for the birth-date field.
     */
    private void showDatePickerDialog(final View v) {
        DialogFragment newFragment = new DatePickerDialogFragment();
        newFragment.show(getSupportFragmentManager(), "DatePicker");
        ((DatePickerDialogFragment) newFragment).setDatePickerListener(new DatePickerDialogFragment.DatePickerListener() {
            @Override
            public void setDate(String date) {

                ((TextInputEditText) v).setText(date);
            }
        });
    }

    /**
     * Every result, cancellations included, is dropped with a dialog unless storage permission was
     * granted. With permission, OK results are split by request code into gallery and camera, a
     * cancel is silent, and any other code shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!allowExternalStorage) {
            loadDialog(UIApplication.AppVariables.get("allowexternalstoragepremision"));
            return;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_PICTURE) {
                // A new image replaces a pending removal, so the next save sends "removePhoto" =
                // "0".
                removePhoto = 0;

                // An OK result with no intent has no image URI, so there is nothing to copy.
                if (null == data)
                    return;
                try {
                    // Copies the picked content URI into a local file, because the compressor
                    // works on a File, not on a content URI.
                    actualFile = FileUtil.from(this, data.getData());
                } catch (IOException e) {
                    loadDialog(UIApplication.AppVariables.get("failedtoreadimage"));

                    e.printStackTrace();
                    return;
                }

                // Compression runs on the io scheduler and the callback runs on the main thread,
                // because it updates the image view; the result becomes the file sent on the next
                // save.
                Compressor.getDefault(this)
                        .compressToFileAsObservable(actualFile)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File file) {
                                profileImageFile = file;
                                Bitmap bitmapFile = BitmapFactory.decodeFile(file.getAbsolutePath());

                                profileImageView.setImageBitmap(bitmapFile);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                loadDialog(throwable.getMessage());
                            }
                        });

            } else {
                if (requestCode == CAMERA_REQUEST) {
                    removePhoto = 0;
                    // mCurrentPhotoPath was set when the capture was launched; its path part gives
                    // the file the camera app wrote to.
                    Uri capturedFileUri = Uri.parse(mCurrentPhotoPath);
                    final File capturedFile = new File(capturedFileUri.getPath());

                    Compressor.getDefault(this)
                            .compressToFileAsObservable(capturedFile)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<File>() {
                                @Override
                                public void call(File file) {
                                    profileImageFile = file;
                                    Bitmap bitmapFile = BitmapFactory.decodeFile(file.getAbsolutePath());


                                    profileImageView.setImageBitmap(bitmapFile);

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    loadDialog(throwable.getMessage());
                                }
                            });
                }
            }
        } else {
            // RESULT_CANCELED means the user backed out, so only other non-OK codes show the
            // failure toast.
            if (resultCode != RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), UIApplication.AppVariables.get("failedtoreadimage"), Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Second step of the chain: with camera permission already granted it opens the source dialog
     * at once. Otherwise it requests the permission, and onRequestPermissionsResult opens the
     * dialog if it is granted. Both rationale branches send the same request.
     */
    void checkCameraPermissions() {

        if (!(ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            startDialog();
        }
    }

    /**
     * First step of the chain: when already granted it sets allowExternalStorage and goes on to
     * the camera check. Otherwise it requests the permission, and onRequestPermissionsResult
     * continues from there.
     */
    public void checkStoragePermissions() {

        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            allowExternalStorage = true;
            checkCameraPermissions();
        }
    }

    /**
     * The positive button opens the gallery and the negative button opens the camera; both results
     * arrive in onActivityResult under their own request codes.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);

        myAlertDialog.setTitle(UIApplication.AppVariables.get("uploadpicturesoption"));
        myAlertDialog.setMessage(UIApplication.AppVariables.get("howdoyouwanttosetyourpicture"));

        myAlertDialog.setPositiveButton(UIApplication.AppVariables.get("gallery"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
            }
        });
        myAlertDialog.setNegativeButton(UIApplication.AppVariables.get("camera"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The timestamp names the new photo file, so each capture gets its own file down
                // to the second.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                CameraFilesUtils filesUtils = new CameraFilesUtils(ProfileActivity.this);

                imageFileUri = filesUtils.getPhotoFileUri(timeStamp, "KHOOLOOD_IMAGES", ProfileActivity.this);

                // If no output file URI could be made, the camera is not launched and nothing
                // further happens.
                if (imageFileUri == null) {
                    return;
                }
                // The path must be kept before launching, because onActivityResult only receives a
                // result code for the capture and finds the file through this field.
                mCurrentPhotoPath = filesUtils.getCurrentPath();

                Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


                takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);

                PackageManager packageManager = getApplicationContext().getPackageManager();

                // Query all "Apps" that can perform this action. Grant the file read and write
                // permission to each one of these Apps.
                List<ResolveInfo> resolvedIntentActivities = packageManager.
                        queryIntentActivities(takePicIntent, PackageManager.MATCH_DEFAULT_ONLY);

                // Each app that can handle the capture intent gets read and write access to the
                // output URI, so whichever one the user chooses can write the photo there.
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;

                    getApplicationContext().grantUriPermission(packageName,
                            imageFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                startActivityForResult(takePicIntent, CAMERA_REQUEST);

            }
        });


        myAlertDialog.show();
    }

    /**
     * Continues the chain: a storage grant leads to the camera check, and a camera grant opens the
     * source dialog. An empty grantResults array, as on an interrupted request, counts as a
     * denial; a camera denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    allowExternalStorage = true;
                    checkCameraPermissions();

                } else {
                    allowExternalStorage = false;
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDialog();
                }
                return;
            }
        }
    }

    //Goggle Analytics
    Tracker mTracker;

    /**
     * Fetches the shared tracker from the application object; screenName depends on this having
     * run first.
     */
    @Override
    public void init() {
        //Get Tracker object
        mTracker = ((UIApplication) getApplication()).getDefaultTracker();
    }

    /**
     * Any failure while sending, such as a null tracker, is swallowed, so analytics never stops
     * the screen from opening.
     */
    @Override
    public void screenName() {
        try {
            mTracker.setScreenName(getString(R.string.ProfileScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception exp) {
        }
    }
    //Fcm Service Util
    FCMConfigurationService mService;
    /**
     * True between onServiceConnected and a disconnect or onStop.
     */
    boolean mBound = false;

    /**
     * Binds only on Android O and later, the same versions on which getTone uses mService for
     * notification channels.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Bind to FCMConfigurationService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(this, FCMConfigurationService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

    }

    @Override
    protected void onStop() {
        // Uses the same version check as onStart, so unbind is only called on versions where bind
        // was called.
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unbind from the service
            unbindService(mConnection);
        }
        mBound = false;

    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Cast the IBinder and get the FCMConfigurationService instance
            FCMConfigurationService.LocalBinder binder = (FCMConfigurationService.LocalBinder) service;
            // The binder is the service's own local binder, which hands back the service instance
            // so its channel methods can be called directly.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // After a disconnect mService is null until the next connection.
            mService = null;
            mBound = false;
        }
    };

}
