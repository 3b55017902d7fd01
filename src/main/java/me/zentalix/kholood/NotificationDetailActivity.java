/*
 * Shows one broadcast message taken from the launching intent's "Message" extra, with buttons to
 * grow or shrink its text, text direction and typeface chosen from the message's own script, a
 * system share sheet, and forwarding to chosen friends. onCreate reads the screen size, builds
 * both network handlers, binds views in drawLayout and doToolbarLayout, and then fills them in
 * load; the later steps rely on views bound by the earlier ones. Forwarding takes two round trips:
 * the share button requests the friend list through friendHandler, whose callback opens a picker
 * dialog, and that dialog's send button posts the chosen ids through forwardHandler, whose
 * callback dismisses the dialog. Analytics run through init, then screenName.
 */
package me.zentalix.kholood;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.SelectFriendToShareAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.BroadcastMessage;
import me.zentalix.kholood.DataObject.Friend;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * Implements GoogleAnalyticsListener, whose init and screenName are called at the end of onCreate,
 * in that order.
 */
public class NotificationDetailActivity extends AppCompatActivity implements GoogleAnalyticsListener
{
    private ImageButton backImageButton;

    private TextView increaseTextView, decreaseTextView, titleTextView;

    private TextView messageTextView, communityTitleTextView, dateTextView;

    /**
     * Resolved selectableItemBackground, used as the touch-feedback background of the toolbar
     * buttons, the text-size buttons and the dialog's close button; it is resolved in both
     * drawLayout and doToolbarLayout.
     */
    private TypedValue outValue;

    /**
     * padding is 10dp in pixels and is used for the dialog's close button; width and height are
     * the screen size in pixels, passed to the error popup and to the friend adapter.
     */
    private int padding, width, height;

    /**
     * progressLayout covers the activity while the friend list loads; progressDialog is the
     * overlay inside the friend dialog and is bound again each time that dialog is built.
     */
    private RelativeLayout progressDialog, progressLayout;

    private RemoteResourceHandler friendHandler, forwardHandler;

    /**
     * Starts as an empty instance and stays that way unless the intent carries a non-null
     * "Message" extra.
     */
    BroadcastMessage broadcastMessage = new BroadcastMessage();

    /**
     * Replaced by the parsed server list each time friends load, then handed to the picker dialog.
     */
    private ArrayList friendList = new ArrayList();

    /**
     * Filled from the adapter when send is tapped.
     */
    private ArrayList selectedFriend = new ArrayList();

    private SelectFriendToShareAdapter selectFriendToShareAdapter;

    /**
     * The friend picker currently shown; a forward request that succeeds dismisses it.
     */
    private Dialog dialog;

    private ImageButton shareImageButton;

    private Button shareButton;

    /**
     * Reused buffer of friend ids as strings, cleared before each forward so ids from an earlier
     * send are not repeated.
     */
    private ArrayList<String> friendId = new ArrayList<String>();

