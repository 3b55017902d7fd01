/*
 * One picker row: a text label and a tick box button, either of which reports a click through
 * ItemDropDownSelectionViewListener. The row's owner decides what the click means and then calls
 * selectItem or unSelectItem to swap the box image; load sets the label text.
 */
package me.zentalix.kholood.Views.Dropdown;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemDropDownSelectionView extends RelativeLayout {
    private TextView textView;
    ItemDropDownSelectionViewListener listener;
    private ImageButton imageButton;
    int mWidth;
    /**
     * Four density-independent pixels in device pixels, for example 8 on a screen with density
     * 2.0.
     */
    int padding = (int) (4 * getResources().getDisplayMetrics().density);
    int mHeight;
    private TypedValue outValue;


    public ItemDropDownSelectionView(Context context, int w, int h) {
        super(context);
        mWidth = w;
        mHeight = h;

        View v = inflate(context, R.layout.item_dropdown_selection_view, null);
        addView(v);
        doLayout();

        // Only right-to-left is applied here; otherwise the layout keeps its own direction.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

    }

    private void doLayout() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            // Resolves the theme's selectableItemBackground so the box button gets the platform's
            // pressed feedback; passing true follows references down to a resource id.
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        textView = (TextView) findViewById(R.id.textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTypeface(UIApplication.DefaultTypeFace);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.selectItem(v);
            }
        });
        imageButton = (ImageButton) findViewById(R.id.imageButton);
        imageButton.setBackgroundResource(outValue.resourceId);

        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.selectItem(v);
            }
        });


    }

    public void hideSelectIcon() {
        // INVISIBLE keeps the box's space, so the text stays where it would be with the box shown.
        imageButton.setVisibility(INVISIBLE);
    }

    public void selectItem() {

        // Only the image changes; this view keeps no selected flag of its own, so the owner must
        // set the state on every bind.
        imageButton.setImageResource(R.drawable.tick_blue_square);
    }

    public void unSelectItem() {
        imageButton.setImageResource(R.drawable.square_blue);
    }

    public void setLayoutDirectionRTL() {

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);


    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);


    }

    public void load(String text) {

        textView.setText(text);
    }

    public void setItemDropDownSelectionViewListener(ItemDropDownSelectionViewListener l) {
        listener = l;
    }

    public interface ItemDropDownSelectionViewListener {
        void selectItem(View v);
    }
}
