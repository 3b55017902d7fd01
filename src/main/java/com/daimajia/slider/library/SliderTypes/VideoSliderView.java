package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.R;
import com.google.android.youtube.player.YouTubeThumbnailView;

/**
 * This is a slider with a description TextView.
 */
public class VideoSliderView extends BaseSliderView{
    public VideoSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Inflated with a null parent, so the layout's root parameters are not applied; the caller
        // attaches the returned view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_video,null);
        TextView description = (TextView)v.findViewById(R.id.textView);
        // The description starts hidden and at 18dp; binding may reveal it when a description is
        // set.
        description.setVisibility(View.GONE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        final YouTubeThumbnailView youTubeThumbnailView=(YouTubeThumbnailView)v.findViewById(R.id.youtube_thumbnail);
       // Binding must run before returning so click handling and the thumbnail are wired to this
       // view.
       bindEventAndShowVideo(v, description, youTubeThumbnailView);
        return v;
    }

    /**
     * Shows the description when the slide has one, then lets the slider bind the click and load
     * the video's thumbnail image (the slide's image) into the thumbnail view.
     */
    protected void bindEventAndShowVideo(View v, TextView description, YouTubeThumbnailView youTubeThumbnailView) {
        if (getDescription() != null && !getDescription().isEmpty()) {
            description.setText(getDescription());
            description.setVisibility(View.VISIBLE);
        }
        bindEventAndShow(v, youTubeThumbnailView);
    }
}
