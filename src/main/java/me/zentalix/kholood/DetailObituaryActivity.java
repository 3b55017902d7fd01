package me.zentalix.kholood;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.kholood.Adapter.DetailObituaryAdapter;
import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.Managers.DataManager;
import me.zentalix.kholood.ModuleJoinCommunity.NewJoinCommunityActivity;
import me.zentalix.kholood.ModuleObituaryRemembrance.DetailRemembranceActivity;
import me.zentalix.kholood.ModuleObituaryRemembrance.WriteMessageActivity;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryActivity;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.Views.Draw.CircleImageView;
import me.zentalix.kholood.Views.ItemDetailObituaryHeaderAnimatedView;
import me.zentalix.kholood.Views.ItemDetailObituaryHeaderView;
import me.zentalix.kholood.Views.ItemRemembrancesChoiceDialogView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpDialogLoginMSG;
import me.zentalix.kholood.Views.Popups.PopUpShareDialog;

import static pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo.UserType.NONE;

/**
 * Detail of one obituary or commemoration: a collapsing header with the photo and the candle,
 * flower and message counters, then the sections of DetailObituaryAdapter. The screen can save the
 * obituary to the saved list, share it, and leave a candle, a flower or a message.
 * <p>
 * The launching intent carries the obituary under "Obituary" (only its id is needed) and, from
 * the user's own publications, "Published" = true, which offers the edit button. The screen
 * finishes with RESULT_OK to ask its caller for a login.
 */
public class DetailObituaryActivity extends AppCompatActivity implements GoogleAnalyticsListener {

    /**
     * Reports every offset change of an app bar together with the state the offset leaves it in:
     * EXPANDED at offset 0, COLLAPSED once the whole scroll range is used, IDLE in between.
     */
    public static abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

