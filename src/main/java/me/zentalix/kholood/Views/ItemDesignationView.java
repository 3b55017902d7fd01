/*
 * Shows an obituary's designation under a localized bold title and hides the whole block when the
 * designation is empty. The constructor inflates the layout, sets fonts, applies the app-wide
 * direction and then the width. Each load picks the Arabic or English typeface and direction for
 * the body text from the designation's own content, separately from the app-wide direction.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemDesignationView extends RelativeLayout {
    Context context;
    int mWidth, mHeight;
    private TextView titleTextView, textView;

    public ItemDesignationView(Context context, int width, int height) {
        super(context);
        mWidth = width;
        mHeight = height;
        this.context = context;
        addView(inflate(context, R.layout.item_designation_view, null));
        doLayout();
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else {
            setLayoutDirectionLTR();
        }
        // The width is set after the direction calls and is applied only to the container.
        findViewById(R.id.globalLayout).getLayoutParams().width = width;
    }

    private void doLayout() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setText(UIApplication.AppVariables.get("designationTitle"));

        textView = (TextView) findViewById(R.id.textView);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

    }

    public void load(Obituary obituary) {
        // An empty designation hides the block; a later load with text shows it again, so the view
        // can be reused.
        if (obituary.getDesignation().toString().equals("")) {
            findViewById(R.id.globalLayout).setVisibility(GONE);
        } else {
            findViewById(R.id.globalLayout).setVisibility(VISIBLE);
            textView.setText(obituary.getDesignation());
            // This per-text choice overrides the container direction set in the constructor, so
            // Arabic text reads right to left even in an LTR app.
            if (Configuration.isProbablyArabic(obituary.getDesignation().toString())) {
                textView.setTypeface(UIApplication.ArabicTypeFace);
                textView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
                textView.setTextDirection(TEXT_DIRECTION_RTL);
            } else {
                textView.setTypeface(UIApplication.EnTypeFace);
                textView.setLayoutDirection(LAYOUT_DIRECTION_LTR);
                textView.setTextDirection(TEXT_DIRECTION_LTR);
            }
        }
    }


    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
    }
}
