/*
 * Shows the funeral or commemoration block of an obituary: a title, rows for date, time and place,
 * and a get-directions button. doLayout styles the rows and fills the fixed labels from the app's
 * variable table. loadSubmitObituary stores the obituary, hides the whole block when it has no
 * funeral details, and fills in the values. When tapped, the directions button reads the stored
 * obituary's coordinates and place name and passes them to the listener.
 */
package me.zentalix.kholood.Views;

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

public class ItemFuneralView  extends RelativeLayout {

    TextView titleTextView,dateTitleTextView,dateTextView,timeTitleTextView,timeTextView,placeTitleTextView,placeTextView,directionButtonTextView;
    TableRow dateLayout,timeLayout,placeLayout,directionLayout;

    /**
     * The last obituary given to loadSubmitObituary; the directions button reads it at tap time,
     * so a later load changes what a tap sends.
     */
    Obituary mObituary;

    int width,height;

    private TypedValue outValue;

    ItemFuneralViewListener listener;

    public ItemFuneralView(Context context,int width,int height) {
        super(context);
        this.height=height;
        this.width=width;
        View view=inflate(context, R.layout.item_funeral_view, null);
        this.addView(view);
        // doLayout must run before setLayoutDirectionRTL, because that method uses the text view
        // fields that doLayout assigns.
        doLayout();
        if(UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    /**
     * Besides the root, each text view is set to RTL explicitly, so none of them falls back to a
     * direction of its own.
     */
    public void setLayoutDirectionRTL(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        dateTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        dateTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        timeTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        timeTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        placeTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        placeTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        titleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        directionButtonTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Resets only the root; text views that setLayoutDirectionRTL set explicitly keep their RTL
     * direction.
     */
    public void setLayoutDirectionLTR(){
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void doLayout(){


        // The root takes exactly the width the caller passed in, so the percentages below are
        // relative to the same width.
        findViewById(R.id.globalLayout).getLayoutParams().width=width;


        dateLayout=(TableRow) findViewById(R.id.dateLayout);

        titleTextView=(TextView)findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setText((String)UIApplication.AppVariables.get("funeral"));

        dateTitleTextView=(TextView)findViewById(R.id.dateTitleTextView);
        dateTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        dateTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        dateTitleTextView.setText((String)UIApplication.AppVariables.get("date"));

        dateTextView=(TextView)findViewById(R.id.dateTextView);
        dateTextView.setTypeface(UIApplication.DefaultTypeFace);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        timeLayout=(TableRow) findViewById(R.id.timeLayout);

        timeTitleTextView=(TextView)findViewById(R.id.timeTitleTextView);
        timeTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        timeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timeTitleTextView.setText((String)UIApplication.AppVariables.get("time"));

        timeTextView=(TextView)findViewById(R.id.timeTextView);
        timeTextView.setTypeface(UIApplication.DefaultTypeFace);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        placeLayout=(TableRow) findViewById(R.id.placeLayout);

        placeTitleTextView=(TextView)findViewById(R.id.placeTitleTextView);
        placeTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        placeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        placeTitleTextView.setText((String)UIApplication.AppVariables.get("place"));

        placeTextView=(TextView)findViewById(R.id.placeTextView);
        placeTextView.setTypeface(UIApplication.DefaultTypeFace);
        placeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The place value is capped at 67 percent of the width, for example 1080 * 67 / 100 = 723
        // px.
        placeTextView.getLayoutParams().width=width*67/100;

        directionLayout=(TableRow) findViewById(R.id.directionLayout);

        // 8 dp in pixels for the directions button padding, 16 px at density 2.0.
        final int p = (int) (getResources().getDisplayMetrics().density * 8);
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        directionButtonTextView=(TextView)findViewById(R.id.directionButtonTextView);
        directionButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        directionButtonTextView.setTypeface(UIApplication.BoldTypeFace);
        directionButtonTextView.setBackgroundResource(outValue.resourceId);
        // No left padding; the other three sides get p.
        directionButtonTextView.setPadding(0, p, p, p);
        directionButtonTextView.setText((String) UIApplication.AppVariables.get("getdirections"));
        directionButtonTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are passed longitude first, then latitude, followed by the place
                // name, matching the order in ItemFuneralViewListener.
                if(listener!=null)
                    listener.getDirection(mObituary.getFuneralLongitude(),mObituary.getFuneralLatitude(),mObituary.getFuneralPlace());
            }
        });

    }

    public void loadSubmitObituary(Obituary obituary){

        // The block is hidden only when date, time and place are all empty strings; one non-empty
        // field is enough to show it. All three getters must return non-null values.
        if (obituary.getFuneralDate().toString().equals("") && obituary.getFuneralTime().toString().equals("")	&& obituary.getFuneralPlace().toString().equals("")) {
            findViewById(R.id.globalLayout).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.globalLayout).setVisibility(View.VISIBLE);
        }

        mObituary=obituary;

        // The obituary category is titled with the funeral label, and every other category with
        // the commemoration label.
        if(obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
            titleTextView.setText((String)UIApplication.AppVariables.get("funeral"));
        else
            titleTextView.setText((String)UIApplication.AppVariables.get("commemoration"));

        dateTextView.setText(obituary.getFuneralDate());
        // Only the time is passed through Configuration.convertTime; date and place are shown as
        // stored.
        timeTextView.setText(Configuration.convertTime(obituary.getFuneralTime()));
        placeTextView.setText(obituary.getFuneralPlace());

    }
    public void setItemFuneralViewListener(ItemFuneralViewListener listener){
        this.listener=listener;
    }

    public interface ItemFuneralViewListener{
        void getDirection(String longitude,String latitude,String placeName);
    }
}
