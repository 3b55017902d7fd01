/*
 * Builds the pages of an intro slider from GlobalItem entries, each page showing the item's image
 * resource and title. instantiateItem inflates a page, sizes and styles its title from the given
 * width and height, and adds it to the container. It returns the view itself as the page key,
 * which isViewFromObject and destroyItem rely on. Taps on any page go to an optional
 * SlideShowListener, and the adapter saves and restores no pager state.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.GlobalItem;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class IntroSliderAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    Context mContext;
    ArrayList<GlobalItem> list;
    int mWidth;
    int mHeight;
    /**
     * The list is held by reference, so getCount reads its current size.
     */
    public IntroSliderAdapter(Context context, ArrayList GlobalItems, int width, int height) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        list = GlobalItems;
        mWidth = width;
        mHeight = height;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View myImageLayout = inflater.inflate(R.layout.item_intro_slider_pager, container, false);
        ImageView imageView = (ImageView) myImageLayout.findViewById(R.id.imageView);
        imageView.setImageResource(list.get(position).getImageResource());
        // The title's top margin is 4% of the height and its width is 80% of the width, both with
        // integer division. For example, a height of 1920 gives a margin of 76 and a width of 1080
        // gives a title width of 864.
        TextView textView = (TextView)myImageLayout.findViewById(R.id.nameTextView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        ((RelativeLayout.LayoutParams)textView.getLayoutParams()).topMargin = mHeight * 4 / 100;
        textView.setText(list.get(position).getTitle());
        textView.getLayoutParams().width = mWidth * 80 / 100;
        container.addView(myImageLayout, 0);
        myImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delegate != null){
                    delegate.onClick();
                }
            }
        });
        try {
            // In right-to-left mode the title is forced to RTL and its size drops from 16 to 15
            // dp. Any exception here is ignored, and the page keeps the settings applied above.
            if (UIApplication.LAYOUTDIRECTIONRTL) {
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                textView.setTextDirection(View.TEXT_DIRECTION_RTL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            } else {
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                textView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }catch (Exception e){

        }
        return myImageLayout;
    }
    /**
     * instantiateItem returns the page view as its key, so equals matches a view to its page.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    /**
     * Together with the empty restoreState, returning null means the adapter adds nothing to saved
     * state.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
    public interface SlideShowListener {
        void onClick();
    }

    /**
     * Optional; page taps are dropped while it is null.
     */
    SlideShowListener delegate;

    public void setImagePagerListener(SlideShowListener slideShowListener) {
        delegate = slideShowListener;
    }

}
