/*
 * Shows the candles, flowers and messages left on one obituary in a single list with four tabs
 * that filter it. onCreate reads an Obituary and a reaction Type from the intent extras, builds
 * the views in doLayout and drawHeaderBarr, then sends a GetObituaryItem request whose reply comes
 * back through one of the three Handlers set up in initializeHandler. Each reply replaces the
 * remembrance list and calls filterRemembrances, which splits it by type, writes the counts into
 * the tabs, builds a new adapter and clicks the tab chosen by viewPagerPosition. The tab methods
 * recolor the headers and swap the adapter's data. The message tab also shows a row that opens
 * WriteMessageActivity, and an OK result from that screen starts a reload.
 */
package me.zentalix.kholood.ModuleObituaryRemembrance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.AllReactionAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

public class DetailRemembranceActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the "Obituary" extra. Its id is sent with every fetch and its first
     * and last names go into each header text.
     */
    Obituary obituary = new Obituary();
    /**
     * Raw server list, each element cast to Remembrance in filterRemembrances. Each reply replaces
     * it whole, and it is the data shown by the all tab.
     */
    ArrayList remembrance = new ArrayList();
    private RecyclerView recyclerView;
    private AllReactionAdapter allReactionAdapter;
    /**
     * These three subsets of remembrance are filled only by filterRemembrances, which clears and
     * refills them in place on every reply rather than replacing them.
     */
    ArrayList candlesItems = new ArrayList();
    ArrayList  flowersItems=new ArrayList();
    ArrayList  messagesItems=new ArrayList();


    private TextView allTextView;
    private TextView candleTextView;
    private TextView flowerTextView;
    private TextView messageTextView;

    private RelativeLayout allSeparator;
    private RelativeLayout candleSeparator;
    private RelativeLayout flowerSeparator;
    private RelativeLayout messageSeparator;

    /**
     * 16 dp converted to pixels in doLayout. The tabs use half of it and the back button uses all
     * of it; at density 2.0 that is 32 px for the button and 16 px for each tab.
     */
    private int padding;
    /**
     * Holds the theme's selectableItemBackground, resolved in doLayout. drawHeaderBarr and the
     * back button read its resourceId, so doLayout has to run before drawHeaderBarr.
     */
    private TypedValue outValue;


    private ImageButton backImageButton;
    private TextView headerTextView;
    private TextView sendTextView;
    private RelativeLayout sendMessageLayout;


    private LocalUserInfo localUserInfo;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request code for WriteMessageActivity, matched in onActivityResult.
     */
    private static final int WriteMessageRequestCode = 869;


    /**
     * Reaction kind read from the "Type" extra; onCreate uses it to pick the first tab and header.
     */
    Configuration.Type type;
    /**
     * 1 selects candles, 2 flowers and 3 messages. filterRemembrances clicks the matching tab
     * after every reply. Tapping a tab does not change this value.
     */
    private int viewPagerPosition;

    /**
     * One handler is shared by every fetch (onCreate, pull-to-refresh and the return from the
     * writer), so all replies go through the same three callbacks.
     */
    private RemoteResourceHandler handler;

    DataManager dataManager;

    /**
     * Screen size in pixels taken in onCreate and passed to the adapter and to the error popup.
     */
    int width,height;

    /**
     * Creates the handler and its three callbacks before any request is sent. Each callback stops
     * the refresh spinner and parses the response dictionary with Parser.parseGetObituaryItem. It
     * then either shows the error text in a popup or replaces remembrance and filters it again.
     * The three bodies are the same, so a failed or cancelled reply that still parses to data
     * updates the list exactly like a success.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        // The no-argument Handler binds to the Looper of the thread that builds it, which is the
        // main thread here because onCreate calls this method.
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Received a response message in the user interface thread. Handle it here
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                // The spinner is stopped before parsing, so it ends whether the reply holds an
                // error or data.
                swipeRefreshLayout.setRefreshing(false);

                ServerDataResponse response = Parser.parseGetObituaryItem(responseDescriptor.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                } else {
                    // A new list is built rather than clearing the old one, and filterRemembrances
                    // then hands it to a fresh adapter.
                    remembrance = new ArrayList();
                    // The response object is cast to ArrayList here, and each element is later
                    // cast to Remembrance.
                    remembrance.addAll((ArrayList) response.getResponseObject());
                    filterRemembrances();
                }


            }

        });
        // Same steps as the success callback, run when the request reports failure.
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Received a failResponse message in the user interface thread. Handle it here
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);

                ServerDataResponse response = Parser.parseGetObituaryItem(responseDescriptor.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                } else {
                    remembrance = new ArrayList();
                    remembrance.addAll((ArrayList) response.getResponseObject());
                    filterRemembrances();
                }

            }

        });

        // Same steps again, run when the request is cancelled.
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Received a cancelResponse message in the user interface thread. Handle it here
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                swipeRefreshLayout.setRefreshing(false);

                ServerDataResponse response = Parser.parseGetObituaryItem(responseDescriptor.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                } else {
                    remembrance = new ArrayList();
                    remembrance.addAll((ArrayList) response.getResponseObject());
                    filterRemembrances();
                }

            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before doLayout and drawHeaderBarr, because both look up views by
        // id.
        setContentView(R.layout.activity_detail_remembrance);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

        // App-wide data manager and user info, sent with every fetch from this screen.
        dataManager = UIApplication.dataManager;
        localUserInfo=UIApplication.localUserInfo;

        // Order matters here. The handler must exist before GetObituaryItem is called. doLayout
        // must run before the type switch, which writes to headerTextView, and before
        // drawHeaderBarr, which needs padding and outValue.
        initializeHandler();
        doLayout();



        candlesItems = new ArrayList();
        flowersItems = new ArrayList();
        messagesItems = new ArrayList();

        // getExtras is dereferenced directly, so both "Obituary" and "Type" extras are required
        // for the screen to start.
        obituary = (Obituary) this.getIntent().getExtras().getSerializable("Obituary");

        // Candle maps to position 1 and Flower to 2. Any other type maps to 3 and also opens the
        // message writer at once.
        type = (Configuration.Type) this.getIntent().getExtras().get("Type");
        if (type.equals(Configuration.Type.Candle)){
            viewPagerPosition = 1;
            headerTextView.setText((String) UIApplication.AppVariables.get("candlesofcondolences")+"\t-\t"+obituary.getFirstName() + " " + obituary.getLastName());

        }else if(type.equals(Configuration.Type.Flower)){
            headerTextView.setText((String) UIApplication.AppVariables.get("flowersofcondolences")+"\t-\t"+obituary.getFirstName() + " " + obituary.getLastName());
            viewPagerPosition = 2;
        }else {
            headerTextView.setText((String) UIApplication.AppVariables.get("messagesofcondolences")+"\t-\t"+obituary.getFirstName() + " " + obituary.getLastName());
            viewPagerPosition = 3;
            // The writer opens on top of this screen while the fetch below is still running. Its
            // result comes back in onActivityResult.
            Intent intent = new Intent(DetailRemembranceActivity.this, WriteMessageActivity.class);
            intent.putExtra("Obituary", obituary);
            startActivityForResult(intent, WriteMessageRequestCode);
        }
        drawHeaderBarr();  // set up the all, candle, flower and message tabs
        // The spinner stays on until one of the handler callbacks turns it off.
        swipeRefreshLayout.setRefreshing(true);

        // The request is asynchronous, so the tabs show "0" counts until filterRemembrances runs.
        dataManager.GetObituaryItem(handler,localUserInfo,obituary.getId());

        // The app-wide flag decides whether the root, the header and the tabs are mirrored.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
          setLayoutDirectionRTL();
        }else{
           setLayoutDirectionLTR();
        }

    }

    /**
     * Finds the four tab labels, styles them, gives each a zero count and wires each one to its
     * load method. The separators are looked up here too, so no load method may run before this.
     */
    private void drawHeaderBarr() {

        allTextView = (TextView) findViewById(R.id.allTextView);
        allTextView.setTypeface(UIApplication.DefaultTypeFace);
        allTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The "0" placeholder is replaced by filterRemembrances, which uses a "\t\t" separator
        // instead of a space.
        allTextView.setText("0" + " " + (String) UIApplication.AppVariables.get("all"));
        allTextView.setBackgroundResource(outValue.resourceId);
        allTextView.setPadding(padding/2,padding/2,padding/2,padding/2);
        allTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAll();
            }
        });

        candleTextView = (TextView) findViewById(R.id.candleTextView);
        candleTextView.setTypeface(UIApplication.DefaultTypeFace);
        candleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        candleTextView.setText("0" + " " + (String) UIApplication.AppVariables.get("candles"));
        candleTextView.setBackgroundResource(outValue.resourceId);
        candleTextView.setPadding(padding/2,padding/2,padding/2,padding/2);


        candleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCandle();
            }
        });

        flowerTextView = (TextView) findViewById(R.id.flowerTextView);
        flowerTextView.setTypeface(UIApplication.DefaultTypeFace);
        flowerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        flowerTextView.setText("0" + " " + (String) UIApplication.AppVariables.get("flowers"));
        flowerTextView.setBackgroundResource(outValue.resourceId);
        flowerTextView.setPadding(padding/2,padding/2,padding/2,padding/2);

        flowerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFlower();
            }
        });

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        messageTextView.setText("0" + " " + (String) UIApplication.AppVariables.get("messages"));
        messageTextView.setBackgroundResource(outValue.resourceId);
        messageTextView.setPadding(padding/2,padding/2,padding/2,padding/2);


        messageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMessage();
            }
        });


        allSeparator = (RelativeLayout) findViewById(R.id.allSeparator);
        candleSeparator = (RelativeLayout) findViewById(R.id.candleSeparator);
        flowerSeparator = (RelativeLayout) findViewById(R.id.flowerSeparator);
        messageSeparator = (RelativeLayout) findViewById(R.id.messageSeparator);

    }

    /**
     * Selects the all tab. It writes a "reactionson … page" header, highlights this tab in
     * #667BE6, greys the others to #585858 with transparent separators, hides the send row and
     * shows the full list. No case in filterRemembrances clicks this tab, so only a user tap
     * reaches it.
     */
    private void loadAll() {
        headerTextView.setText((String) UIApplication.AppVariables.get("reactionson")+"\t\t"+obituary.getFirstName() + " " + obituary.getLastName()+"\t\t"+(String) UIApplication.AppVariables.get("page"));
        allTextView.setTextColor(Color.parseColor("#667BE6"));
        allSeparator.setBackgroundColor(Color.parseColor("#667BE6"));
        candleTextView.setTextColor(Color.parseColor("#585858"));
        candleSeparator.setBackgroundColor(Color.TRANSPARENT);
        flowerTextView.setTextColor(Color.parseColor("#585858"));
        flowerSeparator.setBackgroundColor(Color.TRANSPARENT);
        messageTextView.setTextColor(Color.parseColor("#585858"));
        messageSeparator.setBackgroundColor(Color.TRANSPARENT);
        sendMessageLayout.setVisibility(View.GONE);

        setAllAdapter();

    }

    /**
     * The null check lets a tab tapped before the first reply just recolor the headers, since the
     * adapter is created only in filterRemembrances.
     */
    private void setAllAdapter() {
        if (allReactionAdapter!=null){
        allReactionAdapter.setData(remembrance);
        }
    }

    /**
     * Same pattern for candles. Every load method sets all four tabs, so exactly one is
     * highlighted whatever was selected before.
     */
    private void loadCandle() {
        headerTextView.setText((String) UIApplication.AppVariables.get("candlesofcondolences")+"\t-\t"+obituary.getFirstName() + " " + obituary.getLastName());
        allTextView.setTextColor(Color.parseColor("#585858"));
        allSeparator.setBackgroundColor(Color.TRANSPARENT);
        candleTextView.setTextColor(Color.parseColor("#667BE6"));
        candleSeparator.setBackgroundColor(Color.parseColor("#667BE6"));
        flowerTextView.setTextColor(Color.parseColor("#585858"));
        flowerSeparator.setBackgroundColor(Color.TRANSPARENT);
        messageTextView.setTextColor(Color.parseColor("#585858"));
        messageSeparator.setBackgroundColor(Color.TRANSPARENT);
        sendMessageLayout.setVisibility(View.GONE);

        setCandleAdapter();

    }

    private void setCandleAdapter() {
        if (allReactionAdapter!=null){
        allReactionAdapter.setData(candlesItems);
        }
    }
    /**
     * Same pattern for flowers, with the send row hidden.
     */
    private void loadFlower() {
        headerTextView.setText((String) UIApplication.AppVariables.get("flowersofcondolences")+"\t-\t"+obituary.getFirstName() + " " + obituary.getLastName());
        allTextView.setTextColor(Color.parseColor("#585858"));
        allSeparator.setBackgroundColor(Color.TRANSPARENT);
        candleTextView.setTextColor(Color.parseColor("#585858"));
        candleSeparator.setBackgroundColor(Color.TRANSPARENT);
        flowerTextView.setTextColor(Color.parseColor("#667BE6"));
        flowerSeparator.setBackgroundColor(Color.parseColor("#667BE6"));
        messageTextView.setTextColor(Color.parseColor("#585858"));
        messageSeparator.setBackgroundColor(Color.TRANSPARENT);
        sendMessageLayout.setVisibility(View.GONE);
        setFlowerAdapter();

    }

    private void setFlowerAdapter() {
        if(allReactionAdapter!=null){
        allReactionAdapter.setData(flowersItems);
        }
    }

    /**
     * The message tab is the only one that makes sendMessageLayout visible.
     */
    private void loadMessage() {
        headerTextView.setText((String) UIApplication.AppVariables.get("messagesofcondolences")+"\t-\t"+obituary.getFirstName() + " " + obituary.getLastName());
        allTextView.setTextColor(Color.parseColor("#585858"));
        allSeparator.setBackgroundColor(Color.TRANSPARENT);
        candleTextView.setTextColor(Color.parseColor("#585858"));
        candleSeparator.setBackgroundColor(Color.TRANSPARENT);
        flowerTextView.setTextColor(Color.parseColor("#585858"));
        flowerSeparator.setBackgroundColor(Color.TRANSPARENT);
        messageTextView.setTextColor(Color.parseColor("#667BE6"));
        messageSeparator.setBackgroundColor(Color.parseColor("#667BE6"));
        sendMessageLayout.setVisibility(View.VISIBLE);
        setMessageAdapter();

    }

    /**
     * Only this setter calls setMessagesLayout after setData, to switch the adapter to its message
     * presentation.
     */
    private void setMessageAdapter() {
        if(allReactionAdapter!=null){
            allReactionAdapter.setData(messagesItems);
            allReactionAdapter.setMessagesLayout();
        }
    }

    /**
     * Opens the same writer screen that onCreate opens for the message type. Its result is handled
     * in onActivityResult.
     */
    private void addNewMessage() {
        Intent intent = new Intent(DetailRemembranceActivity.this, WriteMessageActivity.class);
        intent.putExtra("Obituary", obituary);
        startActivityForResult(intent, WriteMessageRequestCode);
    }

    /**
     * Binds the list, header, back button, send row and swipe layout, and computes padding and
     * outValue for drawHeaderBarr.
     */
    private void doLayout() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // For example, a density of 3.0 gives 48 px.
        padding= (int)(16 * getResources().getDisplayMetrics().density);

        // Resolves the theme's selectable background so the tabs and the back button show touch
        // feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }



        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the shared handler. Its reply goes through
                // filterRemembrances and reselects the tab stored in viewPagerPosition, not
                // necessarily the tab last tapped.
                swipeRefreshLayout.setRefreshing(true);
                dataManager.GetObituaryItem(handler,localUserInfo,obituary.getId());
            }
        });

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding,padding,padding,padding);

        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button behaves like the system back key.
                onBackPressed();
            }
        });

        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.DefaultTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        sendTextView = (TextView) findViewById(R.id.sendTextView);
        sendTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sendTextView.setTypeface(UIApplication.DefaultTypeFace);
        sendTextView.setText((String) UIApplication.AppVariables.get("sendyourmessage"));


        sendMessageLayout = (RelativeLayout) findViewById(R.id.sendMessageLayout);
        // Kept hidden until loadMessage shows it.
        sendMessageLayout.setVisibility(View.GONE);
        sendMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewMessage();
            }
        });

    }

    // sorts all remembrances into the candle, flower and message lists
    private void filterRemembrances() {
          // The lists are cleared first so a reply replaces the previous split instead of adding
          // to it.
          messagesItems.clear();
          flowersItems.clear();
          candlesItems.clear();
        // For example, two candles, one flower and two messages give "5 all", "2 candles", "1
        // flowers" and "2 messages". An item whose type is none of the three counts toward all but
        // appears in no tab.
        for (Object item : remembrance) {
            Remembrance remembranceInForLoop= (Remembrance) item;
            if (remembranceInForLoop.getRemembranceType().equals(Remembrance.RemembranceType.CANDLE)){
                // contains uses equals, so an item equal to one already in the subset is left out
                // of that subset but is still counted in remembrance.size().
                if (!candlesItems.contains(item))
                    candlesItems.add(item);
            }else if(remembranceInForLoop.getRemembranceType().equals(Remembrance.RemembranceType.FLOWER)){
                if (!flowersItems.contains(item))
                    flowersItems.add(item);
            }else if(remembranceInForLoop.getRemembranceType().equals(Remembrance.RemembranceType.MESSAGE)){
                if (!messagesItems.contains(item))
                    messagesItems.add(item);
            }

        }
        // set the counts inside the header bar
        allTextView.setText(String.valueOf(remembrance.size())+ "\t\t" + (String) UIApplication.AppVariables.get("all"));
        candleTextView.setText(String.valueOf(candlesItems.size())+ "\t\t" + (String) UIApplication.AppVariables.get("candles"));
        flowerTextView.setText(String.valueOf(flowersItems.size())+ "\t\t" + (String) UIApplication.AppVariables.get("flowers"));
        messageTextView.setText(String.valueOf(messagesItems.size())+ "\t\t" + (String) UIApplication.AppVariables.get("messages"));

        // assign the adapter and select the tab that was requested
        allReactionAdapter=new AllReactionAdapter(this,remembrance,width,height);
        recyclerView.setAdapter(allReactionAdapter);
             // performClick runs the tab's onClick listener, so the matching load method recolors
             // the headers and calls its adapter setter.
             switch (viewPagerPosition){
                 case 1:
                  candleTextView.performClick();
                 break;
                 case 2:
                 flowerTextView.performClick();
                 break;
                 case 3:
                 messageTextView.performClick();
                 break;
             }

    }


    /**
     * Sets left-to-right layout and text direction on the root, the header and the four tabs.
     */
    private void setLayoutDirectionLTR(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
        findViewById(R.id.headerTextView).setTextDirection(View.TEXT_DIRECTION_LTR);
        findViewById(R.id.headerTextView).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.allTextView).setTextDirection(View.TEXT_DIRECTION_LTR);
        findViewById(R.id.candleTextView).setTextDirection(View.TEXT_DIRECTION_LTR);
        findViewById(R.id.flowerTextView).setTextDirection(View.TEXT_DIRECTION_LTR);
        findViewById(R.id.messageTextView).setTextDirection(View.TEXT_DIRECTION_LTR);
    }
    /**
     * Also rotates the back button 180 degrees so its icon is mirrored for right-to-left layout.
     */
    private void setLayoutDirectionRTL(){
        findViewById(R.id.backImageButton).setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.headerTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.headerTextView).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.allTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.candleTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.flowerTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.messageTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }


    /**
     * The popup is sized from the screen dimensions taken in onCreate.
     */
    private void loadDialog(String Message) {
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
        popUpDialogErrorMSG.loadErrorMSG(Message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the writer's request code is handled. Both branches set position 3, so the next
        // reply opens the message tab. Only RESULT_OK fetches again, so cancelling the writer
        // leaves the current list and tab as they are.
        switch (requestCode) {
            case WriteMessageRequestCode:
                if (resultCode == RESULT_OK) {
                    viewPagerPosition = 3;
                    swipeRefreshLayout.setRefreshing(true);
                    dataManager.GetObituaryItem(handler,localUserInfo,obituary.getId());
                } else {
                    viewPagerPosition = 3;
                }
                break;
        }
    }


}
