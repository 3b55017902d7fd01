/*
 * Renders one community row: a round image, a name, and a location line with the member count. The
 * right side holds a join link, a joined button, a check button and a progress bar. Sizes are
 * derived as percentages of the width and height given at construction. The state methods, such as
 * joinCommunity, unJoinCommunity and showSelectButton, choose which controls are visible. Taps are
 * reported through the ItemCommunityListener set with setItemCommunityListener. load fills the
 * text and starts the image download, and it can be called again on the same view.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ConverterArabicNumbers;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemCommunityView extends RelativeLayout {
    TextView nameTextView;
    TextView locationTextView;
    CircleImageView circleImageView;
    Context mContext;
    int width, height;

    private RelativeLayout joinLayout;
    private TextView joinTextView;
    private Button joinedButton;
    private ImageButton selectImageButton;
    private ProgressBar progressBar;
    private ItemCommunityListener listener;

    /**
     * Holds the theme's selectableItemBackground, used as the touch-feedback background of the
     * three controls.
     */
    private TypedValue outValue;
    private DisplayImageOptions options;
    /**
     * Eight density-independent pixels converted to pixels, so a density of 2.0 gives 16.
     */
    private int padding;

    public ItemCommunityView(Context context, int w, int h) {
        super(context);
        mContext = context;
        width = w;
        height = h;
        View view = inflate(context, R.layout.item_community_view, null);
        addView(view);
        doLayout();
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
    }

    private void doLayout() {
        // Image options: the group placeholder while loading, on failure and for an empty URI;
        // disk caching; exact scaling; RGB_565 bitmaps, which have no alpha and half the memory of
        // ARGB_8888; and a 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.c_group).showImageOnFail(R.drawable.c_group)
                .showImageForEmptyUri(R.drawable.c_group).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

        padding = (int) (getResources().getDisplayMetrics().density * 8);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            // Resolved with resolveRefs set to true, so resourceId holds the drawable used as the
            // background below.
            mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(GONE);

        findViewById(R.id.globalLayout).getLayoutParams().width = width;
        selectImageButton = findViewById(R.id.checkImageButton);
        selectImageButton.setBackgroundResource(outValue.resourceId);
        selectImageButton.setPadding(padding, padding, padding, padding);
        selectImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.checkClick();
            }
        });

        // The join area is sized from the height, so a height of 1920 makes it 96 px tall and 211
        // px wide.
        joinLayout = findViewById(R.id.joinLayout);
        ((ConstraintLayout.LayoutParams) joinLayout.getLayoutParams()).height = height * 5 / 100;
        ((ConstraintLayout.LayoutParams) joinLayout.getLayoutParams()).width = height * 11 / 100;

        joinTextView = findViewById(R.id.joinTextView);
        joinTextView.setTypeface(UIApplication.DefaultTypeFace);
        joinTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        joinTextView.setBackgroundResource(outValue.resourceId);
        joinTextView.setText(UIApplication.AppVariables.get("join"));
        joinTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is shown and the join area hidden before the callback.
                // joinCommunity, unJoinCommunity, stopLoader or hideJoinButton end this loading
                // state.
                ItemCommunityView.this.progressBar.setVisibility(VISIBLE);
                joinLayout.setVisibility(INVISIBLE);
                if (listener != null)
                    listener.joinClick();
            }
        });

        joinedButton = findViewById(R.id.joinedButton);
        joinedButton.setTypeface(UIApplication.DefaultTypeFace);
        joinedButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        joinedButton.setBackgroundResource(outValue.resourceId);
        joinedButton.setPadding(width * 4 / 100, 0, 0, 0);
        joinedButton.setText(UIApplication.AppVariables.get("joined"));
        joinedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports joinClick just as the join link does; unJoinClick is never called in
                // this class.
                progressBar.setVisibility(VISIBLE);
                joinedButton.setVisibility(INVISIBLE);
                if (listener != null)
                    listener.joinClick();
            }
        });
        // All three controls start hidden, and a state method chooses which to show.
        joinedButton.setVisibility(GONE);

        joinLayout.setVisibility(GONE);
        selectImageButton.setVisibility(GONE);

        nameTextView = findViewById(R.id.nameTextView);
        nameTextView.setTypeface(UIApplication.BoldTypeFace);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        locationTextView = findViewById(R.id.locationTextView);
        locationTextView.setTypeface(UIApplication.DefaultTypeFace);
        locationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


        // With a width of 1080, the image column is 216 px wide and the square image is 162 px.
        findViewById(R.id.imageLayout).getLayoutParams().width = width * 20 / 100;
        circleImageView = findViewById(R.id.imageView);
        circleImageView.getLayoutParams().width = width * 15 / 100;
        circleImageView.getLayoutParams().height = width * 15 / 100;

        progressBar.setVisibility(GONE);
    }

    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

        locationTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        locationTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        locationTextView.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);

    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    public void load(Community c) {
        // Resetting the progress bar keeps a reloaded row from staying in a loading state.
        progressBar.setVisibility(GONE);
        // Indexes 0 and 1 use the English or French name and fall back to the community name when
        // that name is empty. Index 2 always uses the community name. Any other index leaves the
        // previous text in place.
        switch (UIApplication.languageIndex) {
            case 0:
                nameTextView.setText(c.getName_en().isEmpty() ? c.getCommunityName() : c.getName_en());
                break;
            case 1:
                nameTextView.setText(c.getName_fr().isEmpty() ? c.getCommunityName() : c.getName_fr());
                break;
            case 2:
                nameTextView.setText(c.getCommunityName());
                break;
        }

        // The typeface and size follow the script of the text actually shown, so a fallback name
        // in Arabic gets the Arabic font at 12sp.
        if (Configuration.isProbablyArabic(nameTextView.getText().toString())) {
            nameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            nameTextView.setTypeface(UIApplication.EnBoldTypeFace);
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // Without a member count only the location is shown
        if (!c.getMemberNumber().equals("0") && !c.getMemberNumber().equals(""))
            if (UIApplication.languageIndex == 2) {
                // Under index 2, ConverterArabicNumbers turns the count into a phrase using
                // singular and plural nouns, and that phrase goes before the location. Other
                // indexes put the count after the location: "12" reads as location, " - 12 " and
                // the members text, while "1" uses the member text. A non-numeric count throws
                // NumberFormatException in any of these branches.
                int number = Integer.parseInt(c.getMemberNumber());
                ConverterArabicNumbers mount = new ConverterArabicNumbers(number, "مشترك", "مشتركين", "مشتركين");
                locationTextView.setText(mount.getResult() + " - " + c.getLocation());
            } else if (Integer.parseInt(c.getMemberNumber()) > 1)
                locationTextView.setText(c.getLocation() + " - " + c.getMemberNumber() + " " + UIApplication.AppVariables.get("members"));
            else
                locationTextView.setText(c.getLocation() + " - " + c.getMemberNumber() + " " + UIApplication.AppVariables.get("member"));
        else
            locationTextView.setText(c.getLocation());

        // The loader shows the placeholder until the download finishes, and an empty URI keeps the
        // placeholder.
        ImageLoader.getInstance().displayImage(c.getImage(), circleImageView, options);
    }

    /**
     * Stops loading and hides both join controls, but leaves the check button as it is.
     */
    public void hideJoinButton() {
        progressBar.setVisibility(GONE);
        joinedButton.setVisibility(GONE);
        joinLayout.setVisibility(GONE);
    }

    public void joinCommunity() {
        progressBar.setVisibility(GONE);
        joinedButton.setVisibility(VISIBLE);
        joinLayout.setVisibility(GONE);
        selectImageButton.setVisibility(GONE);
    }

    public void unJoinCommunity() {
        progressBar.setVisibility(GONE);
        joinedButton.setVisibility(GONE);
        joinLayout.setVisibility(VISIBLE);
        selectImageButton.setVisibility(GONE);
    }

    public void setItemCommunityListener(ItemCommunityListener communityListener) {
        listener = communityListener;
    }

    /**
     * Changes only the check image; the adapter keeps the selection state.
     */
    public void unSelectCommunity() {
        selectImageButton.setImageResource(R.drawable.check_grey);
    }

    public void selectCommunity() {
        selectImageButton.setImageResource(R.drawable.check_green);
    }

    /**
     * Gives the same visibility as showSelectButton.
     */
    public void setJoinCommunityLayout() {
        joinedButton.setVisibility(GONE);
        joinLayout.setVisibility(GONE);
        selectImageButton.setVisibility(VISIBLE);
    }

    public void removeJoinLayout() {
        joinedButton.setVisibility(GONE);
        joinLayout.setVisibility(GONE);
        selectImageButton.setVisibility(GONE);
    }

    public void showSelectButton() {
        joinedButton.setVisibility(GONE);
        joinLayout.setVisibility(GONE);
        selectImageButton.setVisibility(VISIBLE);
    }

    public void setJoinedCommunty() {
        joinedButton.setVisibility(VISIBLE);
        joinLayout.setVisibility(GONE);
        selectImageButton.setVisibility(GONE);
    }

    /**
     * Ends loading by showing the joined button, without touching the join area or the check
     * button.
     */
    public void stopLoader() {
        progressBar.setVisibility(GONE);
        joinedButton.setVisibility(VISIBLE);
    }

    public interface ItemCommunityListener {
        void checkClick();

        void joinClick();

        void unJoinClick();
    }
}
