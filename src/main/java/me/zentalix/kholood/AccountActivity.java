/*
 * Shows the signed-in user's name, photo and community-leader label, taken from the LocalUserInfo
 * in the "UserInfo" intent extra, and offers buttons for profile, activities, friends, help and
 * sign out. Sign out runs as a chain: logout builds the community handler, sets up the shared
 * authentication manager, shows a blocking overlay, clears local state and logs in again by device
 * id. A successful device login parses the returned user into UIApplication.localUserInfo and
 * fetches joined communities. Each of the three community handlers ends by finishing this
 * activity. Profile edits return through onActivityResult, which refreshes the header and passes
 * the edited user back to the caller.
 */
package me.zentalix.kholood;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.AuthenticationManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Draw.CircleImageView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * The AccountActivity is used by the user to view and manage his personal account.
 */
public class AccountActivity extends AppCompatActivity
{
    private TypedValue outValue;
    private ImageButton backImageButton;
    private TextView headerTextView;
    private CircleImageView profileImageView;
    private TextView userNameTextView,userTitleTextView;
    private RelativeLayout progressLayout;
    private RelativeLayout globalLayout;
    /**
     * Empty user kept when the incoming intent carries no "UserInfo" extra.
     */
    LocalUserInfo userInfo = new LocalUserInfo();
    private TextView logoutButton,profileButton,notificationButton,friendsButton,helpButton;
    private int padding;
    private int width,height;
    private DisplayImageOptions options;
    private RemoteResourceHandler myCommunityHandler;
    AuthenticationManager authManager;
    /**
     * Request code for the profile screen; onActivityResult acts only on results that carry this
     * code.
     */
    private int ProfileRequestCode = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        // The serializable extra replaces the default empty user only when present.
        if(this.getIntent().getExtras().getSerializable("UserInfo") != null)
            userInfo = (LocalUserInfo) this.getIntent().getExtras().get("UserInfo");

        // The avatar drawable covers loading, failure and an empty photo URI. Images are cached on
        // disk, decoded as RGB_565 and faded in over 300 ms.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_violet)
                .showImageOnFail(R.drawable.avatar_violet)
                .showImageForEmptyUri(R.drawable.avatar_violet).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        doLayout();
        // Default result code 1 differs from RESULT_OK (-1), so the caller sees no user update
        // unless onActivityResult later replaces it.
        setResult(1);

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    /**
     * Builds the callback object for the joined-communities request. The finish, fail and cancel
     * handlers each close the splash screen, parse the response and finish this activity. When the
     * parsed response is not an error, they first replace the data manager's joined-community list
     * with the response contents.
     */
    void initializeMyCommunityHandler(){
        myCommunityHandler = new RemoteResourceHandler();

        myCommunityHandler.setDidFinish(new Handler(){
            public void handleMessage(Message msg)
            {
                // Closes the splash screen through its static reference if one is still held.
                if (SplashScreenActivity.splashScreenInstance != null)
                    SplashScreenActivity.splashScreenInstance.finish();
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(
                        responseDescriptor.getResponseDictionary());

                // check for error
                if (serverDataResponse.isError()) {
                    finish();
                    return;
                }
                // Clearing before addAll makes the joined list a copy of this response rather than
                // an append to earlier results.
                UIApplication.dataManager.getJoinedCommunity().clear();
                // convert to array list
                ArrayList myCommunityArrayList = new ArrayList<>();
                // The response object is cast to a raw ArrayList; any other type would throw
                // ClassCastException here.
                myCommunityArrayList = (ArrayList) serverDataResponse.getResponseObject();
                UIApplication.dataManager.getJoinedCommunity().addAll(myCommunityArrayList);
                finish();

            }
        });

        myCommunityHandler.setDidFail(new Handler(){
            public void handleMessage(Message msg)
            {
                if (SplashScreenActivity.splashScreenInstance != null)
                    SplashScreenActivity.splashScreenInstance.finish();
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(
                        responseDescriptor.getResponseDictionary());

                // check for error
                if (serverDataResponse.isError()) {
                    finish();
                    return;
                }

                // convert to array list
                ArrayList myCommunityArrayList = new ArrayList<>();
                myCommunityArrayList = (ArrayList) serverDataResponse.getResponseObject();

                UIApplication.dataManager.getJoinedCommunity().clear();
                UIApplication.dataManager.getJoinedCommunity().addAll(myCommunityArrayList);

                finish();

            }
        });
        myCommunityHandler.setDidCancel(new Handler(){
            public void handleMessage(Message msg) {
                if (SplashScreenActivity.splashScreenInstance != null)
                    SplashScreenActivity.splashScreenInstance.finish();

                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(
                        responseDescriptor.getResponseDictionary());

                // check for error
                if (serverDataResponse.isError()) {
                    finish();
                    return;
                }
                // convert to array list
                ArrayList myCommunityArrayList = new ArrayList<>();
                // Here the list is cleared before the response object is read; the list ends up
                // the same as in the other two handlers.
                UIApplication.dataManager.getJoinedCommunity().clear();
                myCommunityArrayList = (ArrayList) serverDataResponse.getResponseObject();
                UIApplication.dataManager.getJoinedCommunity().addAll(myCommunityArrayList);
                finish();
            }
        }
        );
    }

