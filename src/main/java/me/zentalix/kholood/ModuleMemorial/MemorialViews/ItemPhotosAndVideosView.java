/*
 * Shows the photos-and-videos section of a memorial: a title, a "view all" link, a hidden "add
 * more" link and a row of up to three rounded thumbnails. The constructor inflates the layout,
 * builds one image-loading option set with a shared placeholder and rounded corners, styles the
 * header, and applies right-to-left direction when the app-wide flag is set. load rebuilds the
 * thumbnail row from a Memorial's image list, casting each entry it reads to Photo. Taps on the
 * links and thumbnails go to the registered listener, which for a thumbnail also receives the
 * tapped view and the high-resolution URL.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Photo;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemPhotosAndVideosView extends RelativeLayout {
   Context mContext;
    int mWidth,mHeight;

    private LinearLayout globalLayout,imagesLayout;
    private TextView titleTextView,allTextView,addPhotoTextView;
    private DisplayImageOptions options;
    ItemPhotosAndVideosViewListener listener;
    public ItemPhotosAndVideosView(Context context, int screenWidth, int screenHeight) {
        super(context);
        mWidth = screenWidth;
        mHeight = screenHeight;
        mContext = context;
        View layout = inflate(mContext, R.layout.ietm_photo_and_video_view, null);
        addView(layout);

        // RoundedBitmapDisplayer(20) draws the bitmap with 20 px rounded corners; the same
        // placeholder covers loading, an empty URI and failure.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.obituary_place_holder)
                .showImageForEmptyUri(R.drawable.obituary_place_holder)
                .showImageOnLoading(R.drawable.obituary_place_holder)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        doLayout();
        if(UIApplication.LAYOUTDIRECTIONRTL){
            setLayoutDirectionRTL();
        }
    }

    private void doLayout() {
        globalLayout =  findViewById(R.id.globalLayout);
        globalLayout.getLayoutParams().width =  mWidth;


        titleTextView=  findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        titleTextView.setText(UIApplication.AppVariables.get("photoAndVideoTitle"));

        allTextView=  findViewById(R.id.allTextView);
        allTextView.setTypeface(UIApplication.DefaultTypeFace);
        allTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        allTextView.setText(UIApplication.AppVariables.get("viewAll"));
        allTextView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(listener !=  null){
                    listener.loadAllPhoto();
                }
            }
        });


        addPhotoTextView=  findViewById(R.id.addPhotoTextView);
        addPhotoTextView.setTypeface(UIApplication.DefaultTypeFace);
        addPhotoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        addPhotoTextView.setText(UIApplication.AppVariables.get("addMorePhoto"));
        // Starts hidden; its click handler is still wired, so it forwards taps once the view is
        // made visible.
        addPhotoTextView.setVisibility(View.GONE);
        addPhotoTextView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(listener !=  null){
                    listener.addMorePhoto();
                }
            }
        });

        imagesLayout =  findViewById(R.id.imagesLayout);
       // Side margins are 2% of the width each, e.g. 21 px on a 1080 px screen (1080 * 2 / 100 =
       // 21.6 truncated).
       imagesLayout.getLayoutParams().width = mWidth;
        ((LinearLayout.LayoutParams)imagesLayout.getLayoutParams()).leftMargin = mWidth * 2 /100;
        ((LinearLayout.LayoutParams)imagesLayout.getLayoutParams()).rightMargin = mWidth * 2 /100;
    }

    public void load(final Memorial memorial) {
        // An empty list hides the image row and the link but leaves globalLayout's visibility as
        // it was.
        if(memorial.getImageList().size() > 0){
            // The link appears only when there are more photos than thumbnails: four or more shows
            // it, one to three hides it.
            if(memorial.getImageList().size() > 3){
                allTextView.setVisibility(View.VISIBLE);
            }
            else{
                allTextView.setVisibility(View.GONE);
            }
            imagesLayout.setVisibility(View.VISIBLE);
            globalLayout.setVisibility(View.VISIBLE);
            // Clearing first makes a second load replace the thumbnails instead of appending to
            // them.
            imagesLayout.removeAllViews();
            // Show at most the first three thumbnails
            for(int i = 0; i < memorial.getImageList().size(); i++){
               final ImageView imageView = new ImageView(mContext);
               imagesLayout.addView(imageView);

                ImageLoader.getInstance().displayImage(((Photo) memorial.getImageList().get(i)).getThumbnail(), imageView, options);
                LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each thumbnail takes 28% of the width plus 2% margins on both sides, 32% in all,
                // so three take 96%: on a 1000 px screen 3 * (280 + 20 + 20) = 960 px.
                linearLayout.setMargins(mWidth * 2 /100, mWidth * 2 /100, mWidth * 2 /100, mWidth * 2 /100);
                imageView.setLayoutParams(linearLayout);
                imageView.getLayoutParams().width = mWidth * 28 /100;
                imageView.getLayoutParams().height = mWidth * 28 /100;

                // The handler reads the list at tap time with the captured index, so it sends the
                // high-resolution URL of whichever Photo is at that position when tapped.
                final int finalI = i;
                imageView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(listener !=  null){
                            listener.expandPhoto(imageView, ((Photo) memorial.getImageList().get(finalI)).getHighres());
                        }
                    }
                });
           if(i == 2){
               break;
           }
        }
        }
        else{
            imagesLayout.setVisibility(View.GONE);
            allTextView.setVisibility(View.GONE);
        }

    }

    public void setLayoutDirectionRTL() {
        this.findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        this.findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }
    /**
     * Replaces any earlier listener; with none set, all three click handlers do nothing.
     */
    public void setOnItemPhotosAndVideosViewListener(ItemPhotosAndVideosViewListener mListener) {
        this.listener = mListener;
    }
    public interface ItemPhotosAndVideosViewListener{
        void loadAllPhoto();
        void addMorePhoto();
        void expandPhoto(View view, String imageUrl);
    }
}
