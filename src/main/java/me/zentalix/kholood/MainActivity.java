/*
 * Hosts the app's main screen: a drawer menu, a toolbar, a bottom tab bar and two fragment
 * containers, one for the four tab fragments and one for a timeline shown to a NONE user with no
 * joined community. At creation it wires the shared authentication manager and a community request
 * handler, then logs in with the stored token or with the device identifier. A successful login
 * fetches the user's joined communities, and a non-empty result picks the landing fragment again.
 * Push extras, from onCreate or onNewIntent, open a detail screen for the pushed object. Screens
 * started for a result come back through onActivityResult, which redraws the menu, the login
 * button and the landing fragment, and several of these paths finish the splash screen through its
 * static instance.
 */
package me.zentalix.kholood;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.CustomMenu.CustomMenuView;
import me.zentalix.kholood.DataObject.BroadcastMessage;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Fragments.CommunitiesFragment;
import me.zentalix.kholood.Fragments.HomePageFragment;
import me.zentalix.kholood.Fragments.SavedFragment;
import me.zentalix.kholood.Fragments.TimeLineFragment;
import me.zentalix.kholood.IntroActivity.IntroSelectLanguageActivity;
import me.zentalix.kholood.Managers.AuthenticationManager;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.Managers.UserAccessListener;
import me.zentalix.kholood.ModuleBroadcastsList.BroadcastsListActivity;
import me.zentalix.kholood.ModuleEditObituary.MyPublicationActivity;
import me.zentalix.kholood.ModuleJoinCommunity.NewJoinCommunityActivity;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DetailFamilyAndGroupsMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.DetailIndividualMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.CreateMemorialActivity;
import me.zentalix.kholood.ModuleMemorial.ModuleMemorialHomePage.MainMemorialPagerFragment;
import me.zentalix.kholood.ModuleSendBroadcast.SendBroadcastActivity;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryActivity;
import me.zentalix.kholood.Tools.ActiveMessageHandler;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpDialogLoginMSG;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pr.zentalix.me.authenticationmanager.Classes.AuthManager;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.LoginException;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static me.zentalix.kholood.Configuration.Configuration.Authentication_Manager_Base_URL;
import static me.zentalix.kholood.SplashScreenActivity.splashScreenInstance;
import static me.zentalix.kholood.UIApplication.AppVariables;
import static me.zentalix.kholood.UIApplication.localUserInfo;
import static pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo.UserType.FacebookUser;
import static pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo.UserType.HTTPUser;
import static pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo.UserType.NONE;

public class MainActivity extends AppCompatActivity
{
    /**
     * Static so that ShowUpdateRedDot, onDestroy and the filter result can reach it; it holds the
     * home tab fragment of whichever MainActivity added one last, and onDestroy clears it only
     * when it belongs to the instance being destroyed.
     */
    public static HomePageFragment   homePageFragment;    // body fragment
    /**
     * Each tab fragment field is compared by class with the fragment currently in the tab
     * container, so tapping the tab already shown does not rebuild it; launching a tab replaces
     * the field with a new instance.
     */
    private CommunitiesFragment      communitiesFragment; // body fragment
    private TimeLineFragment         timeLineFragment;    // Body fragment
    private MainMemorialPagerFragment mainMemorialPagerFragment; // body fragment
    private SavedFragment            savedFragment;       // body fragment
    AuthenticationManager                   authManager;
    /**
     * Receives the joined-communities response requested after each successful login; built in
     * initializeMyCommunityHandler, which onCreate runs before refreshDeviceIdentification starts
     * any login.
     */
    private RemoteResourceHandler           myCommunityHandler;
    private LinearLayout             bottomNavigationLayout;
    FirebaseAnalytics                mFirebaseAnalytics;
    private DataManager                     dataManager;
    ImageButton                      searchImageButton;

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each must
     * stay distinct from the others; the authentication manager is also handed every code before
     * that switch.
     */
    private final static int         EditObituaryRequestCode       = 481;
    private final static int         SearchRequestCode             = 444;
    private final static int         AccountRequestCode            = 864;
    private final static int         DetailObituaryRequestCode     = 132;
    private final static int         JoinCommunityRequestCode      = 228;
    private final static int         SubmitObituaryRequestCode     = 680;
    private final static int         FilterActivityRequestCode     = 68;
    private final static int         IntroSelectLanguageRequestCode = 12;
    private final static int         DetailMemorialRequestCode     = 639;
    /**
     * Push fields copied from the intent extras; the three initialised to "" stay empty until a
     * push sets them.
     */
    private String pushMessage, senderName, dateOfNotification;
    private String pushObjectType = "";
    private String pushObjectId = "";
    private String memorialType = "";


    int tabsCount = 4;

    private static final int SHIFTED_ACTIVE_MIN_WIDTH_DP = 96;
    private static final int SHIFTED_ACTIVE_MAX_WIDTH_DP = 168;
    private static final int SHIFTED_INACTIVE_MIN_WIDTH_DP = 64;
    private static final int SHIFTED_INACTIVE_MAX_WIDTH_DP = 96;

    private static final int TAB_VIEW_PADDING_DIPS = 2;

    private DrawerLayout             drawer;
    private NavigationView           navigationView;
    private ImageButton              drawerMenuButton;
    private Button                   loginButton;
    /**
     * Holds the theme's selectableItemBackground, resolved in drawToolBarLayout and reused as the
     * pressed background of the drawer, search and login buttons.
     */
    private TypedValue               outValue;

    /**
     * Extra key under which an Obituary is passed to DetailObituaryActivity.
     */
    private static final String OBITUARY_OBJECT = "Obituary";

    /**
     * Static red dot on the bottom bar: createBottomNavigationLayout stores and hides it,
     * ShowUpdateRedDot shows it, and the home fragment's removeRedLive callback hides it again.
     */
    public static ImageView          liveDotImageView;

    private BottomNavigationView     navigation;
    private CustomMenuView           customMenuView;
    /**
     * Screen size in pixels, read in onCreate before anything else uses it; the drawer width, the
     * bottom bar width and the popups are sized from it.
     */
    int                              width, height;