    /**
     * Reuses the shared UIApplication.authManager, creating and storing it if absent, then points
     * it at the authentication base URL with POST and JSON. This must run after
     * initializeMyCommunityHandler, because both listeners pass myCommunityHandler to
     * GetMyCommunity.
     */
    private void initializeAuthenticationHandler() {

        authManager = UIApplication.authManager;
        if(authManager == null)
            authManager=  UIApplication.authManager = new AuthenticationManager(this.getApplicationContext());
        authManager.setRequestMethod(AuthManager.RequestMethod.POST);
        authManager.setLoginRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setFacebookApplicationIdentifier("YOUR_FACEBOOK_APP_ID");
        authManager.setDataType(AuthManager.DataType.JSON);
        authManager.setCheckUserListener(new AuthManager.CheckUserListener()
        {
            @Override
            public void onReceiveData(Object data) {
                // Missing fields are filled with defaults before parsing. The result becomes the
                // global local user, and its token authorises the joined-community fetch that
                // later finishes this screen.
                UIApplication.localUserInfo = LocalUserInfo.parseUserInfo(checkTheNullValue((UserInfo) data));
                UIApplication.dataManager.GetMyCommunity(myCommunityHandler,
                        UIApplication.localUserInfo.getToken());

            }

            @Override
            public void onError(LoginException exception)
            {
                if (SplashScreenActivity.splashScreenInstance != null)
                    SplashScreenActivity.splashScreenInstance.finish();
                // The device login after sign out answers here: a failure lifts the overlay and
                // shows why, so sign out can be tapped again.
                progressLayout.setVisibility(View.GONE);
                loadDialog(exception.getMessage());
            }
        });

        authManager.setLoginListener(new AuthManager.LoginListener(){

            @Override
            public void onReceiveData(Object data) {
                LocalUserInfo localUserInfo = LocalUserInfo.parseUserInfo(checkTheNullValue((UserInfo) data));
                // Unlike the check-user path, only the token is copied into the existing global
                // user before the communities are fetched.
                UIApplication.localUserInfo.setToken(localUserInfo.getToken());
                UIApplication.dataManager.GetMyCommunity(myCommunityHandler,
                        localUserInfo.getToken());


            }

            @Override
            public void onError(LoginException exception)
            {
                // On a login error only the splash screen is closed; the progress overlay and this
                // activity are left as they are.
                if (SplashScreenActivity.splashScreenInstance != null)
                    SplashScreenActivity.splashScreenInstance.finish();
            }
        });
    }

    /**
     * Fills null fields of the user's "data" map in place, so the same object is returned. Text
     * fields default to "", userId to "0", isCommunityLeader to 0 and login to true, while
     * non-null values stay. For example, {"userId":"17","email":null} becomes userId "17" and
     * email "". "data" must be a HashMap, or the cast throws.
     */
    private UserInfo checkTheNullValue(UserInfo userInfo) {

        if (((HashMap) userInfo.get("data")).get("userId") == null)
            ((HashMap) userInfo.get("data")).put("userId", "0");
        if (((HashMap) userInfo.get("data")).get("displayName") == null)
            ((HashMap) userInfo.get("data")).put("displayName", "");
        if (((HashMap) userInfo.get("data")).get("profilePhoto") == null)
            ((HashMap) userInfo.get("data")).put("profilePhoto", "");
        if (((HashMap) userInfo.get("data")).get("token") == null)
            ((HashMap) userInfo.get("data")).put("token", "");
        if (((HashMap) userInfo.get("data")).get("dateOfBirth") == null)
            ((HashMap) userInfo.get("data")).put("dateOfBirth", "");
        if (((HashMap) userInfo.get("data")).get("phone") == null)
            ((HashMap) userInfo.get("data")).put("phone", "");
        if (((HashMap) userInfo.get("data")).get("cityOfOriginName") == null)
            ((HashMap) userInfo.get("data")).put("cityOfOriginName", "");
        if (((HashMap) userInfo.get("data")).get("cityOfResidenceName") == null)
            ((HashMap) userInfo.get("data")).put("cityOfResidenceName", "");
        if (((HashMap) userInfo.get("data")).get("work") == null)
            ((HashMap) userInfo.get("data")).put("work", "");
        if (((HashMap) userInfo.get("data")).get("isCommunityLeader") == null)
            ((HashMap) userInfo.get("data")).put("isCommunityLeader", 0);
        if (((HashMap) userInfo.get("data")).get("login") == null)
            ((HashMap) userInfo.get("data")).put("login", true);
        if (((HashMap) userInfo.get("data")).get("email") == null)
            ((HashMap) userInfo.get("data")).put("email", "");

        return userInfo;
    }

