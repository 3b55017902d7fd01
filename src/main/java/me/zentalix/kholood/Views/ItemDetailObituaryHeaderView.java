/*
 * Builds the header of an obituary's detail screen. It holds a circular profile photo, the name
 * and death date, a favorite star button, and three tappable tiles for candles, flowers and
 * messages. The constructor inflates the layout and applies the app-wide text direction; doLayout
 * then looks up each child, styles it and sizes it as a percentage of the width passed in. Taps
 * are not handled here but forwarded to the listener. load fills the view from a published
 * obituary and loadSubmitObituary from one being submitted, while setFavorite and removeFavorite
 * only swap the star icon, so the caller keeps track of the favorite state.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemDetailObituaryHeaderView  extends ConstraintLayout {


    private ImageButton favoriteImageButton;
    private DisplayImageOptions options;
    /**
     * Receives the theme's selectableItemBackground resource id, which doLayout reuses as the
     * touch-feedback background of the star button and all three tiles.
     */
    private TypedValue outValue;
    CircleImageView profileImageView;
    TextView nameTextView, deathDateTextView, candleTextView, candleNumberTextView, flowerTextView, flowerNumberTextView, messageTextView;
    private TextView deathTextView;
    private TextView messageNumberTextView;
    ImageView candleImageView, flowerImageView, messageImageView;
    LinearLayout candleLayout, flowerLayout, messageLayout;

    ConstraintLayout imageLayout, loginLayout;

    private TextView commemorationTextView;

    /**
     * Receives every tap forwarded by this header; while it is null, each click handler does
     * nothing.
     */
    ItemDetailObituaryHeaderViewListener listener;

    /**
     * Available width in pixels supplied by the caller; doLayout sizes the name, photo and tiles
     * as percentages of it.
     */
    int width,height;
    public ItemDetailObituaryHeaderView(Context context,int width,int height) {
        super(context);
        this.width=width;
        this.height=height;

        // Inflated with a null root and then added, so the layout's own root becomes the single
        // child of this ConstraintLayout and keeps the sizes set on it later.
        View view=inflate(context, R.layout.item_detail_obituray_header_view, null);
        this.addView(view);
        // Direction is applied before doLayout; both setters only need globalLayout, which exists
        // as soon as the layout has been inflated.
        if(UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else
            setLayoutDirectionLTR();

        doLayout();
    }
    private void doLayout(){

        if (Build.VERSION.SDK_INT >= 11) {
            // Creates a new TypedValue holder to receive the resolved attribute value from resolveAttribute().
            outValue = new TypedValue();

            // Resolves the attribute selectableItemBackground for the current theme and assigns it to the TypedValue.
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        }
        // 15 dp converted to pixels for the star button padding; at density 2.0 this gives 30 px,
        // and the int cast truncates any fraction.
        final int p = (int) (getResources().getDisplayMetrics().density * 15);

        favoriteImageButton = (ImageButton) findViewById(R.id.favoriteImageButton);
        favoriteImageButton.setBackgroundResource(outValue.resourceId);
        favoriteImageButton.setPadding(p, p, p, p);
        favoriteImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.favoriteClick();
                }
            }
        });
        // Shared by every network load in load(): downloads are cached on disk, scaled exactly to
        // the target view, decoded as RGB_565 (two bytes per pixel instead of four) and faded in
        // over 300 ms.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();


        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setTypeface(UIApplication.BoldTypeFace);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        // The name is capped at 80 percent of the width; at width 1080 that is 1080 * 80 / 100 =
        // 864 px, and integer division drops any remainder.
        nameTextView.getLayoutParams().width=width*80/100;

        deathTextView = (TextView) findViewById(R.id.deathTextView);
        deathTextView.setTypeface(UIApplication.BoldTypeFace);
        deathTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        // Label text comes from the app's variable table by key, with a colon appended; the cast
        // requires the stored value to be a String.
        deathTextView.setText((String) UIApplication.AppVariables.get("deathday") + ":");

        deathDateTextView = (TextView) findViewById(R.id.deathDateTextView);
        deathDateTextView.setTypeface(UIApplication.BoldTypeFace);
        deathDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        imageLayout = (ConstraintLayout) findViewById(R.id.imageLayout);

        profileImageView = (CircleImageView) findViewById(R.id.profileImageView);
        // The photo is a square whose side is a third of the width: 1080 * 33 / 100 = 356 px for
        // both width and height.
        profileImageView.getLayoutParams().width = width * 33 / 100;
        profileImageView.getLayoutParams().height = width * 33 / 100;

        loginLayout = (ConstraintLayout) findViewById(R.id.loginLayout);


        candleLayout = (LinearLayout) findViewById(R.id.candleLayout);
        // Each tile takes 28 percent of the width, so the three tiles together use 84 percent; at
        // width 1080 each is 302 px.
        candleLayout.getLayoutParams().width = width * 28 / 100;
        candleLayout.setBackgroundResource(outValue.resourceId);
        candleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    // Each tile passes its own Configuration.Type, so a single listener method
                    // serves all three tiles.
                    listener.loadDetailMemorial(Configuration.Type.Candle);
                 }
            }
        });
        candleImageView = (ImageView) findViewById(R.id.candleImageView);

        candleTextView = (TextView) findViewById(R.id.candleTextView);
        candleTextView.setTypeface(UIApplication.DefaultTypeFace);
        candleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        candleTextView.setText((String) UIApplication.AppVariables.get("lightacandle"));

        candleNumberTextView = (TextView) findViewById(R.id.candleNumberTextView);
        candleNumberTextView.setTypeface(UIApplication.DefaultTypeFace);
        candleNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);


        flowerLayout = (LinearLayout) findViewById(R.id.flowerLayout);
        flowerLayout.getLayoutParams().width = width * 28 / 100;
        flowerLayout.setBackgroundResource(outValue.resourceId);
        flowerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.loadDetailMemorial(Configuration.Type.Flower);

                }
            }
        });
        flowerImageView = (ImageView) findViewById(R.id.flowerImageView);

        flowerTextView = (TextView) findViewById(R.id.flowerTextView);
        flowerTextView.setTypeface(UIApplication.DefaultTypeFace);
        flowerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        flowerTextView.setText((String) UIApplication.AppVariables.get("placeaflower"));

        flowerNumberTextView = (TextView) findViewById(R.id.flowerNumberTextView);
        flowerNumberTextView.setTypeface(UIApplication.DefaultTypeFace);
        flowerNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);


        messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
        messageLayout.getLayoutParams().width = width * 28 / 100;
        messageLayout.setBackgroundResource(outValue.resourceId);
        messageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.loadDetailMemorial(Configuration.Type.Message);
                }
            }
        });
        messageImageView = (ImageView) findViewById(R.id.messageImageView);

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        messageTextView.setText((String) UIApplication.AppVariables.get("leaveamessage"));

        messageNumberTextView = (TextView) findViewById(R.id.messageNumberTextView);
        messageNumberTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);


        commemorationTextView = (TextView) findViewById(R.id.commemorationTextView);
        commemorationTextView.setTypeface(UIApplication.BoldTypeFace);
        commemorationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        // Hidden by default; only loadSubmitObituary can show it, and only for categories other
        // than obituary.
        commemorationTextView.setVisibility(GONE);

    }
    /**
     * Setting layout and text direction on the layout root lets children that do not override them
     * inherit the right-to-left direction.
     */
    public void setLayoutDirectionRTL(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

    }
    public void setLayoutDirectionLTR(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

    }

    /**
     * A non-empty image string wins and is fetched asynchronously by the image loader. Otherwise
     * an existing local file is decoded synchronously on the calling thread. If neither applies,
     * the photo shown before stays. getImage() must not return null, since toString() is called on
     * it.
     */
    public void load(Obituary obituary){
        nameTextView.setText(obituary.getTitle());
        deathDateTextView.setText(obituary.getDeathDate());
        if (!obituary.getImage().toString().equals("")) {
            ImageLoader.getInstance().displayImage(obituary.getImage(), profileImageView, options);
        }
        else if(obituary.getImagePath() != null) {
            if(obituary.getImagePath().exists())
                profileImageView.setImageBitmap(BitmapFactory.decodeFile(obituary.getImagePath().getAbsolutePath()));
        }
    }
    /**
     * Fills the header for a submission preview. The star button is made INVISIBLE, so it keeps
     * its space in the layout. The name is built as first name, a space, then last name, and the
     * photo comes only from a local file.
     */
    public void loadSubmitObituary(Obituary obituary) {
        favoriteImageButton.setVisibility(INVISIBLE);
        nameTextView.setText(obituary.getFirstName() + " " + obituary.getLastName());
        deathDateTextView.setText(obituary.getDeathDate());
        if(obituary.getImagePath() != null) {
            if(obituary.getImagePath().exists())
                profileImageView.setImageBitmap(BitmapFactory.decodeFile(obituary.getImagePath().getAbsolutePath()));
        }

        // An obituary category keeps the commemoration label hidden; any other category shows it
        // with that category's announcement name. getCategoryId() must not be null because equals
        // is called on it.
        if(obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
            commemorationTextView.setVisibility(GONE);
        }
        else {
            commemorationTextView.setVisibility(VISIBLE);
            commemorationTextView.setText(Configuration.getAnnouncementName(obituary.getCategoryId()));
        }

    }

    /**
     * Only the icon changes; whoever handles favoriteClick decides the new state and calls this or
     * removeFavorite to match it.
     */
    public void setFavorite(){
        favoriteImageButton.setImageResource(R.drawable.favorite_stars_selected);
    }
    public void removeFavorite(){
        favoriteImageButton.setImageResource(R.drawable.favorite_stars);
    }
    public void setItemDetailObituaryHeaderViewListener(ItemDetailObituaryHeaderViewListener listener) {
        this.listener=listener;
    }

    /**
     * Callbacks for header taps, called from the click handlers set up in doLayout.
     */
    public interface ItemDetailObituaryHeaderViewListener {
        void loadDetailMemorial(Configuration.Type type);
        void favoriteClick();
    }


}
