/*
 * Lets a user write a condolence message for the obituary passed in the launching Intent and post
 * it through the app-wide DataManager. onCreate reads the Obituary extra and the shared
 * UIApplication objects, builds the response handlers, then sets up the toolbar and the form.
 * Tapping send checks for text, shows a progress overlay and posts the message; the handlers hide
 * the overlay and either show an error popup or swap the form for a confirmation panel and set
 * RESULT_OK. Analytics hits go through a Tracker that init() sets, and every tracker call swallows
 * its exceptions.
 */
package me.zentalix.kholood.ModuleObituaryRemembrance;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class WriteMessageActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    private RelativeLayout progressLayout;
    private TextView messageTextView, sentTextView, sendTextView;
    private EditText messageEditText;
    private RelativeLayout sendMessageLayout, writeMessaheSubHeaderLayout, messageSentLayout;
    private RemoteResourceHandler addItemHandler;

    /**
     * Replaced in onCreate by the "Obituary" Intent extra; the form's labels and the post both
     * read its name and id.
     */
    Obituary obituary = new Obituary();
    DataManager dataManager;
    private LocalUserInfo localUserInfo = new LocalUserInfo();
    private Tracker mTracker;

    /**
     * Screen size in pixels, read once in onCreate and handed to every error popup.
     */
    private int width, height;
    //ToolbarLayout
    private TypedValue outValue;
    /**
     * 16dp converted to pixels (density 2.0 gives 32px), applied on all four sides of both toolbar
     * buttons.
     */
    private int padding;

    private RelativeLayout toolbarLayout;
    private TextView headerTextView;
    private ImageButton backImageButton, closeImageButton;
    /**
     * All three callbacks start by hiding the progress overlay that the send click showed, so the
     * screen is never left blocked.
     */
    void initializeAddItemHandler() {
        addItemHandler = new RemoteResourceHandler();
        // A server-reported error still arrives here, so the parsed response is checked first; an
        // error shows the popup and keeps the form so the user can retry.
        addItemHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
                ResponseDescriptor responseDesc = (ResponseDescriptor) msg.obj;
                ServerDataResponse serverDataResponse = Parser.parseAddItem(responseDesc.getResponseDictionary());
                if (serverDataResponse.isError()) {
                    String errorMSG = serverDataResponse.getErrorMessage();
                    loadDialog(errorMSG);
                    return;
                }

                // On success the toolbar keeps only the close button, so leaving after a send goes
                // through finish() with RESULT_OK already set.
                closeImageButton.setVisibility(View.VISIBLE);
                backImageButton.setVisibility(View.GONE);
                headerTextView.setVisibility(View.GONE);

                writeMessaheSubHeaderLayout.setVisibility(View.GONE);
                messageSentLayout.setVisibility(View.VISIBLE);
                messageEditText.setVisibility(View.GONE);
                setResult(RESULT_OK);
            }
        });
        // A failure shows its error message; the form stays and no result is set.
        addItemHandler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
                ResponseDescriptor responseDesc = (ResponseDescriptor) msg.obj;
                ServerDataResponse serverDataResponse = Parser.parseAddItem(responseDesc.getResponseDictionary());
                loadDialog(serverDataResponse.getErrorMessage());
            }
        });
        // A cancel only hides the progress overlay: the form stays and no result is set.
        addItemHandler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_message);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        obituary = (Obituary) getIntent().getSerializableExtra("Obituary");
        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;
        // The handlers must exist before doLayout wires the send button that passes
        // addItemHandler. Their callbacks use views found later, which is fine because they only
        // fire after a send.
        initializeAddItemHandler();
        doToolbarLayout();
        doLayout();
        // Applied after both layout methods because it looks up views they have already inflated
        // and set up.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    private void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL() {
        // Mirrors the back arrow so it points the right way in right-to-left layouts.
        findViewById(R.id.backImageButton).setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.messageTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.sentTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    private void doLayout() {
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // An empty listener makes the overlay clickable, so while a send is in progress taps land
        // on it instead of the form underneath.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        progressLayout.setVisibility(View.GONE);
        writeMessaheSubHeaderLayout = (RelativeLayout) findViewById(R.id.writeMessaheSubHeaderLayout);
        messageSentLayout = (RelativeLayout) findViewById(R.id.messageSentLayout);
        messageSentLayout.setVisibility(View.GONE);
        // Same idea: the confirmation panel swallows taps so the hidden form behind it can't be
        // used.
        messageSentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        // Built as localized prefix + " " + first name + " " + last name, e.g. "<prefix> Jane
        // Doe".
        messageTextView.setText((String) UIApplication.AppVariables.get("writemessagedefinitiontext") + " " + obituary.getFirstName() + " " + obituary.getLastName());
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageEditText.setTypeface(UIApplication.DefaultTypeFace);
        messageEditText.setHint((String) UIApplication.AppVariables.get("yourmessagehint"));
        sendTextView = (TextView) findViewById(R.id.sendTextView);
        sendTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sendTextView.setTypeface(UIApplication.DefaultTypeFace);
        sendTextView.setText((String) UIApplication.AppVariables.get("sendyourmessage"));
        sentTextView = (TextView) findViewById(R.id.sentTextView);
        sentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        sentTextView.setTypeface(UIApplication.DefaultTypeFace);
        // The obituary's name sits between two localized phrases, each separated from it by two
        // tab characters.
        sentTextView.setText((String) UIApplication.AppVariables.get("messagesentdisplaymessage") + "\t\t" + obituary.getFirstName() + " " + obituary.getLastName() + "\t\t" + (String) UIApplication.AppVariables.get("hasbeenaddedtohisguestbook"));
        sendMessageLayout = (RelativeLayout) findViewById(R.id.sendMessageLayout);
        sendMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; a message of spaces alone passes and
                // is sent.
                if (messageEditText.getText().toString().equals("")) {
                    loadDialog((String) UIApplication.AppVariables.get("pleasewriteamessage"));
                    return;
                }
                // Shown before the request so a second tap can't start another send; one of the
                // handlers hides it again.
                progressLayout.setVisibility(View.VISIBLE);
                // The event label is the obituary id converted to a string.
                sendTrackerEvent("User Interactions", "Write Message", obituary.getId() + "");
                // Posts the text against the obituary id; the outcome comes back on
                // addItemHandler's finish, fail or cancel handler.
                dataManager.AddObituaryItem(addItemHandler, localUserInfo, obituary.getId(), 58, messageEditText.getText().toString());
                // Runs after the request is queued, using the tapped view to dismiss the keyboard.
                Configuration.hideKeyboardFrom(WriteMessageActivity.this, v);
            }
        });

    }

    private void doToolbarLayout() {
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        padding = (int) (16 * metrics.density);
        // Resolves the theme's selectable background so the toolbar buttons give touch feedback.
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);
        toolbarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerTextView.setTypeface(UIApplication.BoldTypeFace);
        headerTextView.setText((String) UIApplication.AppVariables.get("yourmessageofcondolence"));

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setImageResource(R.drawable.back_icon);
        // Uses the resource id resolved into outValue above.
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration.hideKeyboardFrom(WriteMessageActivity.this, v);
                // Goes back with no result set, unless a successful send already set RESULT_OK.
                onBackPressed();
            }
        });

        closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);
        closeImageButton.setBackgroundResource(outValue.resourceId);
        closeImageButton.setPadding(padding, padding, padding, padding);
        // Hidden until a send succeeds; the success handler shows it and hides the back button.
        closeImageButton.setVisibility(View.GONE);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen; the caller receives the RESULT_OK set by the success handler.
                finish();
            }
        });


    }

    /**
     * Shows errorMsg in a popup sized from the stored screen size. Any exception from building or
     * showing it is caught and ignored, so the message is simply not shown.
     */
    private void loadDialog(String errorMsg) {
        try {
            PopUpDialogErrorMSG dialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
            dialogErrorMSG.loadErrorMSG(errorMsg);
        } catch (Exception ex) {
        }
    }

    @Override
    public void init() {
        // Fetches the application's shared tracker. Until this runs mTracker is null, and the
        // tracker calls below fail silently inside their catch blocks.
        mTracker = ((UIApplication) getApplication()).getDefaultTracker();
    }

    @Override
    public void screenName() {
        try {
            // Records a screen-view hit under the DetailObituaryScreen string resource; failures
            // are ignored.
            mTracker.setScreenName(getString(R.string.DetailObituaryScreen));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
        }
    }

    /**
     * Sends one analytics event built from the three given strings; any exception, including a
     * missing tracker, is dropped so sending a message never fails because of analytics.
     */
    private void sendTrackerEvent(String category, String actionEventName, String labelForTracking) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(actionEventName)
                    .setLabel(labelForTracking)
                    .build());
        } catch (Exception ex) {
        }
    }
}
