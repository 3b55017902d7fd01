/*
 * Builds the collapsing header of an obituary detail screen: a round profile image, the name, the
 * death date, an optional announcement label, and three tappable counters for candles, flowers and
 * messages, plus hidden favorite and edit buttons. The constructor inflates the layout and calls
 * doLayout, which styles the views and sizes them as percentages of the width passed in. load then
 * fills them from an Obituary, and loadAnimation is called with the collapse progress to move,
 * shrink and fade them. All taps are forwarded to the ItemDetailObituaryHeaderViewListener if one
 * has been set.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemDetailObituaryHeaderAnimatedView extends ConstraintLayout {
    TextView nameTextView, deathDateTextView;
    private TextView deathTextView, commemorationTextView;
    CircleImageView profileImageView;
    ConstraintLayout loginLayout;
    LinearLayout itemLayout, candleLayout, flowerLayout, messageLayout;
    ImageView candleImageView, flowerImageView, messageImageView, imageView;
    TextView candleTextView, flowerTextView, messageTextView, candleNumberTextView, flowerNumberTextView;
    private TextView messageNumberTextView;
    private RelativeLayout imageLayout, globalLayout;
    /**
     * Image loader settings that doLayout builds once and load reuses: cached on disk, scaled
     * exactly to the target view, decoded as RGB_565, which uses 2 bytes per pixel instead of the
     * 4 of ARGB_8888.
     */
    private DisplayImageOptions options;
    private ImageButton favoriteImageButton;
    private TextView editButtonTextView;


    /**
     * Receives every tap; each click handler checks it for null, so taps made before
     * setItemDetailObituaryHeaderViewListener is called do nothing.
     */
    ItemDetailObituaryHeaderViewListener listener;
    /**
     * Pixel size passed in by the creator; width is the basis for every proportional size that
     * doLayout sets.
     */
    int width, height;

    /**
     * Holds the theme's selectableItemBackground, whose resourceId doLayout applies to the edit
     * button, the favorite button and the three counter layouts to give them touch feedback.
     */
    private TypedValue outValue;
    public ItemDetailObituaryHeaderAnimatedView(Context context, int width, int height) {
        super(context);
        // width must be stored before doLayout runs, because doLayout reads it for every size it
        // sets.
        this.width = width;
        this.height = height;
        // The layout is inflated with no parent and then added as a child, so the header's views
        // sit one level below this ConstraintLayout.
        addView(inflate(context, R.layout.item_detail_obituray_header_animation_view,null));
        doLayout();
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        // This replaces the LocalUserInfo created by the field initializer, which runs earlier,
        // before this constructor body.
        localUserInfo = UIApplication.localUserInfo;
    }

    private void doLayout() {
        globalLayout = findViewById(R.id.globalLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // Converts 15 dp to pixels; for example, a density of 2.0 gives 30 px of padding on each
        // side.
        int viewPadding = (int) (getResources().getDisplayMetrics().density * 15);

        editButtonTextView = findViewById(R.id.editButtonTextView);
        editButtonTextView.setTypeface(UIApplication.BoldTypeFace);
        editButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editButtonTextView.setBackgroundResource(outValue.resourceId);
        editButtonTextView.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
        // The edit button starts hidden; only setEditMode shows it.
        editButtonTextView.setVisibility(View.GONE);
        editButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.launchEdit();
            }
        });

        imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);

        favoriteImageButton = findViewById(R.id.favoriteImageButton);
        favoriteImageButton.setBackgroundResource(outValue.resourceId);
        favoriteImageButton.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
        // The favorite button starts hidden with the unselected star; showFavorite reveals it, and
        // setFavorite or removeFavorite swap its drawable.
        favoriteImageButton.setVisibility(View.GONE);
        favoriteImageButton.setImageResource(R.drawable.favorite_stars);
        favoriteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.favoriteClick();
            }
        });


        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setTypeface(UIApplication.BoldTypeFace);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        ViewGroup.LayoutParams params = nameTextView.getLayoutParams();
        // The name may take three quarters of the width; for example, a width of 1080 gives 810
        // px. The multiplication comes first so that integer division does not round the ratio
        // down to zero.
        params.width = this.width * 75 / 100;

        deathTextView = (TextView) findViewById(R.id.deathTextView);
        deathTextView.setTypeface(UIApplication.BoldTypeFace);
        deathTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Labels come from UIApplication.AppVariables by key; the death label gets " : " appended
        // so that the date in deathDateTextView follows it.
        deathTextView.setText(UIApplication.AppVariables.get("deathday") + " : ");

        commemorationTextView = (TextView) findViewById(R.id.commemorationTextView);
        commemorationTextView.setTypeface(UIApplication.BoldTypeFace);
        commemorationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        commemorationTextView.setVisibility(View.GONE);

        deathDateTextView = (TextView) findViewById(R.id.deathDateTextView);
        deathDateTextView.setTypeface(UIApplication.BoldTypeFace);
        deathDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        profileImageView = (CircleImageView) findViewById(R.id.profileImageView);
        params = profileImageView.getLayoutParams();
        // The square profile image is 33% of the width: 1080 * 33 / 100 = 356 px on each side.
        params.width = this.width * 33 / 100;
        params.height = this.width * 33 / 100;
        profileImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.imageZooming(v);
            }
        });

        loginLayout = (ConstraintLayout) findViewById(R.id.loginLayout);
        LayoutParams paramsq = (ConstraintLayout.LayoutParams) loginLayout.getLayoutParams();
        // A top margin of half the image size (1080 * 33 / 2 / 100 = 178 px) makes loginLayout
        // start at the image's vertical midpoint.
        paramsq.topMargin = this.width * 33 / 2 / 100;
        itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
        paramsq = (ConstraintLayout.LayoutParams) itemLayout.getLayoutParams();
        // itemLayout uses 34% instead of 33%, so with width 1080 its margin is 1080 * 34 / 2 / 100
        // = 183 px, a few pixels lower than loginLayout's.
        paramsq.topMargin = this.width * 34 / 2 / 100;

        candleLayout = (LinearLayout) findViewById(R.id.candleLayout);
        params = candleLayout.getLayoutParams();
        // Each of the three counter blocks is 28% wide, 84% in total; with width 1080 each one is
        // 302 px.
        params.width = this.width * 28 / 100;
        candleLayout.setBackgroundResource(outValue.resourceId);
        candleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.loadDetailMemorial(Configuration.Type.Candle, v);
            }
        });

        candleImageView = (ImageView) findViewById(R.id.candleImageView);

        candleTextView = (TextView) findViewById(R.id.candleTextView);
        candleTextView.setTypeface(UIApplication.DefaultTypeFace);
        candleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        candleTextView.setText(UIApplication.AppVariables.get("lightacandle"));


        candleNumberTextView = (TextView) findViewById(R.id.candleNumberTextView);
        candleNumberTextView.setTypeface(UIApplication.DefaultTypeFace);
        candleNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);


        flowerLayout = (LinearLayout) findViewById(R.id.flowerLayout);
        params = flowerLayout.getLayoutParams();
        params.width = this.width * 28 / 100;
        flowerLayout.setBackgroundResource(outValue.resourceId);
        flowerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.loadDetailMemorial(Configuration.Type.Flower, v);
            }
        });
        flowerImageView = (ImageView) findViewById(R.id.flowerImageView);

        flowerTextView = (TextView) findViewById(R.id.flowerTextView);
        flowerTextView.setTypeface(UIApplication.DefaultTypeFace);
        flowerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        flowerTextView.setText(UIApplication.AppVariables.get("placeaflower"));


        flowerNumberTextView = (TextView) findViewById(R.id.flowerNumberTextView);
        flowerNumberTextView.setTypeface(UIApplication.DefaultTypeFace);
        flowerNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);


        messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
        params = messageLayout.getLayoutParams();
        params.width = this.width * 28 / 100;
        messageLayout.setBackgroundResource(outValue.resourceId);
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.loadDetailMemorial(Configuration.Type.Message, v);
            }
        });
        messageImageView = (ImageView) findViewById(R.id.messageImageView);

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        messageTextView.setText(UIApplication.AppVariables.get("leaveamessage"));


        messageNumberTextView = (TextView) findViewById(R.id.messageNumberTextView);
        messageNumberTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
    }

    /**
     * deathTextView is also forced to right-to-left text, separately from the global layout.
     */
    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        findViewById(R.id.deathTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }


    public void load(Obituary obituary) {
        // loginLayout is shown on every load, and its alpha is later driven by loadAnimation.
        loginLayout.setVisibility(View.VISIBLE);

        // The typeface is picked from the full name joined with single spaces, the same string
        // that is shown below, so mixed-script names follow whatever isProbablyArabic decides for
        // the whole string.
        if (Configuration.isProbablyArabic(obituary.getFirstName() + " " + obituary.getMiddleName() + " " + obituary.getLastName()))
            nameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
        else
            nameTextView.setTypeface(UIApplication.EnBoldTypeFace);

        // The extra label is hidden for the obituary category; any other category shows its
        // announcement name through Configuration.getAnnouncementName.
        if(obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))){
            commemorationTextView.setVisibility(View.GONE);
        }else{
            commemorationTextView.setVisibility(View.VISIBLE);

            commemorationTextView.setText(Configuration.getAnnouncementName(obituary.getCategoryId()));
        }
        nameTextView.setText(obituary.getFirstName() + " " + obituary.getMiddleName() + " " + obituary.getLastName());
        deathDateTextView.setText(obituary.getDeathDate());
        // Each counter shows the count followed by a localized word, for example "12 candles".
        candleNumberTextView.setText(String.valueOf(obituary.getCountCandles()) + " " + UIApplication.AppVariables.get("candles"));
        flowerNumberTextView.setText(String.valueOf(obituary.getCountFlowers() + " " + UIApplication.AppVariables.get("flowers")));
        messageNumberTextView.setText(String.valueOf(obituary.getCountMessages() + " " + UIApplication.AppVariables.get("messages")));


        // A non-empty image URL wins and is loaded asynchronously with the shared options.
        // Otherwise a local file is decoded, but only if it exists; when neither applies, the
        // image view keeps whatever it showed before.
        if (!obituary.getImage().toString().equals("")) {
            ImageLoader.getInstance().displayImage(obituary.getImage(), profileImageView, options);
        } else if (obituary.getImagePath() != null) {
            if (obituary.getImagePath().exists())
                profileImageView.setImageBitmap(BitmapFactory.decodeFile(obituary.getImagePath().getAbsolutePath()));
        }

    }


    /**
     * Only swaps the star drawable; the button must also have been made visible through
     * showFavorite for this to be seen.
     */
    public void setFavorite() {
        favoriteImageButton.setImageResource(R.drawable.favorite_stars_selected);
    }

    public void removeFavorite() {
        favoriteImageButton.setImageResource(R.drawable.favorite_stars);
    }

    public void showFavorite() {
        favoriteImageButton.setVisibility(View.VISIBLE);
    }

    public void setItemDetailObituaryHeaderViewListener(ItemDetailObituaryHeaderViewListener listener) {
        this.listener = listener;
    }

    LocalUserInfo localUserInfo = new LocalUserInfo();

    public void setEditMode() {
        editButtonTextView.setVisibility(View.VISIBLE);
    }

    // Moves, shrinks and fades the header views according to the collapse percentage and offset
    public void loadAnimation(float percentage, int verticalOffset, int offset) {
        // In RTL the horizontal signs are mirrored, so the text and the image drift toward the
        // opposite side.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            nameTextView.setTranslationX(4 * verticalOffset);
            commemorationTextView.setTranslationX(4 * verticalOffset);
            findViewById(R.id.deathLayout).setTranslationX(4 * verticalOffset);
            profileImageView.setTranslationX(-3 * verticalOffset);
        } else {
            nameTextView.setTranslationX(-4 * verticalOffset);
            commemorationTextView.setTranslationX(-4 * verticalOffset);
            findViewById(R.id.deathLayout).setTranslationX(-4 * verticalOffset);
            profileImageView.setTranslationX(3 * verticalOffset);
        }

        nameTextView.setTranslationY(4 * verticalOffset);
        commemorationTextView.setTranslationY(4 * verticalOffset);
        findViewById(R.id.deathLayout).setTranslationY(4 * verticalOffset);


        // The text is scaled to zero when percentage reaches 0.5.
        nameTextView.setScaleX(1 - 2 * percentage);
        nameTextView.setScaleY(1 - 2 * percentage);

        commemorationTextView.setScaleX(1 - 2 * percentage);
        commemorationTextView.setScaleY(1 - 2 * percentage);

        findViewById(R.id.deathLayout).setScaleX(1 - 2 * percentage);
        findViewById(R.id.deathLayout).setScaleY(1 - 2 * percentage);

        // Text alpha reaches zero at percentage 0.25, before the scale does.
        nameTextView.setAlpha((float) (1 - 4 * percentage));
        findViewById(R.id.deathLayout).setAlpha((float) (1 - 4 * percentage));
        commemorationTextView.setAlpha((float) (1 - 4 * percentage));

        profileImageView.setTranslationY(3 * verticalOffset);
        // The image scale reaches zero at percentage 0.4.
        profileImageView.setScaleX((float) (1 - 5 * percentage / 2));
        profileImageView.setScaleY((float) (1 - 5 * percentage / 2));
        profileImageView.setAlpha((float) (1 - 4 * percentage));

        // loginLayout fades fastest and is fully transparent at percentage 0.2.
        loginLayout.setAlpha((float) (1 - 5 * percentage));
    }

    /**
     * Callbacks for the header's taps: a counter block with its type, the profile image for
     * zooming, the favorite button, and the edit button.
     */
    public interface ItemDetailObituaryHeaderViewListener {
        void loadDetailMemorial(Configuration.Type type, View v);

        void imageZooming(View v);

        void favoriteClick();

        void launchEdit();
    }
}
