/*
 * Shows a memorial's biography text under a heading that depends on the memorial type, in a card
 * sized to the width passed in. The constructor inflates the layout, styles both text views, sets
 * the whole card's direction from the app-wide RTL flag and applies the width. load then fills the
 * heading and body. The body's own font and direction follow the script detected in the biography,
 * so they can differ from the card's direction.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemAboutTheMemorialView extends LinearLayout {
    Context mContext;
    int mWidth, mHeight;
    private TextView titleTextView, textView;

    public ItemAboutTheMemorialView(Context context, int width, int height) {
        super(context);
        mWidth = width;
        mHeight = height;
        mContext = context;
        View mainView = inflate(context, R.layout.item_about_memorial_view, null);
        addView(mainView);
        // doLayout must run before load, because load writes into the two text views that doLayout
        // looks up.
        doLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
        else setLayoutDirectionLTR();
        // Replaces the layout's width with the caller's pixel width; the height stays as the
        // layout defines it.
        findViewById(R.id.globalLayout).getLayoutParams().width = mWidth;

    }

    private void doLayout() {

        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView = findViewById(R.id.textView);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    public void load(Memorial memorial) {

        // INDIVIDUAL gets the biography heading and FAMILY the family heading; any other type
        // falls through to the group heading.
        if (memorial.getMemorialType().equals(Memorial.MemorialType.INDIVIDUAL)) {
            titleTextView.setText(UIApplication.AppVariables.get("BiographyAndFootprints"));
        } else if (memorial.getMemorialType().equals(Memorial.MemorialType.FAMILY)) {
            titleTextView.setText(UIApplication.AppVariables.get("aboutTheFamily"));

        } else {
            titleTextView.setText(UIApplication.AppVariables.get("aboutTheGroup"));

        }
        textView.setText(memorial.getBiographyAndFootprints().toString());

        // Direction is set on the body view only, so Arabic text reads right to left even inside a
        // card laid out left to right, and the reverse also holds.
        if (Configuration.isProbablyArabic(memorial.getBiographyAndFootprints().toString())) {
            textView.setTypeface(UIApplication.ArabicTypeFace);
            textView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
            textView.setTextDirection(TEXT_DIRECTION_RTL);

        } else {
            textView.setTypeface(UIApplication.EnTypeFace);
            textView.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            textView.setTextDirection(TEXT_DIRECTION_LTR);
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
