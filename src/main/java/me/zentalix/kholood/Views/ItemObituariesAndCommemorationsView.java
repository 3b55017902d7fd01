/*
 * A list row for one obituary or announcement, built only in code. It inflates a fixed layout and
 * sizes its columns as percentages of a pixel width passed in. The constructor runs doLayout once
 * and then applies the global text direction. After that, load, loadFromSubmitObituary or
 * loadFromDraft can be called again on the same row. load fetches a remote photo through Universal
 * Image Loader, while the other two decode a local file. The undo button stays hidden until
 * showUndo, and its tap is forwarded to the listener given to setOnItemListener.
 */
package me.zentalix.kholood.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;

import static me.zentalix.kholood.UIApplication.AppVariables;
import static me.zentalix.kholood.UIApplication.ArabicBoldTypeFace;
import static me.zentalix.kholood.UIApplication.ArabicTypeFace;
import static me.zentalix.kholood.UIApplication.BoldTypeFace;
import static me.zentalix.kholood.UIApplication.DefaultTypeFace;
import static me.zentalix.kholood.UIApplication.EnBoldTypeFace;
import static me.zentalix.kholood.UIApplication.EnTypeFace;
import static me.zentalix.kholood.UIApplication.LAYOUTDIRECTIONRTL;

/**
 * Only the (Context, int, int) constructor exists, with no (Context, AttributeSet) one, so this
 * row cannot be inflated from XML and the lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
public class ItemObituariesAndCommemorationsView extends RelativeLayout {

    /**
     * Root of the inflated layout; direction changes are applied here so that every child inherits
     * them.
     */
    private ConstraintLayout globalLayout;
    private TextView communityTextView, funeralTextView, deathDayTextView;
    TextView nameTextView;
    TextView funeralTitleTextView;
    TextView deathdayTitleTextView;
    ImageView profileImageView;
    ImageView communityImageView;
    /**
     * Row width in pixels from the caller; every column width below is derived from it.
     */
    int width;
    int height;
    int padding;
    TypedValue outValue;
    /**
     * Built once in doLayout and reused by every load call.
     */
    private DisplayImageOptions options;
    /**
     * May stay null; the undo click checks for it before calling.
     */
    ItemListener listener;
    private Button undo_button;

    /**
     * The layout must be added as a child before doLayout, because findViewById only searches this
     * view's children. width must also be assigned before doLayout, which reads it.
     */
    public ItemObituariesAndCommemorationsView(Context context, int width, int height) {
        super(context);
        this.addView(inflate(getContext(), R.layout.item_obituaries_and_commemoration_view, null));
        this.width = width;
        this.height = height;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 16dp to pixels, e.g. a density of 2.0 gives 32.
        padding = (int) (16 * metrics.density);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            context.getTheme()
                    .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        doLayout();
        // The direction is read from the global flag only once, here; rows built earlier keep
        // theirs unless a setLayoutDirection method is called on them.
        if (LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }
    }

    private void doLayout() {
        // The placeholder covers loading, failure and an empty URI. Resetting before loading stops
        // a reused row from briefly showing the previous photo. RGB_565 uses 2 bytes per pixel
        // instead of 4, with no alpha channel.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.obituary_place_holder)
                .showImageForEmptyUri(R.drawable.obituary_place_holder)
                .showImageOnLoading(R.drawable.obituary_place_holder).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        globalLayout = findViewById(R.id.globalLayout);
        // The params object is changed in place, before the first layout pass, so no
        // setLayoutParams call is made.
        ViewGroup.LayoutParams params = globalLayout.getLayoutParams();
        params.width = width;
        // Integer percentages: for a width of 1080, the image column is 216, the photo 172 square
        // (172.8 truncated) and the name 702.
        findViewById(R.id.imageLayout).getLayoutParams().width = width * 20 / 100;
        profileImageView = findViewById(R.id.profileImageView);
        profileImageView.getLayoutParams().width = width * 16 / 100;
        profileImageView.getLayoutParams().height = width * 16 / 100;

        nameTextView = findViewById(R.id.nameTextView);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTypeface(BoldTypeFace);
        nameTextView.getLayoutParams().width = width * 65 / 100;

        deathdayTitleTextView = findViewById(R.id.deathdayTitleTextView);
        deathdayTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        deathdayTitleTextView.setTypeface(DefaultTypeFace);
        // Title text is looked up from AppVariables by key, as are the funeral title and the undo
        // label.
        deathdayTitleTextView.setText(AppVariables.get("deathday"));

        funeralTitleTextView = findViewById(R.id.funeralTitleTextView);
        funeralTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        funeralTitleTextView.setTypeface(DefaultTypeFace);
        funeralTitleTextView.setText(AppVariables.get("funeral"));

        deathDayTextView = findViewById(R.id.deathDayTextView);
        deathDayTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        deathDayTextView.setTypeface(DefaultTypeFace);

        funeralTextView = findViewById(R.id.funeralTextView);
        funeralTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        funeralTextView.setTypeface(DefaultTypeFace);
        funeralTextView.setEllipsize(TextUtils.TruncateAt.END);

        communityTextView = findViewById(R.id.communityTextView);
        communityTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        communityTextView.setTypeface(DefaultTypeFace);
        communityTextView.getLayoutParams().width = width * 64 / 100;
        // Overwritten straight away by the direction call at the end of the constructor.
        communityTextView.setGravity(Gravity.LEFT);
        communityTextView.setMaxLines(2);
        communityTextView.setEllipsize(TextUtils.TruncateAt.END);

        communityImageView = findViewById(R.id.communityImageView);

        undo_button = findViewById(R.id.undo_button);
        undo_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        undo_button.setTypeface(DefaultTypeFace);
        undo_button.setText(AppVariables.get("undo"));
        undo_button.setVisibility(GONE);
        undo_button.setBackgroundResource(R.color.deleteColor);
        // The click does nothing until a listener has been set.
        undo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.undoDelete();
            }
        });
    }

    public void load(Obituary obituary) {

        // The typeface is chosen again on every call because a reused row may switch between
        // Arabic and non-Arabic names. The check looks only at first and last name, although the
        // middle name is displayed too.
        if (Configuration.isProbablyArabic(obituary.getFirstName() + " " + obituary.getLastName()))
            nameTextView.setTypeface(ArabicBoldTypeFace);
        else
            nameTextView.setTypeface(EnBoldTypeFace);

        if (Configuration.isProbablyArabic(obituary.getFuneralPlace()))
            communityTextView.setTypeface(ArabicTypeFace);
        else
            communityTextView.setTypeface(EnTypeFace);

        // Hides an undo button left over from the row's previous use.
        undo_button.setVisibility(View.GONE);
        nameTextView.setText(obituary.getFirstName() + " " + obituary.getMiddleName() + " " + obituary.getLastName());
        deathDayTextView.setText(obituary.getDeathDate());
        communityTextView.setText(obituary.getFuneralPlace());
        // getImage() is dereferenced, so a null image throws here; an empty string skips the
        // loader call, cancels any pending load for this view and shows the placeholder.
        if (!obituary.getImage().toString().equals("")) {
            ImageLoader.getInstance().displayImage(obituary.getImage(), profileImageView, options);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(profileImageView);
            profileImageView.setImageResource(R.drawable.obituary_place_holder);
        }
        // The category id, as a string, is compared with the OBITUARY type id. Obituaries show the
        // funeral date under the funeral title. Other categories put the announcement name in the
        // title slot and blank the value. Both branches set the title because the other branch may
        // have changed it on an earlier use of the row.
        if (obituary.getCategoryId().toString().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
            funeralTextView.setText(obituary.getFuneralDate());
            funeralTitleTextView.setText(AppVariables.get("funeral"));
        } else {
            funeralTitleTextView.setText(Configuration.getAnnouncementName(obituary.getCategoryId()));
            funeralTextView.setText("");
        }
    }

    /**
     * Fills the row from an obituary being submitted. The name leaves out the middle name, and the
     * photo comes from a local file instead of a URL.
     */
    public void loadFromSubmitObituary(Obituary obituary) {

        if (Configuration.isProbablyArabic(obituary.getFirstName() + " " + obituary.getLastName()))
            nameTextView.setTypeface(ArabicBoldTypeFace);
        else
            nameTextView.setTypeface(EnBoldTypeFace);

        if (Configuration.isProbablyArabic(obituary.getFuneralPlace()))
            communityTextView.setTypeface(ArabicTypeFace);
        else
            communityTextView.setTypeface(EnTypeFace);

        undo_button.setVisibility(View.GONE);
        nameTextView.setText(obituary.getFirstName() + " " + obituary.getLastName());
        deathDayTextView.setText(obituary.getDeathDate());
        communityTextView.setText(obituary.getFuneralPlace());

        // Narrower columns for this mode: at a width of 1080, name and community get 594 and the
        // image column 151. load does not restore these widths, so they stay on this row.
        communityTextView.getLayoutParams().width = width * 55 / 100;
        nameTextView.getLayoutParams().width = width * 55 / 100;
        findViewById(R.id.imageLayout).getLayoutParams().width = width * 14 / 100;

        // A null path, or a path whose file no longer exists, resets to the placeholder.
        if (obituary.getImagePath() != null) {
            if (obituary.getImagePath().exists()) {
                // The file is decoded on the calling thread at full size. decodeFile returns null
                // for an unreadable image, which leaves the view empty instead of showing the
                // placeholder.
                profileImageView.setImageBitmap(BitmapFactory.decodeFile(obituary.getImagePath().getAbsolutePath()));
            } else {
                profileImageView.setImageResource(R.drawable.obituary_place_holder);
            }
        } else {
            profileImageView.setImageResource(R.drawable.obituary_place_holder);
        }

        if (obituary.getCategoryId().toString().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
            funeralTextView.setText(obituary.getFuneralDate());
            funeralTitleTextView.setText(AppVariables.get("funeral"));
        } else {
            funeralTitleTextView.setText(Configuration.getAnnouncementName(obituary.getCategoryId()));
            funeralTextView.setText("");
        }
    }

    /**
     * Community gravity is set explicitly because LEFT and RIGHT are absolute and do not flip with
     * layout direction. The name view gets its own direction as well as the root.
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

    /**
     * Holds one listener; a later call replaces it, and passing null turns the undo click into a
     * no-op.
     */
    public void setOnItemListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the undo button is tapped.
     */
    public interface ItemListener {
        void undoDelete();
    }

    /**
     * Same as loadFromSubmitObituary, but with 57% columns, e.g. 615 at a width of 1080. The image
     * column width is left as it is, and the fallback image is a different drawable.
     */
    public void loadFromDraft(Obituary obituary) {

        if (Configuration.isProbablyArabic(obituary.getFirstName() + " " + obituary.getLastName()))
            nameTextView.setTypeface(ArabicBoldTypeFace);
        else
            nameTextView.setTypeface(EnBoldTypeFace);

        if (Configuration.isProbablyArabic(obituary.getFuneralPlace()))
            communityTextView.setTypeface(ArabicTypeFace);
        else
            communityTextView.setTypeface(EnTypeFace);

        undo_button.setVisibility(View.GONE);
        nameTextView.setText(obituary.getFirstName() + " " + obituary.getLastName());
        deathDayTextView.setText(obituary.getDeathDate());
        communityTextView.setText(obituary.getFuneralPlace());

        communityTextView.getLayoutParams().width = width * 57 / 100;
        nameTextView.getLayoutParams().width = width * 57 / 100;

        if (obituary.getImagePath() != null) {
            if (obituary.getImagePath().exists()) {
                profileImageView.setImageBitmap(BitmapFactory.decodeFile(obituary.getImagePath().getAbsolutePath()));
            } else {
                profileImageView.setImageResource(R.drawable.tree_rounded);
            }
        } else
            profileImageView.setImageResource(R.drawable.tree_rounded);

        if (obituary.getCategoryId().toString().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
            funeralTextView.setText(obituary.getFuneralDate());
            funeralTitleTextView.setText(AppVariables.get("funeral"));
        } else {
            funeralTitleTextView.setText(Configuration.getAnnouncementName(obituary.getCategoryId()));
            funeralTextView.setText("");
        }

    }

    /**
     * Every load method hides the button again, so it must be called after loading.
     */
    public void showUndo() {
        undo_button.setVisibility(View.VISIBLE);
    }

    /**
     * None of the load methods set these views visible again, so they stay hidden for the life of
     * this row.
     */
    public void hideFuneralDate() {
        funeralTextView.setVisibility(View.GONE);
        funeralTitleTextView.setVisibility(View.GONE);
    }

}
