/*
 * Collects a community suggestion, sends it through the shared data manager and reports how it
 * went. onCreate looks up the screen size, builds the one response handler and then the views;
 * only after that does it fill in a passed community and set the layout direction, because both
 * touch views that drawLayout looks up. A tap on send checks the four fields, shows the progress
 * overlay and sends the request. Every outcome of the request comes back to onSuggestResponse,
 * which hides the overlay and opens either an error popup or the thank-you popup that closes the
 * screen.
 */
package me.zentalix.kholood;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

/**
 * Form to suggest a community that the user cannot find: the community's name and place, and the
 * name and phone number of the person to contact about it. Every field is required. A "Community"
 * extra, sent from a community without a leader, fills in its name and place.
 */
public class SuggestCommunityActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and reused for every send, so the same callbacks answer each retry
     * after an error.
     */
    private RemoteResourceHandler handler;
    private TextInputLayout communityNameTextInputLayout, locationTextInputLayout, userNameTextInputLayout, phoneTextInputLayout;
    private TextInputEditText communityNameEditText, locationEditText, userNameEditText, phoneEditText;
    private RelativeLayout progressLayout;
    /**
     * Holds the theme's selectableItemBackground once drawLayout resolves it; the back button
     * reads its resourceId to get the touch-feedback background.
     */
    private TypedValue outValue;
    private ImageButton backImageButton;
    private int padding;
    private TextView headerTextView, subHeaderTextView;
    private Button sendButton;
    /**
     * Screen size in pixels, passed to each popup this screen opens.
     */
    int width, height;
    DataManager dataManager;

    /**
     * Finish, fail and cancel are handled alike: the overlay is hidden, then either an error or
     * the thank-you dialog that closes the screen is shown.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        // A Handler built with no Looper argument binds to the thread that creates it, here the
        // main thread during onCreate, so onSuggestResponse can safely touch views.
        Handler reply = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onSuggestResponse(msg);
            }
        };
        handler.setDidFinish(reply);
        handler.setDidFail(reply);
        handler.setDidCancel(reply);
    }

    /**
     * A request that failed has no body to parse; it shows the generic "try again" text instead of
     * the thanks.
     */
    private void onSuggestResponse(Message msg) {
        // The data manager puts a ResponseDescriptor in msg.obj for finish, fail and cancel alike.
        ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
        progressLayout.setVisibility(View.GONE);
        // The null check comes before parsing, so the parser only ever receives a body that
        // exists.
        if (responseDescriptor.getResponseDictionary() == null) {
            loadDialog("");
            return;
        }
        // The server can answer with an error, such as a rejected field, which is shown as its own
        // message instead of the thanks.
        ServerDataResponse response = Parser.parseSuggestCommunityResponse(responseDescriptor.getResponseDictionary());
        if (response.isError()) {
            loadDialog(response.getErrorMessage());
        } else {
            // Uses the same thank-you text as the contact form; the user must confirm it, and
            // confirming finishes the activity.
            loadFinishDialog(UIApplication.AppVariables.get("contactUsThanks"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_community);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        dataManager = UIApplication.dataManager;

        // The handler must exist before drawLayout wires the send button, and drawLayout must run
        // before the extras are read, since the edit texts it looks up receive the community's
        // values.
        initializeHandler();
        drawLayout();

        // Only the name and place come from the extra; the contact name and phone are always left
        // for the user to type.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getSerializable("Community") != null) {
            Community community = (Community) bundle.getSerializable("Community");
            communityNameEditText.setText(community.getCommunityName());
            locationEditText.setText(community.getLocation());
        }

        // Runs after drawLayout because the right-to-left branch rotates the back button that
        // drawLayout looks up.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }
    }

    private void drawLayout() {
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        padding = (int) (getResources().getDisplayMetrics().density * 16f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            // With resolveRefs true the resolved attribute gives the resource id of the drawable
            // itself, which is what setBackgroundResource needs.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // The empty listener makes the overlay take the taps while the suggestion is sent.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        progressLayout.setVisibility(View.GONE);

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        // Gives the back button the theme's standard press feedback.
        backImageButton.setBackgroundResource(outValue.resourceId);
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
        headerTextView.setText(UIApplication.AppVariables.get("suggestacommunity"));

        subHeaderTextView = (TextView) findViewById(R.id.subHeaderTextView);
        subHeaderTextView.setTypeface(UIApplication.DefaultTypeFace);
        subHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subHeaderTextView.setText(UIApplication.AppVariables.get("suggestcommunitiessubheader"));

        communityNameTextInputLayout = (TextInputLayout) findViewById(R.id.communityNameTextInputLayout);
        communityNameTextInputLayout.setHint(UIApplication.AppVariables.get("name"));
        communityNameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        communityNameEditText = (TextInputEditText) findViewById(R.id.communityNameEditText);
        communityNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        communityNameEditText.setTypeface(UIApplication.DefaultTypeFace);

        locationTextInputLayout = (TextInputLayout) findViewById(R.id.locationTextInputLayout);
        locationTextInputLayout.setHint(UIApplication.AppVariables.get("place"));
        locationTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        locationEditText = (TextInputEditText) findViewById(R.id.locationEditText);
        locationEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        locationEditText.setTypeface(UIApplication.DefaultTypeFace);

        userNameTextInputLayout = (TextInputLayout) findViewById(R.id.userNameTextInputLayout);
        userNameTextInputLayout.setHint(UIApplication.AppVariables.get("contactus_your_name"));
        userNameTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        userNameEditText = (TextInputEditText) findViewById(R.id.userNameEditText);
        userNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        userNameEditText.setTypeface(UIApplication.DefaultTypeFace);

        phoneTextInputLayout = (TextInputLayout) findViewById(R.id.phoneTextInputLayout);
        phoneTextInputLayout.setHint(UIApplication.AppVariables.get("phonenumber"));
        phoneTextInputLayout.setTypeface(UIApplication.DefaultTypeFace);

        phoneEditText = (TextInputEditText) findViewById(R.id.phoneEditText);
        phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        phoneEditText.setTypeface(UIApplication.DefaultTypeFace);

        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sendButton.setTypeface(UIApplication.DefaultTypeFace);
        sendButton.setText(UIApplication.AppVariables.get("send"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so the missing-field popup or the
                // overlay is not covered by it.
                Configuration.hideKeyboardFrom(SuggestCommunityActivity.this, view);
                submitSuggestion();
            }
        });
    }

    /**
     * A form with any empty field is refused before anything is sent. The token is sent as it is,
     * empty for a visitor.
     */
    private void submitSuggestion() {
        // The values are read as typed; no trimming is done, so a field holding only spaces counts
        // as filled.
        String communityName = communityNameEditText.getText().toString();
        String location = locationEditText.getText().toString();
        String userName = userNameEditText.getText().toString();
        String phone = phoneEditText.getText().toString();

        // Any one empty field stops the send and shows a single "missing field" message, without
        // marking which field it was.
        if (communityName.equals("") || location.equals("") || userName.equals("") || phone.equals("")) {
            loadDialog(UIApplication.AppVariables.get("error_missing_field"));
            return;
        }
        // The overlay is hidden again by whichever handler callback fires.
        progressLayout.setVisibility(View.VISIBLE);
        // Order of arguments: contact name, phone, community name, place; the logged-in user info
        // goes along for the token.
        dataManager.SuggestCommunity(handler, UIApplication.localUserInfo, userName, phone, communityName, location);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the activity starts finishing; the back button serves only
        // as a view from which the window token is taken, so this also works when the hardware
        // back key was pressed.
        super.onBackPressed();
        Configuration.hideKeyboardFrom(this, backImageButton);
    }

    /**
     * The back arrow is turned 180 degrees so it points toward the start edge.
     */
    public void setLayoutDirectionRTL() {
        // Paired with the RTL layout direction below, the rotation keeps the arrow pointing toward
        // the screen's start edge.
        backImageButton.setRotation(180);
        // Setting both layout and text direction on the root view passes them down to the form's
        // children that inherit direction.
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * The popup is sized from the screen size; any exception while building it is dropped, so a
     * response arriving while the screen closes cannot crash it.
     */
    private void loadDialog(String message) {
        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
            popUpDialogErrorMSG.loadErrorMSG(message);
        } catch (Exception e) {
        }
    }

    /**
     * Same popup as loadDialog, but confirming it closes the screen.
     */
    private void loadFinishDialog(String message) {
        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
            popUpDialogErrorMSG.loadErrorMSG(message);
            // The listener is attached after the message is loaded; only the confirm action closes
            // the screen.
            popUpDialogErrorMSG.setPopUpDialogErrorMSGListener(new PopUpDialogErrorMSG.PopUpDialogErrorMSGListener() {
                @Override
                public void confirmClick() {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }
}
