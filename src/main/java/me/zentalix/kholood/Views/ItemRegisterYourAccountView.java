/*
 * Shows a prompt and a register button, both labelled from the localized AppVariables map, and
 * forwards button taps to an optional RegisterListener. The app-wide direction flag is applied
 * once at construction, and only when it selects right-to-left.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemRegisterYourAccountView extends RelativeLayout {

    private final Button registerButton;
    RegisterListener listener;

    public ItemRegisterYourAccountView(Context context, int width , int height) {
        super(context);
        View view = inflate(context, R.layout.item_register_your_account_view, null);
        addView(view);


        // Only the right-to-left case is applied here; otherwise the inflated layout's own
        // direction stands. This can run before the labels are set up, because it only touches the
        // root layout.
        if(UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();

        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        textView.setText(UIApplication.AppVariables.get("keepreceivingupdatesfromcommunity"));

        registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        registerButton.setTypeface(UIApplication.BoldTypeFace);
        registerButton.setText(UIApplication.AppVariables.get("registeryouraccount"));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setRegisterListener is called are ignored, because the listener
                // starts as null.
                if(listener != null)
                    listener.register();
            }
        });

    }

    public void setLayoutDirectionRTL(){

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

    }

    public void setLayoutDirectionLTR(){

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Replaces any earlier listener; passing null makes the button do nothing.
     */
    public void setRegisterListener(RegisterListener listener) {
        this.listener = listener;
    }

    public interface RegisterListener{
        void register();
    }
}
