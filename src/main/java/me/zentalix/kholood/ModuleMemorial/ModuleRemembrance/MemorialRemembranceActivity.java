/*
 * Shows the candles, flowers and messages left on one memorial as a single list with four tabs:
 * all, candle, flower and message. onCreate reads the memorial, a Configuration.Type and a
 * NoAction flag from the intent, builds the views, picks the header text and starting tab, and
 * asks the shared DataManager for the memorial's items. Every outcome of that request reaches
 * Success, which parses the reply, splits the items into per-type lists, updates the tab counts,
 * rebuilds the adapter and clicks the starting tab. Tab clicks swap the adapter's data. A message
 * editor started for a result triggers a reload when it returns RESULT_OK.
 */
package me.zentalix.kholood.ModuleMemorial.ModuleRemembrance;

import android.content.Intent;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zentalix.datamanager.DataObjects.ResponseDictionary;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.Map;

import me.zentalix.kholood.Adapter.AllReactionAdapter;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;

import static me.zentalix.kholood.Configuration.Configuration.Type.Candle;
import static me.zentalix.kholood.Configuration.Configuration.Type.Flower;
import static me.zentalix.kholood.DataObject.Remembrance.RemembranceType.CANDLE;
import static me.zentalix.kholood.DataObject.Remembrance.RemembranceType.FLOWER;
import static me.zentalix.kholood.DataObject.Remembrance.RemembranceType.MESSAGE;
import static me.zentalix.kholood.UIApplication.AppVariables;

/**
 * doLayout must run before drawHeaderBarr, because the tab setup reads padding and outValue. Both
 * must run before any response arrives, because Success writes into the tab views and the
 * RecyclerView.
 */
public class MemorialRemembranceActivity extends AppCompatActivity
{
    /**
     * Full list from the last successful response. It is replaced, not mutated, on each load, and
     * the All tab and its count come from it.
     */
    ArrayList remembrance = new ArrayList();
    /**
     * Per-type subsets of remembrance, cleared and refilled by filterRemembrances on every load.
     */
    ArrayList candlesItems = new ArrayList();
    ArrayList flowersItems = new ArrayList();
    ArrayList messagesItems = new ArrayList();
    int height;
    int width;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the message editor's result.
     */
    private static final int WriteMessageRequestCode = 869;
    private TextView headerTextView;
    private Memorial memorial = new Memorial();
    private ImageButton backImageButton;
    private CircleImageView profileImageView;
    private CircleImageView itemImageView;
    private DisplayImageOptions options;
    private int padding;
    private TextView allTextView;
    private TextView candleTextView;
    private TextView messageTextView;
    private TextView flowerTextView;
    private RecyclerView recyclerView;
    private TypedValue outValue;
    private RelativeLayout allSeparator;
    private RelativeLayout candleSeparator;
    private RelativeLayout flowerSeparator;
    private RelativeLayout messageSeparator;
    private RelativeLayout sendMessageLayout;
    private AllReactionAdapter allReactionAdapter;
    private LocalUserInfo localUserInfo;
    DataManager dataManager;
    SwipeRefreshLayout swipeRefreshLayout;
    private TextView sendTextView;
    private RemoteResourceHandler handler;
    /**
     * Reaction type passed in the intent under "Type". Candle and Flower are checked explicitly,
     * and any other value is handled as a message.
     */
    Configuration.Type type;
    /**
     * Tab to select after each load: 1 candle, 2 flower, 3 message. Only these three values are
     * ever assigned, and they are assigned before the first request is sent.
     */
    private int viewPagerPosition;
    /**
     * Read from the "NoAction" extra, which defaults to true when absent. When true, the screen
     * only views the items and hides the large item image.
     */
    private boolean noActionOnlyView = true;

