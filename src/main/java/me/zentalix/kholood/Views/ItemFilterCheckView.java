/*
 * One checkable row of a filter list, holding a text label and a square check box button. Taps on
 * both the label and the box go to the same CheckListener callback, which receives the tapped
 * child view. The caller decides the new state and calls selectItem or unSelectItem to swap the
 * box icon. load shows a Country by its name and any other object by its toString.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import me.zentalix.kholood.DataObject.Country;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemFilterCheckView extends TableRow {

    private TextView textView;
    private ImageButton imageButton;
    private TypedValue outValue;

    int width,height;
    CheckListener listener;
    Context context;

    /**
     * Unlike the obituary header, direction is applied after doLayout and only when RTL is on;
     * otherwise the layout's own direction stays.
     */
    public ItemFilterCheckView(Context context, int width, int height) {
        super(context);
        View view=inflate(context, R.layout.item_filter_check_view, null);
        this.addView(view);
        this.context=context;
        this.width=width;
        this.height=height;
        doLayout();
        if(UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }
    private void doLayout(){


        // 8 dp in pixels for the box padding, for example 16 px at density 2.0.
        final int p = (int) (getResources().getDisplayMetrics().density * 8);

        if (Build.VERSION.SDK_INT >= 11) {

            outValue = new TypedValue();

            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        }

        textView=(TextView)findViewById(R.id.textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        // The listener receives the label here and the box in the handler below, never this row
        // itself.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.selectItem(v);
            }
        });

        imageButton=(ImageButton)findViewById(R.id.imageButton);
        imageButton.setBackgroundResource(outValue.resourceId);
        imageButton.setPadding(p, p, p, p);
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.selectItem(v);
            }
        });


    }
    /**
     * Only the icon changes; the checked state lives with the caller, which must call this or
     * unSelectItem after each selectItem callback.
     */
    public void selectItem(){
        imageButton.setImageResource(R.drawable.tick_blue_square);
    }
    public void unSelectItem(){
        imageButton.setImageResource(R.drawable.square_blue);
    }
    public void setLayoutDirectionRTL(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

    }
    public void setLayoutDirectionLTR(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

    }
    public void setCheckListener(CheckListener listener){
        this.listener=listener;
    }

    /**
     * A Country is shown by its name and anything else by toString, so the object must not be
     * null.
     */
    public void load(Object object){
        if(object instanceof Country){
            textView.setText(((Country) object).getName());
        }
        else
            textView.setText(object.toString());

    }
    public interface CheckListener{
        void selectItem(View view);
    }
}
