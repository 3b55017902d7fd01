/*
 * Shows one memorial's detail screen and keeps it in step with the server copy of that memorial.
 * onCreate records the screen size, wires the response handler, builds the fixed views, starts the
 * detail request when the intent carries extras, and then builds the collapsing header and toolbar
 * title. When the response arrives, the inherited memorial field is replaced and drives the header
 * view, the list adapter and the toolbar. The share dialog, gallery, edit screen and interaction
 * overlay all read that same memorial field. A successful edit result starts the same request
 * again through the same handler.
 */
package me.zentalix.kholood.ModuleMemorial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.DetailObituaryActivity;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.MemorialAdapter.DetailIndividualMemorialAdapter;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemDetailMemorialHeaderView;
import me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.EditMemorialActivity;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpShareDialog;

public class DetailIndividualMemorialActivity extends DetailBaseActivity {


    //DataObject
    private String mToken = "";
    /**
     * Read from the "Published" extra, defaulting to false when the extra is absent.
     */
    private boolean isPublished = false;

    //Response handler
    private RemoteResourceHandler detailHandler;

    //Layout
    private ConstraintLayout bubbleEmitterLayout;


    //Header
    private RelativeLayout headerLayout;
    private CircleImageView profileSmallImageView;
    private TextView toolBarrNameTextView;
    private RelativeLayout titleLayout;
    private ImageButton shareImageButton;
    private ImageButton backImageButton;
    /**
     * Resolved selectableItemBackground attribute; its resourceId becomes the touch-feedback
     * background of the back and share buttons.
     */
    private TypedValue outValue;
    /**
     * 16 dp in pixels, truncated to an int; at density 2.75 this is 44.
     */
    private int padding;


    //CollapsingToolbar
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout layoutCollapsing;
    private ItemDetailMemorialHeaderView itemDetailMemorialHeaderView;

    //RecyclerView
    private RecyclerView recyclerView;
    private androidx.recyclerview.widget.LinearLayoutManager mLayoutManager;

    //Main layout
    private ConstraintLayout globalLayout;

    //ProgressBar
    private ProgressBar centerProgressBar;

    //Scale
    int width;
    int height;

    //request
    private final static int EditRequestCode = 189;


    //ImageLoader
    private DisplayImageOptions options;

    //interactionContainer
    private ConstraintLayout interactionLayout;

    /**
     * Builds the handler for the detail request. On success it hides the spinner and parses the
     * reply as a memorial detail. An error opens the dialog; otherwise the memorial is replaced
     * and the list and toolbar are rebuilt from it. Fail and cancel hide the spinner and parse the
     * reply with the obituary detail parser; they show a dialog only when that parse reports an
     * error.
     */
    void initializeHandler() {
        detailHandler = new RemoteResourceHandler();


        detailHandler.setDidFinish(new Handler() {
            public void handleMessage(Message msg) {

                // The spinner is hidden before parsing, so it goes away whether the reply is an
                // error or not.
                centerProgressBar.setVisibility(View.GONE);

                ServerDataResponse serverResponse = null;

                ResponseDescriptor responseV3 = (ResponseDescriptor) msg.obj;

                serverResponse = Parser.parseDetailMemorialResponse(responseV3.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    // From here on, share, edit, gallery and interaction texts use the server copy
                    // rather than the one passed in the intent.
                    memorial = (Memorial) serverResponse.getResponseObject();

                    loadDetailMemorial(memorial);

                    // Reapplies the name, text direction and avatar, because the fetched memorial
                    // may differ from the intent's copy.
                    loadToolBarTitle();
                }

            }
        });

        detailHandler.setDidFail(new Handler() {
            public void handleMessage(Message msg) {

                centerProgressBar.setVisibility(View.GONE);


                ServerDataResponse serverResponse = null;

                ResponseDescriptor responseV3 = (ResponseDescriptor) msg.obj;

                // When the parsed reply is not flagged as an error, nothing beyond hiding the
                // spinner happens.
                serverResponse = Parser.parseDetailObituariesResponse(responseV3.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                }
            }
        });

        detailHandler.setDidCancel(new Handler() {
            public void handleMessage(Message msg) {

                centerProgressBar.setVisibility(View.GONE);


                ServerDataResponse serverResponse = null;

                ResponseDescriptor responseV3 = (ResponseDescriptor) msg.obj;

                serverResponse = Parser.parseDetailObituariesResponse(responseV3.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                }
            }
        });
    }