    /**
     * Wires the remote request's finish, fail and cancel outcomes. All three pass the message's
     * ResponseDescriptor dictionary to Success, so parsing decides whether an error dialog or the
     * list is shown.
     */
    void initializeHandler()
    {
        handler = new RemoteResourceHandler();
        // Each Handler is built with no Looper argument while onCreate runs on the main thread, so
        // handleMessage, and therefore Success, runs on the UI thread and may touch views.
        handler.setDidFinish(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The message's obj is cast to ResponseDescriptor, so any other object posted to
                // this handler would throw ClassCastException.
                ResponseDescriptor descFinish = (ResponseDescriptor) msg.obj;
                Success(descFinish.getResponseDictionary());
            }
        });
        handler.setDidFail(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor descFail = (ResponseDescriptor) msg.obj;
                Success(descFail.getResponseDictionary());
            }
        });
        handler.setDidCancel(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                ResponseDescriptor descCancel = (ResponseDescriptor) msg.obj;
                Success(descCancel.getResponseDictionary());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memorial_remembrance);
        // Screen size in pixels. It drives the percentage-based view sizes in doLayout and is
        // passed to the adapter and the error popup.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

        dataManager = UIApplication.dataManager;
        localUserInfo = UIApplication.localUserInfo;

        // The handler must exist before any GetMemorialItem call, including the one started by a
        // pull-to-refresh wired in doLayout.
        initializeHandler();
        doLayout();
        candlesItems = new ArrayList();
        flowersItems = new ArrayList();
        messagesItems = new ArrayList();

        // The intent must carry extras with a serializable Memorial under "Memorial" and a type
        // under "Type". Both are used right away for the image, the header and the request id.
        memorial = (Memorial) getIntent().getExtras().getSerializable("Memorial");

        type = (Configuration.Type) getIntent().getExtras().get("Type");

        noActionOnlyView = getIntent().getBooleanExtra("NoAction", true);


        ImageLoader.getInstance().displayImage(memorial.getImage(), profileImageView, options);
        // In view-only mode the header shows just the memorial's name. In action mode it shows a
        // localized thanks text, a tab-separated dash, the name and the "memorial" label, together
        // with the large candle, flower or message image.
        if (noActionOnlyView)
        {
            headerTextView.setText(memorial.getFirstName() + " " + memorial.getLastName());
            itemImageView.setVisibility(View.GONE);
            // The type only chooses the starting tab here; the items shown still come from the
            // server response.
            if (type.equals(Candle))
            {
                viewPagerPosition = 1;
            }
            else if (type.equals(Flower))
            {
                viewPagerPosition = 2;
            }
            else
            {
                viewPagerPosition = 3;
            }
        }
        else
        {
            itemImageView.setVisibility(View.VISIBLE);
            if (type.equals(Candle))
            {
                itemImageView.setImageResource(R.drawable.candle_large);
                viewPagerPosition = 1;
                headerTextView.setText(AppVariables.get("lightCandlethanks") + "\t-\t" + memorial.getFirstName() + " " + memorial.getLastName() + " " + AppVariables.get("memorial"));
            }
            else if (type.equals(Flower))
            {
                itemImageView.setImageResource(R.drawable.flower_large);
                headerTextView.setText(AppVariables.get("setAFlowerThanks") + "\t-\t" + memorial.getFirstName() + " " + memorial.getLastName() + " " + AppVariables.get("memorial"));
                viewPagerPosition = 2;
            }
            else
            {
                itemImageView.setImageResource(R.drawable.message_large);
                headerTextView.setText(AppVariables.get("writeAMessageThanks") + "\t-\t" + memorial.getFirstName() + " " + memorial.getLastName() + " " + AppVariables.get("memorial"));
                viewPagerPosition = 3;
                // Choosing the message type in action mode opens the message editor at once. The
                // item request below is still sent, so the list loads behind the editor.
                Intent intent = new Intent(MemorialRemembranceActivity.this, WriteMemorialMessageActivity.class);
                intent.putExtra("Memorial", memorial);
                startActivityForResult(intent, WriteMessageRequestCode);
            }
        }

        // Must follow doLayout, which sets outValue and padding for the tab views.
        drawHeaderBarr();

        // The refresh spinner stays on until Success turns it off, and all three handler outcomes
        // lead there.
        swipeRefreshLayout.setRefreshing(true);

        dataManager.GetMemorialItem(handler, localUserInfo, memorial.getId());

        // A global direction flag decides whether the whole screen is mirrored.
        if (UIApplication.LAYOUTDIRECTIONRTL)
        {
            setLayoutDirectionRTL();
        }
        else
        {
            setLayoutDirectionLTR();
        }
    }

    /**
     * Sets up the four tab labels with a zero count until the first response arrives. Each tab
     * click restyles the tabs and swaps the adapter's data.
     */
    private void drawHeaderBarr()
    {

        allTextView = (TextView) findViewById(R.id.allTextView);
        allTextView.setTypeface(UIApplication.DefaultTypeFace);
        allTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        allTextView.setText(AppVariables.get("all") + " (0)");
        // The theme's selectableItemBackground, resolved in doLayout, gives the tabs a touch
        // ripple or highlight.
        allTextView.setBackgroundResource(outValue.resourceId);
        // Half of the 16dp padding; at a density of 2.75 padding is 44 px, so each side gets 22
        // px.
        allTextView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        allTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadAll();
            }
        });

        candleTextView = (TextView) findViewById(R.id.candleTextView);
        candleTextView.setTypeface(UIApplication.DefaultTypeFace);
        candleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        candleTextView.setText("0");
        candleTextView.setBackgroundResource(outValue.resourceId);
        candleTextView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        candleTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadCandle();
            }
        });

        flowerTextView = (TextView) findViewById(R.id.flowerTextView);
        flowerTextView.setTypeface(UIApplication.DefaultTypeFace);
        flowerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        flowerTextView.setText("0");
        flowerTextView.setBackgroundResource(outValue.resourceId);
        flowerTextView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        flowerTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadFlower();
            }
        });

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        messageTextView.setText("0");
        messageTextView.setBackgroundResource(outValue.resourceId);
        messageTextView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        messageTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadMessage();
            }
        });

        // The separators are the underline bars recoloured to mark the selected tab.
        allSeparator = (RelativeLayout) findViewById(R.id.allSeparator);
        candleSeparator = (RelativeLayout) findViewById(R.id.candleSeparator);
        flowerSeparator = (RelativeLayout) findViewById(R.id.flowerSeparator);
        messageSeparator = (RelativeLayout) findViewById(R.id.messageSeparator);

    }

    /**
     * Each load method gives the selected tab #667BE6 text and underline and the other three
     * #585858 text with a transparent underline. The send-message bar appears only on the message
     * tab.
     */
    private void loadAll()
    {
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
     * The adapter is null until the first successful response, so a tab tapped earlier only
     * changes the styling.
     */
    private void setAllAdapter()
    {
        if (allReactionAdapter != null)
        {
            allReactionAdapter.setData(remembrance);
        }
    }

    private void loadCandle()
    {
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

    /**
     * Same null guard as setAllAdapter, with the candle subset.
     */
    private void setCandleAdapter()
    {
        if (allReactionAdapter != null)
            allReactionAdapter.setData(candlesItems);
    }

    private void loadFlower()
    {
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

    /**
     * Same null guard, with the flower subset.
     */
    private void setFlowerAdapter()
    {
        if (allReactionAdapter != null)
            allReactionAdapter.setData(flowersItems);
    }

    /**
     * The only tab that shows sendMessageLayout, which opens the message editor.
     */
    private void loadMessage()
    {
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
     * Besides swapping in the message subset, it calls the adapter's message-specific layout
     * switch. The other tabs do not call it.
     */
    private void setMessageAdapter()
    {
        if (allReactionAdapter != null)
        {
            allReactionAdapter.setData(messagesItems);
            allReactionAdapter.setMessagesLayout();
        }
    }


    /**
     * Reuses the same request code as the automatic launch in onCreate, so onActivityResult
     * handles both the same way.
     */
    private void addNewMessage()
    {
        Intent intent = new Intent(MemorialRemembranceActivity.this, WriteMemorialMessageActivity.class);
        intent.putExtra("Memorial", memorial);
        startActivityForResult(intent, WriteMessageRequestCode);

    }

    /**
     * Sizes views as percentages of the screen width with integer division. For a 1080 px width
     * the two round images are 1080*26/100 = 280 px square, the item image's left margin is 237 px
     * and the header is 756 px wide.
     */
    private void doLayout()
    {
        // Memorial photo loading: the same placeholder is used while loading, on failure and for
        // an empty URI, with disk caching, exact scaling, RGB_565 bitmaps and a 300 ms fade-in.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.memorial_placeholder_large)
                .showImageOnFail(R.drawable.memorial_placeholder_large)
                .showImageForEmptyUri(R.drawable.memorial_placeholder_large)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        itemImageView = (CircleImageView) findViewById(R.id.itemImageView);
        itemImageView.getLayoutParams().height = width * 26 / 100;
        itemImageView.getLayoutParams().width = width * 26 / 100;
        ((RelativeLayout.LayoutParams) itemImageView.getLayoutParams()).leftMargin = width *  22/ 100;

        profileImageView = (CircleImageView) findViewById(R.id.profileImageView);
        profileImageView.getLayoutParams().height = width * 26 / 100;
        profileImageView.getLayoutParams().width = width * 26 / 100;

        //This gets the recyclerview from the xml layout file.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //We set the layout manager here because we want a vertical layout.
        RecyclerView.LayoutManager layout = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layout);

        // 16dp converted to pixels
        padding = (int) (16 * this.getResources().getDisplayMetrics().density);
        // outValue is assigned only inside this check, and it is read later by the back button
        // here and by the tabs in drawHeaderBarr.
        if (Build.VERSION.SDK_INT >= 11)
        {
            // This will be used to resolve the attribute of the user theme.
            outValue = new TypedValue();
            this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.swipeToRefreshColor));
        // A pull re-sends the same item request, and the reply goes back through the handler to
        // Success, which rebuilds all the lists.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                swipeRefreshLayout.setRefreshing(true);
                dataManager.GetMemorialItem(handler, localUserInfo, memorial.getId());

            }
        });

        // The back button calls onBackPressed, which finishes the activity unless back handling is
        // overridden.
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.DefaultTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        headerTextView.getLayoutParams().width = width * 70 / 100;

        sendTextView = (TextView) findViewById(R.id.sendTextView);
        sendTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sendTextView.setTypeface(UIApplication.DefaultTypeFace);

        sendTextView.setText(UIApplication.AppVariables.get("sendyourmessage"));

        sendMessageLayout = (RelativeLayout) findViewById(R.id.sendMessageLayout);
        // Hidden at start; only loadMessage makes it visible.
        sendMessageLayout.setVisibility(View.GONE);

        sendMessageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addNewMessage();
            }
        });

    }

    /**
     * Runs for every request outcome. It stops the spinner first so it never spins on, then either
     * shows the parser's error message or replaces remembrance with the parsed list and refilters.
     */
    private void Success(ResponseDictionary objectMap)
    {

        swipeRefreshLayout.setRefreshing(false);
        // Parser.parseGetObituaryItem turns the raw dictionary into a ServerDataResponse. On
        // success its response object is cast to ArrayList and holds Remembrance items.
        ServerDataResponse serverDataResponse = Parser.parseGetObituaryItem(objectMap);
        if (serverDataResponse.isError())
        {
            loadDialog(serverDataResponse.getErrorMessage());
        }
        else
        {
            // A new list is built, so the old adapter's data is not changed in place before the
            // new adapter replaces it.
            remembrance = new ArrayList();
            remembrance.addAll((ArrayList) serverDataResponse.getResponseObject());
            filterRemembrances();
        }
    }

    /**
     * Splits remembrance by type into the three subsets, sets the tab counts, rebuilds the adapter
     * with the full list and then clicks the starting tab, which swaps in that tab's subset.
     */
    private void filterRemembrances()
    {
        messagesItems.clear();
        flowersItems.clear();
        candlesItems.clear();
        // Each item is cast to Remembrance. An item whose type is none of the three is counted
        // under All but goes into no subset.
        for (Object remModel : remembrance)
        {
            Remembrance remembranceModel = (Remembrance) remModel;
            if (remembranceModel.getRemembranceType().equals(CANDLE))
            {
                // The contains check uses the item's equals, so an item equal to one already
                // collected is added to a subset only once, yet it still counts toward All. For
                // example, 5 items made of 2 candles, 1 flower and 2 messages give "All (5)" and
                // the counts 2, 1 and 2.
                if (!candlesItems.contains(remModel))
                    candlesItems.add(remModel);
            }
            else if (remembranceModel.getRemembranceType().equals(FLOWER))
            {
                if (!flowersItems.contains(remModel))
                    flowersItems.add(remModel);
            }
            else if (remembranceModel.getRemembranceType().equals(MESSAGE))
            {
                if (!messagesItems.contains(remModel))
                    messagesItems.add(remModel);
            }
        }
        allTextView.setText(AppVariables.get("all") + " (" + String.valueOf(remembrance.size()) + ")");
        candleTextView.setText(String.valueOf(candlesItems.size()));
        flowerTextView.setText(String.valueOf(flowersItems.size()));
        messageTextView.setText(String.valueOf(messagesItems.size()));

        // A new adapter is made on every load, so the previous tab's data does not carry over. The
        // performClick below then restyles the tabs and swaps in the subset.
        allReactionAdapter = new AllReactionAdapter(this, remembrance, width, height);
        recyclerView.setAdapter(allReactionAdapter);

        // Only 1, 2 or 3 are ever assigned, so after each load one of the category tabs is
        // selected. The All tab shows only when tapped.
        switch (viewPagerPosition)
        {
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

    private void setLayoutDirectionLTR()
    {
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
     * Besides mirroring layout and text direction, it rotates the back button by 180 degrees so
     * its arrow points the other way.
     */
    private void setLayoutDirectionRTL()
    {
        findViewById(R.id.backImageButton).setRotation(180f);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.headerTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.headerTextView).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.allTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.candleTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.flowerTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.messageTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    private void loadDialog(String errorMessage)
    {
        // The popup is sized from the screen dimensions and shows the parser's error text.
        PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
        popUpDialogErrorMSG.loadErrorMSG(errorMessage);
    }

    /**
     * Both outcomes of the message editor set the message tab as the next tab to select.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WriteMessageRequestCode)
        {
            // RESULT_OK reloads the items so a newly sent message appears, showing the spinner and
            // the item image again.
            if (resultCode == RESULT_OK)
            {
                viewPagerPosition = 3;
                swipeRefreshLayout.setRefreshing(true);
                itemImageView.setVisibility(View.VISIBLE);
                dataManager.GetMemorialItem(handler, localUserInfo, memorial.getId());
            }
            else
            {
                // Any other result, such as a cancel, restores the plain name header and hides the
                // item image without reloading.
                viewPagerPosition = 3;
                headerTextView.setText(memorial.getFirstName() + " " + memorial.getLastName());
                itemImageView.setVisibility(View.GONE);
            }
        }
    }
}
