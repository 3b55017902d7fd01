/*
 * One thumbnail in an image gallery, with a button to remove it. Its frame is sized to the width
 * and height the caller gives. It shows either a local compressed image file through load or a
 * remote image through loadImageURL, clipped in both cases to rounded corners with a radius of 60
 * px. Each load method rebinds the remove button, so a tap reports this view and the file or URL
 * it shows to the listener, which carries out the removal.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import me.zentalix.kholood.R;

public class ItemImageGalleryView extends RelativeLayout {


    private DisplayImageOptions options;

    private ImageView imageView;
    private ImageButton removeButton;

    int mWidth,mHeight;
    ItemImageGalleryViewListener listener;

    /**
     * The context this view was created with.
     */
    Context mContext;

    public ItemImageGalleryView(Context context,int width, int height) {
        super(context);
        mWidth=width;
        mHeight=height;
        this.mContext=context;
        View view=inflate(context, R.layout.item_image_gallery_view, null);
        this.addView(view);

        doLayout();

    }
    private void doLayout(){
        // The inflated root is sized directly, so the thumbnail is exactly mWidth by mHeight
        // whatever the layout file declares.
        RelativeLayout globalLayout=(RelativeLayout)findViewById(R.id.globalLayout);
        globalLayout.getLayoutParams().height=mHeight;
        globalLayout.getLayoutParams().width=mWidth;

        imageView=(ImageView)findViewById(R.id.imageView);

        removeButton=(ImageButton)findViewById(R.id.removeButton);

    }
    /**
     * The file is decoded synchronously on the calling thread and rounded before display; the
     * remove button is rebound to report this file.
     */
    public void load(final File compressedImage){

        imageView.setImageBitmap(roundCornerImage(BitmapFactory.decodeFile(compressedImage.getAbsolutePath()),60));
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.removeImage(ItemImageGalleryView.this, compressedImage);

            }
        });
    }
    /**
     * Returns a new ARGB_8888 bitmap the size of the source, leaving the source untouched. roundPx
     * is measured in source pixels, so a large image scaled down on screen shows smaller visible
     * corners.
     */
    public Bitmap roundCornerImage(Bitmap source, float roundPx) {
        // Source image size
        int width = source.getWidth();
        int height = source.getHeight();
        // create a new bitmap
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);

        // create a canvas with the specified bitmap to draw
        Canvas canvas = new Canvas(output);

        // Only the alpha of this colour matters: it marks the rounded area that SRC_IN keeps when
        // the source is drawn over it.
        final int color = 0xff000000;

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        // set transparent color for the all canvas space
        canvas.drawARGB(0, 0, 0, 0);

        // anti-aliasing for smooth edges
        paint.setAntiAlias(true);
        paint.setColor(color);

        // round rectangle draw function
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // keep only the parts of the source that fall inside the rounded rectangle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // here draw source image on canvas
        canvas.drawBitmap(source, rect, rect, paint);

        // return modified image
        return output;
    }
    public void loadImageURL(final String imageUrl){

        // The loader shows the bitmap it fetched before this listener's onLoadingComplete replaces
        // it with the rounded copy.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A null bitmap leaves whatever the loader already displayed.
                if (bitmap != null)
                    imageView.setImageBitmap(roundCornerImage(bitmap,60));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // removeImageUrl rather than removeImage tells the listener that the thumbnail came from a
        // URL, not a local file.
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.removeImageUrl(ItemImageGalleryView.this, imageUrl);

            }
        });
    }
    public void setOnItemImageGalleryViewListener(ItemImageGalleryViewListener listener){
        this.listener=listener;
    }

    /**
     * Removal callbacks, one for each source type; each passes the view itself so the listener can
     * take it out of its container.
     */
    public interface ItemImageGalleryViewListener{
        void removeImage(ItemImageGalleryView view,File compressedImage);
        void removeImageUrl(ItemImageGalleryView view,String imageUrl);
    }

}
