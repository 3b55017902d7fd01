/*
 * Presents a choice between email login, Facebook login and registration, and closes itself with
 * RESULT_OK once a user is known. doLayout wires the text views so that they start LoginActivity
 * or RegisterActivity, or begin the Facebook flow. initializeAuthenticatingHandler configures the
 * shared UIApplication.authManager and registers two listeners. The Facebook listener turns a
 * Facebook success into a "user_facebookLogin" request through authManager.login. The reply to
 * that request reaches the login listener, which fills in missing user fields, stores the user in
 * UIApplication.localUserInfo and finishes. onResume also finishes the screen when localUserInfo
 * already has a user type other than NONE, which covers returning from the email login or register
 * screens.
 */
package me.zentalix.kholood;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.Managers.AuthenticationManager;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * Entry screen offering email or Facebook login. On a successful login it stores the parsed user
 * in UIApplication.localUserInfo, sets RESULT_OK with the user as the "UserInfo" extra and closes
 * itself.
 */
public class LoginMethodActivity extends AppCompatActivity {
    private TextView facebookTextView;
    private TextView loginTextView;
    private TextView notMemberTextView;
    private TextView registerTextView;
    private AuthenticationManager authManager;
    /**
     * Screen size in pixels, captured in onCreate and passed to each error popup.
     */
    private int width;
    private int height;
    /**
     * Resolved selectableItemBackground attribute. It is assigned in doLayout only when SDK_INT is
     * 11 or higher, and the close button reads its resourceId.
     */
    private TypedValue outValue;
    private ProgressBar progressBar;
    private ImageButton closeImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_methode);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        doLayout();
        initializeAuthenticatingHandler();
        // Applied after setContentView and doLayout, because it looks up R.id.globalLayout in the
        // inflated layout.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    /**
     * Flips both layout and text direction of the root view; setLayoutDirectionLTR is the mirror
     * operation and is not called within this class.
     */
    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(TextView.TEXT_DIRECTION_RTL);

    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TextView.TEXT_DIRECTION_LTR);
    }

    /**
     * The manager is the application-wide instance, so these settings are written onto the object
     * other screens also use. Login and register share the same base URL and are distinguished by
     * the "action" parameter sent with each request.
     */
    private void initializeAuthenticatingHandler(){
        authManager = UIApplication.authManager;
        authManager.setRequestMethod(AuthManager.RequestMethod.POST);
        authManager.setRegisterRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setLoginRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setFacebookApplicationIdentifier("YOUR_FACEBOOK_APP_ID");
        authManager.setDataType(AuthManager.DataType.JSON);
        authManager.setLoginListener(new AuthManager.LoginListener() {
            @Override
            public void onReceiveData(Object data) {
                // Hidden before the try block so the spinner disappears on both the success path
                // and the exception path.
                progressBar.setVisibility(View.GONE);
                try {
                    // The cast assumes data is a UserInfo. A ClassCastException, or an exception
                    // thrown while filling the "data" map, lands in the catch. The catch shows the
                    // exception text and sets RESULT_CANCELED but leaves the screen open so the
                    // user can retry.
                    UserInfo userInfo = checkTheNullValue((UserInfo) data);
                    UIApplication.localUserInfo = LocalUserInfo.parseUserInfo(userInfo);
                    setResult(RESULT_OK, new Intent().putExtra("UserInfo", userInfo));
                    finish();
                }catch (Exception e){
                    loadDialog(e.getMessage());
                    setResult(RESULT_CANCELED);
                }
            }

            @Override
            public void onError(LoginException e) {
                progressBar.setVisibility(View.GONE);
                // Maps exact, case-sensitive server messages to localized texts from AppVariables.
                // For example, "PASSWORD_SHORT" shows error_password_to_short. Any message not
                // listed, including the full English invalid-credentials sentence with different
                // wording, falls back to the error_login_token_failed text.
                if (e.getMessage().toString().equals("MISSING_FIELDS")) {
                    loadDialog(UIApplication.AppVariables.get("error_missing_field"));
                } else if (e.getMessage().toString().equals("The specified login name or password are invalid")) {
                    loadDialog(UIApplication.AppVariables.get("error_login_invalid"));
                } else if (e.getMessage().toString().equals("LOGIN_NAME_SHORT")) {
                    loadDialog(UIApplication.AppVariables.get("error_login_name_to_short"));
                } else if (e.getMessage().toString().equals("PASSWORD_SHORT")) {
                    loadDialog(UIApplication.AppVariables.get("error_password_to_short"));
                } else if (e.getMessage().toString().equals("LOGIN_TOKEN_FAILED")) {
                    loadDialog(UIApplication.AppVariables.get("error_login_token_failed"));
                } else if (e.getMessage().toString().equals("MISSING_EMAIL")){
                    loadDialog(UIApplication.AppVariables.get("error_missing_email"));
                }else{
                    loadDialog(UIApplication.AppVariables.get("error_login_token_failed"));
                }
            }
        });
        authManager.setFacebookLoginListener(new AuthManager.FaceBookLoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The spinner is shown again because a successful Facebook step is followed by a
                // second request to the app's own server.
                progressBar.setVisibility(View.VISIBLE);
                // An empty UserInfo stands in for null so the parameter list below can still be
                // built.
                if (userInfo == null)
                    userInfo = new UserInfo();
                // The Facebook token travels in the "password" parameter, and the current local
                // user's token is sent as "previousToken". The client OS, its version and the
                // app_version string identify the device.
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("action", "user_facebookLogin"));
                nameValuePairs.add(new BasicNameValuePair("password", (String) userInfo.get("token")));
                nameValuePairs.add(new BasicNameValuePair("pushToken", Configuration.Push_notification_Token));
                nameValuePairs.add(new BasicNameValuePair("previousToken", UIApplication.localUserInfo.getToken()));
                nameValuePairs.add(new BasicNameValuePair("clientOs", "Android"));
                nameValuePairs.add(new BasicNameValuePair("clientOsVersion", Configuration.OS_VERSION));
                nameValuePairs.add(new BasicNameValuePair("clientVersion", getString(R.string.app_version)));

                // The reply to this request arrives at the login listener above, not at this
                // Facebook listener.
                authManager.login(nameValuePairs);
            }

            @Override
            public void onFail(LoginException loginException) {
                // Facebook failures show the exception message as is, without the code-to-text
                // mapping used in onError.
                progressBar.setVisibility(View.GONE);
                loadDialog(loginException.getMessage());
            }
        });
    }

    // Fills missing user fields with default values before parsing
    private UserInfo checkTheNullValue(UserInfo info) {

        // Works on the map stored under "data" and changes it in place. Absent or null keys get
        // defaults: the string "0" for userId, the integer 0 for isCommunityLeader, true for login
        // and an empty string for every other key. Values already present are kept. If "data"
        // itself is missing, the first get on it throws, and the caller's catch reports it.
        if (((HashMap) info.get("data")).get("userId") == null)
            ((HashMap) info.get("data")).put("userId", "0");
        if (((HashMap) info.get("data")).get("displayName") == null)
            ((HashMap) info.get("data")).put("displayName", "");
        if (((HashMap) info.get("data")).get("profilePhoto") == null)
            ((HashMap) info.get("data")).put("profilePhoto", "");
        if (((HashMap) info.get("data")).get("token") == null)
            ((HashMap) info.get("data")).put("token", "");

        if (((HashMap) info.get("data")).get("dateOfBirth") == null)
            ((HashMap) info.get("data")).put("dateOfBirth", "");
        if (((HashMap) info.get("data")).get("phone") == null)
            ((HashMap) info.get("data")).put("phone", "");
        if (((HashMap) info.get("data")).get("cityOfOriginName") == null)
            ((HashMap) info.get("data")).put("cityOfOriginName", "");

        if (((HashMap) info.get("data")).get("cityOfResidenceName") == null)
            ((HashMap) info.get("data")).put("cityOfResidenceName", "");
        if (((HashMap) info.get("data")).get("work") == null)
            ((HashMap) info.get("data")).put("work", "");
        if (((HashMap) info.get("data")).get("isCommunityLeader") == null)
            ((HashMap) info.get("data")).put("isCommunityLeader", 0);

        if (((HashMap) info.get("data")).get("login") == null)
            ((HashMap) info.get("data")).put("login", true);
        if (((HashMap) info.get("data")).get("email") == null)
            ((HashMap) info.get("data")).put("email", "");
        return info;
    }

    /**
     * Each call builds a fresh popup sized from the stored screen width and height.
     */
    private void loadDialog(String message) {
        PopUpDialogErrorMSG msg = new PopUpDialogErrorMSG(this, width, height);
        msg.loadLoginRegisterErrorMSG(message);
    }

    private void doLayout() {
        // 16 dp converted to pixels; at density 2.0 this gives 32 px of padding around the close
        // icon.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        // The "not a member" text and the underlined register link below both hide the keyboard
        // and open RegisterActivity.
        notMemberTextView = (TextView) findViewById(R.id.notMemberTextView);
        notMemberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);
        notMemberTextView.setTypeface(UIApplication.BoldTypeFace);
        notMemberTextView.setText(UIApplication.AppVariables.get("notamember"));
        notMemberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(LoginMethodActivity.this, view);
                loadRegisterActivity();
            }
        });
        registerTextView = (TextView) findViewById(R.id.registerTextView);
        registerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);
        registerTextView.setTypeface(UIApplication.BoldTypeFace);
        registerTextView.setText(UIApplication.AppVariables.get("register"));
        // The underline flag is ORed in so the paint flags already set on the view are kept.
        registerTextView.setPaintFlags(registerTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configuration.hideKeyboardFrom(LoginMethodActivity.this, view);
                loadRegisterActivity();
            }
        });
        // Must be assigned here, because loginFacebook and both listeners change its visibility.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);




        loginTextView = (TextView) findViewById(R.id.loginTextView);
        loginTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);
        loginTextView.setTypeface(UIApplication.BoldTypeFace);
        loginTextView.setText(UIApplication.AppVariables.get("Loginwithyouremail"));
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLoginActivity();
            }
        });

        facebookTextView = (TextView) findViewById(R.id.facebookTextView);
        facebookTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);
        facebookTextView.setTypeface(UIApplication.BoldTypeFace);
        facebookTextView.setText(UIApplication.AppVariables.get("loginwithfacebook"));
        facebookTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginFacebook();
            }
        });

        TextView temp = (TextView) findViewById(R.id.orTextView);
        temp.setText(UIApplication.AppVariables.get("or"));
        temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);
        temp.setTypeface(UIApplication.DefaultTypeFace);

        // The touch feedback background comes from the attribute resolved at the top of this
        // method.
        closeImageView = (ImageButton) findViewById(R.id.closeImageView);
        closeImageView.setBackgroundResource(outValue.resourceId);
        closeImageView.setPadding(padding, padding, padding, padding);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing this way leaves whatever result was last set; if nothing was set,
                // Android reports RESULT_CANCELED.
                onBackPressed();
            }
        });



    }

    /**
     * The spinner stays visible until the Facebook listener's onSuccess or onFail runs. Only the
     * public_profile permission is requested.
     */
    private void loginFacebook() {
        progressBar.setVisibility(View.VISIBLE);
        ArrayList<String> permission = new ArrayList<>();
        permission.add("public_profile");
        authManager.loginFacebook(this,permission);
    }
    private void loadLoginActivity(){
        // Started without a request code. A login there is detected afterwards by onResume through
        // UIApplication.localUserInfo.
        startActivity(new Intent(this, LoginActivity.class));
    }
    private void loadRegisterActivity(){
        startActivity(new Intent( getApplicationContext(), RegisterActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first display and after returning from LoginActivity or RegisterActivity.
        // Any user type other than NONE closes the screen with RESULT_OK. The returned extra comes
        // from authManager.getUserInfo rather than from localUserInfo.
        if (UIApplication.localUserInfo.getUserType() != UserInfo.UserType.NONE){
            setResult(RESULT_OK, new Intent().putExtra("UserInfo", authManager.getUserInfo()));
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, whatever the request code. This is how the result
        // of the Facebook login started in loginFacebook reaches the auth manager.
        authManager.sendRequestToCallback(requestCode, resultCode, data);

    }
}
