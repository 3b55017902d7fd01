/*
 * Shows a prompt and a button inviting the user to create a memorial, sized from the width passed
 * in. The constructor inflates and styles the layout, and a click on the button is forwarded to
 * the CreateMemorialListener registered last.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemCreateMemorialView extends RelativeLayout {
    int mWidth, mHeight;
    Context mContext;
 private    TextView textView;
    private Button button;
    CreateMemorialListener listener;



    public ItemCreateMemorialView(Context context, int width, int height) {
        super(context);
        addView(inflate(context, R.layout.item_create_memorial_view, null));

        mWidth = width;
        mHeight = height;
        mContext = context;
        doLayout();

    }
    /**
     * The width must be stored before this runs, which the constructor ensures. The text gets 80%
     * and the button 55% of that width in integer pixels: with 1000 px they get 800 and 550. The
     * multiply happens first, so with 999 px the text gets 79920/100, which is 799.
     */
    private void doLayout(){
        ConstraintLayout globalLayout = findViewById(R.id.globalLayout);
        globalLayout.getLayoutParams().width = mWidth;

        textView = findViewById(R.id.textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        textView.setText(UIApplication.AppVariables.get("createNewMemorialText"));
        textView.getLayoutParams().width = mWidth * 80/100;


        button = findViewById(R.id.button);
        button.setText(UIApplication.AppVariables.get("createMemorialButtonText"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        button.setTypeface(UIApplication.DefaultTypeFace);
        button.getLayoutParams().width = mWidth * 55/100;
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the click does nothing.
                if(listener!=null)listener.createNewMemorial();
            }
        });

    }

    /**
     * Replaces any earlier listener; passing null makes button clicks do nothing.
     */
    public void setOnCreateMemorialListener(CreateMemorialListener listener){
        this.listener=listener;
    }

    /**
     * Callback for the button; createNewMemorial carries no data, so the receiver decides what the
     * new memorial starts with.
     */
    public interface CreateMemorialListener{
        void createNewMemorial();
    }
}