    /**
     * Tab bar listener. Each case sets the tapped item's title and the search button's visibility,
     * then either returns early when the tab's fragment is already shown or launches a new one;
     * returning true lets the bar select the item.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        Fragment fragment;
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // All four labels get their font and localized text again before the switch, then the
            // tapped item's title is set from AppVariables.
            navigationBottomLayout();
            switch (item.getItemId())
            {
                case R.id.navigation_home:
                    item.setTitle(AppVariables.get("home"));
                    searchImageButton.setVisibility(View.VISIBLE);
                    // When the fragment in the tab container has the cached home fragment's class,
                    // the tab is already shown and nothing is rebuilt; for example a second tap on
                    // Home returns here. Otherwise a new home fragment is added with argument 0.
                    if (homePageFragment != null)
                    {
                        fragment = getSupportFragmentManager().findFragmentById (R.id.containerTopBottomBar);
                        if (fragment != null)
                        {
                            String name = fragment.getClass().getName().toString();
                            if (name.equals(homePageFragment.getClass().getName().toString()))
                            {
                                return true;
                            }
                        }
                    }
                    launchUpdate(0);
                    return true;
                case R.id.navigation_communities:
                    item.setTitle(AppVariables.get("communities"));
                    // Search is hidden on the communities and saved tabs and visible on the home
                    // and memorial tabs.
                    searchImageButton.setVisibility(View.INVISIBLE);
                    if (communitiesFragment != null)
                    {
                        fragment = getSupportFragmentManager().findFragmentById ( R.id.containerTopBottomBar);
                        if (fragment != null)
                        {
                            String name = fragment.getClass().getName().toString();
                            if (name.equals(communitiesFragment.getClass().getName().toString()))
                            {
                                return true;
                            }
                        }
                    }
                    launchCommunity(0);
                    return true;

                case R.id.navigation_memorials:
                    item.setTitle(AppVariables.get("memorial"));
                    searchImageButton.setVisibility(View.VISIBLE);
                    if (mainMemorialPagerFragment != null)
                    {
                        fragment = getSupportFragmentManager().findFragmentById ( R.id.containerTopBottomBar);
                        if (fragment != null)
                        {
                            String name = fragment.getClass().getName().toString();
                            if (name.equals(mainMemorialPagerFragment.getClass().getName().toString()))
                            {
                                return true;
                            }
                        }
                    }
                    launchMemorial();
                    return true;

                case R.id.navigation_save:
                    item.setTitle(AppVariables.get("saved"));
                    searchImageButton.setVisibility(View.INVISIBLE);
                    if (savedFragment != null)
                    {
                        fragment = getSupportFragmentManager().findFragmentById ( R.id.containerTopBottomBar);
                        if (fragment != null)
                        {
                            String name = fragment.getClass().getName().toString();
                            if (name.equals(savedFragment.getClass().getName().toString()))
                            {
                                return true;
                            }
                        }
                    }
                    launchSaved();
                    return true;
            }
            // An item id outside the four cases returns false, so the bar does not select it.
            return false;
        }
    };

    /**
     * Builds the handler that GetMyCommunity reports to after login. Each of the three outcomes
     * closes the splash screen first, so it goes away even when the response parses as an error,
     * then replaces the shared joined-community list with the parsed one. Only a finished request
     * with at least one community reloads the landing fragment.
     */
    void initializeMyCommunityHandler()
    {
        myCommunityHandler = new RemoteResourceHandler();
        myCommunityHandler.setDidFinish(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(splashScreenInstance != null)
                {
                    splashScreenInstance.finish();
                }
                // msg.obj must be a ResponseDescriptor, or the cast throws ClassCastException.
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError())
                {
                    return;
                }
                // Clearing before addAll makes each login replace the shared list instead of
                // appending to it, so repeated logins leave no duplicates.
                UIApplication.dataManager.getJoinedCommunity().clear();
                ArrayList<Community> joinedCommunity = new ArrayList<>();
                joinedCommunity=(ArrayList<Community>) serverDataResponse.getResponseObject() ;
                UIApplication.dataManager.getJoinedCommunity().addAll(joinedCommunity);
                // An empty list leaves whatever landing fragment onCreate chose, such as the
                // timeline for a NONE user.
                if(UIApplication.dataManager.getJoinedCommunity().size()>0)
                {
                    launchLandingFragment();
                }
            }
        });

        myCommunityHandler.setDidFail(new Handler()
        {
            @Override
            public void handleMessage(Message responseDictionary)   {
                if(splashScreenInstance != null)
                {
                    splashScreenInstance.finish();
                }
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) responseDictionary.obj;
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError())
                {
                    return;
                }
                ArrayList<Community> joinedCommunity = new ArrayList<>();
                joinedCommunity=(ArrayList<Community>) serverDataResponse.getResponseObject() ;
                // A failure response that still parses without error is applied to the list the
                // same way, but the landing fragment is not reloaded.
                UIApplication.dataManager.getJoinedCommunity().clear();
                UIApplication.dataManager.getJoinedCommunity().addAll(joinedCommunity);
            }

        });
        myCommunityHandler.setDidCancel(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(splashScreenInstance != null)
                {
                    splashScreenInstance.finish();
                }
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse serverDataResponse = Parser.parseCommunitiesResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError())
                {
                    return;
                }
                ArrayList<Community> joinedCommunity = new ArrayList<>();
                UIApplication.dataManager.getJoinedCommunity().clear();
                joinedCommunity=(ArrayList<Community>) serverDataResponse.getResponseObject() ;
                UIApplication.dataManager.getJoinedCommunity().addAll(joinedCommunity);

            }
        });
    }

    /**
     * Reuses the application-wide AuthenticationManager, creating it on first use, and sets it up
     * for JSON POST requests to the base URL. The check-user listener replaces the whole local
     * user with the server's data, while the login listener keeps the local user and takes only
     * its token; both then request the joined communities with that token through
     * myCommunityHandler.
     */
    private void initializeAuthenticationHandler() {
        if (UIApplication.authManager == null) {
            UIApplication.authManager = new AuthenticationManager(this.getApplicationContext());
        }
        authManager = UIApplication.authManager;
        authManager.setRequestMethod(AuthManager.RequestMethod.POST);
        authManager.setLoginRequestURI(Authentication_Manager_Base_URL);
        authManager.setFacebookApplicationIdentifier("YOUR_FACEBOOK_APP_ID");
        authManager.setDataType(AuthManager.DataType.JSON);
        authManager.setCheckUserListener(new AuthManager.CheckUserListener() {
            @Override
            public void onReceiveData(Object userInfo) {
                // Missing fields are filled with defaults before parsing, so
                // LocalUserInfo.parseUserInfo gets a value for every key checkTheNullValue covers.
                UserInfo info = checkTheNullValue((UserInfo) userInfo);
                UIApplication.localUserInfo = LocalUserInfo.parseUserInfo(info);
                UIApplication.dataManager.GetMyCommunity(myCommunityHandler, UIApplication.localUserInfo.getToken());

            }

            @Override
            public void onError(LoginException exception) {
                // A failed user check only closes the splash screen; the local user stays as
                // refreshDeviceIdentification set it.
                if(splashScreenInstance != null)
                {
                    splashScreenInstance.finish();
                }
            }
        });
        authManager.setLoginListener(new AuthManager.LoginListener() {
            @Override
            public void onReceiveData(Object userInfo) {
                UserInfo info = checkTheNullValue((UserInfo) userInfo);
                LocalUserInfo localInfo = LocalUserInfo.parseUserInfo(info);
                // Only the token is copied from the login response; every other field of the local
                // user keeps its earlier value.
                UIApplication.localUserInfo.setToken(localInfo.getToken());
                UIApplication.dataManager.GetMyCommunity(myCommunityHandler, localInfo.getToken());
            }

            @Override
            public void onError(LoginException exception) {
                // on any error other than 3001 fall back to a device login
                if (exception.getErrorCode() != 3001) {
                    // The local user and the manager are both reset before the device login, so
                    // the device login starts from an empty user.
                    UIApplication.localUserInfo = new LocalUserInfo();
                    UIApplication.authManager.reset();
                    loginDeviceId();
                }
            }
        });
    }

    /**
     * Fills absent keys of the nested "data" map in place and returns the same object. Only null
     * values are replaced; an existing "" or 0 stays. userInfo.get("data") must be a HashMap: a
     * missing map throws NullPointerException and another type ClassCastException. Example: a map
     * holding only token ends with userId "0", isCommunityLeader 0, login true and "" for the
     * other eight string keys.
     */
    private UserInfo checkTheNullValue(UserInfo userInfo)   {
        if(((HashMap)userInfo.get("data")).get("userId") == null) {
            ((HashMap)userInfo.get("data")).put("userId", "0");
        }
        if(((HashMap)userInfo.get("data")).get("displayName") == null) {
            ((HashMap)userInfo.get("data")).put("displayName", "");
        }
        if(((HashMap)userInfo.get("data")).get("profilePhoto") == null) {
            ((HashMap)userInfo.get("data")).put("profilePhoto", "");
        }
        if(((HashMap)userInfo.get("data")).get("token") == null) {
            ((HashMap)userInfo.get("data")).put("token", "");
        }
        if(((HashMap)userInfo.get("data")).get("dateOfBirth") == null) {
            ((HashMap)userInfo.get("data")).put("dateOfBirth", "");
        }
        if(((HashMap)userInfo.get("data")).get("phone") ==null) {
            ((HashMap)userInfo.get("data")).put("phone", "");
        }
        if(((HashMap)userInfo.get("data")).get("cityOfOriginName") == null) {
            ((HashMap)userInfo.get("data")).put("cityOfOriginName", "");
        }
        if(((HashMap)userInfo.get("data")).get("cityOfResidenceName") == null) {
            ((HashMap)userInfo.get("data")).put("cityOfResidenceName", "");
        }
        if(((HashMap)userInfo.get("data")).get("work") == null) {
            ((HashMap)userInfo.get("data")).put("work", "");
        }
        if(((HashMap)userInfo.get("data")).get("isCommunityLeader") == null) {
            ((HashMap)userInfo.get("data")).put("isCommunityLeader", 0);
        }
        if(((HashMap)userInfo.get("data")).get("login") == null) {
            ((HashMap)userInfo.get("data")).put("login", true);
        }
        if(((HashMap)userInfo.get("data")).get("email") == null) {
            ((HashMap)userInfo.get("data")).put("email", "");
        }
        return userInfo;
    }

    /**
     * Registers an access listener on the shared manager; when access changes,
     * launchLandingFragment runs 1000 ms later on the thread that created the Handler, the main
     * thread here since onResume calls this method. The listener is registered again on every
     * resume.
     */
    private void initAuthManagerHandler(){
        UIApplication.authManager.setAccessListenerChanger(new UserAccessListener() {
            @Override
            public void onUserAccessChanged(boolean userAccess) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                         launchLandingFragment();
                    }
                }, 1000);
            }

            @Override
            public void onReset() {

            }

        });
    }

    /**
     * The order of steps matters: the auth listeners and the community handler exist before
     * refreshDeviceIdentification starts a login, the drawer menu exists before
     * launchLanguageIntro calls into it, and the layout-direction setup finds the toolbar and tab
     * bar views that launchLandingFragment then uses. Push extras are handled last, once a landing
     * fragment is queued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Width and height are stored first because createDrawerMenu sizes the menu from them.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        dataManager = UIApplication.dataManager;
        // An empty filter map is handed to SaveFilterToPreferences on each creation of the
        // activity.
        HashMap<String, HashMap<Integer, Boolean>> filter = new HashMap<String, HashMap<Integer, Boolean>>();
        Configuration.SaveFilterToPreferences(this , filter);

        // Starts app-event logging for the application through the Facebook SDK.
        AppEventsLogger.activateApp(this.getApplication());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        initializeAuthenticationHandler();
        initializeMyCommunityHandler();
        RegisterDevice();
        refreshDeviceIdentification();
        createDrawerMenu();

        // true means the language intro was started for a result; the splash screen is then not
        // started, and the intro's result case closes any splash and sets up the screen.
        boolean isFirstTime = launchLanguageIntro();
        if (!isFirstTime)
        {
            // Returning users get the splash screen; it is finished later through
            // splashScreenInstance by the community handler, a failed user check or a push.
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // Runs before launchLandingFragment because these calls look up loginButton,
        // searchImageButton and navigation, which the landing code uses.
        if (UIApplication.LAYOUTDIRECTIONRTL)
        {
            setLayoutDirectionRTL();
        }
        else
        {
            setLayoutDirectionLTR();
        }

        // Picks the first landing fragment from the stored user; the login started above may pick
        // it again once the communities arrive.
        launchLandingFragment();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // A push with an empty ObjectType opens its text as a broadcast message; Obituary and
            // Commemoration both open the obituary detail screen, Community the community screen
            // and Memorial a memorial screen. A typed push with an empty ID, or any other type,
            // opens nothing. A non-numeric ID makes Integer.parseInt throw NumberFormatException,
            // which is not caught here.
            boolean isPush = extras.getBoolean("push", false);
            if (isPush)
            {
                pushObjectType = extras.getString("ObjectType");
                pushObjectId = extras.getString("ObjectID");
                senderName = extras.getString("senderName");
                pushMessage = extras.getString("contentText");
                memorialType = extras.getString("memorialType", "");
                dateOfNotification = extras.getString("dateOfNotification");

                // The splash screen is finished here because a push goes straight to a detail
                // screen instead of waiting for the community response.
                if(splashScreenInstance != null)
                {
                    splashScreenInstance.finish();
                }
                if(pushObjectType.equals("")) {
                    BroadcastMessage message = new BroadcastMessage();
                    message.setName(senderName);
                    message.setBroadcastMessage(pushMessage);
                    message.setPublishDate(dateOfNotification);
                    Intent detailMSG = new Intent(this, NotificationDetailActivity.class);
                    detailMSG.putExtra("Message", message);
                    startActivity(detailMSG);
                } else if(pushObjectType.equals("Obituary") && !pushObjectId.equals("") ){
                    Obituary listItem = new Obituary();
                    listItem.setId(Integer.parseInt(pushObjectId));
                    launchDetailObituaryActivity(listItem);
                } else if(pushObjectType.equals("Commemoration") && !pushObjectId.equals("") ){
                    Obituary listItem = new Obituary();
                    listItem.setId(Integer.parseInt(pushObjectId));
                    launchDetailObituaryActivity(listItem);
                } else if(pushObjectType.equals("Community") && !pushObjectId.equals("") ){
                    Community listItem = new Community();
                    listItem.setId(Integer.parseInt(pushObjectId));
                    launchDetailCommunityActivity(listItem);
                } else if(pushObjectType.equals("Memorial") && !pushObjectId.equals("") ){
                                        
                    // memorialType "" ends the routing without opening anything; "0" selects
                    // INDIVIDUAL and "1" FAMILY; any other value keeps whatever type a new
                    // Memorial starts with, and loadDetailMemorial sends every non-INDIVIDUAL type
                    // to the family and groups screen.
                    Memorial memorial = new Memorial();
                    if(memorialType.toString().equals(""))    {
                        return;
                    } else if(memorialType.toString().equals("0"))    {
                        memorial.setMemorialType(Memorial.MemorialType.INDIVIDUAL);
                    }else if(memorialType.toString().equals("1"))    {
                        memorial.setMemorialType(Memorial.MemorialType.FAMILY);
                    }
                    memorial.setId(Integer.parseInt(pushObjectId));
                    loadDetailMemorial(memorial);

                }
            }
        }
    }

    /**
     * Attaches the tab listener to the bottom bar and gives each of the four tab labels the app
     * font and its localized text.
     */
    private void drawBottomNavigationViewLayout()
    {
        float activeTabMinWidth = 0;
        float activeTabMaxWidth = 0;
        float inactiveTabMinWidth = 0;
        float inactiveTabMaxWidth = 0;

        float minTabWidth = getResources().getDisplayMetrics().widthPixels / (tabsCount + (0.5f));

        activeTabMinWidth = SHIFTED_ACTIVE_MIN_WIDTH_DP;
        activeTabMaxWidth = SHIFTED_ACTIVE_MAX_WIDTH_DP;
        inactiveTabMinWidth = SHIFTED_INACTIVE_MIN_WIDTH_DP;
        inactiveTabMaxWidth = SHIFTED_INACTIVE_MAX_WIDTH_DP;

        minTabWidth = minTabWidth > inactiveTabMinWidth ? minTabWidth : inactiveTabMinWidth;
        minTabWidth = minTabWidth < inactiveTabMaxWidth ? minTabWidth : inactiveTabMaxWidth;

        float activeTabWidth = getResources().getDisplayMetrics().widthPixels - ((tabsCount - 1) * minTabWidth);
        activeTabWidth = activeTabWidth > activeTabMinWidth ? activeTabWidth : activeTabMinWidth;
        activeTabWidth = activeTabWidth < activeTabMaxWidth ? activeTabWidth : activeTabMaxWidth;

        {
            navigation = findViewById(R.id.navigation);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

            View home = navigation.findViewById(R.id.navigation_home);
            // largeLabel is the label view inside each bottom navigation item; setting its text
            // and typeface here changes what the tab shows.
            TextView homeTv = home.findViewById(R.id.largeLabel);
            homeTv.setTypeface(UIApplication.DefaultTypeFace);
            homeTv.setText(AppVariables.get("home"));

            View communities = navigation.findViewById(R.id.navigation_communities);
            TextView communitiesTv = communities.findViewById(R.id.largeLabel);
            communitiesTv.setTypeface(UIApplication.DefaultTypeFace);
            communitiesTv.setText(AppVariables.get("communities"));

            View memorials = navigation.findViewById(R.id.navigation_memorials);
            TextView memorialsTv = memorials.findViewById(R.id.largeLabel);
            memorialsTv.setTypeface(UIApplication.DefaultTypeFace);
            memorialsTv.setText(AppVariables.get("memorial"));

            View save = navigation.findViewById(R.id.navigation_save);
            TextView saveTv = save.findViewById(R.id.largeLabel);
            saveTv.setTypeface(UIApplication.DefaultTypeFace);
            saveTv.setText(AppVariables.get("saved"));
        }

    }

    /**
     * Reapplies the font and localized labels to all four tabs; it relies on navigation having
     * been found by drawBottomNavigationViewLayout, and the tab listener calls it before handling
     * each selection.
     */
    private void navigationBottomLayout()
    {
                View home = navigation.findViewById(R.id.navigation_home);
                TextView homeTv = home.findViewById(R.id.largeLabel);
                homeTv.setTypeface(UIApplication.DefaultTypeFace);
                homeTv.setText(AppVariables.get("home"));

                View communities = navigation.findViewById(R.id.navigation_communities);
                TextView communitiesTv = communities.findViewById(R.id.largeLabel);
                communitiesTv.setTypeface(UIApplication.DefaultTypeFace);
                communitiesTv.setText(AppVariables.get("communities"));

                View memorials = navigation.findViewById(R.id.navigation_memorials);
                TextView memorialsTv = memorials.findViewById(R.id.largeLabel);
                memorialsTv.setTypeface(UIApplication.DefaultTypeFace);
                memorialsTv.setText(AppVariables.get("memorial"));

                View save = navigation.findViewById(R.id.navigation_save);
                TextView saveTv = save.findViewById(R.id.largeLabel);
                saveTv.setTypeface(UIApplication.DefaultTypeFace);
                saveTv.setText(AppVariables.get("saved"));

    }

    /**
     * Mirrors the push routing in onCreate for intents delivered to a running instance. As there,
     * memorialType defaults to "" when the push does not carry it.
     */
    @Override
    protected void onNewIntent (Intent intent)
    {
        super.onNewIntent(intent);

        boolean isPush = intent.getBooleanExtra("push", false);
        if (isPush)
        {
            pushObjectType = intent.getStringExtra("ObjectType");
            pushObjectId = intent.getStringExtra("ObjectID");
            senderName = intent.getStringExtra("senderName");
            pushMessage = intent.getStringExtra("contentText");
            dateOfNotification = intent.getStringExtra("dateOfNotification");
            // getExtras() is used because a default is needed; it cannot be null here, since
            // isPush was read as true from those same extras.
            memorialType = intent.getExtras().getString("memorialType", "");
            if(pushObjectType.equals("")) {
                BroadcastMessage message = new BroadcastMessage();
                message.setName(senderName);
                message.setBroadcastMessage(pushMessage);
                message.setPublishDate(dateOfNotification);

                Intent detailMSG = new Intent(this, NotificationDetailActivity.class);
                detailMSG.putExtra("Message", message);
                startActivity(detailMSG);
            } else if(pushObjectType.equals("Obituary") && !pushObjectId.equals("") ){
                Obituary listItem = new Obituary();
                listItem.setId(Integer.parseInt(pushObjectId));
                launchDetailObituaryActivity(listItem);
            } else if(pushObjectType.equals("Commemoration") && !pushObjectId.equals("") ){
                Obituary listItem = new Obituary();
                listItem.setId(Integer.parseInt(pushObjectId));
                launchDetailObituaryActivity(listItem);
            } else if(pushObjectType.equals("Community") && !pushObjectId.equals("") ){
                Community listItem = new Community();
                listItem.setId(Integer.parseInt(pushObjectId));
                launchDetailCommunityActivity(listItem);
            } else if(pushObjectType.equals("Memorial") && !pushObjectId.equals("") ){

                Memorial memorial = new Memorial();
                if(memorialType.toString().equals(""))    {
                    // Returning here leaves the push fields set from this intent but opens no
                    // screen.
                    return;
                } else if(memorialType.toString().equals("0"))    {
                    memorial.setMemorialType(Memorial.MemorialType.INDIVIDUAL);
                }else if(memorialType.toString().equals("1"))    {
                    memorial.setMemorialType(Memorial.MemorialType.FAMILY);
                }
                memorial.setId(Integer.parseInt(pushObjectId));
                loadDetailMemorial(memorial);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        try {

            // Registers this activity with ActiveMessageHandler each time it starts; any exception
            // is ignored, so a failure there does not stop the start.
            ActiveMessageHandler.instance().setActivity(this);
        } catch (Exception e) {}
    }

    @Override
    protected void onDestroy()
    {
        // Static fields are cleared only when they belong to this instance, so a newer
        // MainActivity started by reloadApp keeps its own home fragment when this one is destroyed
        // afterwards.
        if (homePageFragment != null && (homePageFragment.getActivity() == null || homePageFragment.getActivity() == this))
        {
            homePageFragment = null;
        }
        // Identity comparison with this activity's own dot view, for the same reason as the home
        // fragment check above.
        if (liveDotImageView == findViewById(R.id.liveDotImageView))
        {
            liveDotImageView = null;
        }
        super.onDestroy();

        ActiveMessageHandler.instance().setActivity(null);
    }

    /**
     * Chooses the landing screen from the user type and the joined-community count. A NONE user
     * with communities, and every other user, get the home fragment with argument 1 and the home
     * tab selected; a NONE user with no communities gets the timeline and the login button.
     * Non-NONE users also get the user menu, a hidden login button and a draft badge.
     */
    void launchLandingFragment()
    {
        if(UIApplication.localUserInfo.getUserType() == NONE){
            if(dataManager.getJoinedCommunity().size()>0)
            {
                launchUpdate(1);
                // The queued home transaction runs now, so the tab listener fired by
                // setSelectedItemId finds the new home fragment in the container, matches its
                // class and returns without relaunching it with argument 0. isDestroyed is checked
                // first because a destroyed activity's fragment manager throws
                // IllegalStateException when asked to execute transactions.
                if (!isDestroyed())
                {
                    getSupportFragmentManager().executePendingTransactions();
                }
                navigation.setSelectedItemId(R.id.navigation_home);
                customMenuView.initUnauthenticatedMenuLayout();
            }
            else{
                // Reads the device id from secure settings again before the timeline is created.
                Configuration.android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                launchTimeLineFragment();
                customMenuView.initUnauthenticatedMenuLayout();
                loginButton.setVisibility(VISIBLE);
            }
        }
        else
        {
            launchUpdate(1);
            customMenuView.initUserMenuLayout(localUserInfo);
            loginButton.setVisibility(GONE);
            navigation.setSelectedItemId(R.id.navigation_home);
            // Draft badge: a stored OBITUARY_DRAFT list holding 3 ids shows "3"; an empty or
            // absent list hides the badge.
            if(Configuration.GetArrayListFromPreferences(MainActivity.this , "OBITUARY_DRAFT") != null)
            {
                ArrayList<Integer> draftList = new ArrayList<>();
                draftList = Configuration.GetArrayListFromPreferences(MainActivity.this , "OBITUARY_DRAFT");
                if(draftList.size() == 0){
                    customMenuView.hideDraft();
                } else {
                    customMenuView.showDraft(String.valueOf(draftList.size()));
                }
            } else {
                customMenuView.hideDraft();
            }
        }
    }

    /**
     * Registers the access listener again and refreshes the draft badge from the stored draft
     * list; an exception in either step is ignored.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        try {
            initAuthManagerHandler();
            if(Configuration.GetArrayListFromPreferences(MainActivity.this , "OBITUARY_DRAFT") != null)
            {
                ArrayList<Integer> draftList = new ArrayList<>();
                draftList = Configuration.GetArrayListFromPreferences(MainActivity.this , "OBITUARY_DRAFT");
                if(draftList.size() == 0) {
                    customMenuView.hideDraft();
                } else {
                    customMenuView.showDraft(String.valueOf(draftList.size()));
                }
            }
            else{
                customMenuView.hideDraft();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Both direction setters set the root layout and text direction, then run the same three setup
     * steps; drawToolBarLayout comes first because the tab listener attached in the last step uses
     * searchImageButton.
     */
    private void setLayoutDirectionLTR()
    {
        findViewById(R.id.globalLayoutMainActivity).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayoutMainActivity).setTextDirection(View.TEXT_DIRECTION_LTR);
        drawToolBarLayout();
        createBottomNavigationLayout();
        drawBottomNavigationViewLayout();
    }

    private void setLayoutDirectionRTL()
    {
        findViewById(R.id.globalLayoutMainActivity).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayoutMainActivity).setTextDirection(View.TEXT_DIRECTION_RTL);
        drawToolBarLayout();
        createBottomNavigationLayout();
        drawBottomNavigationViewLayout();
    }

    /**
     * Builds the custom menu inside the navigation view, sets its draft badge and routes its
     * callbacks; most callbacks close the drawer before opening their screen or fragment.
     */
    private void createDrawerMenu()
    {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        int menuWidth = 75;
        // Integer percentage: a 1080-pixel-wide screen gives 75 * 1080 / 100 = 810 pixels;
        // multiplying first keeps the division from truncating 75 / 100 to 0.
        menuWidth = ((menuWidth * width) / 100);

        navigationView = findViewById(R.id.nav_view);
        customMenuView = new CustomMenuView(this, menuWidth, height);
        navigationView.getLayoutParams().width = menuWidth;
        navigationView.addView(customMenuView);
        // The badge is set here only for an authorized user with a stored draft list; a stored
        // list with no authorization leaves the menu's initial badge state.
        if(Configuration.GetArrayListFromPreferences(MainActivity.this , "OBITUARY_DRAFT") != null)
        {
            if(localUserInfo.isAuthorized()){
                ArrayList<Integer> draftList = new ArrayList<>();
                draftList = Configuration.GetArrayListFromPreferences(MainActivity.this , "OBITUARY_DRAFT");
                if(draftList.size() == 0) {
                    customMenuView.hideDraft();
                } else {
                    customMenuView.showDraft(String.valueOf(draftList.size()));
                }
            }
        } else {
            customMenuView.hideDraft();
        }

        customMenuView.setCustomMenuListener( new CustomMenuView.CustomMenuListener()
        {
            @Override
            public void updateClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchUpdate(0);
            }

            @Override
            public void obituariesAndCommemorationsClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                // Authorized users get the home fragment with argument 1, others the timeline in
                // its own container.
                if (localUserInfo.isAuthorized())
                {
                    launchUpdate(1);
                }
                else
                {
                    launchTimeLineFragment();
                }
            }

            @Override
            public void myCommunityClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchCommunity(0);
            }

            @Override
            public void submitAnObituaryClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchCreateObituary();
            }

            @Override
            public void loadDraftObituary()
            {
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(MainActivity.this, MyPublicationActivity.class);
                startActivityForResult(intent, EditObituaryRequestCode);
            }

            @Override
            public void reloadApp() {
                // Starts a new MainActivity with NEW_TASK and CLEAR_TOP and finishes this one; the
                // ownership checks in onDestroy keep the new instance's static fields.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void contactUs()
            {
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ContactUsActivity.class);
                startActivity(intent);
            }

            @Override
            public void aboutUs()
            {
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AboutUsActivity.class);
                startActivity(intent);
            }

            @Override
            public void notification() {
                launchNotificationActivity();
            }

            @Override
            public void submitMemorialClick()
            {
                launchCreateNewMemorial();
            }

            @Override
            public void broadcastDetailClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchDetailBroadcast();
            }

            @Override
            public void sendBroadcastClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchSendBroadcastActivity();
            }

            @Override
            public void loginClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchLoginMethodActivity();
            }

            @Override
            public void communitiesClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchJoinCommunityActivity();
            }

            @Override
            public void kooloodBlogsClick()
            {
                drawer.closeDrawer(GravityCompat.START);
            }

            @Override
            public void kooloodCedarForestClick()
            {
                drawer.closeDrawer(GravityCompat.START);
            }

            @Override
            public void submitObituaryAndCommemorationClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchCreateObituary();
            }

            @Override
            public void joinYourCommunityClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchJoinCommunityActivity();
            }

            @Override
            public void loadAccount()
            {
                drawer.closeDrawer(GravityCompat.START);
                launchAccountActivity();
            }
            @Override
            public void helpClick()
            {
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(MainActivity.this , HelpActivity.class);
                startActivity(intent);
            }
        });
    }

    private void launchNotificationActivity()
    {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), NotificationsActivity.class);
        startActivity(intent);
    }

    private void loadDialog(String message)
    {
        PopUpDialogErrorMSG loginMSG = new PopUpDialogErrorMSG(this , width, height);
        loginMSG.loadErrorMSG(message);
    }

    /**
     * Removes any home page fragment, then puts a new timeline into R.id.container. That container
     * is separate from the tab container, and addTimelineFragment hides the tab container.
     * Exceptions during removal are swallowed, so a failed removal does not stop the timeline from
     * being shown.
     */
    private void launchTimeLineFragment()
    {
        try
        {
            if(homePageFragment != null)
            {
                getSupportFragmentManager().beginTransaction().remove(homePageFragment).commit();
            }

        }catch (Exception e){}

        timeLineFragment = new TimeLineFragment().newInstance();
        addTimelineFragment(timeLineFragment);
        // The listener is attached after the transaction is queued; commitAllowingStateLoss runs
        // it later on the main thread, so the fragment already has the listener when it is
        // attached.
        timeLineFragment.setFirstTimeHomePageListener(new TimeLineFragment.FirstTimeHomePageListener() {
            @Override
            public void joinCommunity() {
                launchJoinCommunityActivity();
            }

            @Override
            public void loadDetailObituaries(Object listItem) {
                launchDetailObituaryActivity((Obituary) listItem);
            }

            @Override
            public void findCommunity() {
                launchJoinCommunityActivity();
            }
        });
    }

    /**
     * Stores the live dot in the static field and hides it, hides the tab container until a tab
     * fragment is added, and stretches the bottom bar layout to the full screen width in pixels.
     */
    private void createBottomNavigationLayout()
    {
        liveDotImageView             = findViewById(R.id.liveDotImageView);
        liveDotImageView.setVisibility(GONE);
        findViewById(R.id.containerTopBottomBar).setVisibility(GONE);

        float  density = getResources().getDisplayMetrics().density;

        bottomNavigationLayout       = findViewById(R.id.bottomNavigationLayout);
        bottomNavigationLayout.getLayoutParams().width = width;
    }

    private void launchMemorial()
    {
        addMemorialFragment();
    }

    private void addMemorialFragment()
    {
        // Each memorial tab launch creates a new pager fragment; its callbacks open a memorial
        // detail screen or the create screen.
        mainMemorialPagerFragment = MainMemorialPagerFragment.newInstance();
        mainMemorialPagerFragment.setOnFragmentInteractionListener(new MainMemorialPagerFragment.OnFragmentInteractionListener() {
            @Override
            public void launchDetailMemorial(Memorial memorial) {
                loadDetailMemorial(memorial);
            }

            @Override
            public void loadCreateNewMemorial() {
                launchCreateNewMemorial();
            }
        });
        addFragment(mainMemorialPagerFragment);
    }

    private void launchCreateNewMemorial() {
        startActivity(new Intent(MainActivity.this, CreateMemorialActivity.class));
    }

    /**
     * INDIVIDUAL memorials open the individual detail screen; every other type, FAMILY included,
     * opens the family and groups screen. The user's token is passed as UserToken, and the
     * DetailMemorialRequestCode result refreshes the menu.
     */
    private void loadDetailMemorial(Memorial memorial)
    {
        Intent intent;
        intent = (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) ? new Intent(MainActivity.this, DetailIndividualMemorialActivity.class): new Intent(MainActivity.this, DetailFamilyAndGroupsMemorialActivity.class);
        intent.putExtra("Memorial", memorial);
        intent.putExtra("UserToken", UIApplication.localUserInfo.getToken());
        startActivityForResult(intent, DetailMemorialRequestCode);
    }

    private void launchSaved()
    {
        addSaveFragment();
    }

    /**
     * Puts a fragment in the tab container without adding a back stack entry, so switching tabs
     * builds no history and Back leaves the activity; when more than one entry is stacked, one is
     * popped first. commitAllowingStateLoss lets this run after the state is saved, as when a
     * network callback relaunches the landing fragment, at the cost of the change not being kept
     * in saved state.
     */
    private void addFragment(Fragment fragment)
    {
        if(getSupportFragmentManager().getBackStackEntryCount() > 1)
        {
            getSupportFragmentManager().popBackStack();
        }
        String name = fragment.getClass().getName();
        findViewById(R.id.containerTopBottomBar).setVisibility(VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerTopBottomBar, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void addSaveFragment()
    {
        // A new saved fragment replaces the tab content on each launch; its detail callback opens
        // the obituary detail screen.
        savedFragment = savedFragment.newInstance();
        addFragment(savedFragment);
        savedFragment.setOnFragmentInteractionListener(new SavedFragment.OnFragmentInteractionListener()
        {
            @Override
            public void detailObituary(Obituary obituary)
            {
                launchDetailObituaryActivity(obituary);
            }

            @Override
            public void submitObituary() {

            }
        });
    }

    private void addCommunitiesFragment()
    {
        // The fragment is built with the token current at launch, so a token changed by a later
        // login reaches it only when the tab is launched again.
        this.communitiesFragment = this.communitiesFragment.newInstance(localUserInfo.getToken());
        addFragment(this.communitiesFragment);
        this.communitiesFragment.setCommunitiesListener(new CommunitiesFragment.OnFragmentInteractionListener()
        {
            @Override
            public void suggestCommunity()
            {
                launchCommunitySuggestionFromUser();
            }

            @Override
            public void loadDetailCommunity(Community community)
            {
                launchDetailCommunityActivity(community);
            }

            @Override
            public void inviteFriends()
            {
                try
                {
                    // Shares a plain-text invitation, made of the user's full name, two localized
                    // texts and a fixed link, through the system chooser; any failure to start the
                    // chooser is ignored.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            localUserInfo.getFullName() + "\t\t" +
                            AppVariables.get("friend_subject_invite_msg") + "\n\n" +
                            AppVariables.get("friend_invite_msg") + "\n\n" +
                            "http://share.example/app");
                    startActivity(Intent.createChooser(sendIntent, "Invite Friends"));
                }
                catch (Exception e){}
            }

            @Override
            public void searchAndJoinCommunities()
            {
                launchJoinCommunityActivity();
            }
        });
    }

    /**
     * Hides the timeline container and shows the tab container before queueing a new home fragment
     * built with fragmentName: 1 from the landing paths and the drawer's obituaries item, 0 from
     * the tab bar and the drawer's update item.
     */
    private void addHomePageFragment(int fragmentName)
    {
        findViewById(R.id.container).setVisibility(GONE);
        findViewById(R.id.containerTopBottomBar).setVisibility(VISIBLE);
        homePageFragment = homePageFragment.newInstance(fragmentName);

        addFragment(homePageFragment);
        homePageFragment.setHomePageListener(new HomePageFragment.OnFragmentInteractionListener()
        {
            @Override
            public void loadDetailObituary(Obituary obituary)
            {
                launchDetailObituaryActivity(obituary);
            }

            @Override
            public void joinCommunity()
            {
                launchJoinCommunityActivity();
            }

            @Override
            public void loadFilter(int fragmentName)
            {
                launchFilterActivity(fragmentName);
            }

            @Override
            public void createNewObituary()
            {
                launchCreateObituary();
            }

            @Override
            public void userRegister() {
                Intent intent = new Intent(MainActivity.this , RegisterActivity.class);
                startActivity(intent);
            }

            @Override
            public void removeRedLive()
            {
                // Hides the same static dot that ShowUpdateRedDot shows.
                MainActivity.liveDotImageView.setVisibility(GONE);
            }

            @Override
            public void createNewCommemoration()
            {
                Intent intent = new Intent(MainActivity.this, SubmitObituaryActivity.class);
                // A commemoration uses the obituary submit screen with the Commemoration flag,
                // under the same request code as a new obituary.
                intent.putExtra("Commemoration", true);
                startActivityForResult(intent, SubmitObituaryRequestCode);
            }
        });
    }

    /**
     * Removes the timeline fragment if one was ever created, then adds the home fragment; the
     * field keeps its reference, so later calls queue the removal again, and removal errors are
     * ignored.
     */
    private void launchUpdate(int fragmentName)
    {
        try
        {
            if(timeLineFragment != null)
            {
                getSupportFragmentManager().beginTransaction().remove(timeLineFragment).commit();
            }

        }catch (Exception e){}

        addHomePageFragment(fragmentName);
    }

    private void launchCommunity(int position)
    {
        addCommunitiesFragment();
    }

    /**
     * The home fragment's fragmentName goes to the filter screen and is read back in the
     * FilterActivityRequestCode case.
     */
    private void launchFilterActivity(int fragmentName)
    {
        Intent intent = new Intent(MainActivity.this, NewFilterActivity.class);
        intent.putExtra("FragmentName", fragmentName);
        startActivityForResult(intent, FilterActivityRequestCode);
    }

    private void launchCommunitySuggestionFromUser()
    {
        Intent intent = new Intent(this, SuggestCommunityActivity.class);
        startActivity(intent);
    }

    /**
     * INTRO_VISIBILITY_STATUS defaults to true, so a first run starts the language intro for a
     * result; otherwise the menu's doLanguagePiker runs at once. The return value tells onCreate
     * whether the intro was started.
     */
    private boolean launchLanguageIntro()
    {
        boolean isFirstTime = Configuration.ReadBooleanSharedPreferences(this, "INTRO_VISIBILITY_STATUS", true);
        if (isFirstTime)
        {
            Intent intent = new Intent(this, IntroSelectLanguageActivity.class);
            startActivityForResult(intent, IntroSelectLanguageRequestCode);
        } else {
            customMenuView.doLanguagePiker();
        }
        return isFirstTime;
    }

    /**
     * Finds and styles the drawer, search and login buttons with a 15 dp based padding and the
     * theme's pressed background, and wires their clicks; it also sets the fields that the tab
     * listener and launchLandingFragment use.
     */
    private void drawToolBarLayout()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        float  density = getResources().getDisplayMetrics().density;
        // Example: density 2.0 gives 30 px, so search gets 15 px left and right and 30 px top and
        // bottom, and login 30 px at the sides and 15 px top and bottom.
        int padding = (int) (15 * density); // dp to px

        drawerMenuButton = findViewById(R.id.drawerMenuButton);
        drawerMenuButton.setPadding(padding, padding, padding, padding);
        drawerMenuButton.setBackgroundResource(outValue.resourceId);
        drawerMenuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });



        searchImageButton         = findViewById(R.id.searchImageButton);
        searchImageButton.setBackgroundResource(outValue.resourceId);
        searchImageButton.setPadding(padding / 2, padding , padding / 2, padding );
        searchImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchSearchActivity();
            }
        });

        loginButton = findViewById(R.id.loginButton);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        loginButton.setTypeface(UIApplication.DefaultTypeFace);
        loginButton.setPadding(padding,  padding / 2, padding, padding / 2);
        loginButton.setBackgroundResource(outValue.resourceId);
        loginButton.setText(AppVariables.get("login"));
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchLoginMethodActivity();
            }
        });

    }

    private void launchSearchActivity()
    {
        // Search mode follows the fragment in the tab container: exactly HomePageFragment searches
        // obituaries, any other fragment does not; with the container empty, as when only the
        // timeline was shown, nothing opens.
        Fragment fragment = getSupportFragmentManager().findFragmentById (R.id.containerTopBottomBar);

        if (fragment != null)
        {
            if (fragment.getClass().equals(HomePageFragment.class))
            {
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("ObituarySearch", true);
                startActivityForResult(intent, SearchRequestCode);
            }
            else
            {
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("ObituarySearch", false);
                startActivityForResult(intent, SearchRequestCode);
            }
        }
    }

    /**
     * Passes the community and the user's current token as UserToken.
     */
    public void launchDetailCommunityActivity(Community community)
    {
        Intent intent = new Intent(this, DetailCommunityActivity.class);
        intent.putExtra("Community", community);
        intent.putExtra("UserToken", UIApplication.localUserInfo.getToken());

        startActivity(intent);
    }

    private void launchDetailBroadcast()
    {
        startActivity(new Intent(this, BroadcastsListActivity.class));
    }

    /**
     * Passes the local user; on return, the AccountRequestCode case falls back to the timeline
     * when the user type is NONE and no community is joined.
     */
    private void launchAccountActivity()
    {
        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("UserInfo", localUserInfo);
        startActivityForResult(intent, AccountRequestCode);
    }

    /**
     * On RESULT_OK the JoinCommunityRequestCode case runs launchLandingFragment again, which reads
     * the shared joined-community list.
     */
    private void launchJoinCommunityActivity()
    {
        Intent intent = new Intent(this, NewJoinCommunityActivity.class);
        intent.putExtra("UserToken", UIApplication.localUserInfo.getToken());
        startActivityForResult(intent, JoinCommunityRequestCode);
    }

    private void launchSendBroadcastActivity()
    {
        startActivity(new Intent(this, SendBroadcastActivity.class));
    }

    public void launchCreateObituary()
    {
        Intent intent = new Intent(this, SubmitObituaryActivity.class);
        startActivityForResult(intent, SubmitObituaryRequestCode);
    }

    /**
     * On RESULT_OK from this screen, onActivityResult opens the login method screen.
     */
    public void launchDetailObituaryActivity(Obituary obituary)
    {
        Intent intent = new Intent(this, DetailObituaryActivity.class);
        intent.putExtra(OBITUARY_OBJECT, obituary);
        startActivityForResult(intent, DetailObituaryRequestCode);
    }

    /**
     * Loads the user saved by the authentication library, refreshes the device fields in
     * Configuration that every login request sends, then logs in: a stored non-empty token with a
     * Facebook or HTTP user type logs in by type, and anything else falls back to a device-id
     * login. A stored type that is neither NONE nor one of those two sends no request.
     */
    private void refreshDeviceIdentification()
    {
        UserInfo userInfo = AuthManager.retrieveUserInfoFromPreferences();

        Configuration.Push_notification_Token = Configuration.ReadSharedPreferences(getApplicationContext(), "PushToken", "");
        Configuration.android_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        Configuration.OS_VERSION = android.os.Build.VERSION.RELEASE;
        // A null release string is sent as "0".
        if(Configuration.OS_VERSION == null)
        {
            Configuration.OS_VERSION = "0";
        }

        UIApplication.localUserInfo = LocalUserInfo.parseUserInfo(userInfo);
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // A null token replaces the local user with a new LocalUserInfo before the token
        // comparison below.
        if(UIApplication.localUserInfo.getToken() == null)    {
            UIApplication.localUserInfo = new LocalUserInfo();
        }

        if (!UIApplication.localUserInfo.getToken().equals("")&&userInfo.getUserType() != NONE)
        {
            if (userInfo.getUserType() == FacebookUser)
            {
                nameValuePairs.add(new BasicNameValuePair("action", "user_facebookLogin"));
                // Facebook users send the stored "token" value in the password field; HTTP users
                // send the local token in the token field.
                nameValuePairs.add(new BasicNameValuePair("password", (String) userInfo.get("token")));
                nameValuePairs.add(new BasicNameValuePair("pushToken", Configuration.Push_notification_Token));
                nameValuePairs.add(new BasicNameValuePair("clientOs", "Android"));
                nameValuePairs.add(new BasicNameValuePair("clientOsVersion", Configuration.OS_VERSION));
                nameValuePairs.add(new BasicNameValuePair("clientVersion", getString(R.string.app_version)));
                authManager.login(nameValuePairs);
            }
            if (userInfo.getUserType() == HTTPUser)
            {
                nameValuePairs.add(new BasicNameValuePair("action", "user_tokenLogin"));
                nameValuePairs.add(new BasicNameValuePair("token", UIApplication.localUserInfo.getToken()));
                nameValuePairs.add(new BasicNameValuePair("pushToken", Configuration.Push_notification_Token));
                nameValuePairs.add(new BasicNameValuePair("clientOs", "Android"));
                nameValuePairs.add(new BasicNameValuePair("clientOsVersion", Configuration.OS_VERSION));
                nameValuePairs.add(new BasicNameValuePair("clientVersion", getString(R.string.app_version)));
                authManager.login(nameValuePairs);
            }
        }
        else
        {
            loginDeviceId();
        }
    }

    /**
     * Builds the device-id login with the same client fields as the token logins; it also runs
     * from the login error listener after the manager is reset.
     */
    private void loginDeviceId(){
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("action", "user_loginDeviceId"));
        // Configuration.android_id is set by refreshDeviceIdentification, which runs first.
        nameValuePairs.add(new BasicNameValuePair("deviceId", Configuration.android_id));
        nameValuePairs.add(new BasicNameValuePair("pushToken", Configuration.Push_notification_Token));
        nameValuePairs.add(new BasicNameValuePair("clientOs", "Android"));
        nameValuePairs.add(new BasicNameValuePair("clientOsVersion", Configuration.OS_VERSION));
        nameValuePairs.add(new BasicNameValuePair("clientVersion", getString(R.string.app_version)));
        authManager.loginDevice(nameValuePairs);
    }

    private void showLoginDialog()
    {
        PopUpDialogLoginMSG loginMSG = new PopUpDialogLoginMSG(this , width, height);
        loginMSG.setPopUpDialogLoginMSGListener(new PopUpDialogLoginMSG.PopUpDialogLoginMSGListener() {
            @Override
            public void confirmClick() {
                launchLoginMethodActivity();
            }

            @Override
            public void dismiss() {}
        });
    }

    private void RegisterDevice()
    {
    }

    private void replaceFragment(Fragment fragment)
    {
        findViewById(R.id.containerTopBottomBar).setVisibility(VISIBLE);
        String name = fragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.containerTopBottomBar, fragment);
        fragmentTransaction.addToBackStack(name);
        fragmentTransaction.commit();
    }

    private void addTimelineFragment(Fragment fragment)
    {
        // Commits without a back stack entry and with state loss allowed, like addFragment, so
        // landing changes made from network callbacks do not throw after the state is saved.
        findViewById(R.id.containerTopBottomBar).setVisibility(GONE);
        findViewById(R.id.container).setVisibility(VISIBLE);
        String name = fragment.getClass().getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Back closes an open drawer first; otherwise the default handling runs and the activity is
     * finished explicitly as well.
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the authentication manager first, whatever its request code, and
        // only then to the case below.
        UIApplication.authManager.sendRequestToCallback(requestCode, resultCode, data);
        switch (requestCode)
        {
            default:
                break;

            case IntroSelectLanguageRequestCode:
            {
                if (splashScreenInstance != null)
                {
                    splashScreenInstance.finish();
                }

                // A result of 1, which equals Activity.RESULT_FIRST_USER, finishes this activity
                // without any further setup.
                if (resultCode == 1)
                {
                    finish();
                    return;
                }

                // The direction flag is read again after the intro, so a direction set there is
                // applied to the toolbar, the bottom bar and the labels.
                if (UIApplication.LAYOUTDIRECTIONRTL)
                {
                    setLayoutDirectionRTL();
                }
                else
                {
                    setLayoutDirectionLTR();
                }

                if(resultCode == RESULT_OK)
                {
                    customMenuView.initUserMenuLayout(localUserInfo);
                    launchLandingFragment();
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    // On cancel the fragment is chosen like the NONE branch of
                    // launchLandingFragment, but the login button and the guest menu are shown for
                    // any user type.
                    if (UIApplication.localUserInfo.getUserType() == NONE)
                    {
                        if (dataManager.getJoinedCommunity().size() > 0)
                        {
                            launchUpdate(1);
                        } else {
                            Configuration.android_id = android.provider.Settings.Secure.getString(
                                    getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                            launchTimeLineFragment();
                        }
                    }
                    loginButton.setText(AppVariables.get("login"));
                    loginButton.setVisibility(VISIBLE);
                    customMenuView.initUnauthenticatedMenuLayout();
                }
                customMenuView.doLanguagePiker();
                break;
            }
            case FilterActivityRequestCode:
            {
                if (data.getExtras() != null)
                {
                    // FragmentName defaults to 1 when absent; the home fragment, if one exists,
                    // reloads its data with it.
                    int fragmentName = data.getIntExtra("FragmentName", 1);
                    if (homePageFragment != null)
                    {
                        homePageFragment.setDataFromFilter(fragmentName);
                    }
                }
                break;
            }

            case JoinCommunityRequestCode:
            {
                if (resultCode == RESULT_OK)
                {
                    launchLandingFragment();
                }
                break;
            }

            case EditObituaryRequestCode:
            {
                // The landing fragment is rebuilt on any result, while the draft badge is
                // refreshed only on RESULT_OK.
                launchLandingFragment();
                if(resultCode == RESULT_OK){
                    if(Configuration.GetArrayListFromPreferences(MainActivity.this , "OBITUARY_DRAFT") != null)
                    {
                        ArrayList<Integer> draftList = new ArrayList<>();
                        draftList = Configuration.GetArrayListFromPreferences(MainActivity.this , "OBITUARY_DRAFT");
                        if(draftList.size() == 0) {
                            customMenuView.hideDraft();
                        } else {
                            customMenuView.showDraft(String.valueOf(draftList.size()));
                        }
                    } else {
                        customMenuView.hideDraft();
                    }
                }
                break;
            }


            case DetailObituaryRequestCode:
            {
                if (resultCode == RESULT_OK)
                {
                    launchLoginMethodActivity();
                }
                break;
            }

            case SearchRequestCode:
            {
                if (resultCode == RESULT_OK)
                {
                    launchLoginMethodActivity();
                }
                break;
            }

            case DetailMemorialRequestCode:
            {
                // After a memorial detail screen, a non-NONE user gets the user menu and a hidden
                // login button; a NONE user's menu and button are left as they were.
                if (!localUserInfo.getUserType().equals(NONE))
                {
                    customMenuView.initUserMenuLayout(localUserInfo);
                    loginButton.setVisibility(GONE);
                }
                break;
            }

            case AccountRequestCode:
            {
                // Only a NONE user with no joined community is moved to the timeline and the guest
                // menu; any other user keeps the current screen.
                if (UIApplication.localUserInfo.getUserType().equals(NONE) && dataManager.getJoinedCommunity().size() == 0)
                {
                    launchTimeLineFragment();
                    customMenuView.initUnauthenticatedMenuLayout();
                    loginButton.setVisibility(VISIBLE);
                }
                break;
            }
        }
    }

    private void launchLoginMethodActivity()
    {
        startActivity(new Intent(this, LoginMethodActivity.class));
    }

    /**
     * Shows the static live dot and forwards to the home fragment if one exists; liveDotImageView
     * must be set, which createBottomNavigationLayout does and onDestroy may undo.
     */
    public void ShowUpdateRedDot()
    {
        liveDotImageView.setVisibility(VISIBLE);
        if(homePageFragment!=null)
        {homePageFragment.displayRedDot();}
    }
}