    /**
     * Refreshes the header view and builds a fresh adapter for the given memorial. It routes the
     * adapter's callbacks to this activity's actions, then installs the adapter. The method runs
     * after every successful response, so each reload replaces the whole list.
     */
    private void loadDetailMemorial(Memorial memorial) {


        if (itemDetailMemorialHeaderView != null) {
            itemDetailMemorialHeaderView.load(memorial);
        }


        // The new adapter's resting place row inflates the map fragment again under the same id,
        // so the one of the rows shown before goes first.
        Fragment shownMap = getSupportFragmentManager().findFragmentById(R.id.map);
        if (shownMap != null) {
            // commitNow removes the fragment synchronously, so the removal is finished before the
            // new adapter can inflate a map under the same id.
            getSupportFragmentManager().beginTransaction().remove(shownMap).commitNow();
        }

        DetailIndividualMemorialAdapter detailIndividualMemorialAdapter = null;

        detailIndividualMemorialAdapter = new DetailIndividualMemorialAdapter(this, memorial, width, height);

        // The two message callbacks differ only in the boolean passed to the remembrance screen:
        // true for loading more messages, false for leaving one. addMorePhoto and
        // loadDetailCommunity do nothing.
        detailIndividualMemorialAdapter.setOnDetailIndividualMemorialAdapterListener(new DetailIndividualMemorialAdapter.DetailIndividualMemorialAdapterListener() {
            @Override
            public void loadAllPhotos() {
                launchGallery();
            }

            @Override
            public void expandPhoto(View view, String image) {
                zoomImageFromThumb(view, image);
            }

            @Override
            public void loadMoreMessage() {
                launchMemorialRemembranceActivity(Configuration.Type.Message, memorial, true);
            }

            @Override
            public void leaveamessage() {
                launchMemorialRemembranceActivity(Configuration.Type.Message, memorial, false);
            }

            @Override
            public void addMorePhoto() {

            }

            @Override
            public void loadDetailCommunity(Object object) {
            }
        });


        // Setting a new adapter discards the rows of the previous one.
        recyclerView.setAdapter(detailIndividualMemorialAdapter);
    }

    /**
     * Opens the media gallery with the current memorial passed as the serializable "Memorial"
     * extra.
     */
    private void launchGallery() {
        Intent intent = new Intent(this, MediaGalleryActivity.class);
        intent.putExtra("Memorial", memorial);
        startActivity(intent);
    }


    /**
     * After the base class has done its part, redraws the header from the current memorial. The
     * null check covers calls made before doHeaderLayout has built the header.
     */
    @Override
    public void notifyDetailActivityHeader() {
        super.notifyDetailActivityHeader();
        if (itemDetailMemorialHeaderView != null) {
            itemDetailMemorialHeaderView.load(memorial);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_memorial);


        // The size is read first because doLayout, doHeaderLayout and loadToolBarTitle all size
        // views from these values.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // The handler must exist before GetDetailMemorial receives it, and doLayout must find the
        // spinner before it is made visible.
        initializeHandler();
        doLayout();


        Bundle bundle = getIntent().getExtras();
        // Without extras no request is started and no spinner is shown.
        if (bundle != null) {
            mToken = getIntent().getExtras().getString("UserToken", "");

            // The intent's memorial supplies the id for the request and fills the header and
            // toolbar until the server reply replaces it.
            memorial = (Memorial) getIntent().getExtras().getSerializable("Memorial");

            isPublished = bundle.getBoolean("Published", false);

            centerProgressBar.setVisibility(View.VISIBLE);

            // The reply is delivered to detailHandler's Handlers, which were created on this
            // thread. It is processed only after onCreate returns, so the header built below
            // already exists by then.
            UIApplication.dataManager.GetDetailMemorial(detailHandler, mToken, memorial.getId());
        }

        doHeaderLayout();

        loadToolBarTitle();

        // Global app flag; when set, the whole screen is mirrored to right-to-left.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
    }


