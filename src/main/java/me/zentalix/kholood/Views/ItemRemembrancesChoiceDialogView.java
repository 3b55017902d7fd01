/*
 * Builds a two-button choice panel whose buttons forward taps to an optional DialogItemListener,
 * one for the request action and one for the detail action. The constructor sizes the root to the
 * given width and the inner panel to 65% of it. load sets both button labels and narrows the root
 * for the candle type.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemRemembrancesChoiceDialogView extends RelativeLayout {

    int width;
    DialogItemListener listener;

    private final Button requestButton , detailButton;

    public ItemRemembrancesChoiceDialogView(Context context, int width , int height) {
        super(context);
        View view = inflate(context, R.layout.item_remembrances_choice_dialog_view, null);
        addView(view);

        this.width = width;
        findViewById(R.id.globalLayout).getLayoutParams().width = width;
        // Integer math multiplies before dividing: a width of 1000 gives 65000 / 100 = 650 px for
        // the inner panel.
        findViewById(R.id.mainLayout).getLayoutParams().width = (width*65)/100;

        requestButton = (Button) findViewById(R.id.requestButton);
        requestButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        requestButton.setTypeface(UIApplication.DefaultTypeFace);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before setDialogItemListener is called are ignored, because the
                // listener starts as null.
                if(listener != null)
                    listener.loadRequest();
            }
        });

        detailButton = (Button) findViewById(R.id.detailButton);
        detailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        detailButton.setTypeface(UIApplication.DefaultTypeFace);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.loadDetail();
            }
        });
    }

    public void setDialogItemListener(DialogItemListener listener){
        this.listener=listener;
    }

    /**
     * For Candle the root shrinks to the same 65% as the inner panel, for example from 1000 to
     * 650. Other types leave the width as it is, so no later load restores the full width after a
     * Candle load.
     */
    public void load(Configuration.Type type, String request , String detail){
        if(type == Configuration.Type.Candle)
            findViewById(R.id.globalLayout).getLayoutParams().width = (width*65)/100;
        requestButton.setText(request);
        detailButton.setText(detail);
    }

    public interface DialogItemListener{
        void loadRequest();
        void loadDetail();
    }

}