    private void doLayout()
    {
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // The empty click listener consumes taps, so while the overlay is visible it stops touches
        // from reaching the buttons beneath it.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

            }
        });
        progressLayout.setVisibility(View.GONE);
        // 8dp in pixels for the list buttons and name labels, e.g. 16 px at density 2.0.
        padding =(int)(8*getResources().getDisplayMetrics().density);

        if (Build.VERSION.SDK_INT >= 11)
        {
            // Resolve the theme's selectable item background for the buttons
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        // The back button gets a larger 16dp padding, e.g. 32 px at density 2.0.
        int backButtonPadding =(int)(16*getResources().getDisplayMetrics().density);

        backImageButton = (ImageButton)findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(backButtonPadding,backButtonPadding,backButtonPadding,backButtonPadding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        headerTextView = (TextView)findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.DefaultTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        headerTextView.setText(UIApplication.AppVariables.get("account"));

        profileImageView = (CircleImageView)findViewById(R.id.profileImageView);

        userNameTextView= (TextView)findViewById(R.id.userNameTextView);
        userNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.0f);
        userNameTextView.setTypeface(UIApplication.BoldTypeFace);
        userNameTextView.setPadding(padding,0,0,0);
        userNameTextView.setText(userInfo.getFullName());

        // Loads the photo asynchronously with the options built in onCreate; an empty or failing
        // URI shows the avatar drawable.
        ImageLoader.getInstance().displayImage(userInfo.getProfilePhoto(), profileImageView, options);

        userTitleTextView = (TextView)findViewById(R.id.userTitleTextView);
        userTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        userTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        userTitleTextView.setPadding(padding,0,0,0);
        userTitleTextView.setText(UIApplication.AppVariables.get("communityleader"));
        // The leader label is shown only for community leaders, so its line collapses for other
        // users.
        if(userInfo.isCommunityLeader())
            userTitleTextView.setVisibility(View.VISIBLE);
        else
            userTitleTextView.setVisibility(View.GONE);

        logoutButton = (TextView)findViewById(R.id.logoutButton);
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.0f);
        logoutButton.setTypeface(UIApplication.DefaultTypeFace);
        logoutButton.setBackgroundResource(outValue.resourceId);
        logoutButton.setPadding(padding,padding,padding,padding);
        logoutButton.setText(UIApplication.AppVariables.get("signout"));
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                logout();
            }
        });

        profileButton = (TextView)findViewById(R.id.profileButton);
        profileButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        profileButton.setTypeface(UIApplication.DefaultTypeFace);
        profileButton.setBackgroundResource(outValue.resourceId);
        profileButton.setPadding(padding, padding, padding, padding);
        profileButton.setText(UIApplication.AppVariables.get("profile"));
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                loadProfileActivity();
            }
        });

        notificationButton = (TextView)findViewById(R.id.notificationButton);
        notificationButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.0f);
        notificationButton.setTypeface(UIApplication.DefaultTypeFace);
        notificationButton.setBackgroundResource(outValue.resourceId);
        notificationButton.setPadding(padding,padding,padding,padding);
        notificationButton.setText(UIApplication.AppVariables.get("my_activities"));
        // Visibility is forced on here whatever the layout file declares.
        notificationButton.setVisibility(View.VISIBLE);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMyNotificationsActivity();
            }
        });

        friendsButton = (TextView)findViewById(R.id.friendsButton);
        friendsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.0f);
        friendsButton.setTypeface(UIApplication.DefaultTypeFace);
        friendsButton.setBackgroundResource(outValue.resourceId);
        friendsButton.setPadding(padding,padding, padding, padding);
        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                loadFriendActivity();
            }
        });
        friendsButton.setText(UIApplication.AppVariables.get("friends"));

        helpButton = (TextView)findViewById(R.id.helpButton);
        helpButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.0f);
        helpButton.setTypeface(UIApplication.DefaultTypeFace);
        helpButton.setBackgroundResource(outValue.resourceId);
        helpButton.setPadding(padding,padding,padding,padding);
        helpButton.setText(UIApplication.AppVariables.get("help"));
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent it = new Intent(AccountActivity.this, HelpActivity.class);
                startActivity(it);
            }
        });
    }

    private void logout()
    {
        // The handlers are built before the overlay is shown, so the device-login reply already
        // has its listeners and community handler. The draft list under "OBITUARY_DRAFT" is then
        // saved as empty, and the global user is replaced with an empty one before the
        // authentication manager is reset and the new login starts.
        initializeMyCommunityHandler();
        initializeAuthenticationHandler();
        progressLayout.setVisibility(View.VISIBLE);
        Configuration.SaveArrayListToPreferences(this.getApplicationContext(),"OBITUARY_DRAFT",new ArrayList<>());
        UIApplication.localUserInfo = new LocalUserInfo();
        // initializeAuthenticationHandler has just ensured this shared manager exists, so it is
        // not null here.
        UIApplication.authManager.reset();
        loginDeviceId();
    }

    private void loginDeviceId()
    {

        // Reads the stored push token, falling back to "" when none was saved.
        Configuration.Push_notification_Token = Configuration.ReadSharedPreferences(this.getApplicationContext(),"PushToken","");
        Configuration.DEVICE_IDENTIFIER = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Configuration.OS_VERSION = Build.VERSION.RELEASE;
        // Falls back to "0" so the request always carries an OS version value.
        if(Configuration.OS_VERSION == null)
            Configuration.OS_VERSION = "0";

        // Form fields for the "user_loginDeviceId" action: the device id, push token, OS name and
        // version, and the app version string resource. The reply reaches the listeners set in
        // initializeAuthenticationHandler.
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("action", "user_loginDeviceId"));
        list.add(new BasicNameValuePair("deviceId", Configuration.android_id));
        list.add(new BasicNameValuePair("pushToken",Configuration.Push_notification_Token));
        list.add(new BasicNameValuePair("clientOs","Android"));
        list.add(new BasicNameValuePair("clientOsVersion",Configuration.OS_VERSION));
        list.add(new BasicNameValuePair("clientVersion",getString(R.string.app_version)));
        authManager.loginDevice(list);
    }

    public void setLayoutDirectionRTL()
    {
        // Mirrors the back arrow for the right-to-left layout, matching the about screen.
        backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR()
    {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void loadProfileActivity()
    {
        Intent intent = new Intent(AccountActivity.this, ProfileActivity.class);
        // Sends the current user to the profile screen; the edited copy comes back in
        // onActivityResult under the same extra key.
        intent.putExtra("UserInfo",userInfo);
        startActivityForResult(intent, ProfileRequestCode);
    }

    private void loadFriendActivity()
    {
        Intent intent = new Intent(AccountActivity.this,MyFriendActivity.class);
        startActivity(intent);
    }

    private void loadMyNotificationsActivity()
    {
        Intent it = new Intent(AccountActivity.this, MyActivitiesActivity.class);

        startActivity(it);
    }

    /**
     * The popup is sized from the screen width and height captured in onCreate. Any exception from
     * building or showing it is caught and dropped, so then no message appears.
     */
    private void loadDialog(String message)
    {

        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this,width,height);
            popUpDialogErrorMSG.loadErrorMSG(message);
        }catch (Exception e){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful profile result that carries data is handled; all other results keep
        // the current user and result code.
        if ( resultCode == RESULT_OK && requestCode == ProfileRequestCode && data != null)
        {
            // The returned extra is a HashMap that is turned into a UserInfo and then into a
            // LocalUserInfo, replacing the user shown here.
            userInfo = LocalUserInfo.parseUserInfo(UserInfo.toUserInfo( (HashMap)data.getExtras().getSerializable("UserInfo") ));

            userNameTextView.setText(userInfo.getFullName());
            ImageLoader.getInstance().displayImage(userInfo.getProfilePhoto(), profileImageView, options);
            Intent returnIntent = new Intent();
            // Forwards the same serializable user to the caller with RESULT_OK, which replaces the
            // default result 1 set in onCreate.
            returnIntent.putExtra("UserInfo", data.getSerializableExtra("UserInfo"));
            setResult(RESULT_OK,returnIntent);
            if(userInfo.isCommunityLeader())
                userTitleTextView.setVisibility(View.VISIBLE);
            else
                userTitleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the default back handling runs; the result set earlier is what the caller receives.
        super.onBackPressed();
    }
}
