/*
 * Runs the sign-in screen: it checks that email and password are filled in, then sends them with
 * token and device details through the shared authentication manager held by UIApplication.
 * onCreate must call things in a fixed order: handlers first, then the manager's listener, then
 * doLayout, which looks up the views that the layout-direction methods and deep-link handling
 * later change. On success, parsed user info is stored on UIApplication and the activity finishes
 * with RESULT_OK. On failure, known error codes become localized pop-up messages. Forgot-password
 * requests go through a dialog and a remote handler, and a launch from a matching deep link makes
 * finish restart MainActivity.
 */
package me.zentalix.kholood;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.AuthenticationManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpDialogForgotPassword;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * Implements the analytics listener through init and screenName, which onCreate calls in that
 * order because screenName needs the tracker that init stores.
 */
public class LoginActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    /**
     * Points at the application-wide manager, which is configured in loadAuthenticationProcess and
     * nulled in onDestroy; finish reaches the same manager through UIApplication instead.
     */
    private AuthenticationManager authManager;
    /**
     * Holds the resolved selectable-item background, which doLayout applies to the close button.
     */
    private TypedValue outValue;
    private Button loginButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private TextView notMemberTextView;
    private TextView forgotPasswordTextView;
    private ProgressBar progressBar;
    /**
     * Screen size in pixels, read in onCreate before any dialog is built and passed to both pop-up
     * dialogs.
     */
    private int width;
    private int height;
    private ImageButton closeImageView;
    private TextView registerTextView;
    TextView titleTextView;
    /**
     * Set only by handleDeepLink and read once in finish, where it is cleared before the restart.
     */
    private boolean deepLink = false;
    /**
     * Stays null if init's lookup throws; screenName then fails inside its own try and sends
     * nothing.
     */
    Tracker mTracker;

    // handler
    private RemoteResourceHandler forgotHandler;

    // function which will initialize the handlers
    void initializeHandler() {
        // forgot handler
        forgotHandler = new RemoteResourceHandler();
        // These Handlers are created in onCreate on the main thread, so handleMessage runs on the
        // UI thread and can safely touch progressBar. msg.obj is expected to be a
        // ResponseDescriptor, and the parsed message is shown without checking for success, so the
        // server's text reaches the user either way.
        forgotHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor response = (ResponseDescriptor) msg.obj;
                progressBar.setVisibility(View.GONE);
                ServerDataResponse resp = Parser.parseForgotPasswordResponse(response.getResponseDictionary());
                loadDialog(resp.getErrorMessage());
            }
        });
        // The failure path parses the dictionary with a different parser method before showing its
        // error message.
        forgotHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor response = (ResponseDescriptor) msg.obj;
                progressBar.setVisibility(View.GONE);
                ServerDataResponse resp = Parser.parseSuggestCommunityResponse(response.getResponseDictionary());
                loadDialog(resp.getErrorMessage());
            }
        });
        // Cancel only hides the progress bar; the parse result is thrown away and no dialog
        // appears.
        forgotHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor response = (ResponseDescriptor) msg.obj;
                progressBar.setVisibility(View.GONE);
                Parser.parseSuggestCommunityResponse(response.getResponseDictionary());
            }
        });
    }

    // Override Methods //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before doLayout and the direction methods call
        // findViewById.
        setContentView(R.layout.activity_login);
        // Display Metrics //
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels; // for getting the width
        height = metrics.heightPixels; // for getting the height

        // The handlers and login listener refer to progressBar, which doLayout assigns only
        // afterwards; this works because they run only after a request is sent.
        initializeHandler();
        loadAuthenticationProcess();
        doLayout();
        // Set Layout
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else
            setLayoutDirectionLTR();



        // init must run before screenName, which uses the tracker that init looks up.
        init();
        screenName();

        // Runs last because it writes into emailEditText, which doLayout creates.
        handleDeepLink();

    }

    private void handleDeepLink() {
        // Normal launches carry no data URI, so the method does nothing and deepLink stays false.
        Uri uri = getIntent().getData();
        if (uri != null) {
            // Retrieve the username
            String ref = uri.toString();


           // Only URIs whose text contains this host count as a deep link; any other URI is
           // ignored.
           if(ref.contains("www.sample-host.example")){
               try {
                   // getQueryParameter throws on an opaque URI; the empty catch leaves the field
                   // as it was, and the launch is still marked as a deep link.
                   emailEditText.setText(uri.getQueryParameter("username"));
               } catch (Exception e) {

               }

               passwordEditText.setFocusable(true);

               // Makes finish start MainActivity once the screen closes.
               deepLink = true;
           }


        }
    }

    private void loadAuthenticationProcess() {
        // The manager is shared, so each onCreate overwrites whatever settings and listener were
        // on it before.
        authManager = UIApplication.authManager;
        authManager.setRequestMethod(AuthManager.RequestMethod.POST);
        authManager.setLoginRequestURI(Configuration.Authentication_Manager_Base_URL);
        authManager.setFacebookApplicationIdentifier("YOUR_FACEBOOK_APP_ID");
        authManager.setDataType(AuthManager.DataType.JSON);
        authManager.setLoginListener(new AuthManager.LoginListener() {
            @Override
            public void onReceiveData(Object dataObject) {
                progressBar.setVisibility(View.GONE);
                // Missing fields are filled in before LocalUserInfo parses the data, so the parser
                // sees a value for each key listed in checkTheNullValue.
                UserInfo userInfo = checkTheNullValue((UserInfo) dataObject);
                UIApplication.localUserInfo = LocalUserInfo.parseUserInfo(userInfo);
                // Setting the result code
                setResult(RESULT_OK);
                // Besides closing the screen, this finish clears the listener and may restart the
                // app if the launch came from a deep link.
                finish();
            }

            @Override
            public void onError(LoginException LoginException) {
                progressBar.setVisibility(View.GONE);
                // Matches the exception message by exact text. For example, "PASSWORD_SHORT" shows
                // AppVariables' error_password_to_short string, while any message not in this list
                // is shown as it came.
                if (LoginException.getMessage().toString().equals("MISSING_FIELDS"))
                    loadDialog(UIApplication.AppVariables.get("error_missing_field"));
                else if (LoginException.getMessage().toString().equals("The specified login name or password are invalid."))
                    loadDialog(UIApplication.AppVariables.get("error_login_invalid"));
                else if (LoginException.getMessage().toString().equals("LOGIN_NAME_SHORT"))
                    loadDialog(UIApplication.AppVariables.get("error_login_name_to_short"));
                else if (LoginException.getMessage().toString().equals("PASSWORD_SHORT"))
                    loadDialog(UIApplication.AppVariables.get("error_password_to_short"));
                else if (LoginException.getMessage().toString().equals("LOGIN_TOKEN_FAILED"))
                    loadDialog(UIApplication.AppVariables.get("error_login_token_failed"));
                else if (LoginException.getMessage().toString().equals("MISSING_EMAIL"))
                    loadDialog(UIApplication.AppVariables.get("error_missing_email"));
                else
                    loadDialog(LoginException.getMessage());
            }
        });
    }


    // Fills in default values for missing user data fields
    private UserInfo checkTheNullValue(UserInfo mainObject) {
        // Changes the "data" map inside the given UserInfo in place, which requires "data" to
        // exist and be a HashMap. get returns null both when a key is absent and when it maps to
        // null, and either case gets a default: "" for most fields, "0" for userId.
        if (((HashMap) mainObject.get("data")).get("userId") == null) {
            ((HashMap) mainObject.get("data")).put("userId", "0");
        }
        if (((HashMap) mainObject.get("data")).get("displayName") == null) {
            ((HashMap) mainObject.get("data")).put("displayName", "");
        }
        if (((HashMap) mainObject.get("data")).get("profilePhoto") == null) {
            ((HashMap) mainObject.get("data")).put("profilePhoto", "");
        }
        if (((HashMap) mainObject.get("data")).get("token") == null) {
            ((HashMap) mainObject.get("data")).put("token", "");
        }
        if (((HashMap) mainObject.get("data")).get("dateOfBirth") == null) {
            ((HashMap) mainObject.get("data")).put("dateOfBirth", "");
        }
        if (((HashMap) mainObject.get("data")).get("phone") == null) {
            ((HashMap) mainObject.get("data")).put("phone", "");
        }
        if (((HashMap) mainObject.get("data")).get("cityOfOriginName") == null) {
            ((HashMap) mainObject.get("data")).put("cityOfOriginName", "");
        }
        if (((HashMap) mainObject.get("data")).get("cityOfResidenceName") == null) {
            ((HashMap) mainObject.get("data")).put("cityOfResidenceName", "");
        }
        if (((HashMap) mainObject.get("data")).get("work") == null) {
            ((HashMap) mainObject.get("data")).put("work", "");
        }
        // The defaults here are not strings: isCommunityLeader gets Integer 0 and login gets
        // Boolean true.
        if (((HashMap) mainObject.get("data")).get("isCommunityLeader") == null) {
            ((HashMap) mainObject.get("data")).put("isCommunityLeader", 0);
        }
        if (((HashMap) mainObject.get("data")).get("login") == null) {
            ((HashMap) mainObject.get("data")).put("login", true);
        }
        if (((HashMap) mainObject.get("data")).get("email") == null) {
            ((HashMap) mainObject.get("data")).put("email", "");
        }
        // Returns the same instance it was given, now with the defaults filled in.
        return mainObject;
    }


    private void loadDialog(String message) {
        try {
            // Any exception while building or showing the dialog is swallowed, so a failure simply
            // shows nothing.
            new PopUpDialogErrorMSG(this, width, height).loadLoginRegisterErrorMSG(message);
        } catch (Exception ex) {

        }
    }


    // Custom Method //
    private void doLayout() {
        // outValue is resolved only on API 11 and up, but it is dereferenced unconditionally when
        // the close button is set up below.
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // density
        int margin = (int) (getResources().getDisplayMetrics().density * 16);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Tapping empty space on the root layout dismisses the soft keyboard.
        findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(LoginActivity.this, v);
            }
        });
        // Close image view //
        closeImageView = (ImageButton) findViewById(R.id.closeImageView);
        closeImageView.setBackgroundResource(outValue.resourceId);
        closeImageView.setPadding(margin, margin, margin, margin);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(LoginActivity.this, v);
                // The close button reuses back-press handling instead of calling finish directly.
                onBackPressed();
            }
        });
        // Title Text view //
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        // Visible strings come from the AppVariables map by key instead of from resources.
        titleTextView.setText(UIApplication.AppVariables.get("registertokhoolood"));
        // Not member text view //
        notMemberTextView = (TextView) findViewById(R.id.notMemberTextView);
        notMemberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        notMemberTextView.setTypeface(UIApplication.BoldTypeFace);
        notMemberTextView.setText(UIApplication.AppVariables.get("notamember"));
        // This and registerTextView both open RegisterActivity.
        notMemberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(LoginActivity.this, v);
                loadRegisterActivity();
            }
        });
        // Forgot Password text view //
        forgotPasswordTextView = (TextView) findViewById(R.id.forgotPasswordTextView);
        forgotPasswordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        forgotPasswordTextView.setTypeface(UIApplication.BoldTypeFace);
        forgotPasswordTextView.setText(UIApplication.AppVariables.get("forgotpassword"));
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(LoginActivity.this, v);
                forgotPasswordLayout();
            }
        });
        // Register text view
        registerTextView = (TextView) findViewById(R.id.registerTextView);
        registerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        registerTextView.setTypeface(UIApplication.BoldTypeFace);
        registerTextView.setText(UIApplication.AppVariables.get("register"));
        // OR-ing in the underline flag keeps the paint flags the view already had.
        registerTextView.setPaintFlags(registerTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(LoginActivity.this, v);
                loadRegisterActivity();
            }
        });
        // email edit text
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emailEditText.setTypeface(UIApplication.DefaultTypeFace);
        emailEditText.setHint(UIApplication.AppVariables.get("email"));

        // password edit text
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        passwordEditText.setTypeface(UIApplication.DefaultTypeFace);
        passwordEditText.setHint(UIApplication.AppVariables.get("password"));
        // login button
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        loginButton.setTypeface(UIApplication.BoldTypeFace);
        loginButton.setText(UIApplication.AppVariables.get("login"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(LoginActivity.this, v);
                login(v);
            }
        });
    }

    private void forgotPasswordLayout() {
        // Confirming shows the progress bar and sends the email through dataManager with
        // forgotHandler, so the outcome arrives in the handlers set up in initializeHandler.
        new PopUpDialogForgotPassword(this, width, height).setPopUpDialogLoginMSGListener(new PopUpDialogForgotPassword.PopUpDialogLoginMSGListener() {
            @Override
            public void confirmClick(String email) {
                progressBar.setVisibility(View.VISIBLE);
                // loginButton only supplies a view attached to this activity's window for hiding
                // the keyboard.
                Configuration.hideKeyboardFrom(LoginActivity.this, loginButton);
                UIApplication.dataManager.ForgotPassword(forgotHandler, email);
            }

            @Override
            public void dismiss() {

            }
        });
    }

    private void login(View v) {
        // Checks the email first, then the password. Only a truly empty string is rejected, so
        // whitespace-only input goes on to the server.
        if (emailEditText.getText().toString().equals(""))
            loadDialog(UIApplication.AppVariables.get("missingemail"));
        else if (passwordEditText.getText().toString().equals(""))
            loadDialog(UIApplication.AppVariables.get("missingpassword"));
        else {
            // The login listener's onReceiveData or onError hides this again.
            progressBar.setVisibility(View.VISIBLE);
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            // set the action
            list.add(new BasicNameValuePair("action", "user_login"));
            // set the email
            list.add(new BasicNameValuePair("email", emailEditText.getText().toString().toLowerCase()));
            // set the password
            list.add(new BasicNameValuePair("password", passwordEditText.getText().toString()));
            // set the previous token
            list.add(new BasicNameValuePair("previousToken", UIApplication.localUserInfo.getToken()));
            // set push notification token
            list.add(new BasicNameValuePair("pushToken", Configuration.Push_notification_Token));
            // set client type
            list.add(new BasicNameValuePair("clientOs", "Android"));
            // set client OS version
            list.add(new BasicNameValuePair("clientOsVersion", Configuration.OS_VERSION));
            // set the client version
            list.add(new BasicNameValuePair("clientVersion", getString(R.string.app_version)));
            // send the request
            authManager.login(list);
        }
    }

    /**
     * Sets both layout and text direction on the root and on each edit text, and right-aligns the
     * password field's gravity to match.
     */
    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        // Edit texts
        emailEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
        emailEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        passwordEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
        passwordEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        passwordEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

        // Edit texts
        emailEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        emailEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        passwordEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
        passwordEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Mirrors setLayoutDirectionRTL, left-aligning the password field.
        passwordEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, onActivityResult can no longer reach the manager through this field.
        authManager = null;
    }

    // Load Register Activity //
    private void loadRegisterActivity() {
        // Started with the application context and without a request code, so no result comes back
        // here.
        Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
        startActivity(intent);
    }

    // Forward activity results to the authentication manager.
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Forwards every result, whatever its requestCode, and leaves it to the manager to
        // recognize its own requests.
        this.authManager.sendRequestToCallback(requestCode, responseCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever the stored user type is anything but NONE; this also runs on
        // the first resume after onCreate.
        if (!UIApplication.localUserInfo.getUserType().equals(UserInfo.UserType.NONE))
            finish();
    }

    @Override
    public void finish() {
        // The listener set in loadAuthenticationProcess is removed from the shared manager before
        // restartApp starts MainActivity, which sets its own.
        UIApplication.authManager.setLoginListener(null);
        super.finish();

        if (deepLink){
            // restartApp calls finish again, so the flag is cleared first.
            deepLink = false;
            // restartApp runs after super.finish, so MainActivity is started from an activity that
            // is already finishing.
            restartApp();
        }
    }


    private void restartApp() {
        Intent mStartActivity = new Intent();
        mStartActivity.setClass(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task, and NEW_TASK
        // lets it start from the application context.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
        // This second finish skips the restart because deepLink was cleared before restartApp was
        // called.
        finish();
    }


    @Override
    public void init() {
        try {
            // Casts the Application to UIApplication; if the cast or lookup throws, mTracker stays
            // null.
            mTracker = ((UIApplication) getApplication()).getDefaultTracker();
        } catch (Exception ex) {

        }
    }


    @Override
    public void screenName() {
        //  ANALYTICS
        try {
            // Tags the hit with the screen name from resources, then sends one screen view; any
            // exception, including a null tracker, is swallowed.
            mTracker.setScreenName(getString(R.string.login_screen));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {

        }
    }
}
