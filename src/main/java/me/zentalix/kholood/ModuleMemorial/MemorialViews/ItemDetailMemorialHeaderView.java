/*
 * Builds the header of a memorial's detail screen: a round profile image, the name, a date row,
 * and tappable candle, flower and message counts, plus an edit button. The constructor inflates
 * the layout and calls doLayout, which sizes the views from the width and routes each tap to the
 * registered listener. load(Memorial) fills the data and shows the edit button when the current
 * user is the sponsor. The type decides which date and placeholder are shown. loadAnimation is
 * driven by a collapse fraction and shrinks, moves and fades the name, date row, image and counts.
 * The constructor applies no layout direction; callers invoke setLayoutDirectionRTL or
 * setLayoutDirectionLTR themselves.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemDetailMemorialHeaderView extends ConstraintLayout {

    Context mContext;
    int mWidth, mHeight;

    private TypedValue outValue;
    private ConstraintLayout globalLayout;
    private TextView editButtonTextView;

    private ConstraintLayout imageLayout;
    private CircleImageView profileImageView;

    private DisplayImageOptions individualOptions, familyOptions, groupOptions;

    private ConstraintLayout loginLayout;
    private TableRow itemLayout;

    private TextView messageTextView, flowerTextView, candleTextView;
    private TextView dateTitleTextView, dateTextView, nameTextView;


    /**
     * w is the width from which every size in doLayout is derived; the constructor stores it
     * before doLayout runs so those percentages see it.
     */
    public ItemDetailMemorialHeaderView(Context c, int w, int h) {
        super(c);

        addView(inflate(c, R.layout.item_detail_memorial_header_view, null));

        mWidth = w;
        mHeight = h;
        mContext = c;

        doLayout();
    }


    private void doLayout() {

        globalLayout = (ConstraintLayout) findViewById(R.id.globalLayout);
        globalLayout.getLayoutParams().width = mWidth;

        // resolveAttribute with true follows theme references, and the resulting resourceId
        // becomes the edit button's touch-feedback background a few lines below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        final float scale = getResources().getDisplayMetrics().density;
        // 15 dp in pixels, truncated; density 3.0 gives 45 px of padding on every side of the edit
        // button.
        int padding = (int) (15 * scale);

        editButtonTextView = (TextView) findViewById(R.id.editButtonTextView);
        editButtonTextView.setTypeface(UIApplication.BoldTypeFace);
        editButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editButtonTextView.setBackgroundResource(outValue.resourceId);
        editButtonTextView.setPadding(padding, padding, padding, padding);
        // The edit button starts hidden; only load can reveal it.
        editButtonTextView.setVisibility(View.GONE);

        // Every click handler here checks listener for null, so taps before
        // setOnItemDetailMemorialHeaderView is called are silently ignored.
        editButtonTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.launchEdit();
                }
            }
        });


        // The three sets differ only in placeholder drawable. resetViewBeforeLoading clears the
        // old bitmap, EXACTLY scales to the view size, and RGB_565 halves memory per pixel
        // compared with ARGB_8888. The image fades in over 300 ms.
        individualOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.individual)
                .showImageForEmptyUri(R.drawable.individual)
                .showImageOnLoading(R.drawable.individual)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        familyOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.family)
                .showImageForEmptyUri(R.drawable.family)
                .showImageOnLoading(R.drawable.family)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        groupOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.group)
                .showImageForEmptyUri(R.drawable.group)
                .showImageOnLoading(R.drawable.group)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();


        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setTypeface(UIApplication.BoldTypeFace);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // The name takes 75 percent of the width, for example 810 px when the width is 1080.
        nameTextView.getLayoutParams().width = mWidth * 75 / 100;

        dateTitleTextView = (TextView) findViewById(R.id.dateTitleTextView);
        dateTitleTextView.setTypeface(UIApplication.BoldTypeFace);
        dateTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        dateTextView = (TextView) findViewById(R.id.dateTextView);
        dateTextView.setTypeface(UIApplication.BoldTypeFace);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        imageLayout = (ConstraintLayout) findViewById(R.id.imageLayout);
        profileImageView = (CircleImageView) findViewById(R.id.profileImageView);

        // The round image is a square 27 percent of the width: 1080 * 27 / 100 = 291 px, with
        // 291.6 truncated by integer division.
        profileImageView.getLayoutParams().width = mWidth * 27 / 100;
        profileImageView.getLayoutParams().height = mWidth * 27 / 100;

        profileImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.imageZooming(v);
                }
            }
        });


        // Both margins are half of a width percentage. For a width of 1080, loginLayout's top
        // margin is 1080 * 27 / 2 / 100 = 145, about half the image size. itemLayout's top margin
        // is 1080 * 34 / 2 / 100 = 183. Each step truncates.
        loginLayout = (ConstraintLayout) findViewById(R.id.loginLayout);
        ((ConstraintLayout.LayoutParams) loginLayout.getLayoutParams()).topMargin = mWidth * 27 / 2 / 100;

        itemLayout = (TableRow) findViewById(R.id.itemLayout);
        ((ConstraintLayout.LayoutParams) itemLayout.getLayoutParams()).topMargin = mWidth * 34 / 2 / 100;

        candleTextView = (TextView) findViewById(R.id.candleTextView);
        candleTextView.setTypeface(UIApplication.DefaultTypeFace);
        candleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // The tapped view is passed to the listener so it can anchor or animate from it; candle,
        // flower and message taps follow the same pattern.
        candleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addCandle(v);
                }
            }
        });

        flowerTextView = (TextView) findViewById(R.id.flowerTextView);
        flowerTextView.setTypeface(UIApplication.DefaultTypeFace);
        flowerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        flowerTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addFlower(v);
                }
            }
        });

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addMessage(v);
                }
            }
        });


    }

    /**
     * Looks the views up by ID on each call instead of using the cached fields. It also forces
     * right-to-left text on the view with ID deathTextView.
     */
    public void setLayoutDirectionRTL() {

        (findViewById(R.id.globalLayout)).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        (findViewById(R.id.globalLayout)).setTextDirection(View.TEXT_DIRECTION_RTL);

        (findViewById(R.id.deathTextView)).setTextDirection(View.TEXT_DIRECTION_RTL);

    }

    public void setLayoutDirectionLTR() {

        (findViewById(R.id.globalLayout)).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        (findViewById(R.id.globalLayout)).setTextDirection(View.TEXT_DIRECTION_LTR);

    }

    /**
     * Optional receiver for image, candle, flower, message and edit taps; it stays null until set.
     */
    ItemDetailMemorialHeaderViewListener listener;

    public void setOnItemDetailMemorialHeaderView(ItemDetailMemorialHeaderViewListener listener) {
        this.listener = listener;
    }

    /**
     * Image, candle, flower and message callbacks receive the view that was tapped; launchEdit
     * receives no arguments.
     */
    public interface ItemDetailMemorialHeaderViewListener {
        void imageZooming(View view);

        void addCandle(View view);

        void addFlower(View view);

        void addMessage(View view);

        void launchEdit();
    }


    /**
     * Call after construction; it depends on the text and image views that doLayout binds.
     */
    public void load(Memorial memorial) {

        // Only the memorial's sponsor gets the edit button
        if (memorial.getSponsorId().equals(String.valueOf(UIApplication.localUserInfo.getId()))) {
            // Only sets VISIBLE. Nothing here hides the button again, so it stays shown if the
            // same header is later loaded with another memorial.
            editButtonTextView.setVisibility(View.VISIBLE);
        }


        nameTextView.setText(memorial.getFullName());

        // Individual memorials show the death date under the deathday label, which gets " : "
        // appended. Family and group memorials show the creation date under the createdOn label,
        // with nothing appended. A type outside these three leaves the date row and image as they
        // were.
        if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) {

            dateTitleTextView.setText(UIApplication.AppVariables.get("deathday") + " : ");
            dateTextView.setText(memorial.getDateOfDeath());

            ImageLoader.getInstance().displayImage(memorial.getImage(), profileImageView, individualOptions);
        } else if (memorial.getMemorialType().equals(Memorial.MemorialType.FAMILY)) {
            dateTitleTextView.setText(UIApplication.AppVariables.get("createdOn"));
            dateTextView.setText(memorial.getDateOfCreation());

            ImageLoader.getInstance().displayImage(memorial.getImage(), profileImageView, familyOptions);
        } else if (memorial.getMemorialType().equals(Memorial.MemorialType.GROUP)) {
            dateTitleTextView.setText(UIApplication.AppVariables.get("createdOn"));
            dateTextView.setText(memorial.getDateOfCreation());

            ImageLoader.getInstance().displayImage(memorial.getImage(), profileImageView, groupOptions);
        }

        // The three counts come straight from the memorial, with no formatting.
        candleTextView.setText(memorial.getCountCandles());
        flowerTextView.setText(memorial.getCountFlowers());
        messageTextView.setText(memorial.getCountMessages());

    }

    /**
     * anim is a collapse fraction and anim_size is a pixel step that sets how far the views move.
     * In left-to-right layouts the name and the date row move left and the image moves right;
     * right-to-left layouts mirror this. All three also move down.
     */
    public void loadAnimation(float anim, int anim_size, int mHeight) {

        if (UIApplication.LAYOUTDIRECTIONRTL) {

            nameTextView.setTranslationX((anim_size * 4));
            (findViewById(R.id.deathLayout)).setTranslationX((anim_size * 4));

            profileImageView.setTranslationX((-anim_size * 3));

        } else {
            nameTextView.setTranslationX((-anim_size * 4));
            (findViewById(R.id.deathLayout)).setTranslationX((-anim_size * 4));

            profileImageView.setTranslationX((anim_size * 3));
        }

        nameTextView.setTranslationY((anim_size * 4));
        (findViewById(R.id.deathLayout)).setTranslationY((anim_size * 4));

        // For anim 0.1 the name and date row scale to 0.8 and fade to alpha 0.6. The image scales
        // to 0.75 and fades to alpha 0.6. loginLayout fades to alpha 0.5.
        nameTextView.setScaleX((1 - (anim * 2)));
        nameTextView.setScaleY((1 - (anim * 2)));
        (findViewById(R.id.deathLayout)).setScaleX((1 - (anim * 2)));
        (findViewById(R.id.deathLayout)).setScaleY((1 - (anim * 2)));

        nameTextView.setAlpha((1 - (anim * 4)));
        (findViewById(R.id.deathLayout)).setAlpha((1 - (anim * 4)));

        profileImageView.setTranslationY((anim_size * 3));
        // anim is a float, so anim * 5 / 2 is float math and 5/2 is not truncated to 2. The image
        // reaches scale 0 at anim 0.4.
        profileImageView.setScaleX((1 - (anim * 5 / 2)));
        profileImageView.setScaleY((1 - (anim * 5 / 2)));
        // Faster fade rates reach zero first. The image, name and date row hit alpha 0 at anim
        // 0.25, and loginLayout at 0.2.
        profileImageView.setAlpha((1 - (anim * 4)));

        (findViewById(R.id.loginLayout)).setAlpha((1 - (anim * 5)));

    }


}
