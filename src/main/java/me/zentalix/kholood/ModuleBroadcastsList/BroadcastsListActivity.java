/*
 * Shows the user's broadcasts under two tabs, sent and received, and links to a screen for sending
 * a new one. onCreate reads the screen size, styles the views in drawLayout, then adds the sent
 * fragment. Tapping a tab recolours both labels and separators and adds the matching fragment to
 * the container. When UIApplication's RTL flag is set, the layout direction is flipped after
 * setup. init must run before screenName, since screenName reports through the tracker that init
 * fetches.
 */
package me.zentalix.kholood.ModuleBroadcastsList;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import me.zentalix.kholood.GoogleAnalyticsListener;
import me.zentalix.kholood.ModuleSendBroadcast.SendBroadcastActivity;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class BroadcastsListActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    /**
     * Screen size in pixels, read in onCreate before drawLayout, which gives each tab label half
     * of width.
     */
    int width,height;
    Tracker mTracker;

    private ImageButton backImageButton;
    private TextView headerTextView, sendNewButton;
    private RelativeLayout container;
    private RelativeLayout sendSeparator, receivedSeparator;
    private TextView sendTextView, receivedTextView;
    /**
     * Holds the resolved selectableItemBackground, whose resourceId gives the back and send-new
     * buttons touch feedback.
     */
    private TypedValue outValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcasts_list);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        // The sent tab starts selected, because drawLayout colours its label dark and its
        // separator blue, so the sent fragment is added to match.
        drawLayout();
        launchSendFragment();


        if(UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }


    /**
     * Each call creates a new fragment and adds it on top of whatever the container already holds.
     */
    private void launchReceivedFragment(){
        ReceivedFragment receivedFragment = ReceivedFragment.newInstance();
        addFragment(receivedFragment);
    }
    private void launchSendFragment(){

        SentFragment sentFragment = SentFragment.newInstance();
        addFragment(sentFragment);
    }

    private void drawLayout(){

        container = (RelativeLayout) findViewById(R.id.container);

        // Draw Send fragment Obj
        sendTextView = (TextView) findViewById(R.id.sendTextView);
        sendTextView.setText(UIApplication.AppVariables.get("sent"));
        sendTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        sendTextView.setTextColor(Color.parseColor("#525252"));
        sendTextView.setTypeface(UIApplication.DefaultTypeFace);
        // Integer math multiplies before dividing, so a 1080-pixel-wide screen gives this label
        // 540 pixels, and the received label gets the same half.
        sendTextView.getLayoutParams().width = width * 50/100;
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected label uses the opaque grey and the other uses the same grey with
                // alpha 0x80, about half opacity; only the selected tab's separator is coloured.
                sendTextView.setTextColor(Color.parseColor("#525252"));
                receivedTextView.setTextColor(Color.parseColor("#80525252"));
                sendSeparator.setBackgroundColor(Color.parseColor("#667BE6"));
                receivedSeparator.setBackgroundColor(Color.TRANSPARENT);
                launchSendFragment();
            }
        });

        sendSeparator = (RelativeLayout) findViewById(R.id.sendSeparator);
        sendSeparator.setBackgroundColor(Color.parseColor("#667BE6"));

        // Draw Received fragment Obj
        receivedTextView = (TextView) findViewById(R.id.receivedTextView);
        receivedTextView.setText(UIApplication.AppVariables.get("received"));
        receivedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        receivedTextView.setTextColor(Color.parseColor("#80525252"));
        receivedTextView.setTypeface(UIApplication.DefaultTypeFace);
        receivedTextView.getLayoutParams().width = width * 50/100;
        receivedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receivedTextView.setTextColor(Color.parseColor("#525252"));
                sendTextView.setTextColor(Color.parseColor("#80525252"));
                receivedSeparator.setBackgroundColor(Color.parseColor("#667BE6"));
                sendSeparator.setBackgroundColor(Color.TRANSPARENT);
                launchReceivedFragment();
            }
        });

        receivedSeparator = (RelativeLayout) findViewById(R.id.receivedSeparator);
        receivedSeparator.setBackgroundColor(Color.TRANSPARENT);

        // 16 dp converted to pixels and truncated: at density 2.0 this is 32, used on all sides of
        // the back button and halved to 16 horizontally for the send-new button.
        int padding = (int)(16 * getResources().getDisplayMetrics().density);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Resolve the theme's selectable background for the buttons
            outValue = new TypedValue();
            // With resolveRefs true, the attribute is followed through to a drawable, whose id
            // lands in outValue.resourceId.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setImageResource(R.drawable.back_icon);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        headerTextView.setTypeface(UIApplication.BoldTypeFace);
        headerTextView.setText(UIApplication.AppVariables.get("mybroadcasttitle"));


        sendNewButton = (TextView) findViewById(R.id.sendNewButton);
        sendNewButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        sendNewButton.setTypeface(UIApplication.BoldTypeFace);
        sendNewButton.setText(UIApplication.AppVariables.get("sendabroadcast"));
        sendNewButton.setBackgroundResource(outValue.resourceId);
        sendNewButton.setPadding(padding/2, 0, padding/2, 0);
        sendNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendBroadcast = new Intent(BroadcastsListActivity.this, SendBroadcastActivity.class);
                startActivity(sendBroadcast);
            }
        });

    }

    private void addFragment(Fragment frag) {

        // The class name labels the back-stack entry, not the fragment itself, which is added
        // without a tag.
        String tag = frag.getClass().getName();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // This is add, not replace: earlier fragments stay in the container beneath the new one,
        // and each add becomes its own back-stack entry.
        ft.add(R.id.container, frag);
        ft.addToBackStack(tag);
        ft.commit();
    }
    public void setLayoutDirectionRTL() {
        // Turning the back icon 180 degrees makes it point the other way for right-to-left
        // reading.
        findViewById(R.id.backImageButton).setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.headerTextView).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.headerTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    @Override
    public void onBackPressed() {
        // super pops a fragment back-stack entry when one exists, but finish() runs
        // unconditionally afterwards, so back always closes this screen.
        super.onBackPressed();
        finish();
    }


    @Override
    public void init() {
        // This must run before screenName, because until then mTracker is null.
        mTracker = ((UIApplication) getApplication()).getDefaultTracker();
    }

    @Override
    public void screenName() {
        try {
            mTracker.setScreenName(getString(R.string.BroadcastListingScreenName));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception exception) {
            // handle exception and ignore.
            // Does not affect function of application.
        }
    }
}
