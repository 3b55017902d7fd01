/*
 * Runs the sign-up screen, which offers email registration, Facebook sign-in and links back to
 * login, all driven through the shared UIApplication.authManager. onCreate builds the views, then
 * installs the auth listeners, then applies the text direction. The register button validates the
 * four fields and sends a register request, whose reply arrives in the registration listener.
 * Facebook sign-in returns through onActivityResult to the Facebook listener, which then sends a
 * login request answered by the login listener. Each success path normalises the returned user
 * data with checkTheNullValue and finishes the activity with RESULT_OK.
 */
package me.zentalix.kholood;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.io.File;
import java.util.HashMap;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

public class RegisterActivity extends AppCompatActivity implements GoogleAnalyticsListener{

	//ui objects
	private ImageButton closeImageView;
	private TextView alreadyMemberTextView;
	private TextView loginTextView;
	private EditText nameEditText;
	private EditText emailEditText;
	private EditText passwordEditText;
	private EditText confirmPasswordEditText;
	private Button registerButton;
	private TextView facebookTextView;
	private ImageView facebookImageView;
	private ProgressBar progressBar;
	TextView titleTextView;
	//variable
	private int width;
	private int height;
	/**
	 * Holds the theme's selectable-item background resolved in doLayout; its resourceId becomes
	 * the close button's background.
	 */
	private TypedValue outValue;
	UserInfo userInfo = new UserInfo();
	// google analytics
	Tracker mTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: doLayout assigns the EditText fields that both direction setters use,
		// and the listeners are installed before any button can start a request.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register);
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		doLayout();
		initializeAuthenticatingHandler();
		if (UIApplication.LAYOUTDIRECTIONRTL) {
			setLayoutDirectionRTL();
		}else{
			setLayoutDirectionLTR();
		}
	}
	// configure the auth manager and its register, login and facebook listeners
	private void initializeAuthenticatingHandler(){
		// Register and login share one base URL; the server tells them apart by the "action" pair
		// that each request adds to its parameters.
		UIApplication.authManager.setRequestMethod(AuthManager.RequestMethod.POST);
		UIApplication.authManager.setRegisterRequestURI(Configuration.Authentication_Manager_Base_URL);
		UIApplication.authManager.setLoginRequestURI(Configuration.Authentication_Manager_Base_URL);
		UIApplication.authManager.setFacebookApplicationIdentifier("YOUR_FACEBOOK_APP_ID");
		UIApplication.authManager.setDataType(AuthManager.DataType.JSON);
		// Receives the reply to register(); on success the filled-in user data replaces the
		// app-wide localUserInfo before the screen closes with RESULT_OK.
		UIApplication.authManager.setRegistrationListener(new AuthManager.RegisterListener() {	
			@Override
			public void onReceiveData(Object data) {
				progressBar.setVisibility(View.GONE);
				UIApplication.localUserInfo = LocalUserInfo.parseUserInfo(checkTheNullValue((UserInfo) data));
				setResult(RESULT_OK);
				finish();
			}
			@Override
			public void onError(LoginException e){
				progressBar.setVisibility(View.GONE);
				// The server message is matched as an exact string to pick a localized text;
				// USED_EMAIL shows the raw code itself, and any message not listed falls back to
				// the token-failure text.
				if(e.getMessage().toString().equals("MISSING_FIELDS")) {
					loadDialog(UIApplication.AppVariables.get("error_missing_field"));
				} else if (e.getMessage().toString().equals("USED_EMAIL")) {
					loadDialog(String.valueOf(e.getMessage().toString()));
				} else if (e.getMessage().toString().equals("A valid e-mail is required.")) {
					loadDialog(UIApplication.AppVariables.get("error_register_valid_email"));
				} else if (e.getMessage().toString().equals("AUTHENTICATION_FAILED")) {
					loadDialog(UIApplication.AppVariables.get("error_login_user_authentication_failed"));
				} else if(e.getMessage().toString().equals("LOGIN_TOKEN_FAILED")) {
					loadDialog(UIApplication.AppVariables.get("error_login_token_failed"));
				} else if(e.getMessage().toString().equals("MISSING_EMAIL")) {
					loadDialog(UIApplication.AppVariables.get("error_missing_email"));
				} else {
					loadDialog(UIApplication.AppVariables.get("error_login_token_failed"));
				}
			}					
		});	
		// Receives the reply to the login request sent after Facebook sign-in, and passes the user
		// data to the caller as the "UserInfo" extra rather than storing it globally.
		UIApplication.authManager.setLoginListener(new AuthManager.LoginListener() {		
			@Override
			public void onReceiveData(Object data) {
				progressBar.setVisibility(View.GONE);
				// A failed cast or a missing "data" map inside checkTheNullValue lands in the
				// catch, which shows the message and sets RESULT_CANCELED but leaves the screen
				// open.
				try {
					Intent intent = new Intent();
					intent.putExtra("UserInfo", checkTheNullValue((UserInfo) data));
					setResult(RESULT_OK, intent);
					finish();
				} catch(Exception e){
					loadDialog(e.getMessage());
					setResult(RESULT_CANCELED);
				}	
			}
			@Override
			public void onError(LoginException e){
				progressBar.setVisibility(View.GONE);
				loadDialog(UIApplication.AppVariables.get("error_login_token_failed"));
			}		
		});
		UIApplication.authManager.setFacebookLoginListener(new AuthManager.FaceBookLoginListener() {
			@Override
			public void onSuccess(UserInfo userinfo) {
				// The spinner goes up here because Facebook has already succeeded and the server
				// login is about to start; the login listener hides it again.
				progressBar.setVisibility(View.VISIBLE);
				// A null result is replaced by an empty UserInfo so the lookup of "token" below
				// still has an object to call.
				if (userinfo == null)
					userinfo = new UserInfo();
				ArrayList<NameValuePair> UsernameHashMap = new ArrayList<NameValuePair>();
				UsernameHashMap.add(new BasicNameValuePair("action", "user_facebookLogin"));
				// The Facebook token is sent in the "password" field, and the current local token
				// goes along as previousToken, as in register().
				UsernameHashMap.add(new BasicNameValuePair("password", (String)userinfo.get("token")));
				UsernameHashMap.add(new BasicNameValuePair("previousToken", UIApplication.localUserInfo.getToken()));
				UsernameHashMap.add(new BasicNameValuePair("pushToken", Configuration.Push_notification_Token));
				UsernameHashMap.add(new BasicNameValuePair("clientOs", "Android"));
				UsernameHashMap.add(new BasicNameValuePair("clientOsVersion", Configuration.OS_VERSION));
				UsernameHashMap.add(new BasicNameValuePair("clientVersion", getString(R.string.app_version)));
				UIApplication.authManager.login(UsernameHashMap);// login AuthManager
			}
			@Override
			public void onFail(LoginException e) {
				progressBar.setVisibility(View.GONE);
				loadDialog(e.getMessage());
			}
		});
	}
	/**
	 * Fills each missing key of the nested "data" map in place with a default and returns the same
	 * object, so callers can wrap it around the value they pass on. "data" must be a HashMap, or
	 * the cast throws. Example: data {userId: 12, email: null} keeps userId 12, gets email "", and
	 * gains displayName "", isCommunityLeader 0, login true and so on.
	 */
	private UserInfo checkTheNullValue(UserInfo userInfo){
		if(((HashMap) userInfo.get("data")).get("userId") == null){
			((HashMap) userInfo.get("data")).put("userId", "0");
		}
		if(((HashMap) userInfo.get("data")).get("displayName") == null){
			((HashMap) userInfo.get("data")).put("displayName", "");
		}
		if(((HashMap) userInfo.get("data")).get("profilePhoto") == null){
			((HashMap) userInfo.get("data")).put("profilePhoto", "");
		}
		if(((HashMap) userInfo.get("data")).get("token") == null){
			((HashMap) userInfo.get("data")).put("token", "");
		}
		if(((HashMap) userInfo.get("data")).get("dateOfBirth") == null){
			((HashMap) userInfo.get("data")).put("dateOfBirth", "");
		}
		if(((HashMap) userInfo.get("data")).get("phone") == null){
			((HashMap) userInfo.get("data")).put("phone", "");
		}
		if(((HashMap) userInfo.get("data")).get("cityOfOriginName") == null){
			((HashMap) userInfo.get("data")).put("cityOfOriginName", "");
		}
		if(((HashMap) userInfo.get("data")).get("cityOfResidenceName") == null){
			((HashMap) userInfo.get("data")).put("cityOfResidenceName", "");
		}
		if(((HashMap) userInfo.get("data")).get("work") == null){
			((HashMap) userInfo.get("data")).put("work", "");
		}
		// This key gets the Integer 0 and "login" gets the Boolean true, unlike the other keys,
		// which get empty strings.
		if(((HashMap) userInfo.get("data")).get("isCommunityLeader") == null){
			((HashMap) userInfo.get("data")).put("isCommunityLeader", 0);
		}
		if(((HashMap) userInfo.get("data")).get("login") == null){
			((HashMap) userInfo.get("data")).put("login", true);
		}
		if(((HashMap) userInfo.get("data")).get("email") == null){
			((HashMap) userInfo.get("data")).put("email", "");
		}
		return  userInfo;
	}
	
	private void doLayout(){
		// close keyboard when view clicked
		findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Configuration.hideKeyboardFrom(RegisterActivity.this, v);			
			}
		});	
		//set selectable background on API 11 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Resolved only on API 11 and later; the close button below reads outValue.resourceId.
			outValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		}
		// Converts 16 dp to pixels for the close button's padding; at density 2.0 that is 32 px on
		// each side.
		final float scale = getResources().getDisplayMetrics().density;
		int pixels = (int) (scale * 16);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);	
		//setup the close button
		closeImageView = (ImageButton) findViewById(R.id.closeImageView);
		closeImageView.setBackgroundResource(outValue.resourceId);
		closeImageView.setPadding(pixels, pixels, pixels, pixels);
		closeImageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Configuration.hideKeyboardFrom(RegisterActivity.this, v);	
				finish();
			}
		});
		// setup the or lable
		 TextView tv = (TextView)findViewById(R.id.orTextView);
		 tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	     tv.setTypeface(UIApplication.DefaultTypeFace);
	     tv.setText(UIApplication.AppVariables.get("or"));
		// setup the title name
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleTextView.setTypeface(UIApplication.DefaultTypeFace);
		titleTextView.setText(UIApplication.AppVariables.get("registertokhoolood"));
		// setup the already member
		alreadyMemberTextView = (TextView) findViewById(R.id.alreadyMemberTextView);
		alreadyMemberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		alreadyMemberTextView.setTypeface(UIApplication.BoldTypeFace);
		alreadyMemberTextView.setText(UIApplication.AppVariables.get("alreadymember"));
		// Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), which lets the calling
		// activity tell "already a member" apart from a sign-up or a plain close.
		alreadyMemberTextView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		});
		// setup the login
		loginTextView = (TextView)findViewById(R.id.loginTextView);
		loginTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		loginTextView.setTypeface(UIApplication.BoldTypeFace);
		loginTextView.setText(UIApplication.AppVariables.get("loginlower"));
		loginTextView.setPaintFlags(loginTextView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG );
		// Starts LoginActivity and finishes this one, so Back from login does not come back to
		// sign-up.
		loginTextView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				loadLoginActivity();
				finish();
			}
		});
		// name edittext
		nameEditText = (EditText) findViewById(R.id.nameEditText);
		nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		nameEditText.setTypeface(UIApplication.DefaultTypeFace);
		nameEditText.setHint(UIApplication.AppVariables.get("name")); 
		// email edittext
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		emailEditText.setTypeface(UIApplication.DefaultTypeFace);
		emailEditText.setHint(UIApplication.AppVariables.get("email")); 
		// password edittext
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		passwordEditText.setTypeface(UIApplication.DefaultTypeFace);
		passwordEditText.setHint(UIApplication.AppVariables.get("createakhooloodpassword")); 
		// confirm password edittext
		confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
		confirmPasswordEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		confirmPasswordEditText.setTypeface(UIApplication.DefaultTypeFace);
		confirmPasswordEditText.setHint(UIApplication.AppVariables.get("confirmpassword")); 
		// register button
		registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		registerButton.setTypeface(UIApplication.BoldTypeFace);
		registerButton.setText(UIApplication.AppVariables.get("register")); 
		registerButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				register(v);
			}
		});
		// facebook button label
		facebookTextView = (TextView) findViewById(R.id.facebookTextView);
		facebookTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		facebookTextView.setTypeface(UIApplication.BoldTypeFace);
		facebookTextView.setText(UIApplication.AppVariables.get("loginwithfacebook"));
		// The label and the icon both start the same Facebook flow.
		facebookTextView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				facebookLogin();
			}
		});
		facebookImageView = (ImageView) findViewById(R.id.facebookImageView);
		facebookImageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				facebookLogin();
			}
		});
	}
	/**
	 * Checks the fields in order and stops at the first failure, showing one dialog for it: empty
	 * name, then empty email, then empty password, then a password mismatch. A field holding only
	 * spaces counts as filled because it is compared with "" untrimmed.
	 */
	private void register(View view){
		Configuration.hideKeyboardFrom(this, view);	
		// check the editText fields if it's empty or not
		if(nameEditText.getText().toString().equals("")){
			loadDialog(UIApplication.AppVariables.get("missingname"));
		}else if(emailEditText.getText().toString().equals("")){
			loadDialog(UIApplication.AppVariables.get("missingemail"));
		}else if(passwordEditText.getText().toString().equals("")){
			loadDialog(UIApplication.AppVariables.get("missingpassword"));
		}else if( ! passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
			loadDialog(UIApplication.AppVariables.get("passwordmissmatch"));
		}else{
			// Only the success branch shows the spinner; the registration listener hides it when
			// the reply arrives.
			progressBar.setVisibility(View.VISIBLE);
			// set the register parameters
			ArrayList<NameValuePair> UsernameHashMap = new ArrayList<NameValuePair>();
			UsernameHashMap.add(new BasicNameValuePair("action", "user_register"));
			UsernameHashMap.add(new BasicNameValuePair("displayName", nameEditText.getText().toString()));
			UsernameHashMap.add(new BasicNameValuePair("email", emailEditText.getText().toString().toLowerCase().trim()));
			UsernameHashMap.add(new BasicNameValuePair("password", passwordEditText.getText().toString()));
			// This sends the password field again; by this point the mismatch check has proven it
			// equals the confirm field.
			UsernameHashMap.add(new BasicNameValuePair("confirmPassword", passwordEditText.getText().toString()));
			UsernameHashMap.add(new BasicNameValuePair("previousToken", UIApplication.localUserInfo.getToken()));
			UsernameHashMap.add(new BasicNameValuePair("pushToken", Configuration.Push_notification_Token));
			UsernameHashMap.add(new BasicNameValuePair("clientOs", "Android"));
			UsernameHashMap.add(new BasicNameValuePair("clientOsVersion", Configuration.OS_VERSION));
			UsernameHashMap.add(new BasicNameValuePair("clientVersion", getString(R.string.app_version)));
			// The empty file map means registration uploads no files.
			UIApplication.authManager.register(UsernameHashMap, new HashMap<String, File>());
		}
	}
	/**
	 * Asks for the public profile and email; the outcome comes back through onActivityResult to
	 * the Facebook listener.
	 */
	private void facebookLogin(){
		ArrayList<String> faceBookPermissions = new ArrayList<String>();
		faceBookPermissions.add("public_profile");
		faceBookPermissions.add("email");
		UIApplication.authManager.loginFacebook(this, faceBookPermissions);	
	}

	/**
	 * Builds a new popup on each call, sized from the screen dimensions read in onCreate.
	 */
	private void loadDialog(String message){
		PopUpDialogErrorMSG PopUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
		PopUpDialogErrorMSG.loadLoginRegisterErrorMSG(message);
	}

	/**
	 * Sets the direction on the root layout and then on each EditText, so the input fields follow
	 * RTL explicitly as well.
	 */
	public void setLayoutDirectionRTL(){
		findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
		emailEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
		emailEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		nameEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
		nameEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		passwordEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
		passwordEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		confirmPasswordEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
		confirmPasswordEditText.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
	}
	/**
	 * Mirror of setLayoutDirectionRTL for left-to-right text.
	 */
	public void setLayoutDirectionLTR(){
		findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
		emailEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
		emailEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		nameEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
		nameEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		passwordEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
		passwordEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		confirmPasswordEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
		confirmPasswordEditText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	}
	private void loadLoginActivity(){
		Intent intent = new Intent(this, LoginActivity.class );
		startActivity(intent);
	}
	// pass activity results on to the auth manager
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded whatever its request code, so the auth manager can complete
		// the Facebook sign-in started in facebookLogin.
		super.onActivityResult(requestCode, resultCode, data);
		UIApplication.authManager.sendRequestToCallback(requestCode, resultCode, data);		
	}
	@Override
	protected void onResume() {
		// Also runs on first display, so a user whose type is not NONE never stays on this screen.
		super.onResume();
		if(!UIApplication.localUserInfo.getUserType().equals(UserInfo.UserType.NONE)) {
			finish();
		}
	}
	@Override
	public void init() {
		try {
			mTracker = ((UIApplication) getApplication()).getDefaultTracker();
		}catch (Exception e){

		}
	}
	@Override
	public void screenName() {
		// Reports the register screen name as a screen view; any exception, including one from a
		// null tracker, is ignored.
		try {
			mTracker.setScreenName(getString(R.string.register_screen));
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}catch (Exception e){

		}
	}
}
