/*
 * A row that shows one reaction: the reacting user's round avatar, a reaction icon, the user's
 * name, the submit time and, through loadMessage, the message. The constructor inflates the layout
 * and builds the image-loading options. It then sizes the views from the given width and applies
 * right-to-left direction when the app-wide flag is set. load and loadMessage fill the row from a
 * Remembrance and pick fonts each time, so a reused row does not keep the previous item's
 * typeface. Any argument that is not a Remembrance leaves the row unchanged.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemAllReactionView extends RelativeLayout {

    private CircleImageView userImageView;
    private TextView nameTextView, messageTextView, timeTextView;
    private int width;
    private int height;
    /**
     * Built once per view and reused for every avatar load in load and loadMessage.
     */
    private DisplayImageOptions options;
    ImageView reactionImageView;


    public ItemAllReactionView(Context context, int w, int h) {
        super(context);
        this.width = w;
        this.height = h;
        addView(inflate(context, R.layout.item_all_reaction_view, null));
        // The violet avatar shows while loading, on failure and for an empty URL, so the circle is
        // never blank. RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel. The
        // fade-in lasts 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_violet)
                .showImageOnFail(R.drawable.avatar_violet)
                .showImageForEmptyUri(R.drawable.avatar_violet)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        doLayout();
        // Only right-to-left is applied here; otherwise the layout keeps the direction it inflates
        // with.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
    }

    private void doLayout() {
        // Widths are fractions of w computed with integer division after multiplying. For w =
        // 1080, the image column gets 216 px and the avatar 172 × 172 px (17280 / 100 = 172.8,
        // truncated), so the avatar stays square.
        findViewById(R.id.globalLayout).getLayoutParams().width = width;
        findViewById(R.id.imageLayout).getLayoutParams().width = width * 20 / 100;
        userImageView = (CircleImageView) findViewById(R.id.userImageView);
        userImageView.getLayoutParams().width = width * 16 / 100;
        userImageView.getLayoutParams().height = width * 16 / 100;

        reactionImageView = (ImageView) findViewById(R.id.reactionImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameTextView.setTypeface(UIApplication.BoldTypeFace);

        messageTextView= (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);

        timeTextView= (TextView) findViewById(R.id.timeTextView);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeTextView.setTypeface(UIApplication.BoldTypeFace);
    }

    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Sets icon, avatar, name and time. The message view is not written here.
     */
    public void load(Object object) {

        if (object instanceof Remembrance) {
            Remembrance mRemembrance = (Remembrance) object;
            reactionImageView.setImageResource(Remembrance.getRemembranceIcon(mRemembrance.getRemembranceType()));
            ImageLoader.getInstance().displayImage(mRemembrance.getUserImageUrl(), userImageView, options);
            nameTextView.setText(mRemembrance.getUserFullName());
            timeTextView.setText(mRemembrance.getSubmitDate());
            // The font is chosen on each call, so a reused row switches between the Arabic and
            // English bold faces. getUserFullName() must not be null for the toString call.
            if (Configuration.isProbablyArabic(mRemembrance.getUserFullName().toString())) {
                nameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
            } else {
                nameTextView.setTypeface(UIApplication.EnBoldTypeFace);
            }
        }
    }

    /**
     * Like load, the fonts here are chosen for each item, so a reused view does not keep the
     * Arabic typeface for later non-Arabic text. getMessage() and
     * getUserFullName() must be non-null for the toString calls.
     */
    public void loadMessage(Object object) {
        if (object instanceof Remembrance) {
            Remembrance mRemembrance = (Remembrance) object;

            ImageLoader.getInstance().displayImage(mRemembrance.getUserImageUrl(), userImageView, options);
            // The message and name fonts are each chosen separately, so an Arabic message under an
            // English name gets different typefaces.
            reactionImageView.setImageResource(Remembrance.getRemembranceIcon(mRemembrance.getRemembranceType()));

            if (Configuration.isProbablyArabic(mRemembrance.getMessage().toString())) {
                messageTextView.setTypeface(UIApplication.ArabicTypeFace);
            } else {
                messageTextView.setTypeface(UIApplication.DefaultTypeFace);
            }
            if (Configuration.isProbablyArabic(mRemembrance.getUserFullName().toString())) {
                nameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
            } else {
                nameTextView.setTypeface(UIApplication.BoldTypeFace);
            }
            messageTextView.setText(mRemembrance.getMessage());
            nameTextView.setText(mRemembrance.getUserFullName());
            timeTextView.setText(mRemembrance.getSubmitDate());
        }
    }
}