        public enum State {
            EXPANDED,
            COLLAPSED,
            IDLE
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            State state;
            if (verticalOffset == 0) {
                state = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                state = State.COLLAPSED;
            } else {
                state = State.IDLE;
            }
            onStateChanged(appBarLayout, state, verticalOffset);
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset);
    }

    private static final String OBITUARY_OBJECT = "Obituary";

    private final static int WriteMessageRequestCode = 471;
    private final static int DetailRemembranceRequestCode = 472;
    private final static int EditObituaryRequestCode = 473;

    /**
     * Item ids of addObituaryItem. 58, the message, is sent by WriteMessageActivity.
     */
    private final static int CandleItemId = 56;
    private final static int FlowerItemId = 57;

    //DataObject
    private Obituary obituary = new Obituary();
    private boolean isPublished = false;
    private DataManager dataManager;

    /**
     * The kind of the candle or flower request in flight, read back when its reply arrives.
     */
    private Configuration.Type requestedItemType;

    //Response handlers
    private RemoteResourceHandler detailHandler, addItemHandler;

    //Header
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout layoutCollapsing;
    private RelativeLayout headerLayout;
    private RelativeLayout titleLayout;
    private ItemDetailObituaryHeaderAnimatedView itemDetailObituaryHeaderView;
    private CircleImageView profileSmallImageView;
    private TextView toolBarrNameTextView;
    private ImageButton backImageButton, shareImageButton;

    //Body
    private RecyclerView recyclerView;
    private DetailObituaryAdapter detailObituaryAdapter;
    private ProgressBar centerProgressBar;
    private RelativeLayout progressLayout;
    private ImageView expandedImageView;

    private DisplayImageOptions options;
    private TypedValue outValue;
    private int padding;
    int width, height;

    Tracker mTracker;

    /**
     * Finish, fail and cancel all go through onDetailResponse.
     */
    void initializeDetailHandler() {
        detailHandler = new RemoteResourceHandler();
        Handler reply = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onDetailResponse(msg);
            }
        };
        detailHandler.setDidFinish(reply);
        detailHandler.setDidFail(reply);
        detailHandler.setDidCancel(reply);
    }

    /**
     * An error reply shows its message. A failed request has no body, so it parses to a reply with
     * neither an error nor an obituary; it shows the generic "try again" text. The obituary in
     * the field stays on screen in both cases.
     */
    private void onDetailResponse(Message msg) {
        centerProgressBar.setVisibility(View.GONE);
        ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
        ServerDataResponse response = Parser.parseDetailObituariesResponse(responseDescriptor.getResponseDictionary());
        if (response.isError() || response.getResponseObject() == null) {
            loadDialog(response.getErrorMessage());
            return;
        }
        obituary = (Obituary) response.getResponseObject();
        loadDetailObituary();
    }

    /**
     * A candle or flower that was added is thanked for, and the obituary is fetched again so the
     * counters show it. Fail and cancel only report the error.
     */
    void initializeAddItemHandler() {
        addItemHandler = new RemoteResourceHandler();
        addItemHandler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseAddItem(responseDescriptor.getResponseDictionary());
                if (response.isError()) {
                    loadDialog(response.getErrorMessage());
                    return;
                }
                if (requestedItemType == Configuration.Type.Candle) {
                    loadMessageDialog(UIApplication.AppVariables.get("lightCandlethanks"));
                } else {
                    loadMessageDialog(UIApplication.AppVariables.get("setAFlowerThanks"));
                }
                loadObituary();
            }
        });

        Handler failed = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressLayout.setVisibility(View.GONE);
                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseAddItem(responseDescriptor.getResponseDictionary());
                loadDialog(response.getErrorMessage());
            }
        };
        addItemHandler.setDidFail(failed);
        addItemHandler.setDidCancel(failed);
    }

    /**
     * The handlers exist before the first request, and doLayout comes before doHeaderLayout
     * because the header listeners use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_obituary);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        dataManager = UIApplication.dataManager;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getSerializable(OBITUARY_OBJECT) != null) {
                obituary = (Obituary) bundle.getSerializable(OBITUARY_OBJECT);
            }
            isPublished = bundle.getBoolean("Published", false);
        }

        initializeDetailHandler();
        initializeAddItemHandler();
        doLayout();
        doHeaderLayout();
        loadToolBarTitle();

        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }

        loadObituary();

        init();
        screenName();
    }

    /**
     * Fetches the full obituary by its id, with the token when the user is signed in.
     */
    private void loadObituary() {
        centerProgressBar.setVisibility(View.VISIBLE);
        dataManager.GetDetailObituaries(detailHandler, UIApplication.localUserInfo, String.valueOf(obituary.getId()));
    }

    /**
     * Shows the obituary in the field: header, toolbar, favourite state and the sections. The
     * adapter is made on the first load and given the new obituary on later ones.
     */
    private void loadDetailObituary() {
        itemDetailObituaryHeaderView.load(obituary);
        itemDetailObituaryHeaderView.showFavorite();
        if (indexInSavedList(getSavedList()) >= 0) {
            itemDetailObituaryHeaderView.setFavorite();
        } else {
            itemDetailObituaryHeaderView.removeFavorite();
        }
        loadToolBarTitle();

        if (detailObituaryAdapter == null) {
            detailObituaryAdapter = new DetailObituaryAdapter(this, obituary, width, height);
            detailObituaryAdapter.setDetailObituaryAdapterListener(new DetailObituaryAdapter.DetailObituaryAdapterListener() {
                /**
                 * The funeral, burial and condolence sections pass the longitude first and the
                 * latitude second, so the parameters are named after what they carry.
                 */
                @Override
                public void getDirection(String longitude, String latitude, String address) {
                    launchDirection(latitude, longitude, address);
                }

                @Override
                public void joinCommunity() {
                    Intent intent = new Intent(DetailObituaryActivity.this, NewJoinCommunityActivity.class);
                    intent.putExtra("UserToken", UIApplication.localUserInfo.getToken());
                    startActivity(intent);
                }

                @Override
                public void loadDetailMemorial(Obituary obituary, Configuration.Type type) {
                    showRemembranceChoice(type);
                }

                @Override
                public void loadDetailCommunity(Object object) {
                    Intent intent = new Intent(DetailObituaryActivity.this, DetailCommunityActivity.class);
                    intent.putExtra("Community", (Community) object);
                    intent.putExtra("UserToken", UIApplication.localUserInfo.getToken());
                    startActivity(intent);
                }

                @Override
                public void favoriteClick(Obituary obituary, ItemDetailObituaryHeaderView item) {
                    if (toggleFavorite()) {
                        item.setFavorite();
                    } else {
                        item.removeFavorite();
                    }
                }
            });
            recyclerView.setAdapter(detailObituaryAdapter);
        } else {
            detailObituaryAdapter.loadDetailObituary(obituary);
        }
    }

    /**
     * Sets the collapsed-toolbar name and photo from the obituary in the field. The typeface and
     * direction follow the script of the name, not the app language.
     */
    private void loadToolBarTitle() {
        String fullName = obituary.getFirstName() + " " + obituary.getMiddleName() + " " + obituary.getLastName();

        if (Configuration.isProbablyArabic(fullName)) {
            toolBarrNameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
            toolBarrNameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            toolBarrNameTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            toolBarrNameTextView.setTypeface(UIApplication.EnBoldTypeFace);
            toolBarrNameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            toolBarrNameTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        toolBarrNameTextView.setText(fullName);

        // The photo is a square of 8% of the screen height, e.g. 153 px on a 1920 px screen.
        profileSmallImageView.getLayoutParams().width = (height * 8) / 100;
        profileSmallImageView.getLayoutParams().height = (height * 8) / 100;
        ImageLoader.getInstance().displayImage(obituary.getImage(), profileSmallImageView, options);
    }

    /**
     * Builds the collapsing header. The toolbar title starts transparent and shows as the bar
     * collapses, while the header shrinks and fades its own views.
     */
    private void doHeaderLayout() {
        profileSmallImageView = (CircleImageView) findViewById(R.id.profileSmallImageView);
        toolBarrNameTextView = (TextView) findViewById(R.id.toolBarrNameTextView);
        toolBarrNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.setAlpha(0.0f);

        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        layoutCollapsing = (CollapsingToolbarLayout) findViewById(R.id.layoutCollapsing);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        itemDetailObituaryHeaderView = new ItemDetailObituaryHeaderAnimatedView(this, width, height);
        if (isPublished) {
            itemDetailObituaryHeaderView.setEditMode();
        }
        itemDetailObituaryHeaderView.setItemDetailObituaryHeaderViewListener(new ItemDetailObituaryHeaderAnimatedView.ItemDetailObituaryHeaderViewListener() {
            @Override
            public void loadDetailMemorial(Configuration.Type type, View v) {
                showRemembranceChoice(type);
            }

            @Override
            public void imageZooming(View v) {
                zoomImage(obituary.getImage());
            }

            @Override
            public void favoriteClick() {
                if (toggleFavorite()) {
                    itemDetailObituaryHeaderView.setFavorite();
                } else {
                    itemDetailObituaryHeaderView.removeFavorite();
                }
            }

            @Override
            public void launchEdit() {
                Intent intent = new Intent(DetailObituaryActivity.this, SubmitObituaryActivity.class);
                intent.putExtra("ObituaryPublished", obituary);
                intent.putExtra("Published", true);
                startActivityForResult(intent, EditObituaryRequestCode);
            }
        });
        headerLayout.addView(itemDetailObituaryHeaderView);

        // The collapsed bar keeps 9% of the screen height, e.g. 172 px on a 1920 px screen.
        appBarLayout.setMinimumHeight((height * 9) / 100);
        layoutCollapsing.setMinimumHeight((height * 9) / 100);

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                // 0 when expanded, 1 when fully collapsed.
                float percentage = ((float) Math.abs(verticalOffset)) / (float) appBarLayout.getTotalScrollRange();
                switch (state) {
                    case EXPANDED:
                        titleLayout.setAlpha(0.0f);
                        break;
                    case COLLAPSED:
                        titleLayout.setAlpha(1.0f);
                        break;
                    default:
                        // Fully opaque at half collapse, e.g. an offset of -150 on a 300 px range.
                        titleLayout.setAlpha(Math.min(1.0f, percentage * 2));
                        break;
                }
                itemDetailObituaryHeaderView.loadAnimation(percentage, verticalOffset, appBarLayout.getTotalScrollRange());
            }
        });
    }

    /**
     * Sets up the image options, the toolbar buttons, the list and the overlays. It must run
     * before anything that uses centerProgressBar, progressLayout or recyclerView.
     */
    private void doLayout() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.obituary_place_holder)
                .showImageOnFail(R.drawable.obituary_place_holder)
                .showImageForEmptyUri(R.drawable.obituary_place_holder)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // 16 dp in pixels, e.g. 32 px at density 2.0.
        padding = (int) (getResources().getDisplayMetrics().density * 16);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        centerProgressBar = (ProgressBar) findViewById(R.id.centerProgressBar);
        centerProgressBar.setVisibility(View.GONE);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        // The empty listener makes the overlay take the taps while a request runs.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        progressLayout.setVisibility(View.GONE);

        expandedImageView = (ImageView) findViewById(R.id.expandedImageView);
        expandedImageView.setVisibility(View.GONE);
        expandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandedImageView.setVisibility(View.GONE);
            }
        });

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        shareImageButton = (ImageButton) findViewById(R.id.shareImageButton);
        shareImageButton.setBackgroundResource(outValue.resourceId);
        shareImageButton.setPadding(padding, padding, padding, padding);
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadShareDialog();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is shown without spacing if the decoration cannot be added.
        try {
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, this));
        } catch (Exception e) {
        }
    }

    /**
     * Offers, for one kind of remembrance, to add one or to see those already left.
     */
    private void showRemembranceChoice(final Configuration.Type type) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ItemRemembrancesChoiceDialogView choiceView = new ItemRemembrancesChoiceDialogView(this, width, height);
        switch (type) {
            case Candle:
                choiceView.load(type, UIApplication.AppVariables.get("lightacandle"), UIApplication.AppVariables.get("candlesofcondolences"));
                break;
            case Flower:
                choiceView.load(type, UIApplication.AppVariables.get("placeaflower"), UIApplication.AppVariables.get("flowersofcondolences"));
                break;
            default:
                choiceView.load(type, UIApplication.AppVariables.get("leaveamessage"), UIApplication.AppVariables.get("messagesofcondolences"));
                break;
        }
        choiceView.setDialogItemListener(new ItemRemembrancesChoiceDialogView.DialogItemListener() {
            @Override
            public void loadRequest() {
                dialog.dismiss();
                addRemembrance(type);
            }

            @Override
            public void loadDetail() {
                dialog.dismiss();
                launchDetailRemembrance(type);
            }
        });

        dialog.setContentView(choiceView);
        dialog.show();
    }

    /**
     * Only a signed-in user can leave a remembrance; anyone else is asked to log in. A message is
     * written on its own screen, a candle or a flower is sent straight away.
     */
    private void addRemembrance(Configuration.Type type) {
        if (UIApplication.localUserInfo.getUserType() == NONE) {
            showLoginDialog();
            return;
        }
        if (type == Configuration.Type.Message) {
            Intent intent = new Intent(this, WriteMessageActivity.class);
            intent.putExtra("Obituary", obituary);
            startActivityForResult(intent, WriteMessageRequestCode);
            return;
        }
        requestedItemType = type;
        progressLayout.setVisibility(View.VISIBLE);
        if (type == Configuration.Type.Candle) {
            sendTrackerEvent("User Interactions", "Light Candle", obituary.getId() + "");
            dataManager.AddObituaryItem(addItemHandler, UIApplication.localUserInfo, obituary.getId(), CandleItemId, "");
        } else {
            sendTrackerEvent("User Interactions", "Place Flower", obituary.getId() + "");
            dataManager.AddObituaryItem(addItemHandler, UIApplication.localUserInfo, obituary.getId(), FlowerItemId, "");
        }
    }

    /**
     * Opens the remembrances of the obituary on the tab of the given kind.
     */
    private void launchDetailRemembrance(Configuration.Type type) {
        Intent intent = new Intent(this, DetailRemembranceActivity.class);
        intent.putExtra("Obituary", obituary);
        intent.putExtra("Type", type);
        startActivityForResult(intent, DetailRemembranceRequestCode);
    }

    /**
     * Saved obituaries are stored in KHOOLOOD_FILE under OBITUARIES_SAVED, where SavedFragment reads
     * them. Returns null when nothing was ever saved.
     */
    private ArrayList getSavedList() {
        return Configuration.GetArrayListFromPreferences(this, Configuration.OBITUARY_Favorite_KEY);
    }

    /**
     * Position of this obituary in the saved list, matched by id, or -1.
     */
    private int indexInSavedList(ArrayList savedList) {
        if (savedList == null) {
            return -1;
        }
        for (int i = 0; i < savedList.size(); i++) {
            if (((Obituary) savedList.get(i)).getId() == obituary.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the obituary to the saved list, or removes it when it is there, and returns whether it
     * is saved now. The data manager's copy is refreshed too, because SavedFragment keeps that copy
     * when the stored list is empty.
     */
    private boolean toggleFavorite() {
        ArrayList savedList = getSavedList();
        if (savedList == null) {
            savedList = new ArrayList();
        }
        int index = indexInSavedList(savedList);
        boolean saved;
        if (index >= 0) {
            savedList.remove(index);
            saved = false;
        } else {
            savedList.add(obituary);
            saved = true;
        }
        Configuration.SaveArrayListToPreferences(this, Configuration.OBITUARY_Favorite_KEY, savedList);
        dataManager.getSavedObituary().clear();
        dataManager.getSavedObituary().addAll(savedList);
        return saved;
    }

    /**
     * Opens a map app on the place. Nothing happens when no app can show it.
     */
    private void launchDirection(String latitude, String longitude, String address) {
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(address) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Shows the photo over the whole screen; a tap or back closes it.
     */
    private void zoomImage(String image) {
        ImageLoader.getInstance().displayImage(image, expandedImageView, options);
        expandedImageView.setVisibility(View.VISIBLE);
    }

    private void loadShareDialog() {
        PopUpShareDialog popUpShareDialog = new PopUpShareDialog(this, width, height);
        popUpShareDialog.loadShareObituary(obituary);
        popUpShareDialog.setOnShareDialogListener(new PopUpShareDialog.ShareDialogListener() {
            @Override
            public void shareFacebook() {
                shareToApp("com.facebook.katana");
            }

            @Override
            public void shareWhatsapp() {
                shareToApp("com.whatsapp");
            }

            @Override
            public void shareTwitter() {
                shareToApp("com.twitter.android");
            }

            @Override
            public void shareEmail() {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, obituary.getFirstName() + " " + obituary.getLastName());
                emailIntent.putExtra(Intent.EXTRA_TEXT, getSharingText());
                emailIntent.setType("message/rfc822");
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    /**
     * Sends the sharing text to the given app. When that app is not installed, the system chooser
     * is offered instead.
     */
    private void shareToApp(String packageName) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getSharingText());
        sharingIntent.setPackage(packageName);
        try {
            startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {
            sharingIntent.setPackage(null);
            startActivity(Intent.createChooser(sharingIntent, UIApplication.AppVariables.get("shareToYourFriends")));
        }
    }

    /**
     * The full name, the date of death and the obituary's page, e.g. "John Paul Doe\n\nDate of
     * death 2020-01-02\nhttps://...".
     */
    private String getSharingText() {
        return obituary.getFullName() + "\n\n"
                + UIApplication.AppVariables.get("deathday") + " " + obituary.getDeathDate() + "\n"
                + obituary.getUrl();
    }

    /**
     * Confirming finishes the screen with RESULT_OK, which asks the caller to open the login.
     */
    private void showLoginDialog() {
        PopUpDialogLoginMSG popUpDialogLoginMSG = new PopUpDialogLoginMSG(this, width, height);
        popUpDialogLoginMSG.setPopUpDialogLoginMSGListener(new PopUpDialogLoginMSG.PopUpDialogLoginMSGListener() {
            @Override
            public void confirmClick() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void dismiss() {
            }
        });
    }

    private void loadDialog(String message) {
        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
            popUpDialogErrorMSG.loadErrorMSG(message);
        } catch (Exception e) {
        }
    }

    private void loadMessageDialog(String message) {
        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);
            popUpDialogErrorMSG.loadDirectErrorMSG(message);
        } catch (Exception e) {
        }
    }

    /**
     * After a message, a visit to the remembrances or an edit, the obituary is fetched again so the
     * counters and sections are current. A published obituary that was edited closes its edit
     * screen without a result, so every return from it reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WriteMessageRequestCode:
                if (resultCode == RESULT_OK) {
                    loadObituary();
                }
                break;
            case DetailRemembranceRequestCode:
            case EditObituaryRequestCode:
                loadObituary();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the enlarged photo if it is showing.
        if (expandedImageView.getVisibility() == View.VISIBLE) {
            expandedImageView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The back arrow is turned 180 degrees so it points toward the start edge.
     */
    public void setLayoutDirectionRTL() {
        backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    @Override
    public void init() {
        // Any failure to get the tracker leaves mTracker null.
        try {
            UIApplication application = (UIApplication) getApplication();
            mTracker = application.getDefaultTracker();
        } catch (Exception e) {
        }
    }

    @Override
    public void screenName() {
        // A null tracker throws inside the try, so tracking never stops the screen.
        try {
            mTracker.setScreenName(getString(R.string.DetailObituaryScreen));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    private void sendTrackerEvent(String category, String action, String label) {
        try {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (Exception e) {
        }
    }
}