    /**
     * A field rather than a local so the adapter listener can recolor it as the selection changes.
     */
    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // The handlers are built before any view is bound; their callbacks touch progressLayout,
        // progressDialog and dialog only when a response arrives, and by then those have been set
        // up.
        initializeFriendHandler();
        initializeForwardHandler();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // getSerializable is called twice, once to test for null and once to read and cast the
            // value.
            if (bundle.getSerializable("Message") != null)
            {
                broadcastMessage = (BroadcastMessage) bundle.getSerializable("Message");
            }
        }

        // drawLayout binds the message, title and date views that load fills, and doToolbarLayout
        // binds titleTextView, backImageButton and shareButton, which the direction setters and
        // the visibility check below need.
        drawLayout();
        doToolbarLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL)
        {
            setLayoutDirectionRTL();
        }
        else
        {
            setLayoutDirectionLTR();
        }
        // load runs after the screen-wide direction is set, so its choice for the message view,
        // based on the message's own text, replaces the direction that setLayoutDirectionRTL gave
        // it.
        load();
        // Forwarding needs both a message id and a login token, so the button shows only when both
        // are non-empty; getId is converted with toString before the comparison.
        if (broadcastMessage.getId().toString().equals("") || UIApplication.localUserInfo.getToken().equals(""))
        {
            shareButton.setVisibility(View.GONE);
        }
        else
        {
            shareButton.setVisibility(View.VISIBLE);
        }

        // init must come first because screenName uses the tracker that init fetches.
        init();
        screenName();
    }


    /**
     * Fills the header, title, body and date from broadcastMessage. The header and title follow
     * the script of the name and the body follows the script of the message text, each tested
     * separately, so an Arabic name can sit above an English body.
     */
    private void load()
    {
        if(Configuration.isProbablyArabic(broadcastMessage.getName()))
        {
            findViewById(R.id.headerLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            findViewById(R.id.headerLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

            communityTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            communityTitleTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
            communityTitleTextView.setTypeface(UIApplication.ArabicTypeFace);
        }
        else
        {
            findViewById(R.id.headerLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            findViewById(R.id.headerLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

            communityTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            communityTitleTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
            communityTitleTextView.setTypeface(UIApplication.EnTypeFace);
        }

        messageTextView.setText(broadcastMessage.getBroadcastMessage());

        if(Configuration.isProbablyArabic(broadcastMessage.getBroadcastMessage()))
        {
            messageTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            messageTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
            messageTextView.setTypeface(UIApplication.ArabicTypeFace);
        }
        else
        {
            messageTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            messageTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
            messageTextView.setTypeface(UIApplication.EnTypeFace);
        }

        communityTitleTextView.setText(broadcastMessage.getName());

        dateTextView.setText(broadcastMessage.getPublishDate());


    }

    /**
     * Binds the toolbar: title, back, system share, and the button that starts the friend
     * forwarding flow.
     */
    private  void doToolbarLayout()
    {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setText(UIApplication.AppVariables.get("notification"));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        // 16dp turned into pixels; at a density of 2.0 this is 32 pixels on each side of the back
        // button.
        int bPadding = (int) (16 * (getResources().getDisplayMetrics().density));

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(bPadding, bPadding, bPadding, bPadding);
        backImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
              onBackPressed();
            }
        });



        shareImageButton = (ImageButton) findViewById(R.id.shareImageButton);
        shareImageButton.setBackgroundResource(outValue.resourceId);
        shareImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // broadcastMessage starts as a non-null instance, so this test passes even when no
                // extra was given and the share text is then built from an empty message.
                if (broadcastMessage != null)
                {
                    shareMessage();
                }
            }
        });



        shareButton = (Button) findViewById(R.id.shareButton);
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        shareButton.setTypeface(UIApplication.DefaultTypeFace);
        shareButton.setText(UIApplication.AppVariables.get("shareToYourFriends"));

        // Hides the button for users with no token; onCreate checks this again together with the
        // message id.
        if (UIApplication.localUserInfo.getToken().equals(""))
        {
            shareButton.setVisibility(View.GONE);
        }

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The overlay stays up until one of friendHandler's three callbacks hides it.
                progressLayout.setVisibility(View.VISIBLE);
                UIApplication.dataManager.GetMyFriends(friendHandler, UIApplication.localUserInfo, 1);
            }
        });



    }

    /**
     * Binds the body views and the text-size buttons, and computes the shared padding.
     */
    private void drawLayout()
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        // 10dp in pixels; at a density of 3.0 this is 30.
        padding = (int) (10 * (getResources().getDisplayMetrics().density));

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // The empty listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the views underneath while it is visible.
        progressLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        progressLayout.setVisibility(View.GONE);



        increaseTextView = (TextView) findViewById(R.id.increaseTextView);
        increaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        increaseTextView.setTypeface(UIApplication.DefaultTypeFace);
        increaseTextView.setBackgroundResource(outValue.resourceId);
        increaseTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // textSize is kept between 7 and 30 dp; from the starting 14, sixteen taps reach
                // 30 and further taps do nothing.
                if (textSize == 30)
                {
                    return;
                }

                textSize++;
                changeTextSize(textSize);
            }
        });



        decreaseTextView = (TextView) findViewById(R.id.decreaseTextView);
        decreaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        decreaseTextView.setTypeface(UIApplication.DefaultTypeFace);
        decreaseTextView.setBackgroundResource(outValue.resourceId);
        decreaseTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Lower bound; seven taps from 14 reach 7.
                if (textSize == 7)
                {
                    return;
                }

                textSize--;
                changeTextSize(textSize);
            }
        });

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Lets the user select and copy the message body.
        messageTextView.setTextIsSelectable(true);

        communityTitleTextView = (TextView) findViewById(R.id.communityTitleTextView);
        communityTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        communityTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        dateTextView = (TextView) findViewById(R.id.dateTextView);
        dateTextView.setTypeface(UIApplication.DefaultTypeFace);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);


    }

    /**
     * Current size shared by both buttons; it starts at 14 to match the message view's first size.
     */
    int textSize = 14;

    /**
     * Sets the body, the title and the date to the same size, so the first tap on increase moves
     * all three to 15, even though the title started at 13 and the date at 12.
     */
    public void changeTextSize(int sizeDP)
    {
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDP);
        communityTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDP);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDP);
    }

    /**
     * Mirrors the back arrow by turning it 180 degrees, then makes the root, body and title
     * right-to-left.
     */
    public void setLayoutDirectionRTL()
    {
        backImageButton.setRotation(180);

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

        messageTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        messageTextView.setTextDirection(View.TEXT_DIRECTION_RTL);

        titleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        titleTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Changes only the root layout and leaves the arrow's rotation as it is.
     */
    public void setLayoutDirectionLTR()
    {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    public void shareMessage()
    {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // Text is the name, a newline, the date, a blank line, then the message body.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, broadcastMessage.getName() + "\n" + broadcastMessage.getPublishDate() + "\n\n" + broadcastMessage.getBroadcastMessage());
        sharingIntent.setType("text/plain");
        // Starts the send action directly with startActivity, without wrapping it in a chooser.
        startActivity(sharingIntent);
    }

    /**
     * All three callbacks do the same thing: hide the overlay, parse the response as a friend
     * list, then show the error popup or open the picker. A failed or cancelled request whose
     * response parses without an error therefore still opens the picker.
     */
    void initializeFriendHandler()
    {
        friendHandler = new RemoteResourceHandler();
        friendHandler.setDidFinish(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                progressLayout.setVisibility(View.GONE);
                // msg.obj is cast to ResponseDescriptor, so the data manager must post that type.
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse given = Parser.parseFriends(descriptor.getResponseDictionary());
                if (given.isError())
                {
                    loadDialog(given.getErrorMessage());
                    return;
                }

                friendList = new ArrayList();

                // The new empty list made just above is immediately replaced by the parsed
                // response object.
                friendList = (ArrayList) given.getResponseObject();

                // Each successful load builds a new dialog, so repeated taps on share give fresh
                // pickers.
                loadFriendDialog(friendList);
            }
        });

        // Set up a failure handler to handle any
        // failures that occur during the loading
        // process.

        friendHandler.setDidFail(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                progressLayout.setVisibility(View.GONE);
                ServerDataResponse given = Parser.parseFriends(descriptor.getResponseDictionary());
                if (given.isError())
                {
                    loadDialog(given.getErrorMessage());
                    return;
                }

                friendList = new ArrayList();

                friendList = (ArrayList) given.getResponseObject();

                loadFriendDialog(friendList);
            }
        });


        // Set up a cancel handler to handle any
        // cancel operation during the loading
        // process.

        friendHandler.setDidCancel(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                progressLayout.setVisibility(View.GONE);
                ServerDataResponse given = Parser.parseFriends(descriptor.getResponseDictionary());
                if (given.isError())
                {
                    loadDialog(given.getErrorMessage());
                    return;
                }

                friendList = new ArrayList();

                friendList = (ArrayList) given.getResponseObject();

                loadFriendDialog(friendList);
            }
        });
    }

    /**
     * Each callback hides the dialog's overlay and parses a simple response. On error the popup
     * shows and the picker stays open so the user can send again; otherwise the picker is
     * dismissed.
     */
    void initializeForwardHandler()
    {
        forwardHandler = new RemoteResourceHandler();
        forwardHandler.setDidFinish(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                progressDialog.setVisibility(View.GONE);
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse dataResponse = Parser.parseSimpleResponse(descriptor.getResponseDictionary());

                if (dataResponse.isError())
                {
                    loadDialog(dataResponse.getErrorMessage());
                    return;
                }

                // dialog refers to the picker most recently built by loadFriendDialog.
                dialog.dismiss();

            }
        });


        // Set up a failure handler to handle any
        // failures that occur during the loading
        // process.

        forwardHandler.setDidFail(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                progressDialog.setVisibility(View.GONE);
                ServerDataResponse dataResponse = Parser.parseSimpleResponse(descriptor.getResponseDictionary());
                if (dataResponse.isError())
                {
                    loadDialog(dataResponse.getErrorMessage());
                    return;
                }
                dialog.dismiss();
            }
        });


        // Set up a cancel handler to handle any
        // cancel operation during the loading
        // process.

        forwardHandler.setDidCancel(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                progressDialog.setVisibility(View.GONE);
                ServerDataResponse dataResponse = Parser.parseSimpleResponse(descriptor.getResponseDictionary());
                if (dataResponse.isError())
                {
                    loadDialog(dataResponse.getErrorMessage());
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows an error popup sized from the screen width and height captured in onCreate.
     */
    private void loadDialog(String msg)
    {
        PopUpDialogErrorMSG loadDialog = new PopUpDialogErrorMSG(NotificationDetailActivity.this, width, height);
        loadDialog.loadErrorMSG(msg);
    }

    /**
     * Builds a new picker on every call and points the dialog, sendButton, progressDialog and
     * selectFriendToShareAdapter fields at it, so the forward callbacks and the send handler
     * always act on the latest picker.
     */
    public void loadFriendDialog(ArrayList friendList)
    {
        dialog = new Dialog(NotificationDetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_share_msg_to_friend);


        TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setText(UIApplication.AppVariables.get("myfriends"));

        ImageButton closeImageButton = (ImageButton) dialog.findViewById(R.id.closeImageButton);
        // Uses outValue and padding that were set in drawLayout.
        closeImageButton.setBackgroundResource(outValue.resourceId);
        closeImageButton.setPadding(padding, padding, padding, padding);
        closeImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });


        sendButton = (Button) dialog.findViewById(R.id.sendButton);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendButton.setTypeface(UIApplication.BoldTypeFace);
        sendButton.setText(UIApplication.AppVariables.get("send"));
        sendButton.setTextColor(Color.parseColor("#ffffff"));
        // Starts in the unclicked color because nothing is selected yet; the adapter listener
        // switches it as the selection changes.
        sendButton.setBackgroundColor(getResources().getColor(R.color.button_color_unclicked));
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reads the selection from the adapter and sends nothing when it is empty.
                selectedFriend = selectFriendToShareAdapter.getSelectedFriend();
                if (selectedFriend.size()==0)
                {
                    return;
                }
                forwardNotification(selectedFriend);
                // The request is asynchronous, so the overlay is shown after the call and
                // forwardHandler's callback hides it.
                progressDialog.setVisibility(View.VISIBLE);
            }
        });

        progressDialog = (RelativeLayout) dialog.findViewById(R.id.progressLayout);
        progressDialog.setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        selectFriendToShareAdapter = new SelectFriendToShareAdapter(NotificationDetailActivity.this, friendList, width, height);
        // The adapter reports the current selection; a non-empty one turns the send button to the
        // clicked color and makes it clickable, and an empty one reverses both.
        selectFriendToShareAdapter.setAdapterListener(new SelectFriendToShareAdapter.AdapterListener() {
            @Override
            public void sendSelectedObject(ArrayList selectedObject) {
                if(selectedObject.size()>0)
                {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.button_color_clicked));
                    sendButton.setClickable(true);
                }else {
                    sendButton.setBackgroundColor(getResources().getColor(R.color.button_color_unclicked));
                    sendButton.setClickable(false);
                }
            }
        });

        recyclerView.setAdapter(selectFriendToShareAdapter);
        dialog.show();
    }



    /**
     * Turns the friends into a JSON array of id strings, for example friends with ids 5 and 12
     * give ["5","12"], and sends it with the message id and the user's token; an empty list sends
     * nothing.
     */
    private void forwardNotification(ArrayList selectedFriend)
    {

        if (selectedFriend.size()>0){
        friendId.clear();
        for (Object object:selectedFriend){
            // Each element is cast to Friend, so the adapter's selection must hold Friend objects.
            Friend friend=(Friend)object;
            friendId.add(String.valueOf(friend.getId()));
        }
        Gson gson=new Gson();
        String serializedData= gson.toJson(friendId);
        UIApplication.dataManager.ForwardNotification(forwardHandler, broadcastMessage.getId(), serializedData, UIApplication.localUserInfo.getToken());
        }

    }

    /**
     * Stays null until init succeeds.
     */
    Tracker mTracker;

    @Override
    public void init()
    {
        // Any failure here is ignored, leaving mTracker null; screenName's own try then catches
        // the failed call, so missing analytics never stop the screen.
        try {
            UIApplication application=(UIApplication)getApplication();
            mTracker = application.getDefaultTracker();
        }
        catch (Exception e) {}
    }

    @Override
    public void screenName()
    {
        try {
            String name =getString(R.string.NotificationDetailScreen);
            // The screen name is the string resource, a dash, then the full message text.
            mTracker.setScreenName(name+" - "+broadcastMessage.getBroadcastMessage());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {}
    }

}
