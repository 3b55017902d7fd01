/*
 * Displays one memorial as a list row: a round profile image, the name, a type label, a date with
 * its caption, and counts of flowers, candles and messages. The constructor inflates the layout,
 * builds three image-loading option sets with different placeholder drawables, sizes and styles
 * each child relative to the screen width, and applies the text direction from the app-wide flag.
 * load then fills the row from a Memorial, choosing caption, date field and placeholder by the
 * memorial's type. showRemoveButton swaps the type label and interaction counts for a remove
 * action whose taps reach the registered listener with the last loaded memorial.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;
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
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemMemorialView extends RelativeLayout {
    Context mContext;
    int mWidth, mHeight;

    /**
     * Sixteen density-independent pixels converted to pixels, e.g. 32 px at a density of 2.0;
     * fractional results are truncated by the int cast.
     */
    private final int padding;
    private TypedValue  outValue;
    private ConstraintLayout globalLayout;
    private TextView nameTextView, dateTitleTextView, dateTextView, removeTextView, memorialTypeTextView, candleTextView, flowerTextView, messageTextView;
    private CircleImageView profileImageView ;
    private TableRow interactionTable;
    MemorialItemListener listener;
    /**
     * Starts as an empty Memorial so the remove handler has a non-null value even if load has
     * never been called.
     */
    Memorial mMemorial = new Memorial();

    /**
     * One option set per memorial type; they differ only in the drawable shown while loading, for
     * an empty URI and on failure.
     */
    private DisplayImageOptions individualOptions,familyOptions,groupOptions;

    public ItemMemorialView(Context context, int screenWidth, int screenHeight) {
        super(context);
        mContext = context;
        mWidth = screenWidth;
        mHeight = screenHeight;
        View layout = inflate(mContext, R.layout.item_memorial_view, null);
        addView(layout);
        final float scale = getResources().getDisplayMetrics().density;
        padding = (int) (16 * scale);
        // resolveAttribute fills outValue with the theme's selectable-item background; below API
        // level 11 the field stays null.
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        doLayout();
        // Both directions are set explicitly here, so the row never relies on the direction it was
        // inflated with.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }
    }

    private void doLayout() {
        // resetViewBeforeLoading clears a recycled image view before the new image arrives,
        // EXACTLY with RGB_565 decodes down to the target size at two bytes per pixel, and the
        // fade-in runs 300 ms.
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
        globalLayout =  findViewById(R.id.globalLayout);
        globalLayout.getLayoutParams().width =  mWidth;


        // Width shares are integer percentages of the screen width: at 1080 px the image column is
        // 216 px, the square profile image 1080 * 16 / 100 = 172 px (172.8 truncated), and the
        // name 702 px.
        findViewById(R.id.imageLayout).getLayoutParams().width = mWidth * 20 /100;
        profileImageView = findViewById(R.id.profileImageView);
        profileImageView.getLayoutParams().width = mWidth * 16 /100;
        profileImageView.getLayoutParams().height = mWidth * 16 /100;

        nameTextView =  findViewById(R.id.nameTextView);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTypeface(UIApplication.BoldTypeFace);
        nameTextView.getLayoutParams().width = mWidth * 65 /100;





        dateTitleTextView =  findViewById(R.id.dateTitleTextView);
        dateTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        dateTitleTextView.setText(UIApplication.AppVariables.get("deathday"));

        dateTextView =  findViewById(R.id.dateTextView);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateTextView.setTypeface(UIApplication.DefaultTypeFace);

        removeTextView =  findViewById(R.id.removeTextView);
        removeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        removeTextView.setTypeface(UIApplication.DefaultTypeFace);
        // The remove action stays hidden until showRemoveButton is called.
        removeTextView.setVisibility(View.GONE);
        removeTextView.setText(UIApplication.AppVariables.get("remove"));

        memorialTypeTextView =  findViewById(R.id.memorialTypeTextView);
        memorialTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        memorialTypeTextView.setTypeface(UIApplication.DefaultTypeFace);


        candleTextView =  findViewById(R.id.candleTextView);
        candleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        candleTextView.setTypeface(UIApplication.DefaultTypeFace);

        flowerTextView =  findViewById(R.id.flowerTextView);
        flowerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        flowerTextView.setTypeface(UIApplication.DefaultTypeFace);

        messageTextView =  findViewById(R.id.messageTextView);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        interactionTable = findViewById(R.id.interactionTable);
    }

    /**
     * The name and type label get the same direction as the root so their text aligns with the
     * rest of the row.
     */
    public void setLayoutDirectionRTL() {
        this.globalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        this.globalLayout.setTextDirection(View.TEXT_DIRECTION_RTL);
        this.nameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        this.nameTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        this.memorialTypeTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        this.globalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.globalLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
        this.nameTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.nameTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        this.memorialTypeTextView.setTextDirection(View.TEXT_DIRECTION_LTR);

    }


    /**
     * The Arabic check picks between two bold faces, overriding the bold face set in doLayout.
     */
    public void load(Memorial mMemorial) {
        this.mMemorial = mMemorial;
        this.nameTextView.setText(mMemorial.getFullName());
        if (Configuration.isProbablyArabic(mMemorial.getFullName())) {
            this.nameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
        } else {
            this.nameTextView.setTypeface(UIApplication.EnBoldTypeFace);
        }

        // INDIVIDUAL shows the death date under the deathday caption; FAMILY and every other type
        // show the creation date under the createdOn caption and differ only in label and
        // placeholder.
        if (mMemorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) {
            this.memorialTypeTextView.setText(UIApplication.AppVariables.get("individualMemorialType"));
            this.dateTitleTextView.setText(UIApplication.AppVariables.get("deathday"));

            this.dateTextView.setText(mMemorial.getDateOfDeath());
            // The image loads asynchronously; the individual drawable is shown until it arrives,
            // and stays if the URI is empty or loading fails.
            ImageLoader.getInstance().displayImage(mMemorial.getImage() ,this.profileImageView, this.individualOptions);
        } else if (mMemorial.getMemorialType().equals(Memorial.MemorialType.FAMILY)) {
            this.memorialTypeTextView.setText(UIApplication.AppVariables.get("familyMemorilaType"));

            this.dateTitleTextView.setText(UIApplication.AppVariables.get("createdOn"));
            this.dateTextView.setText(mMemorial.getDateOfCreation());
            ImageLoader.getInstance().displayImage(mMemorial.getImage() ,this.profileImageView, this.familyOptions);

        } else {
            this.memorialTypeTextView.setText(UIApplication.AppVariables.get("groupMemorialType"));
            this.dateTitleTextView.setText(UIApplication.AppVariables.get("createdOn"));
            this.dateTextView.setText(mMemorial.getDateOfCreation());
            ImageLoader.getInstance().displayImage(mMemorial.getImage() ,this.profileImageView, this.groupOptions);

        }
        // The counts are set for every type, even while the interaction table is hidden.
        this.flowerTextView.setText(mMemorial.getCountFlowers());
        this.candleTextView.setText(mMemorial.getCountCandles());
        this.messageTextView.setText(mMemorial.getCountMessages());
    }

    /**
     * Can be called before or after load: the click handler reads mMemorial at tap time, so it
     * reports the most recently loaded memorial.
     */
    public void showRemoveButton() {
        this.interactionTable.setVisibility(View.GONE);
        this.removeTextView.setVisibility(View.VISIBLE);
        this.memorialTypeTextView.setVisibility(View.GONE);
        this.removeTextView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(listener !=  null){
                    listener.removeMemorial(mMemorial);
                }

            }
        });
    }
    /**
     * Replaces any earlier listener; with a null listener remove taps do nothing.
     */
    public void setOnMemorialItemListener(MemorialItemListener mListener) {
        this.listener = mListener;
    }

    public interface MemorialItemListener{
        void removeMemorial(Memorial memorial);
    }
}
