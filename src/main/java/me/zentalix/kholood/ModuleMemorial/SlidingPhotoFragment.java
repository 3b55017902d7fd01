package me.zentalix.kholood.ModuleMemorial;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.SliderTypes.VideoSliderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Photo;
import me.zentalix.kholood.R;

/**
 * Photo viewer of the media gallery: the memorial's photos one at a time, full screen, opening on
 * the one that was tapped; sliding sideways moves to the next or previous one.
 */
public class SlidingPhotoFragment extends Fragment {

    private static final String MEMORIAL = "Memorial";
    private static final String POSITION = "Position";

    Memorial memorial = new Memorial();
    int position = 0;

    //Views
    private RelativeLayout globalLayout;
    private ViewPager photoViewPager;

    private DisplayImageOptions options;

    /**
     * The memorial travels in the arguments bundle so it survives the fragment being recreated;
     * Memorial is Serializable.
     *
     * @param position index in the memorial's image list of the photo shown first
     */
    public static SlidingPhotoFragment newInstance(Memorial memorial, int position) {
        SlidingPhotoFragment fragment = new SlidingPhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable(MEMORIAL, memorial);
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public SlidingPhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or with a null memorial, the empty memorial from the field
        // initializer is kept and nothing is shown.
        if (getArguments() != null && getArguments().getSerializable(MEMORIAL) != null) {
            memorial = (Memorial) getArguments().getSerializable(MEMORIAL);
            position = getArguments().getInt(POSITION, 0);
        }

        // One placeholder is used while loading, on failure and for an empty uri.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.memorial_placeholder_large)
                .showImageOnFail(R.drawable.memorial_placeholder_large)
                .showImageForEmptyUri(R.drawable.memorial_placeholder_large)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sliding_photo, container, false);

        globalLayout = (RelativeLayout) view.findViewById(R.id.globalLayout);
        // Taps stop here instead of reaching the gallery grid under the viewer.
        globalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        photoViewPager = (ViewPager) view.findViewById(R.id.photoViewPager);
        photoViewPager.setAdapter(new PhotoPagerAdapter());
        photoViewPager.setCurrentItem(position, false);

        return view;
    }

    /**
     * One page per entry of the memorial's image list, in the gallery's order, so the gallery
     * position is also the page index.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return memorial.getImageList().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Photo photo = memorial.getImageList().get(position);
            // A video's high-resolution link is its YouTube page, not an image: its page is the
            // slider's video slide, which shows the video's large thumbnail in a YouTube
            // thumbnail view.
            if (photo.getHighres().contains("www.youtube.com")) {
                VideoSliderView videoSliderView = new VideoSliderView(getContext());
                videoSliderView.image(photo.getLarge());
                View videoView = videoSliderView.getView();
                container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return videoView;
            }

            // Photos show their high-resolution image.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(photo.getHighres(), imageView, options);

            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself.
            return view == object;
        }
    }
}
