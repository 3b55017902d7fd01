/*
 * Runs the screen for sending a broadcast message to chosen communities. onCreate builds the
 * toolbar and the hidden confirmation view. It then either fetches the user's joined communities
 * through dataManager and userHandler, or opens the community selection fragment at once when
 * dataManager already holds them. The selection fragment hands its chosen lists to a text entry
 * fragment, whose message is sent through dataManager.SendBroadCast with the handler callbacks. On
 * success the fragment stack is cleared and the confirmation view with a close button replaces it.
 * Both fragments are stacked in R.id.container through addFragment, which names each back stack
 * entry after the fragment's class.
 */
package me.zentalix.kholood.ModuleSendBroadcast;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class SendBroadcastActivity extends AppCompatActivity {
    /**
     * The fresh instance is replaced in onCreate by the shared UIApplication.localUserInfo, whose
     * token and data are sent with every request.
     */
    LocalUserInfo localUserInfo = new LocalUserInfo();
    DataManager dataManager;
    /**
     * Receives the callbacks for the send request, while userHandler receives those for the
     * community fetch; each must be built before the request that uses it is started.
     */
    private RemoteResourceHandler handler;
    private RemoteResourceHandler userHandler;
    /**
     * Holds the latest community list taken from a fetch response and is replaced on every
     * response that carries no error.
     */
    private ArrayList userCommunity = new ArrayList();

    /**
     * Wires the send-broadcast callbacks; each of the three parses the response the same way, and
     * only the finish path changes the screen.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        handler.setDidFinish(new Handler() {

            @Override
            public void handleMessage(Message inputMessage) {

                ResponseDescriptor response = (ResponseDescriptor) inputMessage.obj;
                // The parsed error flag, not the callback that fired, decides whether an error
                // dialog is shown.
                ServerDataResponse userInfo = Parser.parseSendBroadCastResponse(response.getResponseDictionary());

                if (userInfo.isError()) {

                    loadDialog(userInfo.getErrorMessage());
                    return;
                }

                try {
                    // Two pops remove the text entry and selection fragments, the two entries
                    // addFragment pushed on the normal path; any exception here is ignored so the
                    // confirmation view is still shown.
                    getSupportFragmentManager().popBackStack();
                    getSupportFragmentManager().popBackStack();
                } catch (Exception ex) {

                }

                // Hiding the fragment container lets the confirmation layout take its place on
                // screen.
                findViewById(R.id.container).setVisibility(View.GONE);

                broadcastLayout.setVisibility(View.VISIBLE);
                // With back hidden and close shown, the close button, which finishes the activity,
                // is the on-screen way out after a successful send.
                backImageButton.setVisibility(View.GONE);
                closeImageButton.setVisibility(View.VISIBLE);
                headerTextView.setText("");
                subHeaderTextView.setText("");
            }
        });
        // The failure path shows a dialog when the parsed response carries an error flag, and
        // otherwise leaves the current screen in place.
        handler.setDidFail(new Handler() {

            @Override
            public void handleMessage(Message inputMessage) {

                ResponseDescriptor response = (ResponseDescriptor) inputMessage.obj;
                ServerDataResponse userInfo = Parser.parseSendBroadCastResponse(response.getResponseDictionary());

                if (userInfo.isError()) {

                    loadDialog(userInfo.getErrorMessage());
                    return;
                }

            }
        });
        // Cancellation is handled like failure: a parsed error shows a dialog,
        // otherwise the current screen stays in place.
        handler.setDidCancel(new Handler() {

            @Override
            public void handleMessage(Message inputMessage) {

                ResponseDescriptor response = (ResponseDescriptor) inputMessage.obj;
                ServerDataResponse userInfo = Parser.parseSendBroadCastResponse(response.getResponseDictionary());

                if (userInfo.isError()) {

                    loadDialog(userInfo.getErrorMessage());
                    return;
                }

            }
        });
    }

    /**
     * Wires the community fetch callbacks; only a successful fetch refreshes the cached joined
     * list in dataManager, so a later launch of this screen can skip the fetch because onCreate
     * checks that list's size.
     */
    void initializeUserCommunityHandler() {
        userHandler = new RemoteResourceHandler();
        userHandler.setDidFinish(new Handler() {

            @Override
            public void handleMessage(Message inputMessage) {

                ResponseDescriptor response = (ResponseDescriptor) inputMessage.obj;
                ServerDataResponse userInfo = Parser.parseCommunitiesResponse(response.getResponseDictionary());

                if (userInfo.isError()) {

                    loadDialog(userInfo.getErrorMessage());
                    return;
                }

                userCommunity = new ArrayList();
                // The cast expects the parsed response object to be an ArrayList; any other type
                // throws ClassCastException, and the empty list built on the line above is
                // discarded.
                userCommunity = (ArrayList) userInfo.getResponseObject();

                // Clearing before addAll makes the cache hold exactly the server's list, with no
                // duplicates left from an earlier fetch.
                dataManager.getJoinedCommunity().clear();

                dataManager.getJoinedCommunity().addAll(userCommunity);

                loadSendBroadcastCommunitySelectionFragment();
            }
        });
        // On failure or cancel without a parsed error the list is stored locally, but dataManager
        // is not updated; the selection fragment is still loaded.
        userHandler.setDidFail(new Handler() {

            @Override
            public void handleMessage(Message inputMessage) {

                ResponseDescriptor response = (ResponseDescriptor) inputMessage.obj;
                ServerDataResponse userInfo = Parser.parseCommunitiesResponse(response.getResponseDictionary());

                if (userInfo.isError()) {

                    loadDialog(userInfo.getErrorMessage());
                    return;
                }

                userCommunity = new ArrayList();
                userCommunity = (ArrayList) userInfo.getResponseObject();

                loadSendBroadcastCommunitySelectionFragment();
            }
        });
        userHandler.setDidCancel(new Handler() {

            @Override
            public void handleMessage(Message inputMessage) {

                ResponseDescriptor response = (ResponseDescriptor) inputMessage.obj;
                ServerDataResponse userInfo = Parser.parseCommunitiesResponse(response.getResponseDictionary());

                if (userInfo.isError()) {

                    loadDialog(userInfo.getErrorMessage());
                    return;
                }

                userCommunity = new ArrayList();
                userCommunity = (ArrayList) userInfo.getResponseObject();

                loadSendBroadcastCommunitySelectionFragment();
            }
        });
    }

    /**
     * 16dp converted to pixels in doToolbarLayout; at a density of 2.0 this is 32 pixels on every
     * side of each toolbar button.
     */
    private int padding;

    private LinearLayout broadcastLayout;

    private RelativeLayout toolbarLayout;

    private TextView headerTextView;

    private TextView subHeaderTextView;


    private ImageButton backImageButton;
    private ImageButton closeImageButton;
    /**
     * Holds the theme's resolved selectableItemBackground, whose resourceId becomes the background
     * of both toolbar buttons.
     */
    private TypedValue outValue;
    TextView textView;
    /**
     * Screen size in pixels, read in onCreate and passed to every error popup.
     */
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_broadcast);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        width = dm.widthPixels;
        height = dm.heightPixels;

        // The community handler is built before the fetch below can start; doToolbarLayout must
        // also run before the direction setters, which use the header text views it assigns.
        initializeUserCommunityHandler();
        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;
        initializeHandler();

        doToolbarLayout();

        doLayout();

        // An empty cache starts a fetch, and its callback opens the selection fragment; a
        // non-empty cache opens the fragment immediately.
        if (dataManager.getJoinedCommunity().size() == 0) {
            dataManager.GetMyCommunity(userHandler, localUserInfo.getToken());

        } else {
            loadSendBroadcastCommunitySelectionFragment();
        }

        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }
    }

    private void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

        subHeaderTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        subHeaderTextView.setTextDirection(View.TEXT_DIRECTION_LTR);

        headerTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        headerTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * The back arrow is turned 180 degrees so it points toward the start edge of a right-to-left
     * layout.
     */
    private void setLayoutDirectionRTL() {

        findViewById(R.id.backImageButton).setRotation(180f);

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

        subHeaderTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        subHeaderTextView.setTextDirection(View.TEXT_DIRECTION_RTL);

        headerTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        headerTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * The confirmation layout stays hidden until the finish callback of the send request reveals
     * it.
     */
    private void doLayout() {
        broadcastLayout = (LinearLayout) findViewById(R.id.broadcastLayout);
        broadcastLayout.setVisibility(View.GONE);
        textView = (TextView) findViewById(R.id.textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        textView.setText(UIApplication.AppVariables.get("broadcastsent"));
    }


    /**
     * Opens the community selection screen and checks its result; selectedCommunities may be
     * empty, but mySelectedCommunities needs at least one entry.
     */
    private void loadSendBroadcastCommunitySelectionFragment() {
        final SendBroadcastCommunitySelectionFragment myFragment;

        myFragment = SendBroadcastCommunitySelectionFragment.newInstance();
        addFragment(myFragment);
        myFragment.setOnFragmentInteractionListener(new SendBroadcastCommunitySelectionFragment.OnFragmentInteractionListener() {
            @Override
            public void loadBroadcastTextEntry(final ArrayList selectedCommunities, final ArrayList mySelectedCommunities) {
                // For example, three entries in selectedCommunities and none in
                // mySelectedCommunities show the broadcasterror dialog and stay on the selection
                // screen.
                if(mySelectedCommunities.size() == 0)
                {
                    loadDialog(UIApplication.AppVariables.get("broadcasterror"));
                    return;
                }
                loadBroadcastTextEntryFragment(selectedCommunities,mySelectedCommunities);
                return;
            }
        });

    }

    /**
     * The subheader is cleared while the text entry screen is shown and restored by onBackPressed
     * when the selection screen returns.
     */
    private void loadBroadcastTextEntryFragment(final ArrayList<Community> selectedCommunities, final ArrayList<Community> mySelectedCommunities) {
        subHeaderTextView.setText("");
        final SendBroadcastTextEntryFragment myFragment;

        myFragment = SendBroadcastTextEntryFragment.newInstance(selectedCommunities);
        addFragment(myFragment);
        myFragment.setOnFragmentInteractionListener(new SendBroadcastTextEntryFragment.OnFragmentInteractionListener() {
            @Override
            public void sendBroadcastMessage(String messageBody) {


                ArrayList<String> arrayList = new ArrayList<>();

                // Both lists are turned into id strings for the request; communities with ids 7
                // and 12 become "7" and "12".
                for (Community tmp : selectedCommunities) {
                    arrayList.add(String.valueOf(tmp.getId()));
                }

                ArrayList<String> myArrayList = new ArrayList<>();

                for (Community tmp : mySelectedCommunities) {
                    myArrayList.add(String.valueOf(tmp.getId()));
                }

                // The result arrives through handler, whose finish callback switches to the
                // confirmation view.
                dataManager.SendBroadCast(handler, arrayList, myArrayList, localUserInfo, messageBody);
            }

        });
    }

    private void doToolbarLayout() {
        final float scale2 = getResources().getDisplayMetrics().density;
        // Density scaling turns 16dp into pixels; at a density of 3.0 this gives 48.
        padding = (int) (16 * scale2);

        if (android.os.Build.VERSION.SDK_INT >= 11) {

            outValue = new TypedValue();
            // Only resolved when the SDK check holds; the buttons below read outValue.resourceId
            // afterward.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);


        }

        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);

        toolbarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        headerTextView.setTypeface(UIApplication.BoldTypeFace);
        headerTextView.setText(UIApplication.AppVariables.get("menu_send_broadcasts"));


        subHeaderTextView = (TextView) findViewById(R.id.subHeaderTextView);
        subHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subHeaderTextView.setTypeface(UIApplication.DefaultTypeFace);
        subHeaderTextView.setText(UIApplication.AppVariables.get("sendbroadcastsubheader"));


        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setImageResource(R.drawable.back_icon);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The keyboard is hidden first, and the press then goes through onBackPressed so
                // it follows the same back stack rules as the system back key.
                Configuration.hideKeyboardFrom(SendBroadcastActivity.this, arg0);
                onBackPressed();

            }
        });
        closeImageButton = (ImageButton) findViewById(R.id.closeImageButton);
        closeImageButton.setBackgroundResource(outValue.resourceId);
        closeImageButton.setPadding(padding, padding, padding, padding);
        // Kept hidden until a send succeeds, when the finish callback swaps it in for the back
        // button.
        closeImageButton.setVisibility(View.GONE);
        closeImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * popBackStackImmediate with flag 0 pops every entry above the one named after the fragment's
     * class and keeps that entry on top, returning true when the name is found. In that case the
     * passed instance is never added. For example, with a stack of selection then text entry,
     * adding a new selection fragment pops text entry and leaves the existing selection fragment
     * showing.
     */
    private void addFragment(Fragment fragment1) {
        String backStateName = fragment1.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.container, fragment1);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        Integer i;
        // Fewer than two entries means only the selection screen, or nothing, is stacked (as after
        // a successful send cleared it), so the activity finishes instead of popping to an empty
        // container.
        if (((i = getSupportFragmentManager().getBackStackEntryCount()).intValue() < 2)) {

            finish();
            return;
        }
        super.onBackPressed();
        // The catch covers a null current fragment; when the selection screen is on top again, its
        // subheader text is restored.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        try {
            if (currentFragment.getClass().equals(SendBroadcastCommunitySelectionFragment.class)) {
                subHeaderTextView.setText(UIApplication.AppVariables.get("sendbroadcastsubheader"));

            }
        } catch (Exception ex) {

        }
    }

    private void loadDialog(String message) {
        // The popup is sized from the screen width and height captured in onCreate.
        PopUpDialogErrorMSG myPopUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
        myPopUpDialogErrorMSG.loadErrorMSG(message);
    }

}
