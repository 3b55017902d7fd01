/*
 * Shows each entry of a memorial's image list as a thumbnail item, loaded asynchronously through
 * Universal Image Loader. Entries whose high-resolution URL contains the YouTube host get a
 * visible video marker. Every item gets a dark gradient strip laid over its bottom edge. Tapping a
 * thumbnail reports the item's adapter position to the listener. Item and strip heights are
 * derived from the width passed to the constructor, and the item count follows the image list's
 * size.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Photo;
import me.zentalix.kholood.R;

public class MediaGalleryAdapter extends RecyclerView.Adapter<MediaGalleryAdapter.ViewHolder> {

    private Memorial memorial = new Memorial();
    Context context;
    int mWidth;
    int mHeight;
    AdapterListener listener;
    /**
     * Built once in the constructor and shared by every displayImage call.
     */
    private DisplayImageOptions options;

    public interface AdapterListener {
        void loadDetailImage(int position);
        void loadVideo(String url, String title);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout globalLayout;
        private final RelativeLayout gradientLayout;
        ImageView videoImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            videoImageView = (ImageView) itemView.findViewById(R.id.videoImageView);

            gradientLayout = (RelativeLayout) itemView.findViewById(R.id.gradientLayout);
            // Heights scale with the width using integer division. For example, an mWidth of 1080
            // gives a strip of 1080*10/100 = 108 px and an item of 1080*32/100 = 345 px. The inner
            // class reads mWidth, which the constructor has already set by the time any holder is
            // made.
            gradientLayout.getLayoutParams().height = mWidth * 10 / 100;

            globalLayout = (RelativeLayout) itemView.findViewById(R.id.globalLayout);
            globalLayout.getLayoutParams().height = mWidth * 32 / 100;
        }
    }

    /**
     * The object must be a Memorial; any other type makes the cast throw ClassCastException.
     */
    public MediaGalleryAdapter(Context context, Object object, int w, int h){
        this.context = context;
        this.mWidth = w;
        this.mHeight = h;

        memorial = (Memorial)object;

        // The white background shows while loading, for an empty URI and on failure.
        // resetViewBeforeLoading clears a recycled view's previous image first. RGB_565 stores 2
        // bytes per pixel instead of ARGB_8888's 4, and images fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.whitebackground)
                .showImageForEmptyUri(R.drawable.whitebackground)
                .showImageOnLoading(R.drawable.whitebackground)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MediaGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media_gallery_view,parent,false);


        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every entry is cast to Photo, and the video test looks at the high-resolution URL, not
        // the thumbnail.
        if (((Photo) memorial.getImageList().get(position)).getHighres().toString().contains("www.youtube.com")) {
            holder.videoImageView.setVisibility(View.VISIBLE);
        }
        else {
            holder.videoImageView.setVisibility(View.GONE);
        }

        // Only the thumbnail URL is loaded here.
        ImageLoader.getInstance().displayImage(((Photo) memorial.getImageList().get(position)).getThumbnail().toString(), holder.imageView, options);

        // A new gradient is made on every bind. It runs from opaque black at the bottom to
        // transparent at the top.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {0xFF000000, 0x00000000});
        gradient.setCornerRadius(0f);
        // Alpha 150 of 255 makes the strip about 59 percent opaque.
        gradient.setAlpha(150);
        holder.gradientLayout.setBackground(gradient);

        // The click reports the position this holder was bound at, which is also the index into
        // the image list.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.loadDetailImage(position);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // One item per entry in the image list.
        return memorial.getImageList().size();
    }

    public void setAdapterListener(AdapterListener adapterListener){this.listener = adapterListener;}
}
