/*
 * Builds one fixed-width feed row by inflating a layout and sizing its image column from the width
 * it is given. Fonts and text direction are set once in the constructor. load then fills the row
 * for one community and starts the image load, so the same row can be bound again to another
 * community.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

/**
 * Feed row for an update posted by a community: the community's round image and name, the
 * message and the time it was published.
 */
public class ItemUpdateCommunityView extends RelativeLayout {

    private final CircleImageView imageView;
    private final TextView nameTextView;
    private final TextView messageTextView;
    private final TextView timeTextView;
    /**
     * Built once per row and reused by every load call, so each image request on this row shares
     * the same placeholder, disk caching and 300 ms fade-in.
     */
    private final DisplayImageOptions options;

    public ItemUpdateCommunityView(Context context, int width, int height) {
        super(context);
        addView(inflate(context, R.layout.item_update_community_view, null));

        // The community placeholder stands in while loading, on failure and for an empty URI.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.c_group).showImageOnFail(R.drawable.c_group)
                .showImageForEmptyUri(R.drawable.c_group).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

        // Only the width is fixed here. The row's height comes from the inflated layout and its
        // content.
        findViewById(R.id.globalLayout).getLayoutParams().width = width;

        // Image column takes 20 percent of the width and the round image 15 percent, square, e.g.
        // 216 and 162 px for a width of 1080.
        findViewById(R.id.imageLayout).getLayoutParams().width = width * 20 / 100;
        imageView = (CircleImageView) findViewById(R.id.imageView);
        imageView.getLayoutParams().width = width * 15 / 100;
        imageView.getLayoutParams().height = width * 15 / 100;

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameTextView.setTypeface(UIApplication.BoldTypeFace);

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);

        timeTextView = (TextView) findViewById(R.id.timeTextView);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeTextView.setTypeface(UIApplication.DefaultTypeFace);

        // The flag is read only at construction, so rows built before it changes keep their old
        // direction.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    /**
     * Reads messageTextView, so it must run after that field is assigned; called earlier it would
     * find the field still null.
     */
    private void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        messageTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Every text and the name typeface are overwritten on each call. The bold typeface set in the
     * constructor only shows until the first load.
     */
    public void load(Community community) {
        nameTextView.setText(community.getCommunityName());
        // Arabic names use the Arabic bold typeface, others the Latin one.
        if (Configuration.isProbablyArabic(community.getCommunityName())) {
            nameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
        } else {
            nameTextView.setTypeface(UIApplication.EnBoldTypeFace);
        }
        messageTextView.setText(community.getMessage());
        timeTextView.setText(community.getPublishingTime());

        // Returns at once; the placeholder stays in imageView until the loader delivers the
        // bitmap.
        ImageLoader.getInstance().displayImage(community.getImage(), imageView, options);
    }
}
