/*
 * Builds one list row for a memorial: the name, a translated death-day label with the date, the
 * community name and a profile picture. The constructor inflates the row layout. doLayout sizes
 * the children as percentages of the supplied width and builds three image-option sets. The
 * constructor then applies right-to-left or left-to-right direction from
 * UIApplication.LAYOUTDIRECTIONRTL. load(Memorial) fills the texts, picks a typeface for each text
 * by whether it looks Arabic, and starts an asynchronous image load whose placeholder matches the
 * memorial type.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemDepartedPeopleView extends RelativeLayout {

    private TextView communityTextView;

    ImageView profileImageView, communityImageView;
    TextView nameTextView, deathdayTitleTextView;
    private TextView deathDayTextView;

    int width, height;
    /**
     * Built once per row in doLayout. The three sets are identical except for the placeholder
     * drawable, so a row shows an individual, family or group icon while loading, on failure or
     * for an empty URI.
     */
    private DisplayImageOptions individualOptions, familyOptions, groupOptions;

    int padding;
    private ConstraintLayout globalLayout;
    TypedValue outValue;

    public ItemDepartedPeopleView(Context context, int w, int h) {
        super(context);

        addView(inflate(getContext(), R.layout.item_departed_people_view, null));

        this.width = w;
        this.height = h;

        // Converts 16 dp to pixels; the cast truncates, so density 2.0 gives 32 px and density 1.5
        // gives 24 px.
        final float scale = getResources().getDisplayMetrics().density;
        padding = (int) (16 * scale);

        // Passing true to resolveAttribute follows theme references, so outValue.resourceId ends
        // up holding the theme's selectable-item background drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // doLayout must run first: both direction methods read globalLayout, communityTextView and
        // nameTextView, which stay null until doLayout assigns them.
        doLayout();
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }
    }

    private void doLayout() {

        // With resetViewBeforeLoading the old bitmap is cleared, so a reused row never shows the
        // previous memorial's photo. EXACTLY decodes down to the target view size, RGB_565 uses
        // two bytes per pixel instead of four, and FadeInBitmapDisplayer fades the loaded image in
        // over 300 ms.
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

        globalLayout = (ConstraintLayout) findViewById(R.id.globalLayout);
        // All widths multiply before dividing, so integer math keeps the result. For width 1080
        // the image column is 216, the photo is 172 square (172.8 truncated), the name is 702 and
        // the community text is 691. Writing width * (16 / 100) would give 0.
        globalLayout.getLayoutParams().width = width;

        (findViewById(R.id.imageLayout)).getLayoutParams().width = width * 20 / 100;

        profileImageView = (ImageView) findViewById(R.id.profileImageView);
        profileImageView.getLayoutParams().width = width * 16 / 100;
        profileImageView.getLayoutParams().height = width * 16 / 100;

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTypeface(UIApplication.BoldTypeFace);
        nameTextView.getLayoutParams().width = width * 65 / 100;

        deathdayTitleTextView = (TextView) findViewById(R.id.deathdayTitleTextView);
        deathdayTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        deathdayTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        deathdayTitleTextView.setText(UIApplication.AppVariables.get("deathday"));

        deathDayTextView = (TextView) findViewById(R.id.deathDayTextView);
        deathDayTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        deathDayTextView.setTypeface(UIApplication.DefaultTypeFace);

        communityTextView = (TextView) findViewById(R.id.communityTextView);
        communityTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        communityTextView.setTypeface(UIApplication.DefaultTypeFace);
        communityTextView.getLayoutParams().width = width * 64 / 100;
        // LEFT is the default here; setLayoutDirectionRTL switches this to RIGHT, because gravity
        // is set separately from layout direction.
        communityTextView.setGravity(Gravity.LEFT);
        // A long community name is capped at two lines, with an ellipsis at the end.
        communityTextView.setMaxLines(2);
        communityTextView.setEllipsize(TextUtils.TruncateAt.END);

        communityImageView = (ImageView) findViewById(R.id.communityImageView);

    }

    /**
     * Call this after construction so doLayout has already bound the views. Each call overwrites
     * every text, so a reused row can be reloaded for a different memorial.
     */
    public void load(Memorial memorial) {


        // The Arabic test looks only at the first and last names, while the displayed text also
        // includes the middle name. Each text view gets its own font, independent of the app's
        // layout direction.
        if (Configuration.isProbablyArabic(memorial.getFirstName() + " " + memorial.getLastName())) {
            nameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
        } else {
            nameTextView.setTypeface(UIApplication.EnBoldTypeFace);
        }

        if (Configuration.isProbablyArabic(memorial.getCommunityName())) {
            communityTextView.setTypeface(UIApplication.ArabicTypeFace);
        } else {
            communityTextView.setTypeface(UIApplication.EnTypeFace);

        }

        nameTextView.setText(memorial.getFirstName() + " " + memorial.getMiddleName() + " " + memorial.getLastName());
        deathDayTextView.setText(memorial.getDateOfDeath());
        communityTextView.setText(memorial.getCommunityName());


        // Exactly one branch starts a load. If the type matches none of the three, displayImage is
        // not called and profileImageView keeps whatever image it already showed.
        if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) {
            ImageLoader.getInstance().displayImage(memorial.getImage(), profileImageView, individualOptions);
        } else if (memorial.getMemorialType().equals(Memorial.MemorialType.FAMILY)) {
            ImageLoader.getInstance().displayImage(memorial.getImage(), profileImageView, familyOptions);
        } else if (memorial.getMemorialType().equals(Memorial.MemorialType.GROUP)) {
            ImageLoader.getInstance().displayImage(memorial.getImage(), profileImageView, groupOptions);
        }

    }

    /**
     * Sets both the layout direction and the text direction on the root and the name, so mirrored
     * constraints and text alignment change together. The community text's gravity is switched by
     * hand.
     */
    public void setLayoutDirectionRTL() {
        globalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        globalLayout.setTextDirection(View.TEXT_DIRECTION_RTL);
        communityTextView.setGravity(Gravity.RIGHT);
        nameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        nameTextView.setTextDirection(View.TEXT_DIRECTION_RTL);

    }

    public void setLayoutDirectionLTR() {
        globalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        globalLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
        communityTextView.setGravity(Gravity.LEFT);
        nameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        nameTextView.setTextDirection(View.TEXT_DIRECTION_LTR);

    }

    ItemListener listener;

    public void setOnItemListener(ItemListener listener) {
        this.listener = listener;
    }

    public interface ItemListener {
    }
}
