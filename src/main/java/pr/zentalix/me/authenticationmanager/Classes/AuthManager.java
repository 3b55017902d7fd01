/*
 * Runs user authentication for an Android app over HTTP and through the Facebook SDK, and keeps
 * the latest user in memory and in a private preferences file. The HTTP calls check the settings,
 * build a RequestDescriptor, usually store it as JSON under "RequestDescriptor", and run a
 * LoginTask or RegisterTask on a new thread. Each task reports to one of three
 * RemoteResourceHandlers. Their Handlers send the ResponseDescriptor to a notify method, which
 * parses it with UserInfoMap, may save it, and calls the matching listener. Facebook login needs
 * the host activity to forward activity results to sendRequestToCallback. The preferences object
 * is static and shared by every instance.
 */
package pr.zentalix.me.authenticationmanager.Classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pr.zentalix.me.authenticationmanager.Classes.DataObjects.Descriptors.RequestDescriptor;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.Descriptors.ResponseDescriptor;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.Handlers.RemoteResourceHandler;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;
import pr.zentalix.me.authenticationmanager.Classes.Parser.JsonConverter;
import pr.zentalix.me.authenticationmanager.Classes.Parser.UserInfoMap;
import pr.zentalix.me.authenticationmanager.Classes.Tasks.LoginTask;
import pr.zentalix.me.authenticationmanager.Classes.Tasks.RegisterTask;

/**
 * This class presents a set of methods that can be used to perform Authentication actions such as login, check
 * user, login user and facebook login and facebook provider.
 */
public class AuthManager {

    /**This is the enum that populates the DataType property.*/
    public enum DataType{
        /**
         * NONE is the starting value of dataType. It makes login, loginDevice and register throw
         * until another type is set.
         */
        NONE,
        JSON,
        XML,
        RSS;
    };

    /** The URI used for login requests. */
    String loginRequestURI;
    /** The URI used for registration requests. */
    String registerRequestURI;
    /**The preferences file for storing user information*/
    public static final String UserLoginInfoPreferences = "UserLoginInfo";
    /**The class that provides access to the preferences file*/
    private static SharedPreferences sharedPreferences;
    /**Data type. Can be JSON, XML or RSS*/
    DataType dataType = DataType.NONE;
    /**Used to indicate the request method that will be used for the authentication*/
    RequestMethod requestMethod = RequestMethod.NONE;
    /**The port to use for the authentication request. The default is 80*/
    int port = 80;
    /**Request time out. Default is 2,000 milliseconds*/
    int requestTimeOut = 2000;
    /**Indicate whether to Save the User Info data to preferences.*/
    boolean saveToPreference = true;
    /**Request content length in bytes. Default is 1024*/
    int requestlength = 1024;
    /**The context of the application*/
    Context mContext;

    /**Stores the user information passed from the server.*/
    UserInfo userInfo = null;
    /**Handles the response when a task is completed or fails*/
    RemoteResourceHandler remoteResourceHandler;
    /**Callback Manager used for FaceBook Integration*/
    CallbackManager callbackManager;
    /**Login manager use for FaceBook Integration*/
    LoginManager loginManager;
    /**ArrayList of the permissions requested for facebook authentication*/
    ArrayList<String> facebookRequestPermissions;
    /**This is the listener for the authentication which notifies when there are changes to the login attempt such as fail...*/
    LoginListener loginListener;
    /**
     * Receives the Graph profile after a Facebook login, or the Facebook error.
     */
    FaceBookLoginListener faceBookLoginListener;
    /**
     * Receives loginDevice results. Through userInfoReceived it also receives each successful
     * login and registration.
     */
    CheckUserListener checkUserListener;
    RegisterListener registerListener;
    /**
     * Holds the most recent Facebook error. The Facebook callbacks replace it on each failure.
     */
    LoginException loginException;
    /**
     * Sends registration task results to notifyRegistrationDataChanged.
     */
    RemoteResourceHandler registrationRemoteResourcesHandler;
    /**
     * Sends loginDevice task results to notifyLoginDeviceDataChange.
     */
    RemoteResourceHandler checkUserRemoteResourcesHandler;