    /**
     * Joins first, middle and last name with single spaces; for "A", "", "C" the result is "A  C",
     * with two spaces. Bold Arabic or English typeface and direction are chosen from the joined
     * name. The avatar is sized as a square 8% of screen height; a 2000 px screen gives 160 px. It
     * is loaded with the shared placeholder options.
     */
    public void loadToolBarTitle() {

        String ownerName = memorial.getFirstName() + " " + memorial.getMiddleName()
                + " " + memorial.getLastName();


        if (Configuration.isProbablyArabic(ownerName)) {
            toolBarrNameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
            toolBarrNameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            toolBarrNameTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            toolBarrNameTextView.setTypeface(UIApplication.EnBoldTypeFace);
            toolBarrNameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            toolBarrNameTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        }


        profileSmallImageView.getLayoutParams().width = (height * 8) / 100;
        profileSmallImageView.getLayoutParams().height = (height * 8) / 100;

        ImageLoader.getInstance().displayImage(memorial.getImage(), profileSmallImageView, options);

        toolBarrNameTextView.setText(ownerName);
    }


    /**
     * Finds the toolbar views and creates the memorial header view inside headerLayout. It wires
     * the header's callbacks and links app bar scrolling to the title fade and the header
     * animation. It needs width and height set, and memorial present for the initial header load.
     */
    public void doHeaderLayout() {

        profileSmallImageView = (CircleImageView) findViewById(R.id.profileSmallImageView);
        toolBarrNameTextView = (TextView) findViewById(R.id.toolBarrNameTextView);

        toolBarrNameTextView.setTypeface(UIApplication.BoldTypeFace);
        // Typeface set here is a default; loadToolBarTitle then switches it according to the
        // name's script.
        toolBarrNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);


        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The title starts fully transparent and appears only as the app bar collapses.
        titleLayout.setAlpha((float) 0.0);

        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);


        layoutCollapsing = (CollapsingToolbarLayout) findViewById(R.id.layoutCollapsing);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        // The header view's callbacks open the zoomed portrait, or start a flower, candle or
        // message item anchored on headerLayout. Edit starts the edit screen for a result.
        itemDetailMemorialHeaderView = new ItemDetailMemorialHeaderView(this, width, height);
        itemDetailMemorialHeaderView.setOnItemDetailMemorialHeaderView(new ItemDetailMemorialHeaderView.ItemDetailMemorialHeaderViewListener() {
            @Override
            public void imageZooming(View view) {
                zoomImageFromThumb(view, memorial.getImage());
            }

            @Override
            public void addFlower(View view) {
                loadMemorialItem(headerLayout, Configuration.Type.Flower);
            }

            @Override
            public void addCandle(View view) {
                loadMemorialItem(headerLayout, Configuration.Type.Candle);
            }

            @Override
            public void addMessage(View view) {
                loadMemorialItem(headerLayout, Configuration.Type.Message);
            }

            @Override
            public void launchEdit() {
                Intent intent = new Intent(DetailIndividualMemorialActivity.this, EditMemorialActivity.class);

                intent.putExtra("Memorial", memorial);

                // The result comes back in onActivityResult, which refetches the memorial when the
                // edit succeeded.
                startActivityForResult(intent, EditRequestCode);
            }
        });

        headerLayout.addView(itemDetailMemorialHeaderView);


        // Both bars stop collapsing at 9% of screen height; a 2000 px screen keeps 180 px visible.
        appBarLayout.setMinimumHeight((height * 9) / 100);

        layoutCollapsing.setMinimumHeight((height * 9) / 100);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

                // Collapse progress: 0 when expanded, 1 when fully collapsed
                float alpha = ((float) Math.abs(i)) / (float) appBarLayout.getTotalScrollRange();

                // Doubling makes the title fully opaque at half collapse; offset -150 with a range
                // of 300 gives 0.5, then 1.0.
                titleLayout.setAlpha((alpha * 2));

                // The header gets the same doubled fraction plus the raw offset and total range,
                // and drives its own collapse animation from them.
                itemDetailMemorialHeaderView.loadAnimation((alpha * 2), i, appBarLayout.getTotalScrollRange());


            }
        });


        // First fill of the header from the intent's memorial, before the server reply arrives.
        itemDetailMemorialHeaderView.load(memorial);

        appBarLayout.addOnOffsetChangedListener(new DetailObituaryActivity.AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int offset) {
            }
        });

        if (Build.VERSION.SDK_INT >= 23) {
            appBarLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
        }
    }


    /**
     * Prepares image options, the spinner, the back and share buttons and the recycler. It must
     * run before anything reads options, padding, outValue or recyclerView.
     */
    private void doLayout() {

        // One placeholder drawable covers loading, failure and empty URI. Images are not cached on
        // disk, and RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.individual)
                .showImageOnFail(R.drawable.individual)
                .showImageForEmptyUri(R.drawable.individual)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        centerProgressBar = (ProgressBar) findViewById(R.id.centerProgressBar);

        globalLayout = (ConstraintLayout) findViewById(R.id.globalLayout);
        bubbleEmitterLayout = (ConstraintLayout) findViewById(R.id.bubbleEmitterLayout);

        padding = (int) (getResources().getDisplayMetrics().density * 16);


        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        // outValue is only created inside the SDK check above; here its resourceId is used
        // unconditionally.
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

                // A new dialog is built on each tap and loaded with the memorial current at that
                // moment. Each share choice calls the matching share method with that memorial.
                PopUpShareDialog popUpShareDialog = new PopUpShareDialog(DetailIndividualMemorialActivity.this, width, height);

                popUpShareDialog.loadShareMemorial(memorial);

                popUpShareDialog.setOnShareDialogListener(new PopUpShareDialog.ShareDialogListener() {
                    @Override
                    public void shareFacebook() {
                        ShareFacebook(memorial);
                    }

                    @Override
                    public void shareWhatsapp() {
                        ShareWhatsApp(memorial);
                    }

                    @Override
                    public void shareTwitter() {
                        ShareTwitter(memorial);
                    }

                    @Override
                    public void shareEmail() {
                        ShareEmail(memorial);
                    }
                });

            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new androidx.recyclerview.widget.LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // Any exception while creating the spacing decoration is ignored, and the list is then
        // shown without it.
        try {
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, this));
        } catch (Exception exception) {

        }

        // Starts the list at the first row with no offset.
        mLayoutManager.scrollToPositionWithOffset(0, 0);
    }


    /**
     * Shows the error popup sized from the screen. Any exception while building or loading it is
     * swallowed, so an error message can never crash the screen.
     */
    private void loadDialog(String message) {
        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(DetailIndividualMemorialActivity.this, width, height);

            popUpDialogErrorMSG.loadErrorMSG(message);
        } catch (Exception exception) {

        }
    }


    /**
     * Base handling runs first; then the full-screen overlay is filled for candles.
     */
    @Override
    public void showCandleInteraction() {
        super.showCandleInteraction();
        showCandleInteractionLayout();
    }

    @Override
    public void showFlowerInteraction() {
        super.showFlowerInteraction();
        showFlowerInteractionLayout();
    }

    /**
     * Reveals the shared overlay for flowers; tapping it opens the flower remembrances. Its image
     * and both texts come from AppVariables strings around the memorial's first name. Each text is
     * 70% of screen width, so a 1080 px screen gives 756 px.
     */
    private void showFlowerInteractionLayout() {
        interactionLayout = (ConstraintLayout) findViewById(R.id.interactionLayout);
        interactionLayout.setVisibility(View.VISIBLE);

        interactionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDetailRemembrances(Configuration.Type.Flower);
            }
        });

        ImageView interactionImageView = (ImageView) findViewById(R.id.interactionImageView);

        interactionImageView.setImageResource(R.drawable.flower_large);

        TextView interactionTitleTextView = (TextView) findViewById(R.id.interactionTitleTextView);

        interactionTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        interactionTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        interactionTitleTextView.getLayoutParams().width = (width * 70) / 100;
        interactionTitleTextView.setText((String) UIApplication.AppVariables.get("placeFlowerOn") + " " + memorial.getFirstName() + " " + (String) UIApplication.AppVariables.get("memorial"));

        TextView interactionDetailTextView = (TextView) findViewById(R.id.InteractionDetailTextView);
        interactionDetailTextView.setTypeface(UIApplication.BoldTypeFace);
        interactionDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        interactionDetailTextView.getLayoutParams().width = (width * 70) / 100;
        // The last AppVariables fragment is appended straight after the first name, with no space
        // between them.
        interactionDetailTextView.setText((String) UIApplication.AppVariables.get("toplaceFlowerfor") + " "
                + memorial.getFirstName() + " " +
                (String) UIApplication.AppVariables.get("indicatesyourintentiontosayaprayerforhim") + " "
                + memorial.getFirstName() + (String) UIApplication.AppVariables.get("memorialandkeepinghismemoryeternal"));
    }


    /**
     * Same overlay as for flowers, with candle texts and image; tapping it opens the candle
     * remembrances. Here the widths are set after the text, which makes no difference because both
     * changes come before the next layout pass.
     */
    public void showCandleInteractionLayout() {
        interactionLayout = (ConstraintLayout) findViewById(R.id.interactionLayout);
        interactionLayout.setVisibility(View.VISIBLE);


        interactionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDetailRemembrances(Configuration.Type.Candle);

            }
        });

        ImageView interactionImageView = (ImageView) findViewById(R.id.interactionImageView);

        interactionImageView.setImageResource(R.drawable.candle_large);

        TextView interactionTitleTextView = (TextView) findViewById(R.id.interactionTitleTextView);

        interactionTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        interactionTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        interactionTitleTextView.setText((String) UIApplication.AppVariables.get("lightingUpACandleOn") + " " + memorial.getFirstName() + " " + (String) UIApplication.AppVariables.get("memorial"));
        interactionTitleTextView.getLayoutParams().width = (width * 70) / 100;

        TextView interactionDetailTextView = (TextView) findViewById(R.id.InteractionDetailTextView);
        interactionDetailTextView.setTypeface(UIApplication.BoldTypeFace);
        interactionDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        interactionDetailTextView.setText((String) UIApplication.AppVariables.get("toLightACandlefor") + " " +
                memorial.getFirstName() + " " +
                (String) UIApplication.AppVariables.get("indicatesyourintentiontosayaprayerforhim") + " " +
                memorial.getFirstName() +
                (String) UIApplication.AppVariables.get("memorialandkeepinghismemoryeternal"));
        interactionDetailTextView.getLayoutParams().width = (width * 70) / 100;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's RESULT_OK starts a reload; a cancelled edit leaves the shown data
        // unchanged.
        if (requestCode == EditRequestCode) {
            if (resultCode == RESULT_OK) {
                // Reload the memorial after it was edited
                centerProgressBar.setVisibility(View.VISIBLE);

                UIApplication.dataManager.GetDetailMemorial(detailHandler, mToken, memorial.getId());

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();


        // The overlay is hidden each time the activity resumes, including when returning from a
        // screen opened from it.
        findViewById(R.id.interactionLayout).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the interaction overlay if it is showing
        if (findViewById(R.id.interactionLayout).getVisibility() == View.VISIBLE) {
            // The overlay is closed without leaving the activity; the next back press then reaches
            // super.
            findViewById(R.id.interactionLayout).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The back arrow is rotated 180 degrees so it points the mirrored way; the global layout and
     * the toolbar name switch to right-to-left.
     */
    public void setLayoutDirectionRTL() {
        backImageButton.setRotation(180);
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        toolBarrNameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Restores left-to-right direction on the global layout and the toolbar name, but leaves the
     * back button's rotation unchanged.
     */
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
        toolBarrNameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

}
