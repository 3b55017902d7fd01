/*
 * Shows the burial date, time and place of an obituary as a card, with a button for getting
 * directions. The constructor inflates the layout. doLayout then looks up each row, applies fonts,
 * sizes and localized labels from UIApplication.AppVariables, and wires the button.
 * loadSubmitObituary stores the obituary that the button's click handler later reads, and it
 * decides whether the card is visible at all. The button passes the burial coordinates and place
 * to whatever ItemBurrialViewListener has been set.
 */
package me.zentalix.kholood.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemBurrialView extends RelativeLayout {

    /**
     * Set by loadSubmitObituary and read when the direction button is clicked, so a load must come
     * before any click is handled.
     */
    Obituary mObituary;

    ItemBurrialViewListener listener;

    TextView titleTextView;
    TableRow dateLayout;
    TextView dateTitleTextView;
    TextView dateTextView;
    TableRow timeLayout;
    TextView timeTitleTextView;
    TextView timeTextView;
    TableRow placeLayout;
    TextView placeTitleTextView;
    TextView placeTextView;
    TableRow directionLayout;
    TextView directionButtonTextView;

    /**
     * Holds the theme's selectableItemBackground attribute, resolved in doLayout, so that the
     * button gets the platform's press feedback.
     */
    private TypedValue outValue;

    int width;
    int height;

    public ItemBurrialView(Context context, int width, int height) {
        super(context);
        this.height = height;
        this.width = width;

        // Inflating with a null root makes the layout's root a single child of this
        // RelativeLayout. doLayout has to run after this because it finds every view by id.
        addView(View.inflate(context, R.layout.item_burrial_view, null));

        doLayout();

        // RTL is applied after doLayout because setLayoutDirectionRTL uses the TextView fields
        // that doLayout assigns.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    private void doLayout() {

        findViewById(R.id.globalLayout).getLayoutParams().width = width;

        dateLayout = (TableRow) findViewById(R.id.dateLayout);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setText((String) UIApplication.AppVariables.get("burrial"));

        dateTitleTextView = (TextView) findViewById(R.id.dateTitleTextView);
        dateTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        dateTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dateTitleTextView.setText((String) UIApplication.AppVariables.get("date"));

        dateTextView = (TextView) findViewById(R.id.dateTextView);
        dateTextView.setTypeface(UIApplication.DefaultTypeFace);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        timeLayout = (TableRow) findViewById(R.id.timeLayout);

        timeTitleTextView = (TextView) findViewById(R.id.timeTitleTextView);
        timeTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        timeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        timeTitleTextView.setText((String) UIApplication.AppVariables.get("time"));

        timeTextView = (TextView) findViewById(R.id.timeTextView);
        timeTextView.setTypeface(UIApplication.DefaultTypeFace);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        placeLayout = (TableRow) findViewById(R.id.placeLayout);

        placeTitleTextView = (TextView) findViewById(R.id.placeTitleTextView);
        placeTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        placeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        placeTitleTextView.setText((String) UIApplication.AppVariables.get("place"));

        placeTextView = (TextView) findViewById(R.id.placeTextView);
        placeTextView.setTypeface(UIApplication.DefaultTypeFace);
        placeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The place value column is 67% of the card width, so a 1000 px card gives a 670 px
        // column.
        placeTextView.getLayoutParams().width = width * 67 / 100;

        directionLayout = (TableRow) findViewById(R.id.directionLayout);
        float density = this.getResources().getDisplayMetrics().density;

        // Converts 8 dp to pixels, for example 16 px at density 2.0.
        final int _padding = (int) (8 * density);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        directionButtonTextView = (TextView) findViewById(R.id.directionButtonTextView);
        directionButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        directionButtonTextView.setTypeface(UIApplication.BoldTypeFace);
        directionButtonTextView.setBackgroundResource(outValue.resourceId);
        directionButtonTextView.setText((String) UIApplication.AppVariables.get("getdirections"));
        // The left padding is 0, and the top, right and bottom padding are 8 dp each.
        directionButtonTextView.setPadding(0, _padding, _padding, _padding);
        directionButtonTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments follow the interface order: longitude as lang, then latitude, then
                // place. With no listener set, the click does nothing.
                if (listener != null)
                    listener.getDirection(mObituary.getBurialLongitude(), mObituary.getBurialLatitude(), mObituary.getBurialPlace());
            }
        });
    }

    @SuppressLint("NewApi")
    public void setLayoutDirectionRTL() {

        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

        dateTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        dateTitleTextView.setTextDirection(View.TEXT_DIRECTION_RTL);

        timeTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        timeTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        placeTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        placeTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        titleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        directionButtonTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

    }

    /**
     * Only the root is switched here; the children keep any direction that setLayoutDirectionRTL
     * gave them.
     */
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Shows the card only when the category is the OBITUARY announcement type and at least one of
     * burial date, time or place is non-empty; otherwise the root is GONE. getCategoryId must not
     * be null.
     */
    public void loadSubmitObituary(Obituary obituary) {
        mObituary = obituary;
        if (!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
            findViewById(R.id.globalLayout).setVisibility(GONE);
        else {
            findViewById(R.id.globalLayout).setVisibility(VISIBLE);
            if (obituary.getBurialDate().toString().equals("") && obituary.getBurialTime().toString().equals("") && obituary.getBurialPlace().equals("")) {
                findViewById(R.id.globalLayout).setVisibility(GONE);
            } else {
                findViewById(R.id.globalLayout).setVisibility(VISIBLE);
            }

            // The texts are filled whenever the category matches, even if the card was just
            // hidden. The time is passed through Configuration.convertTime before display.
            dateTextView.setText(obituary.getBurialDate());
            timeTextView.setText(Configuration.convertTime(obituary.getBurialTime()));
            placeTextView.setText(obituary.getBurialPlace());
        }

    }


    public void setItemBurrialViewListener(ItemBurrialViewListener listener) {
        this.listener = listener;
    }

    public interface ItemBurrialViewListener {
        /**
         * lang carries the burial longitude and lat the latitude, both as strings.
         */
        void getDirection(String lang, String lat, String place);
    }
}
