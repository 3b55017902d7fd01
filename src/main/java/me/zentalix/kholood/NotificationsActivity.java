/*
 * Shows a paged list of broadcast notifications fetched from the server under the "notifications"
 * key. onCreate registers the reply handlers, builds the views and requests page 1. Each reply
 * either replaces the list and rebuilds the adapter (page 1) or appends to it (later pages).
 * Scrolling to the bottom asks for the next page, and a swipe refresh starts again from page 1.
 * The fields pageIndex, preLast and notificationsList are shared by the scroll listener, the
 * refresh listener and the reply handlers, and together they keep the page requests in order.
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

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.NotificationsAdapter;
import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.BroadcastMessage;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class NotificationsActivity extends AppCompatActivity {
    LocalUserInfo localUserInfo;
    DataManager dataManager;
    int width ;
    int height ;
    private RecyclerView recyclerView;
    private RemoteResourceHandler handler;
    private NotificationsAdapter notificationsAdapter;
    /**
     * Rows shown by the adapter. A page-1 reply replaces it, which can leave it null until
     * loadNotifications fills it in. Later pages are added to it in place, and the adapter is then
     * told the whole set changed.
     */
    ArrayList notificationsList = new ArrayList();
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Item count at the moment the last next-page request was made, so one bottom reach sends only
     * one request. It is reset to 1 on refresh.
     */
    private int preLast;
    /**
     * One-based number of the page most recently requested. It decides whether a reply replaces or
     * extends the list.
     */
    private int pageIndex;
    private int padding;
    private ImageButton backImageButton;
    TextView headerTextView;
    private TypedValue outValue;

    private static final String OBITUARY_OBJECT ="Obituary";

    /**
     * Starts at page 1 with preLast 1; onCreate replaces localUserInfo with the application-wide
     * instance.
     */
    public NotificationsActivity() {
            //Constructor
        this.localUserInfo = new LocalUserInfo();
        this.pageIndex = 1;
        this.preLast = 1;
    }

    /**
     * Registers three callbacks on the shared handler: finished, failed and cancelled. Each stops
     * the spinner, parses the reply the same way and applies the same page rules, so a failed or
     * cancelled reply can still fill the list if it parses without error.
     */
    void initializeHandler(){
        this.handler = new RemoteResourceHandler();
        this.handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                // The spinner is stopped before parsing, so it also stops when the reply is an
                // error.
                NotificationsActivity.this.swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse serverDataResponse = Parser.parseNotificationsResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError()){
                    NotificationsActivity.this.loadDialog(serverDataResponse.getErrorMessage());
                }else{

                    if (NotificationsActivity.this.pageIndex == 1){
                        NotificationsActivity.this.notificationsList = new ArrayList();
                        // The parsed list takes the place of the fresh list assigned just before,
                        // and it may be null; loadNotifications turns null into an empty list.
                        NotificationsActivity.this.notificationsList = (ArrayList) serverDataResponse.getResponseObject();
                        // A page-1 reply always builds a new adapter, which drops any rows
                        // appended from earlier pages.
                        NotificationsActivity.this.loadNotifications();
                    }else{
                        ArrayList listOfItems = (ArrayList) serverDataResponse.getResponseObject();
                        // A later page with no list object is treated like an empty page.
                        if (listOfItems != null && listOfItems.size() > 0){
                            NotificationsActivity.this.notificationsList.addAll(listOfItems);
                            NotificationsActivity.this.notificationsAdapter.notifyDataSetChanged();
                        }else {
                            // A later page with no rows sends pageIndex back to 1. For example, if
                            // page 3 comes back empty, pageIndex becomes 1. Since preLast already
                            // equals the current item count, more scrolling at that count sends no
                            // new request.
                            NotificationsActivity.this.pageIndex = 1;
                        }
                    }
                }
            }
        });
        // Same handling as the finished callback.
        this.handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                NotificationsActivity.this.swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse serverDataResponse = Parser.parseNotificationsResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError()){
                    NotificationsActivity.this.loadDialog(serverDataResponse.getErrorMessage());
                }else{

                    if (NotificationsActivity.this.pageIndex == 1){
                        NotificationsActivity.this.notificationsList = new ArrayList();
                        NotificationsActivity.this.notificationsList = (ArrayList) serverDataResponse.getResponseObject();
                        NotificationsActivity.this.loadNotifications();
                    }else{
                        ArrayList listOfItems = (ArrayList) serverDataResponse.getResponseObject();
                        if (listOfItems != null && listOfItems.size() > 0){
                            NotificationsActivity.this.notificationsList.addAll(listOfItems);
                            NotificationsActivity.this.notificationsAdapter.notifyDataSetChanged();
                        }else {
                            NotificationsActivity.this.pageIndex = 1;
                        }
                    }
                }
            }
        });
        // Same handling as the finished callback.
        this.handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                NotificationsActivity.this.swipeRefreshLayout.setRefreshing(false);
                ServerDataResponse serverDataResponse = Parser.parseNotificationsResponse(responseDescriptor.getResponseDictionary());
                if (serverDataResponse.isError()){
                    NotificationsActivity.this.loadDialog(serverDataResponse.getErrorMessage());
                }else{

                    if (NotificationsActivity.this.pageIndex == 1){
                        NotificationsActivity.this.notificationsList = new ArrayList();
                        NotificationsActivity.this.notificationsList = (ArrayList) serverDataResponse.getResponseObject();
                        NotificationsActivity.this.loadNotifications();
                    }else{
                        ArrayList listOfItems = (ArrayList) serverDataResponse.getResponseObject();
                        if (listOfItems != null && listOfItems.size() > 0){
                            NotificationsActivity.this.notificationsList.addAll(listOfItems);
                            NotificationsActivity.this.notificationsAdapter.notifyDataSetChanged();
                        }else {
                            NotificationsActivity.this.pageIndex = 1;
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter over the current list and screen size, attaches it, and registers the
     * row actions. It runs after each page-1 reply.
     */
    private void loadNotifications(){
        if (notificationsList == null)
            notificationsList = new ArrayList();

        this.notificationsAdapter = new NotificationsAdapter(this.getApplicationContext(), this.notificationsList,this.width,this.height);
        this.recyclerView.setAdapter(this.notificationsAdapter);
        this.notificationsAdapter.setNotificationsAdapterListener(new NotificationsAdapter.NotificationsAdapterListener() {
            @Override
            public void loadDetailObituary(Obituary obituary) {
                Intent intent = new Intent(NotificationsActivity.this,DetailObituaryActivity.class);
                // DetailObituaryActivity receives the tapped obituary under the OBITUARY_OBJECT
                // key.
                intent.putExtra(OBITUARY_OBJECT, (Obituary) obituary);
                NotificationsActivity.this.startActivity(intent);
            }

            @Override
            public void userRegister() {

            }

            @Override
            public void sayThankYou(final Remembrance remembrance, final int position) {
                // As in UpdatesFragment: a thanked row hides its button; otherwise the row is
                // redrawn with the button back, and an error reply is shown.
                RemoteResourceHandler thankYouHandler = new RemoteResourceHandler();
                // One handler serves all three outcomes of the thank-you request.
                Handler reply = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                        ServerDataResponse serverDataResponse = Parser.parseSayThankYouResponse(responseDescriptor.getResponseDictionary());
                        if (serverDataResponse.isError())
                            NotificationsActivity.this.loadDialog(serverDataResponse.getErrorMessage());
                        else if (responseDescriptor.getTag() == ResponseDescriptor.ResponseTag.Finished)
                            remembrance.setThanked(1);
                        // The row is redrawn whatever the outcome, so its button reflects the
                        // current thanked flag.
                        NotificationsActivity.this.notificationsAdapter.notifyItemChanged(position);
                    }
                };
                thankYouHandler.setDidFinish(reply);
                thankYouHandler.setDidFail(reply);
                thankYouHandler.setDidCancel(reply);
                // The request is sent with the user's token and the remembrance's action id.
                NotificationsActivity.this.dataManager.SayThankYou(thankYouHandler, NotificationsActivity.this.localUserInfo.getToken(), remembrance.getActionId());
            }

            @Override
            public void loadDetailNotification(Object message) {
                Intent intent = new Intent(NotificationsActivity.this,NotificationDetailActivity.class);
                // The cast requires the object passed by the adapter to be a BroadcastMessage; it
                // is handed over under the key "Message".
                intent.putExtra("Message", (BroadcastMessage) message);
                NotificationsActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // Screen size in pixels, passed to the adapter and to error popups.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

            // CALL Data Object
        this.dataManager = UIApplication.dataManager;
            // Local User DATA
        this.localUserInfo = UIApplication.localUserInfo;

            // Create New Handler
        initializeHandler();
        // Must run before the first request and before any reply arrives, because the handlers and
        // the request both use swipeRefreshLayout, which is set here.
        doLayout();

        // Set Layout Direction RTL if required.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
        // The spinner stays on until one of the handler callbacks stops it.
        this.swipeRefreshLayout.setRefreshing(true);
        // Requests page 1; the reply goes to the handler set up above.
        this.dataManager.GetBroadcasts(this.handler, this.localUserInfo, "notifications", this.pageIndex);
    }

    private void doLayout(){
        //LAYOUT VIEWS ACTIONS
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Kept as a field because the scroll listener reads child and item positions from it.
        this.linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.linearLayoutManager);

        // If the decoration cannot be built, the exception is ignored and the list is shown
        // without spacing.
        try {
            this.recyclerView.addItemDecoration(new SpacesItemDecoration(0, this));
        }catch (Exception e){}

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hide Keyboard when Scrolling
                Configuration.hideKeyboardFrom(NotificationsActivity.this, recyclerView);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips calls with no vertical movement, such as the one RecyclerView makes after
                // a layout pass.
                if (dy == 0)
                    return;

                int visibleItemCount = NotificationsActivity.this.linearLayoutManager.getChildCount();
                int totalItemCount = NotificationsActivity.this.linearLayoutManager.getItemCount();
                int firstVisibleItem = NotificationsActivity.this.linearLayoutManager.findFirstVisibleItemPosition();

                // True when the last item is on screen. For example, if the first visible item is
                // 10, 5 rows are visible and there are 15 items in total, then 10 + 5 >= 15.
                boolean loadMore =  (firstVisibleItem + visibleItemCount) >= totalItemCount;
                if (loadMore) {
                    // The first bottom reach at a new item count sends a request. Further scroll
                    // events at the same count go to the else branch and send nothing.
                    if (NotificationsActivity.this.preLast != totalItemCount) { //to avoid multiple calls for last item

                        // With fewer than 15 items, no next page is ever requested, and preLast
                        // stays unchanged.
                        if (totalItemCount < 15)
                            return;

                        NotificationsActivity.this.swipeRefreshLayout.setRefreshing(true);
                        NotificationsActivity.this.pageIndex++;
                        NotificationsActivity.this.dataManager.GetBroadcasts(NotificationsActivity.this.handler, NotificationsActivity.this.localUserInfo, "notifications", NotificationsActivity.this.pageIndex);
                        // Records the count so more scroll events before the new rows arrive do
                        // not request the same page again.
                        NotificationsActivity.this.preLast = totalItemCount;
                    }
                    else {
                        // Leaves preLast equal to the current count, so it keeps blocking repeat
                        // requests.
                        NotificationsActivity.this.preLast = totalItemCount;
                    }
                }
            }
        });

        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px.
        this.padding = (int) (16* getResources().getDisplayMetrics().density);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, this.outValue, true);
        }

        this.backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        // Uses the theme's selectable background, resolved above, so the back button shows touch
        // feedback.
        this.backImageButton.setBackgroundResource(this.outValue.resourceId);
        this.backImageButton.setPadding(this.padding, this.padding, this.padding, this.padding);
        this.backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        this.headerTextView = (TextView) findViewById(R.id.headerTextView);
        this.headerTextView.setTypeface(UIApplication.DefaultTypeFace);
        this.headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        // The header text is read from the app's shared variable map under the key "notification".
        this.headerTextView.setText((String)UIApplication.AppVariables.get("notification"));

        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        this.swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NotificationsActivity.this.swipeRefreshLayout.setRefreshing(true);
                // Reload from the first page
                NotificationsActivity.this.dataManager.GetBroadcasts(NotificationsActivity.this.handler, NotificationsActivity.this.localUserInfo, "notifications", NotificationsActivity.this.pageIndex = 1);
                // Resetting preLast lets the next bottom reach request page 2 again.
                NotificationsActivity.this.preLast = 1;
            }
        });
    }

    // LAYOUT DIRECTION RTL
    public void setLayoutDirectionRTL(){
        // Turns the back arrow around so it points the right way in a right-to-left layout.
        this.backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }
    // LAYOUT DIRECTION LTR
    public void setLayoutDirectionLTR(){
        // Sets the root layout and its text back to left-to-right.
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void loadDialog(String message){
        // A new error popup is built and shown for each error reply, sized to the screen.
        PopUpDialogErrorMSG popUpActionDialogView = new PopUpDialogErrorMSG(this, width, height);
        popUpActionDialogView.loadErrorMSG(message);
    }
}
