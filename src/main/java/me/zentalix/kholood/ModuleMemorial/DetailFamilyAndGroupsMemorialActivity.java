/*
 * Shows the detail screen for a family or group memorial: a collapsing header with the memorial's
 * picture and actions, a toolbar title that fades in as the header collapses, and a list of the
 * memorial's content. onCreate builds the views and then asks the data manager for the full
 * memorial. The reply arrives on one of three handlers, which parse it and either show an error
 * popup or store the memorial, rebuild the list adapter and refresh the toolbar. Taps in the list
 * open another memorial's screen, open remembrance screens, or swap the list for a fragment
 * listing all members, which the back button undoes. A successful return from the edit screen
 * refetches the memorial.
 */
package me.zentalix.kholood.ModuleMemorial;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnScrollChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import me.zentalix.kholood.Adapter.SpacesItemDecoration;
import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.DetailObituaryActivity.AppBarStateChangeListener;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.MemorialAdapter.DetailFamilyAndGroupsMemorialAdapter;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemDetailMemorialHeaderView;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemDetailMemorialHeaderView.ItemDetailMemorialHeaderViewListener;
import me.zentalix.kholood.ModuleMemorial.ModuleCreateMemorial.EditMemorialActivity;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpShareDialog;

/**
 * Activity for family and group memorials; individual memorials picked from its list open in a
 * separate activity (see launchDetailMemorial), while family and group ones open another instance
 * of this one.
 */
@SuppressLint("NewApi")
public class DetailFamilyAndGroupsMemorialActivity extends DetailBaseActivity {

    /**
     * Request code that marks results coming back from the edit screen; onActivityResult refetches
     * the memorial only when it sees this code with RESULT_OK.
     */
    private static final int EditRequestCode = 44;
    CoordinatorLayout coordinatorLayout;
    ItemDetailMemorialHeaderView itemDetailMemorialHeaderView;
    /**
     * Screen size in pixels, read in onCreate before any view is built; the toolbar image, minimum
     * bar heights, interaction text widths and popups are all sized as percentages of these.
     */
    int width, height;
    private TextView toolBarrNameTextView;
    private RelativeLayout headerLayout, titleLayout;
    private CircleImageView profileSmallImageView;
    private CollapsingToolbarLayout layoutCollapsing;
    private AppBarLayout appBarLayout;
    private DisplayImageOptions individualOptions, familyOptions, groupOptions;

    private ConstraintLayout globalLayout, interactionLayout;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;

    //current token
    private String mToken = "";
    /**
     * Shared by the first fetch in onCreate and the refetch after editing, so both replies go
     * through the same three callbacks.
     */
    private RemoteResourceHandler detailHandler;

    /**
     * Read from the "Published" extra, false when the extra is absent.
     */
    private boolean isPublished = false;

    private ImageButton backImageButton, shareImageButton;
    private int padding;
    /**
     * Theme's selectable-item background, resolved once in doLayout and reused as the background
     * for both toolbar buttons.
     */
    private TypedValue outValue;
    private DetailFamilyAndGroupsMemorialAdapter detailFamilyAndGroupsMemorialAdapter;

    private ConstraintLayout bubbleEmitterLayout;
    private ProgressBar centerProgressBar;

    /* Handling Services' Handles */
    void initializeHandler() {

        // Handlers are registered before any request starts, so onCreate must call this before
        // GetDetailMemorial.
        detailHandler = new RemoteResourceHandler();

        // Success path: hides the spinner, parses the reply, and on no error replaces the
        // memorial, rebuilds the list and redraws the toolbar title.
        detailHandler.setDidFinish(new Handler() {

            public void handleMessage(Message msg) {

                centerProgressBar.setVisibility(View.GONE);

                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;

                // The parser decides between error and content; the handler itself does not look
                // at the raw dictionary.
                ServerDataResponse serverResponse = Parser.parseDetailMemorialResponse(descriptor.getResponseDictionary());
                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    loadMemorial((Memorial) serverResponse.getResponseObject());

                    loadToolBarTitle();
                }

            }
        });

        // The fail path parses the reply the same way, so a failure reply that parses without
        // error still loads a memorial.
        detailHandler.setDidFail(new Handler() {

            public void handleMessage(Message msg) {

                centerProgressBar.setVisibility(View.GONE);
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseDetailMemorialResponse(descriptor.getResponseDictionary());
                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {

                    loadMemorial((Memorial) serverResponse.getResponseObject());

                    loadToolBarTitle();
                }
            }
        });

