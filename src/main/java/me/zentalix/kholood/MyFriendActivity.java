/*
 * Shows the signed-in user's friends in a pull-to-refresh list and lets the user invite friends or
 * remove one. onCreate builds two RemoteResourceHandler objects, lays out the views and asks
 * DataManager for the friend list. The list handler's callbacks parse the response with Parser and
 * either show an error popup or rebuild the adapter through loadData. Removal requests from the
 * adapter are stored by tracking id with the chosen friend, so the removal callback can drop that
 * friend from the shared friendList. The screen also reports a screen view to Google Analytics.
 */
package me.zentalix.kholood;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.Adapter.MyFriendAdapter;
import me.zentalix.kholood.Adapter.StickyFooterItemDecoration;
import me.zentalix.kholood.DataObject.Friend;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * Implements the GoogleAnalyticsListener callbacks init and screenName. onCreate calls them in
 * that order because screenName uses the tracker that init stores.
 */
public class MyFriendActivity extends AppCompatActivity implements GoogleAnalyticsListener {
    // ############################## fields Declaration ############################## //
    // 1- views
    private RecyclerView recyclerView;

    private ImageButton backImageButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView headerTextView;

    private MyFriendAdapter myFriendAdapter;

    // design
    private TypedValue outValue;
    private int padding;

    // 2- managers
    DataManager dataManager;

    // 3- objects
    private ServerDataResponse removeResponse;
    /**
     * Holds the friends shown by the adapter plus one trailing empty String added by loadData. It
     * is replaced as a whole on each successful load and shrunk in place by the removal callback.
     */
    ArrayList friendList = new ArrayList<>();
    LocalUserInfo localUserInfo = new LocalUserInfo();
    private String mToken;

    private int removeTrackingId;
    /**
     * Maps each tracking id returned by DataManager.RemoveFriend to the friend object it was asked
     * to remove. This lets a completed response be matched to its row even while several removals
     * are pending.
     */
    private HashMap removeTrackingMap = new HashMap<>();

    // 4- handlers
    private RemoteResourceHandler handler;
    private RemoteResourceHandler removeHandler;

    int width, height;

    Tracker mTracker;
    // ############################## End region ############################## //



    // ############################## methods ############################## //