    /**This is used to indicate the type of request method on the server*/
    public enum RequestMethod{
        POST,
        GET,
        /**
         * NONE is the starting value of requestMethod. Like DataType.NONE, it makes the checked
         * login, loginDevice and register calls throw.
         */
        NONE;
    }

    /**
     * Wires each of the three handlers so that both the finish and the fail message go to the same
     * notify method, which then branches on the response tag. A null context throws
     * IllegalArgumentException.
     */
    public AuthManager(Context context){
        if(context == null)
            throw new IllegalArgumentException("Context cannot be null.");

        loginException = new LoginException();

        //Initialize the Remote Resource Handler
        remoteResourceHandler = new RemoteResourceHandler();
        // A Handler built with no Looper argument binds to the looper of the thread that creates
        // it. The constructor must therefore run on a thread that has a looper, such as the main
        // thread, and task results come back on that thread.
        remoteResourceHandler.setDidFinish(new Handler(){
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor =
                        (ResponseDescriptor) message.obj;
                notifyDataChanged(responseDescriptor);
            }
        });
        remoteResourceHandler.setDidFail(new Handler(){
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor =
                        (ResponseDescriptor) message.obj;
                notifyDataChanged(responseDescriptor);
            }
        });

        //Initialize the Registration Remote Handler
        this.registrationRemoteResourcesHandler = new RemoteResourceHandler();
        registrationRemoteResourcesHandler.setDidFinish(new Handler(){
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor =
                        (ResponseDescriptor) message.obj;
                notifyRegistrationDataChanged(responseDescriptor);
            }
        });
        registrationRemoteResourcesHandler.setDidFail(new Handler(){
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor =
                        (ResponseDescriptor) message.obj;
                notifyRegistrationDataChanged(responseDescriptor);
            }
        });

        //Initialize the Login Device Remote Handler
        this.checkUserRemoteResourcesHandler = new RemoteResourceHandler();
        checkUserRemoteResourcesHandler.setDidFinish(new Handler(){
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor =
                        (ResponseDescriptor) message.obj;
                notifyLoginDeviceDataChange(responseDescriptor);
            }
        });
        checkUserRemoteResourcesHandler.setDidFail(new Handler(){
            public void handleMessage(Message message) {
                ResponseDescriptor responseDescriptor =
                        (ResponseDescriptor) message.obj;
                notifyLoginDeviceDataChange(responseDescriptor);
            }
        });

        mContext = context;

        //Initialize FB SDK
        FacebookSdk.sdkInitialize(mContext);

        // Mode 0 is Context.MODE_PRIVATE. Because this assigns the static field, the most recently
        // constructed instance decides which preferences every instance and
        // retrieveUserInfoFromPreferences use.
        sharedPreferences = mContext.getSharedPreferences(UserLoginInfoPreferences, 0);
    }

    /**
     * Handles loginDevice results and reports only to checkUserListener. loginListener is not
     * called on this path.
     */
    void notifyLoginDeviceDataChange(ResponseDescriptor responseDescriptor){
        // The task's exception is passed on by casting, so it must already be a LoginException.
        if(responseDescriptor.getTag() == ResponseDescriptor.ResponseTag.Failed){
            if(checkUserListener != null){
                checkUserListener.onError((LoginException)responseDescriptor.getResponseException());
            }
        }
        else if(responseDescriptor.getTag() == ResponseDescriptor.ResponseTag.Finished){
            //parse the JSON
            try {
                // Maps with UserType.NONE, rather than the one-argument overload used on the login
                // and registration paths.
                this.userInfo = UserInfoMap.MapJson(responseDescriptor.getResponseString(), UserInfo.UserType.NONE);
            }
            catch (Exception e){
                // Error 300 means the response could not be parsed. userInfo is reset to an empty
                // UserInfo, so getUserInfo does not keep the previous user.
                userInfo = new UserInfo();
                LoginException loginException = new LoginException();
                loginException.setInnerException(e);
                loginException.setErrorCode(300);
                loginException.setMessage("Error parsing user info");
                if(checkUserListener != null){
                    checkUserListener.onError(loginException);
                }
                return;
            }

            // Error 301 means the mapper returned null. The exception carries the mapper's own
            // error message.
            if(userInfo == null){
                userInfo = new UserInfo();
                LoginException loginException = new LoginException();
                loginException.setMessage(UserInfoMap.ERROR_MESSAGE);
                loginException.setInnerException(null);
                loginException.setErrorCode(301);
                if(checkUserListener != null){
                    checkUserListener.onError(loginException);
                }
                return;
            }

            // The user is saved before any listener runs, so a listener can read the stored copy
            // at once.
            if(saveToPreference){
                saveToPreferences(userInfo);
            }

            userInfoReceived(userInfo);
        }
    }

    /**
     * Called last on each successful path. This lets checkUserListener see every parsed user from
     * login, registration and loginDevice.
     */
    public void userInfoReceived(UserInfo userInfo){
        if(checkUserListener != null){
            checkUserListener.onReceiveData(userInfo);
        }
    }

    /**
     * Handles results of the HTTP login calls, including replays started by loadFromPreferences.
     */
    void notifyDataChanged(ResponseDescriptor responseDescriptor){
        if(responseDescriptor.getTag() == ResponseDescriptor.ResponseTag.Failed){
            if(loginListener != null){
                // The task's exception is not passed through here. Only its message is copied into
                // a new exception with code 3001.
                LoginException loginException = new LoginException();
                loginException.setErrorCode(3001);
                loginException.setMessage(responseDescriptor.getResponseException().getMessage());
                loginListener.onError(loginException);
            }
        }
        else if(responseDescriptor.getTag() == ResponseDescriptor.ResponseTag.Finished){
            //parse the JSON
            try {
                this.userInfo = UserInfoMap.MapJson(responseDescriptor.getResponseString());
            }
            catch (Exception e){
                userInfo = new UserInfo();
                LoginException loginException = new LoginException();
                loginException.setInnerException(e);
                loginException.setErrorCode(300);
                loginException.setMessage("Error parsing user info");
                if(loginListener != null){
                    loginListener.onError(loginException);
                }
                return;
            }

            if(userInfo == null){
                userInfo = new UserInfo();
                LoginException loginException = new LoginException();
                loginException.setMessage(UserInfoMap.ERROR_MESSAGE);
                loginException.setInnerException(null);
                loginException.setErrorCode(301);
                if(loginListener != null){
                    loginListener.onError(loginException);
                }
                return;
            }

            if(saveToPreference){
                saveToPreferences(userInfo);
            }

            // On success, loginListener receives the UserInfo first, and checkUserListener then
            // receives the same object through userInfoReceived.
            if(loginListener != null){
                loginListener.onReceiveData(userInfo);
            }

            userInfoReceived(userInfo);
        }
    }

    /**
     * Handles registration results. As in notifyLoginDeviceDataChange, the failure cast needs a
     * LoginException.
     */
    void notifyRegistrationDataChanged(ResponseDescriptor responseDescriptor){
        if(responseDescriptor.getTag() == ResponseDescriptor.ResponseTag.Failed){
            if(registerListener != null){
                registerListener.onError((LoginException)responseDescriptor.getResponseException());
            }
        }
        else if(responseDescriptor.getTag() == ResponseDescriptor.ResponseTag.Finished){
            //parse the JSON
            try {
                this.userInfo = UserInfoMap.MapJson(responseDescriptor.getResponseString());
            }
            catch (Exception e){
                // userInfo is not replaced with an empty object on this path. A parse exception
                // leaves the previous value, and a null map result leaves the field null.
                LoginException loginException = new LoginException();
                loginException.setInnerException(e);
                loginException.setErrorCode(300);
                loginException.setMessage("Error parsing user info");
                if(registerListener != null){
                    registerListener.onError(loginException);
                }
                return;
            }

            if(userInfo == null){
                LoginException loginException = new LoginException();
                loginException.setMessage(UserInfoMap.ERROR_MESSAGE);
                loginException.setInnerException(null);
                loginException.setErrorCode(301);
                if(registerListener != null){
                    registerListener.onError(loginException);
                }
                return;
            }

            if(saveToPreference){
                saveToPreferences(userInfo);
            }

            if(registerListener != null){
                registerListener.onReceiveData(userInfo);
            }

            userInfoReceived(userInfo);
        }
    }

    /**
     * Starts a Facebook login that asks only for public_profile. Each call makes a new
     * CallbackManager and registers a new callback on the shared LoginManager. Activity results
     * must reach sendRequestToCallback after this call.
     */
    public void loginFacebook(AppCompatActivity appCompatActivity){
        // Throws when the SDK has no application id. setFacebookApplicationIdentifier can supply
        // one.
        if(FacebookSdk.getApplicationId() == null)
            throw new IllegalArgumentException("Application Identifier not set.");
        if(appCompatActivity == null)
            throw new IllegalArgumentException("Activity cannot be null.");

        //Initialize the facebook sdk
        FacebookSdk.sdkInitialize(mContext);
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        this.connectCallbackManagerToLoginManager();
        // The field is read again in onSuccess to build the Graph fields list, so it is filled
        // before the login is started.
        this.facebookRequestPermissions = new ArrayList<>();
        this.facebookRequestPermissions.add("public_profile");
        loginManager.logInWithReadPermissions(appCompatActivity, facebookRequestPermissions);
    }

    /**This logs in to facebook with the given permissions*/
    public void loginFacebook(AppCompatActivity appCompatActivity, ArrayList<String> permissions){
        if(FacebookSdk.getApplicationId() == null)
            throw new IllegalArgumentException("Application Identifier not set.");
        if(appCompatActivity == null)
            throw new IllegalArgumentException("Activity cannot be null.");
        if(permissions == null)
            throw new IllegalArgumentException("Requested permissions cannot be null.");

        // The caller's list object itself is kept and read when the Graph request is built.
        // Changes to the list before login completes therefore change the requested fields.
        this.facebookRequestPermissions = permissions;
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        this.connectCallbackManagerToLoginManager();
        loginManager.logInWithReadPermissions(appCompatActivity, permissions);
    }

    /**This sets the application identifier*/
    public void setFacebookApplicationIdentifier(String applicationIdentifier){
        FacebookSdk.setApplicationId(applicationIdentifier);
    }

    /**This loads the user into the app*/
    public void loadFromPreferences(AppCompatActivity appCompatActivity){
        this.userInfo = retrieveUserInfoFromPreferences();
        if(userInfo == null || userInfo.size() == 0){
            userInfo = new UserInfo();
            if(loginListener != null){
                LoginException loginException = new LoginException();
                loginException.setErrorCode(100);
                loginException.setErrorFlag(LoginException.ErrorFlag.NO_USER);
                loginException.setMessage("No user found");
                loginListener.onError(loginException);
            }
        }
        else if(userInfo.getUserType() == UserInfo.UserType.FacebookUser){
            loginFacebook(appCompatActivity);
        }
        else if(userInfo.getUserType() == UserInfo.UserType.HTTPUser){
            RequestDescriptor descriptor = null;
            try {
                // The descriptor is whichever one login or register saved last. A JSONException
                // while rebuilding it is reported as the same no-user error 100.
                descriptor = RequestDescriptor.getRequestDescriptorFromJson(sharedPreferences.getString("RequestDescriptor", ""));
            } catch (JSONException e) {
                LoginException loginException = new LoginException();
                loginException.setErrorCode(100);
                loginException.setErrorFlag(LoginException.ErrorFlag.NO_USER);
                loginException.setMessage("No user found");
                if(loginListener != null){
                    loginListener.onError(loginException);
                }
                return;
            }
            // login(RequestDescriptor) points the descriptor back at its login URI. A descriptor
            // saved by register is therefore replayed as a login.
            login(descriptor);
        }
    }

    /**
     * Reads the stored descriptor, converts it back to JSON and saves it again. A JSONException is
     * swallowed, and then nothing is written.
     */
    public void editRequestDescriptorPreferences(UserInfo userInfo){
        RequestDescriptor descriptor = null;
        try {
            descriptor = RequestDescriptor.getRequestDescriptorFromJson(sharedPreferences.getString("RequestDescriptor", ""));
            SharedPreferences.Editor sharedPreferencesEditor =
            sharedPreferences.edit();
            sharedPreferencesEditor.putString("RequestDescriptor", descriptor.toJSON());
            sharedPreferencesEditor.apply();
        } catch (JSONException e) { }
    }

    /**Starts the login process*/
    public void login(ArrayList<NameValuePair> parameters){
        // These settings checks throw IllegalArgumentException right away. Network problems arrive
        // later through loginListener.
        if(loginRequestURI == null)
            throw new IllegalArgumentException("Login Request URI not specified. Use the setLoginRequestURI method first.");
        if(parameters == null)
            throw new IllegalArgumentException("ArrayList of parameters cannot be null.");
        if(requestMethod == RequestMethod.NONE)
            throw new IllegalArgumentException("No request method selected");
        if(dataType == DataType.NONE)
            throw new IllegalArgumentException("No data type selected");

        //Create the login task instance
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setLoginUri(loginRequestURI);
        descriptor.setUri(descriptor.getLoginUri());
        descriptor.setDataType(dataType);
        descriptor.setRequestMethod(requestMethod);
        descriptor.setParams(parameters);
        descriptor.setRemoteResourceHandler(remoteResourceHandler);

        // The descriptor is stored before the task is created, so it is saved even when the host
        // lookup fails. The other login overloads save it only after the task is built.
        SharedPreferences.Editor sharedPreferencesEditor =
        sharedPreferences.edit();
        sharedPreferencesEditor.putString("RequestDescriptor", descriptor.toJSON());
        sharedPreferencesEditor.apply();

        // The LoginTask constructor can throw UnknownHostException. That exception becomes a
        // LoginException for loginListener, and no thread starts.
        LoginTask task = null;
        try {
            task = new LoginTask(descriptor);
        } catch (UnknownHostException e) {
            if(loginListener != null)
                loginListener.onError(hostException(e));
            return;
        }
        // The task runs on a plain new thread. Its result comes back through remoteResourceHandler
        // on the thread that constructed this object.
        new Thread(task).start();
    }

    /**
     * Makes the same checks and request as login. Results go through
     * checkUserRemoteResourcesHandler to notifyLoginDeviceDataChange and checkUserListener. The
     * descriptor is not stored, so loadFromPreferences never replays it.
     */
    public void loginDevice(ArrayList<NameValuePair> parameters){
        if(loginRequestURI == null)
            throw new IllegalArgumentException("Login Request URI not specified. Use the setLoginRequestURI method first.");
        if(parameters == null)
            throw new IllegalArgumentException("ArrayList of parameters cannot be null.");
        if(requestMethod == RequestMethod.NONE)
            throw new IllegalArgumentException("No request method selected");
        if(dataType == DataType.NONE)
            throw new IllegalArgumentException("No data type selected");

        //Create the login task instance
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setLoginUri(loginRequestURI);
        descriptor.setUri(descriptor.getLoginUri());
        descriptor.setDataType(dataType);
        descriptor.setRequestMethod(requestMethod);
        descriptor.setParams(parameters);
        descriptor.setRemoteResourceHandler(checkUserRemoteResourcesHandler);

        LoginTask task = null;
        try {
            task = new LoginTask(descriptor);
        } catch (UnknownHostException e) {
            if(checkUserListener != null)
                checkUserListener.onError(hostException(e));
            return;
        }
        new Thread(task).start();
    }

    /**Starts the registration process*/
    public void register(ArrayList<NameValuePair> parameters, HashMap<String, File> attachedFiles){
        // Only registerRequestURI is required here. loginRequestURI may still be null.
        if(registerRequestURI == null)
            throw new IllegalArgumentException("Login Request URI not specified. Use the setLoginRequestURI method first.");
        if(parameters == null)
            throw new IllegalArgumentException("ArrayList of parameters cannot be null.");
        if(requestMethod == RequestMethod.NONE)
            throw new IllegalArgumentException("No request method selected");
        if(dataType == DataType.NONE)
            throw new IllegalArgumentException("No data type selected");

        //Create the registration task instance
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setRegisterUri(registerRequestURI);
        descriptor.setLoginUri(loginRequestURI);
        descriptor.setUri(registerRequestURI);
        descriptor.setDataType(dataType);
        descriptor.setRequestMethod(requestMethod);
        descriptor.setParams(parameters);
        descriptor.setAttachedFiles(attachedFiles);
        descriptor.setRemoteResourceHandler(registrationRemoteResourcesHandler);

        SharedPreferences.Editor sharedPreferencesEditor =
                sharedPreferences.edit();
        sharedPreferencesEditor.putString("RequestDescriptor", descriptor.toJSON());
        sharedPreferencesEditor.apply();

        RegisterTask task = null;
        try {
            task = new RegisterTask(descriptor);
        } catch (UnknownHostException e) {
            if(registerListener != null)
                registerListener.onError(hostException(e));
            return;
        }
        new Thread(task).start();
    }


    /**
     * Sends an existing descriptor as a login. The URI is reset to the login URI and the handler
     * to remoteResourceHandler, so a restored or registration descriptor reports to
     * notifyDataChanged. The descriptor is saved again only when the task was created.
     */
    void login(RequestDescriptor descriptor){
        descriptor.setUri(descriptor.getLoginUri());
        descriptor.setRemoteResourceHandler(remoteResourceHandler);
        LoginTask task = null;
        try {
            task = new LoginTask(descriptor);
        } catch (UnknownHostException e) {
            if(loginListener != null)
                loginListener.onError(hostException(e));
            return;
        }

        SharedPreferences.Editor sharedPreferencesEditor =
                sharedPreferences.edit();
        sharedPreferencesEditor.putString("RequestDescriptor", descriptor.toJSON());
        sharedPreferencesEditor.apply();

        new Thread(task).start();
    }

    /**Starts the login process*/
    public void login(String name, ArrayList<NameValuePair> parameters){
        if(name == null)
            throw new IllegalArgumentException("URI cannot be null.");
        if(parameters == null)
            throw new IllegalArgumentException("ArrayList of parameters cannot be null.");

        //Create the login task instance
        LoginTask task = null;
        RequestDescriptor descriptor = new RequestDescriptor();
        descriptor.setLoginUri(name);
        descriptor.setUri(descriptor.getLoginUri());
        descriptor.setDataType(dataType);
        descriptor.setRequestMethod(requestMethod);
        descriptor.setParams(parameters);
        descriptor.setRemoteResourceHandler(remoteResourceHandler);
        try {
            task = new LoginTask(descriptor);
        } catch (UnknownHostException e) {
            if(loginListener != null)
                loginListener.onError(hostException(e));
            return;
        }

        SharedPreferences.Editor sharedPreferencesEditor =
                sharedPreferences.edit();
        sharedPreferencesEditor.putString("RequestDescriptor", descriptor.toJSON());
        sharedPreferencesEditor.apply();

        new Thread(task).start();
    }


    /**
     * Wraps a host lookup failure with its message and cause. No error code is set here.
     */
    private LoginException hostException(UnknownHostException e){
        LoginException exception = new LoginException();
        exception.setInnerException(e);
        exception.setMessage(e.getMessage());
        return exception;
    }

    /**Registers the callback used for the Facebook login*/
    protected void connectCallbackManagerToLoginManager(){
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // This local userInfo shadows the field. A Facebook login
                                // therefore neither updates getUserInfo nor writes to preferences
                                // here.
                                UserInfo userInfo = null;
                                try {
                                    // The output of JsonConverter.Parse is taken as a list whose
                                    // first element is the profile map. Any exception in this
                                    // block, including one from a null object, becomes error 202
                                    // with FACEBOOK_PARSING_ERROR.
                                    userInfo = UserInfo.toUserInfo((HashMap) JsonConverter.Parse(object.toString()).get(0));
                                    userInfo.setUserType(UserInfo.UserType.FacebookUser);
                                    userInfo.setAuthorized(true);
                                    // The access token string is stored under "token" next to the
                                    // profile fields.
                                    userInfo.put("token", loginResult.getAccessToken().getToken());
                                    if(faceBookLoginListener!= null){
                                        faceBookLoginListener.onSuccess(userInfo);
                                    }
                                }
                                catch (Exception e){
                                    loginException = new LoginException();
                                    loginException.setErrorCode(202);
                                    loginException.setMessage("Parsing error");
                                    loginException.setInnerException(e);
                                    loginException.setErrorFlag(LoginException.ErrorFlag.FACEBOOK_PARSING_ERROR);
                                    if(faceBookLoginListener != null)
                                        faceBookLoginListener.onFail(loginException);
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Builds the Graph fields list from the permissions. public_profile expands to the
                // fixed profile field list, and any other permission is added after a comma. For
                // example, ["public_profile", "email"] gives the profile list followed by
                // ",email".
                String fields = "";
                for(String s : facebookRequestPermissions){
                    if(s.equals("public_profile"))
                        fields += "id, name, first_name, last_name, age_range, link, gender, locale, picture, timezone, updated_time, verified";
                    else
                        fields += ","+s;
                }
                parameters.putString("fields", fields);
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() { }

            @Override
            public void onError(FacebookException e) {
                // SDK errors become error 101 with HTTP_AUTHENTICATION_ERROR, and the SDK
                // exception is kept as the cause.
                loginException = new LoginException();
                loginException.setErrorCode(101);
                loginException.setMessage("Authentication error");
                loginException.setInnerException(e);
                loginException.setErrorFlag(LoginException.ErrorFlag.HTTP_AUTHENTICATION_ERROR);
                if(faceBookLoginListener != null)
                    faceBookLoginListener.onFail(loginException);
            }
        });
    }

    /**
     * Call this from the host activity's onActivityResult with its arguments, so the Facebook SDK
     * can finish the login. It does nothing until loginFacebook has created a callback manager.
     */
    public void sendRequestToCallback(int requestCode, int resultCode, Intent intent){
        if(callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**This saves the information of the user to shared preferences*/
    public void saveToPreferences(UserInfo userInfo){
        // Adds the user type to the map itself, which changes the object passed in. The whole map
        // is then stored as Gson JSON under "UserInfoAsString". getUserType must not return null,
        // because toString is called on it.
        userInfo.put("UserType", userInfo.getUserType().toString());

        SharedPreferences.Editor sharedPreferencesEditor =
                sharedPreferences.edit();
        sharedPreferencesEditor.putString("UserInfoAsString", new Gson().toJson(userInfo));
        sharedPreferencesEditor.apply();
    }

    /**This retrieves the user from the preferences*/
    public static UserInfo retrieveUserInfoFromPreferences(){
        // Static, and reads the static preferences. It works only after an AuthManager has been
        // constructed or setSharedPreferences has been called.
        Gson gson = new Gson();
        String userInfoAsString = sharedPreferences.getString("UserInfoAsString", "");
        JSONObject jObject = null;
        try {
            // With nothing stored, the default empty string fails to parse and the exception is
            // printed. The method then falls through to an empty map, which loadFromPreferences
            // treats as no user.
            jObject = new JSONObject(userInfoAsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<Object, Object> map = new HashMap<>();
        // JSONObject.NULL is excluded as well as null, so only a real object is converted.
        if(jObject != JSONObject.NULL && jObject != null){
            try {
                map = JsonConverter.toMap(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return UserInfo.toUserInfo(map);
    }

    /*//////////////////////Getters and Setters/////////////////////////*/
    /**This gets the user info object that has details about the authorized user*/
    public UserInfo getUserInfo() {
        // Null until a login, check or registration result, loadFromPreferences or reset sets it.
        // The registration path can also leave it null.
        return userInfo;
    }

    /**This sets the listener for the login event*/
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**Sets the listener for the checkUser method event*/
    public void setCheckUserListener(CheckUserListener checkUserListener) {
        this.checkUserListener = checkUserListener;
    }

    /**This sets the listener for the facebook login event*/
    public void setFacebookLoginListener(FaceBookLoginListener faceBookLoginListener){
        this.faceBookLoginListener = faceBookLoginListener;
    }

    /**This sets the listener to alert when the registration is complete*/
    public void setRegistrationListener(RegisterListener registerListener){
        this.registerListener = registerListener;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getRequestTimeOut() {
        return requestTimeOut;
    }

    public void setRequestTimeOut(int requestTimeOut) {
        this.requestTimeOut = requestTimeOut;
    }

    public boolean isSaveToPreference() {
        return saveToPreference;
    }

    /**
     * When false, parsed users are kept only in memory and passed to listeners.
     */
    public void setSaveToPreference(boolean saveToPreference) {
        this.saveToPreference = saveToPreference;
    }

    public int getRequestLength() {
        return requestlength;
    }

    public void setRequestLength(int requestlength) {
        this.requestlength = requestlength;
    }

    public String getLoginRequestURI() {
        return loginRequestURI;
    }

    public void setLoginRequestURI(String loginRequestURI) {
        this.loginRequestURI = loginRequestURI;
    }

    public String getRegisterRequestURI() {
        return registerRequestURI;
    }

    public void setRegisterRequestURI(String registerRequestURI) {
        this.registerRequestURI = registerRequestURI;
    }

    public SharedPreferences getSharePreferences() {
        return sharedPreferences;
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        // The field is static, so this replaces the preferences used by every instance and by
        // retrieveUserInfoFromPreferences.
        AuthManager.sharedPreferences = sharedPreferences;
    }

    /**Resets the settings of the authentication*/
    public void reset() {
        // Replaces the in-memory user with an empty UserInfo and saves that over the stored user.
        // The stored request descriptor stays in place.
        userInfo = new UserInfo();
        saveToPreferences(userInfo);
    }

    /**
     * onSuccess receives the Graph profile and access token, marked as authorized and as a
     * FacebookUser.
     */
    public interface FaceBookLoginListener {
        void onSuccess(UserInfo userInfo);
        void onFail(LoginException exception);
    }

    /**
     * onReceiveData receives a UserInfo from loginDevice, and also after each successful login and
     * registration.
     */
    public interface CheckUserListener{
        void onReceiveData(Object object);
        void onError(LoginException loginException);
    }

    public interface LoginListener{
        void onReceiveData(Object object);
        void onError(LoginException loginException);
    }

    public interface RegisterListener{
        void onReceiveData(Object object);
        void onError(LoginException loginException);
    }
}
