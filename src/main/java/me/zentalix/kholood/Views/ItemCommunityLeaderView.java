/*
 * Displays a community's leader as a card with a fixed title, the leader's name and location, and
 * a round photo. The constructor inflates the layout. doLayout then builds the image options,
 * sizes the image area from the given width, and sets the fonts and the title label. load fills
 * the name, choosing an Arabic or English bold font from the name's text. It then asks the
 * Universal Image Loader singleton to fetch the photo into the circle view using the options built
 * in doLayout.
 */
package me.zentalix.kholood.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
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

public class ItemCommunityLeaderView extends RelativeLayout {

    private TextView titleTextView;

    private TextView nameTextView;
    private TextView locationTextView;

    private DisplayImageOptions options;

    private TypedValue outValue;

    private CircleImageView circleImageView;


    Context mContext;
    int width,height;

    public ItemCommunityLeaderView(Context context,int width,int height) {
        super(context);
        this.mContext = context;
        this.width = width;
        this.height = height;
        addView(View.inflate(context, R.layout.item_community_leader_view, null));

        doLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    private void doLayout() {

        // Shared by every load call. The violet avatar is shown while loading, for an empty URI
        // and on failure. Images are cached on disk, scaled to fill exactly, decoded as RGB_565
        // and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.avatar_violet)
                .showImageForEmptyUri(R.drawable.avatar_violet)
                .showImageOnFail(R.drawable.avatar_violet)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        float density = this.getResources().getDisplayMetrics().density;

        // Converts 8 dp to pixels, for example 16 px at density 2.0.
        padding = (int) (8 * density);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        findViewById(R.id.globalLayout).getLayoutParams().width = width;
        // The image column is 20% of the card width and the photo is 16%. A 1000 px card therefore
        // gets a 200 px column and a 160 px square photo.
        findViewById(R.id.imageLayout).getLayoutParams().width = width * 20 / 100;


        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setText((String) UIApplication.AppVariables.get("communityleader"));

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setTypeface(UIApplication.BoldTypeFace);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        locationTextView = (TextView) findViewById(R.id.locationTextView);
        locationTextView.setTypeface(UIApplication.DefaultTypeFace);
        locationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        circleImageView = (CircleImageView)findViewById(R.id.imageView);
        circleImageView.getLayoutParams().height = width * 16 / 100;
        circleImageView.getLayoutParams().width = width * 16 / 100;

    }

    @SuppressLint("NewApi")
    public void setLayoutDirectionRTL(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    @SuppressLint("NewApi")
    public void setLayoutDirectionLTR(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private int padding;



    /**
     * Needs a non-null Community. Because the options set resetViewBeforeLoading, the previous
     * photo is cleared before the new one arrives.
     */
    public void load(Community c){
        nameTextView.setText(c.getCommunityLeaderName());
        // The size is set on every load, so reusing this view for a non-Arabic name after an
        // Arabic one goes back to 14 dip.
        if (Configuration.isProbablyArabic(c.getCommunityLeaderName())) {
            nameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            nameTextView.setTypeface(UIApplication.EnBoldTypeFace);
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        locationTextView.setText(c.getLocation());

        // The ImageLoader singleton must be initialised before this call. The fetch completes
        // asynchronously, so the photo may appear after load returns.
        ImageLoader.getInstance().displayImage(c.getCommunityLeaderImage(), circleImageView, options);
    }
}