        // The cancel path handles its reply exactly like the other two callbacks.
        detailHandler.setDidCancel(new Handler() {

            public void handleMessage(Message msg) {

                centerProgressBar.setVisibility(View.GONE);
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseDetailMemorialResponse(descriptor.getResponseDictionary());
                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else {
                    loadMemorial((Memorial) serverResponse.getResponseObject());

                    loadToolBarTitle();
                }
            }
        });
    }

    private void loadMemorial(Memorial memorial) {

        // Hides the all-members container so a reload always brings the list back into view.
        findViewById(R.id.allContainer).setVisibility(View.GONE);

        // Stores the fetched memorial in the shared field that the header, toolbar, share popup
        // and interaction texts all read.
        this.memorial = memorial;

        if (itemDetailMemorialHeaderView != null) {
            itemDetailMemorialHeaderView.load(this.memorial);
        }

        // A new adapter is built on every load rather than updating the old one, so the list
        // always reflects the latest reply.
        detailFamilyAndGroupsMemorialAdapter = new DetailFamilyAndGroupsMemorialAdapter(this, memorial, width, height);
        detailFamilyAndGroupsMemorialAdapter.setOnDetailFamilyAndGroupsMemorialAdapterListener(
                new DetailFamilyAndGroupsMemorialAdapter.DetailFamilyAndGroupsMemorialAdapterListener() {
                    @Override
                    public void loadAllMembers() {
                        loadAllMember();
                    }

                    @Override
                    public void loadMoreMessage() {
                        // Both message actions open the message remembrance screen for this
                        // memorial; the last argument (true here, false for leaving a message) is
                        // the only difference.
                        launchMemorialRemembranceActivity(Configuration.Type.Message, DetailFamilyAndGroupsMemorialActivity.this.memorial, true);
                    }

                    @Override
                    public void loadDetailMemorial(Memorial memorial) {
                        launchDetailMemorial(memorial);
                    }

                    @Override
                    public void leaveamessage() {
                        launchMemorialRemembranceActivity(Configuration.Type.Message, DetailFamilyAndGroupsMemorialActivity.this.memorial, false);
                    }
                });

        // Replacing the adapter makes the list redraw from the new memorial.
        recyclerView.setAdapter(detailFamilyAndGroupsMemorialAdapter);
    }

    private void launchDetailMemorial(Memorial memorial) {
        Intent detailIntent;

        // Only INDIVIDUAL goes to the individual screen; any other type, not just family and
        // group, opens this activity again.
        if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL))
            detailIntent = new Intent(DetailFamilyAndGroupsMemorialActivity.this, DetailIndividualMemorialActivity.class);
        else // Family and Group
            detailIntent = new Intent(DetailFamilyAndGroupsMemorialActivity.this, DetailFamilyAndGroupsMemorialActivity.class);

        detailIntent.putExtra("Memorial", memorial);
        // Passes the token of the locally stored user, not the mToken this screen was started
        // with.
        detailIntent.putExtra("UserToken", UIApplication.localUserInfo.getToken());

        startActivity(detailIntent);
    }

    private void loadAllMember() {
        // The fragment is built from the memorial's departed list, so it shows whatever the last
        // loaded memorial held.
        AllMembersFragment allMembersFragment = AllMembersFragment.newInstance(memorial.getDepartedList());
        allMembersFragment.setAllMembersListener(new AllMembersFragment.AllMembersListener() {

            @Override
            public void loadDetailMemorial(Memorial memorial) {
                launchDetailMemorial(memorial);
            }
        });
        addFragment(allMembersFragment);
    }

    /**
     * Swaps the list for a fragment in allContainer; the back button reverses this in
     * onBackPressed.
     */
    private void addFragment(Fragment fragment) {

        // Collapsing the app bar gives the fragment the full height below the toolbar.
        appBarLayout.setExpanded(false);
        findViewById(R.id.allContainer).setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.GONE);

        // With more than one entry on the back stack, the top one is popped before adding, which
        // keeps repeated taps from growing the stack without bound.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }

        // The fragment's class name tags the back-stack entry.
        String backStateName = fragment.getClass().getName();

        findViewById(R.id.allContainer).setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.allContainer, fragment);
        fragmentTransaction.addToBackStack(backStateName);
        // Unlike commit, commitAllowingStateLoss does not throw if the activity has already saved
        // its state; the transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void notifyDetailActivityHeader() {
        super.notifyDetailActivityHeader();

        if (this.itemDetailMemorialHeaderView != null)
            this.itemDetailMemorialHeaderView.load(this.memorial);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters below: width and height must be set before the header view is built,
        // doLayout creates the image options and progress bar used later, and the handler must
        // exist before the request.
        setContentView(R.layout.activity_detail_memorial);

        width = this.getResources().getDisplayMetrics().widthPixels;
        height = this.getResources().getDisplayMetrics().heightPixels;

        doLayout();

        doHeaderLayout();

        initializeHandler();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            mToken = getIntent().getExtras().getString("UserToken", "");

            // The memorial passed in is only used for its id here; the full content comes from the
            // server reply.
            memorial = (Memorial) getIntent().getExtras().getSerializable("Memorial");

            isPublished = extras.getBoolean("Published", false);

            // The spinner stays up until one of the three handler callbacks hides it.
            centerProgressBar.setVisibility(View.VISIBLE);

            UIApplication.dataManager.GetDetailMemorial(detailHandler, mToken, memorial.getId());
        }

    }

    /**
     * Picks placeholder options by memorial type; a type other than the three listed loads no
     * image.
     */
    public void loadToolBarTitle() {

        if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL))
            ImageLoader.getInstance().displayImage(memorial.getImage(), profileSmallImageView, individualOptions);
        else if (memorial.getMemorialType().equals(Memorial.MemorialType.FAMILY))
            ImageLoader.getInstance().displayImage(memorial.getImage(), profileSmallImageView, familyOptions);
        else if (memorial.getMemorialType().equals(Memorial.MemorialType.GROUP))
            ImageLoader.getInstance().displayImage(memorial.getImage(), profileSmallImageView, groupOptions);

        // The round picture is 8% of the screen height on each side, e.g. a 2000 px tall screen
        // gives 160 x 160 px.
        profileSmallImageView.getLayoutParams().width = (height * 8) / 100;
        profileSmallImageView.getLayoutParams().height = (height * 8) / 100;

        // Joins the three name parts with single spaces, so an empty middle name leaves two spaces
        // between first and last name.
        String name = memorial.getFirstName() + " " + memorial.getMiddleName() + " " + memorial.getLastName();

        toolBarrNameTextView.setText(name);

        // The script of the name, not the device locale, picks the font and the text direction.
        if (Configuration.isProbablyArabic(name)) {

            toolBarrNameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);

            toolBarrNameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            toolBarrNameTextView.setTextDirection(TextView.TEXT_DIRECTION_RTL);

        } else {

            toolBarrNameTextView.setTypeface(UIApplication.EnBoldTypeFace);

            toolBarrNameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            toolBarrNameTextView.setTextDirection(TextView.TEXT_DIRECTION_LTR);
        }
    }

    public void doHeaderLayout() {

        profileSmallImageView = (CircleImageView) findViewById(R.id.profileSmallImageView);

        toolBarrNameTextView = (TextView) findViewById(R.id.toolBarrNameTextView);
        // Font and size here are defaults; loadToolBarTitle replaces the typeface once the name is
        // known.
        toolBarrNameTextView.setTypeface(UIApplication.BoldTypeFace);
        toolBarrNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        // An empty click listener makes the title bar clickable, so taps on it stop there instead
        // of reaching views beneath.
        titleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

        // The title starts hidden and only appears as the header collapses.
        titleLayout.setAlpha(0.0f);


        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);

        layoutCollapsing = (CollapsingToolbarLayout) findViewById(R.id.layoutCollapsing);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Fraction of the header collapsed: 0 when fully open, 1 when fully collapsed;
                // verticalOffset is negative while collapsing, hence abs.
                float percentageExpanded = ((float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange());

                // Doubling makes the title fully opaque at half collapse, e.g. range 600 and
                // offset -300 give 0.5, so alpha 1.0.
                titleLayout.setAlpha(percentageExpanded * 2.0f);

                // The header receives the same doubled value plus the raw offset and range to
                // drive its own animation.
                itemDetailMemorialHeaderView.loadAnimation(percentageExpanded * 2.0f, verticalOffset, appBarLayout.getTotalScrollRange());
            }
        });

        // Built with the screen size so its internal layout scales like the rest of the screen.
        itemDetailMemorialHeaderView = new ItemDetailMemorialHeaderView(this, width, height);
        itemDetailMemorialHeaderView.setOnItemDetailMemorialHeaderView(new ItemDetailMemorialHeaderViewListener() {

            @Override
            public void imageZooming(View v) {

                zoomImageFromThumb(v, memorial.getImage());
            }

            @Override
            public void addFlower(View v) {

                // The flower, candle and message actions all open the memorial item flow, anchored
                // on the header layout.
                loadMemorialItem(headerLayout, Configuration.Type.Flower);

            }

            @Override
            public void addCandle(View v) {

                loadMemorialItem(headerLayout, Configuration.Type.Candle);
            }

            @Override
            public void addMessage(View v) {

                loadMemorialItem(headerLayout, Configuration.Type.Message);
            }

            @Override
            public void launchEdit() {
                final Intent intent = new Intent(DetailFamilyAndGroupsMemorialActivity.this, EditMemorialActivity.class);
                intent.putExtra("Memorial", memorial);
                // Started for a result so a successful edit triggers a refetch in
                // onActivityResult.
                startActivityForResult(intent, EditRequestCode);
            }
        });

        headerLayout.addView(itemDetailMemorialHeaderView);

        // The app bar and collapsing toolbar never shrink below 9% of screen height, e.g. 180 px
        // on a 2000 px screen.
        appBarLayout.setMinimumHeight((height * 9) / 100);

        layoutCollapsing.setMinimumHeight((height * 9) / 100);

        // Fills the header from the memorial passed in before the server reply arrives.
        itemDetailMemorialHeaderView.load(memorial);

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appBarLayout.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
        }

        // Draws the toolbar title from the memorial as it stands at creation; the handlers redraw
        // it after each reply.
        loadToolBarTitle();
    }

    private void doLayout() {

        // The three option sets differ only in the placeholder drawable; RGB_565 stores two bytes
        // per pixel, halving memory compared with ARGB_8888, and each image fades in over 300 ms.
        individualOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.individual)
                .showImageForEmptyUri(R.drawable.individual)
                .showImageOnLoading(R.drawable.individual)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        familyOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.family)
                .showImageForEmptyUri(R.drawable.family)
                .showImageOnLoading(R.drawable.family)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        groupOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.group)
                .showImageForEmptyUri(R.drawable.group)
                .showImageOnLoading(R.drawable.group)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();


        // Finds the views that later methods rely on, including the progress bar and list, which
        // is why onCreate runs this first.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        centerProgressBar = (ProgressBar) findViewById(R.id.centerProgressBar);

        globalLayout = (ConstraintLayout) findViewById(R.id.globalLayout);

        bubbleEmitterLayout = (ConstraintLayout) findViewById(R.id.bubbleEmitterLayout);

        //padding
        padding = (int) (16.0f * getResources().getDisplayMetrics().density);
        //ripple effect
        //backgroundResource
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            // Resolves the theme's selectable-item background so the buttons show the platform's
            // touch feedback.
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(padding, padding, padding, padding);

        backImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the overlay and member container are reset the
                // same way as with the system back key.
                onBackPressed();
            }
        });


        shareImageButton = (ImageButton) findViewById(R.id.shareImageButton);
        shareImageButton.setBackgroundResource(outValue.resourceId);
        shareImageButton.setPadding(padding, padding, padding, padding);

        shareImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new share popup is built on each tap, filled from the current memorial, and
                // each share choice calls the matching share method for it.
                PopUpShareDialog popUpShareDialog = new PopUpShareDialog(DetailFamilyAndGroupsMemorialActivity.this, width, height);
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

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);


        try {
            // Any exception from the decoration is ignored and the list is shown without spacing.
            recyclerView.addItemDecoration(new SpacesItemDecoration(0, this));
        } catch (Exception e) {
        }

        // Starts the list at the first item with no offset.
        mLayoutManager.scrollToPositionWithOffset(0, 0);
    }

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
     * Fills the shared overlay with candle image and text; tapping the overlay opens the candle
     * remembrances.
     */
    public void showCandleInteractionLayout() {

        interactionLayout = (ConstraintLayout) findViewById(R.id.interactionLayout);
        interactionLayout.setVisibility(View.VISIBLE);

        interactionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDetailRemembrances(Configuration.Type.Candle);
            }
        });

        ((ImageView) findViewById(R.id.interactionImageView)).setImageResource(R.drawable.candle_large);

        TextView interactionTitleTextView = (TextView) findViewById(R.id.interactionTitleTextView);

        interactionTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        interactionTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        // Both text views are 70% of screen width, e.g. 756 px on a 1080 px wide screen.
        interactionTitleTextView.getLayoutParams().width = (width * 70) / 100;

        // Text is built from app-wide string entries around the memorial's first name, with spaces
        // added between parts.
        interactionTitleTextView.setText((String) UIApplication.AppVariables.get("lightingUpACandleOn") + " " + memorial.getFirstName() + " " + (String) UIApplication.AppVariables.get("memorial"));

        TextView interactionDetailTextView = (TextView) findViewById(R.id.InteractionDetailTextView);

        interactionDetailTextView.setTypeface(UIApplication.DefaultTypeFace);
        interactionDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        interactionDetailTextView.getLayoutParams().width = (width * 70) / 100;

        // The last entry is appended straight after the first name without a space, so any spacing
        // comes from the string entry itself.
        interactionDetailTextView.setText((String) UIApplication.AppVariables.get("toLightACandlefor") + " " + memorial.getFirstName() + " " + (String) UIApplication.AppVariables.get("indicatesyourintentiontosayaprayerforhim") + " " + memorial.getFirstName() + (String) UIApplication.AppVariables.get("memorialandkeepinghismemoryeternal"));
    }

    /**
     * Same overlay as the candle one, with flower image, flower strings and a tap that opens the
     * flower remembrances.
     */
    public void showFlowerInteractionLayout() {

        interactionLayout = (ConstraintLayout) findViewById(R.id.interactionLayout);
        interactionLayout.setVisibility(View.VISIBLE);

        interactionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadDetailRemembrances(Configuration.Type.Flower);
            }
        });

        ((ImageView) findViewById(R.id.interactionImageView)).setImageResource(R.drawable.flower_large);

        TextView interactionTitleTextView = (TextView) findViewById(R.id.interactionTitleTextView);

        interactionTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        interactionTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        interactionTitleTextView.getLayoutParams().width = (width * 70) / 100;

        interactionTitleTextView.setText((String) UIApplication.AppVariables.get("placeFlowerOn") + " " + memorial.getFirstName() + " " + (String) UIApplication.AppVariables.get("memorial"));

        TextView interactionDetailTextView = (TextView) findViewById(R.id.InteractionDetailTextView);

        interactionDetailTextView.setTypeface(UIApplication.DefaultTypeFace);
        interactionDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        interactionDetailTextView.getLayoutParams().width = (width * 70) / 100;

        interactionDetailTextView.setText((String) UIApplication.AppVariables.get("toplaceFlowerfor") + " " + memorial.getFirstName() + " " + (String) UIApplication.AppVariables.get("indicatesyourintentiontosayaprayerforhim") + " " + memorial.getFirstName() + (String) UIApplication.AppVariables.get("memorialandkeepinghismemoryeternal"));
    }

    /**
     * Any exception while building or showing the error popup is ignored, so the screen stays as
     * it is.
     */
    private void loadDialog(String error) {
        try {
            PopUpDialogErrorMSG dialog = new PopUpDialogErrorMSG(this, width, height);
            dialog.loadErrorMSG(error);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful edit refetches; the reply reloads the memorial through the success
        // callback.
        if (requestCode == EditRequestCode && resultCode == RESULT_OK) {
            centerProgressBar.setVisibility(View.VISIBLE);
            UIApplication.dataManager.GetDetailMemorial(detailHandler, mToken, memorial.getId());
        }
    }

    @Override
    public void onBackPressed() {

        // Hides the interaction overlay if it is showing.
        if (findViewById(R.id.interactionLayout).getVisibility() == View.VISIBLE)
            findViewById(R.id.interactionLayout).setVisibility(View.GONE);

        //hide allMembers container
        findViewById(R.id.allContainer).setVisibility(View.GONE);
        // Resets the views before super, which then pops the member fragment off the back stack
        // or, with an empty stack, finishes the activity.
        recyclerView.setVisibility(View.VISIBLE);

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides the interaction overlay whenever the screen returns to the foreground, such as
        // after a remembrance screen closes.
        findViewById(R.id.interactionLayout).setVisibility(View.GONE);
    }
}