    void initializeRemoveHandler(){
        // Every callback below casts msg.obj to ResponseDescriptor, parses it with
        // parseUserInteractionResponse and keeps the result in removeResponse.
        removeHandler = new RemoteResourceHandler();

        removeHandler.setDidFinish(new Handler(){

            @Override
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;

                removeResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());

                if (removeResponse.isError()){
                    loadDialog(removeResponse.getErrorMessage());
                }
                else{


                    // The request's tracking id picks the friend to drop, and a response whose id
                    // is not in the map changes nothing. List.remove(Object) removes the first
                    // element equal to that friend, then the adapter is given the updated list.
                    if (removeTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()) != null){
                        friendList.remove(removeTrackingMap.get(responseDescriptor.getRequestDescriptor().getTrackingIdentifier()));
                        //apply notifyDataChanged
                        myFriendAdapter.loadNotifyDataChanged(friendList);
                    }
                }
            }
        });

        // On failure or cancel the list is left untouched. Notifying the adapter redraws the rows,
        // and only a parsed error shows the popup, so a non-error result here does nothing
        // visible.
        removeHandler.setDidFail(new Handler(){
            @Override
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;

                removeResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());

                if (removeResponse.isError()){
                    myFriendAdapter.notifyDataSetChanged();

                    loadDialog(removeResponse.getErrorMessage());
                }

            }
        });
        removeHandler.setDidCancel(new Handler(){
            @Override
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor)msg.obj;

                removeResponse = Parser.parseUserInteractionResponse(responseDescriptor.getResponseDictionary());

                if (removeResponse.isError()){
                    myFriendAdapter.notifyDataSetChanged();
                    loadDialog(removeResponse.getErrorMessage());
                }

            }
        });
    }

    void initializeHandler() {
        handler = new RemoteResourceHandler();

        // All three callbacks of the list handler do the same work: stop the refresh spinner,
        // parse with parseFriends, then show the error or replace friendList and rebuild the
        // adapter.
        handler.setDidFinish(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                // The spinner is stopped before parsing, so it is cleared whatever the outcome.
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFriends(responseDescriptor.getResponseDictionary());

                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                } else {

                    friendList = new ArrayList();
                    // The response object becomes the list that loadData appends to and hands to a
                    // fresh adapter. If it is null, loadData returns early and the previous
                    // adapter stays on screen.
                    friendList = (ArrayList) response.getResponseObject();

                    loadData();


                }
            }
        });
        handler.setDidFail(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFriends(responseDescriptor.getResponseDictionary());

                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                } else {

                    friendList = new ArrayList();
                    friendList = (ArrayList) response.getResponseObject();

                    loadData();


                }
            }
        });
        handler.setDidCancel(new Handler() {

            @Override
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse response = Parser.parseFriends(responseDescriptor.getResponseDictionary());

                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                } else {

                    friendList = new ArrayList();
                    friendList = (ArrayList) response.getResponseObject();

                    loadData();


                }
            }
        });
    }

    // ############################## override methods ############################## //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend);

        // Screen size in pixels is kept because both the adapter and the error popup are built
        // with width and height.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;

        // Handlers must exist before the request below is sent. doLayout also runs before the
        // request, so swipeRefreshLayout exists when the callbacks use it.
        initializeHandler();
        initializeRemoveHandler();

        doLayout();

        // The spinner is shown by hand for the first load. The same call, with 1 as its last
        // argument, is repeated on every pull-to-refresh.
        swipeRefreshLayout.setRefreshing(true);
        dataManager.GetMyFriends(handler, localUserInfo, 1);

        // Runs after doLayout because it rotates backImageButton, which doLayout looks up.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }

        init();
        screenName();
    }

    // ############################## methods ############################## //

    private void loadData() {

        if (friendList == null) {
            return;
        }

        // Appends an empty String after the friends, so the adapter gets one more item than the
        // server returned; for example, 3 friends become 4 entries.
        friendList.add(new String());

        // A new adapter and listener are created on every load instead of updating the old
        // adapter.
        myFriendAdapter = new MyFriendAdapter(MyFriendActivity.this, friendList, width, height);
        recyclerView.setAdapter(myFriendAdapter);
        myFriendAdapter.setMyFriendAdapterListener(new MyFriendAdapter.MyFriendAdapterListener() {
            @Override
            public void inviteFriend() {
                Intent sendIntent;
                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the user's full name, two tabs, the invite subject, a blank
                // line and the invite message, then a link. Both messages are read from
                // UIApplication.AppVariables.
                sendIntent.putExtra(Intent.EXTRA_TEXT, localUserInfo.getFullName() + "\t\t" + (String) UIApplication.AppVariables.get("friend_subject_invite_msg") +
                        "\n\n" + (String) UIApplication.AppVariables.get("friend_invite_msg")+"\n\nhttp://onelink.to/exampleapp");
                startActivity(Intent.createChooser(sendIntent, "Invite Friends"));
            }

            @Override
            public void removeFriend(Object object, int position) {
                // The friend is not removed locally yet. removeHandler removes it only after the
                // server reports success, using the id recorded on the next line.
                removeTrackingId = dataManager.RemoveFriend(removeHandler, localUserInfo.getToken(), ((Friend) object).getId());
                removeTrackingMap.put(removeTrackingId, object);
            }
        });
    }

    private void doLayout() {
        //1. prepare views
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Any exception from creating or adding the decoration is swallowed, which leaves the list
        // without it.
        try {
            StickyFooterItemDecoration decoration;
            decoration = new StickyFooterItemDecoration();
            recyclerView.addItemDecoration(decoration);
        } catch (Exception e) {
        }
        //2. design
        padding = (int) (16 * getResources().getDisplayMetrics().density);

        //check build target version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // outValue is only filled on API 11 and above. Its resourceId gives the back button
            // the theme's selectable item background.
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }


        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        // padding is 16 dp converted to pixels; for example, a density of 2.0 gives 32 px on each
        // side.
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.DefaultTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The header text comes from UIApplication.AppVariables under the key friends rather than
        // from string resources.
        headerTextView.setText((CharSequence) UIApplication.AppVariables.get("friends"));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.swipeToRefreshColor));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // A refresh sends the same request through the same handler, so its result goes
                // through the full load path again.
                dataManager.GetMyFriends(handler, localUserInfo, 1);
            }
        });
    }

    /**
     * Mirrors the screen for right-to-left languages: the back arrow is turned 180 degrees, and
     * globalLayout's layout and text direction are forced to RTL.
     */
    public void setLayoutDirectionRTL() {
        //1. rotate arrow
        backImageButton.setRotation(180);

        //2. RTL
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }
    /**
     * Resets the layout and text direction only; it leaves the back arrow's rotation as it is.
     */
    public void setLayoutDirectionLTR() {
        //2. LTR
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void loadDialog(String error) {
        // Each error opens a new popup sized from the stored screen dimensions.
        new PopUpDialogErrorMSG(MyFriendActivity.this, width, height).loadErrorMSG(error);
    }

    // ############################## End region ############################## //
    @Override
    public void init() {

        // If the application is not a UIApplication or getting the tracker throws, the error is
        // ignored and mTracker stays null.
        try {
            // Obtain the shared Tracker instance.
            UIApplication application = (UIApplication) getApplication();
            mTracker = application.getDefaultTracker();
        } catch (Exception e) {

        }
    }

    @Override
    public void screenName() {

        // With a null tracker the resulting exception is swallowed, so the screen view is simply
        // not sent.
        try {
            // Set screen name.
            mTracker.setScreenName(getString(R.string.MyFriendsScreen));

            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }

    }
}
