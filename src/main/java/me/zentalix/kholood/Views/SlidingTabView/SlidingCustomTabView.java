/*
 * Builds one fixed-size tab cell from an inflated layout that holds an icon, a count label, a
 * title label and a separator, and lets the owner restyle it. The constructor inflates the layout
 * and then looks up and sizes the child views, so load and loadAll work only after construction.
 * Both set the two texts in one shared color and show the separator only when status is true;
 * loadAll also hides the icon.
 */
package me.zentalix.kholood.Views.SlidingTabView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class SlidingCustomTabView extends RelativeLayout {
    private RelativeLayout globalLayout;
    private RelativeLayout separator;
    private ImageView imageView;
    private TextView numberTextView , textView;

    int width , height ;

    /**
     * width and height are pixel sizes that doLayout applies to the view found as globalLayout,
     * not to this wrapper.
     */
    public SlidingCustomTabView(Context context, int width, int height) {
        super(context);
        this.width = width ;
        this.height = height ;
        addView(inflate(context, R.layout.detail_community_sliding_tabview , null));
        doLayout();
    }

    private void doLayout() {
        globalLayout = (RelativeLayout) findViewById(R.id.globalLayout);
        // The existing params are changed in place, so the new size is picked up on the next
        // layout pass.
        globalLayout.getLayoutParams().height = height ;
        globalLayout.getLayoutParams().width = width ;

        separator = (RelativeLayout) findViewById(R.id.separator);

        imageView = (ImageView) findViewById(R.id.imageView);

        numberTextView = (TextView) findViewById(R.id.numberTextView);
        numberTextView.setTypeface(UIApplication.DefaultTypeFace);
        numberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        textView = (TextView) findViewById(R.id.textView);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    }

    public void load(String text , String number , int drawableResourceId , boolean status,String color){
        textView.setText(text);
        numberTextView.setText(number);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading #.
        textView.setTextColor(Color.parseColor(color));
        numberTextView.setTextColor(Color.parseColor(color));
        imageView.setImageResource(drawableResourceId);
        if (status){
            separator.setVisibility(VISIBLE);
        }
        else {
            separator.setVisibility(GONE);
        }

    }

    public void loadAll(String text , String number , int drawableResourceId , boolean status,String color){
        textView.setText(text);
        numberTextView.setText(number);
        textView.setTextColor(Color.parseColor(color));
        numberTextView.setTextColor(Color.parseColor(color));
        // drawableResourceId is not read here because the icon is hidden, so callers pass 0.
        imageView.setVisibility(GONE);
        if (status){
            separator.setVisibility(VISIBLE);
        }
        else {
            separator.setVisibility(GONE);
        }

    }
}
