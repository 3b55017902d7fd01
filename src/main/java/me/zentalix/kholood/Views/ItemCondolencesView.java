/*
 * Displays a list of Condolence records as a chain of nested views: each instance shows the first
 * record's dates, time range and place. When more records remain, it builds another instance
 * inside its addNewCondolencesLayout and hands it the rest of the list, so each extra record adds
 * one nesting level. The constructor inflates the layout, then doLayout finds the views and sets
 * fonts and localized labels from UIApplication, then the app-wide RTL flag is applied. The
 * get-directions button reports whichever record load stored last, through a listener that each
 * parent passes down to the child it creates.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemCondolencesView extends RelativeLayout {
    Context context;
    /**
     * Starts as an empty Condolence so the direction click handler has an object before the first
     * load; load replaces it with the record on display.
     */
    Condolence mCondolences = new Condolence();
    private ItemCondolencesViewListener listener;
    /**
     * The width is applied to globalLayout and scales the place column; both values are passed
     * unchanged to every nested instance.
     */
    private final int width, height;
    private TextView titleTextView;
    private TextView fromTextView, fromTitleTextView;
    private TextView tillTextView, tillTitleTextView;
    private TextView timeTextView, timeTitleTextView;
    private TextView placeTextView, placeTitleTextView;
    private TextView directionButtonTextView;
    private TableRow fromLayout, tillLayout, timeLayout, placeLayout, directionLayout;
    RelativeLayout addNewCondolencesLayout;
    private TypedValue outValue;

    public ItemCondolencesView(Context context, int width, int height) {
        super(context);
        this.context = context;
        this.height = height;
        this.width = width;
        // Inflated with no parent and then added as the only child, so doLayout must run after
        // this line: its findViewById calls search the added tree.
        addView(inflate(context, R.layout.item_condolences_view, null));
        doLayout();
        // Runs after doLayout because setLayoutDirectionRTL uses the text view fields assigned
        // there.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
    }

    private void doLayout() {
        addNewCondolencesLayout = (RelativeLayout) findViewById(R.id.addNewCondolencesLayout);
        // Stays hidden until loadCondolence finds more than one record; load hides it again each
        // time.
        addNewCondolencesLayout.setVisibility(View.GONE);
        findViewById(R.id.globalLayout).getLayoutParams().width = width;
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setText(UIApplication.AppVariables.get("condolences"));

        fromLayout = (TableRow) findViewById(R.id.fromLayout);
        fromTitleTextView = (TextView) findViewById(R.id.fromTitleTextView);
        fromTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        fromTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        fromTitleTextView.setText(UIApplication.AppVariables.get("from"));
        fromTextView = (TextView) findViewById(R.id.fromTextView);
        fromTextView.setTypeface(UIApplication.DefaultTypeFace);
        fromTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        tillLayout = (TableRow) findViewById(R.id.tillLayout);
        tillTitleTextView = (TextView) findViewById(R.id.tillTitleTextView);
        tillTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        tillTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tillTitleTextView.setText(UIApplication.AppVariables.get("till"));
        tillTextView = (TextView) findViewById(R.id.tillTextView);
        tillTextView.setTypeface(UIApplication.DefaultTypeFace);
        tillTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        timeLayout = (TableRow) findViewById(R.id.timeLayout);
        timeTitleTextView = (TextView) findViewById(R.id.timeTitleTextView);
        timeTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        timeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        timeTitleTextView.setText(UIApplication.AppVariables.get("time"));
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        timeTextView.setTypeface(UIApplication.DefaultTypeFace);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        placeLayout = (TableRow) findViewById(R.id.placeLayout);
        placeTitleTextView = (TextView) findViewById(R.id.placeTitleTextView);
        placeTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        placeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        placeTitleTextView.setText(UIApplication.AppVariables.get("place"));
        placeTextView = (TextView) findViewById(R.id.placeTextView);
        placeTextView.setTypeface(UIApplication.DefaultTypeFace);
        placeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Integer arithmetic multiplies before dividing, so a width of 1080 gives 72360 / 100 =
        // 723 and the fraction is dropped.
        placeTextView.getLayoutParams().width = width * 67 / 100;

        directionLayout = (TableRow) findViewById(R.id.directionLayout);
        float scale = getResources().getDisplayMetrics().density;
        // Converts 8 dp to whole pixels: density 2.0 gives 16, and density 1.5 gives 12.
        int dps = (int) (scale * 8);
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            // Resolves the theme's selectableItemBackground so the direction button gets the
            // platform's touch feedback; its resourceId is used as the button background below.
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
        directionButtonTextView = (TextView) findViewById(R.id.directionButtonTextView);
        directionButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        directionButtonTextView.setTypeface(UIApplication.BoldTypeFace);
        directionButtonTextView.setBackgroundResource(outValue.resourceId);
        // Padding order is left, top, right, bottom, so the left side gets none and the other
        // three sides get the 8 dp value.
        directionButtonTextView.setPadding(0, dps, dps, dps);
        directionButtonTextView.setText(UIApplication.AppVariables.get("getdirections"));
        directionButtonTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Arguments are passed in the interface's order: longitude first, then
                    // latitude, then the place text.
                    listener.getDirection(mCondolences.getLongitude(),mCondolences.getLat(),mCondolences.getPlace());
                }
            }
        });
    }

    /**
     * The raw list is cast element by element to Condolence and is changed in place: the first
     * record is removed before the rest goes to the child. For example, three records make this
     * view show the first, a child show the second and a grandchild show the third. The last view
     * takes the single-record branch and keeps its container hidden.
     */
    public void loadCondolence(ArrayList listCondolence) {
        // Shows the content again in case an earlier empty list or hideView hid it on this reused
        // view.
        findViewById(R.id.globalLayout).setVisibility(View.VISIBLE);
        if (listCondolence.size() == 0) {
            findViewById(R.id.globalLayout).setVisibility(View.GONE);
        } else if (listCondolence.size() == 1) {
            Condolence condolence = (Condolence) listCondolence.get(0);
            load(condolence);
        } else {
            // load hides addNewCondolencesLayout, so the child container is made visible only
            // after this call.
            load((Condolence) listCondolence.get(0));
            listCondolence.remove(0);
            if(listCondolence.size()>0) {
                addNewCondolencesLayout.setVisibility(View.VISIBLE);
                // Drops any chain built by an earlier call, so reloading the same view does not
                // stack old children.
                addNewCondolencesLayout.removeAllViews();
                ItemCondolencesView itemCondolencesView = new ItemCondolencesView(context, width, height);
                // The listener is copied at build time: a listener set on the parent after
                // loadCondolence does not reach children that were already created.
                itemCondolencesView.setItemCondolencesViewListener(listener);
                addNewCondolencesLayout.addView(itemCondolencesView);
                itemCondolencesView.loadCondolence(listCondolence);
            }
        }
    }

    public void load(Condolence condolence) {
        mCondolences = condolence;
        fromTextView.setText(condolence.getStartDate());
        tillTextView.setText(condolence.getEndDate());
        // Builds "start till end" from the two converted times, with the localized "till" word
        // between them.
        String from = Configuration.convertTime(condolence.getStartTime()) + " " + UIApplication.AppVariables.get("till") + " " + Configuration.convertTime(condolence.getEndTime());
        timeTextView.setText(from);
        placeTextView.setText(condolence.getPlace());
        addNewCondolencesLayout.setVisibility(View.GONE);
    }


    /**
     * Sets direction on the container and on each text view. setLayoutDirectionLTR resets only the
     * container, so these per-view settings stay after it is called.
     */
    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
        fromTitleTextView.setTextDirection(TEXT_DIRECTION_RTL);
        fromTextView.setTextDirection(TEXT_DIRECTION_RTL);
        tillTitleTextView.setTextDirection(TEXT_DIRECTION_RTL);
        tillTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        timeTitleTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        timeTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        placeTitleTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        placeTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        directionButtonTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        titleTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
    }


    /**
     * Hides the content; a later loadCondolence call shows it again.
     */
    public void hideView() {
        findViewById(R.id.globalLayout).setVisibility(View.GONE);
    }

    public void setItemCondolencesViewListener(ItemCondolencesViewListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen that hosts this view, which is told the loaded record's
     * coordinates and place when the direction button is tapped.
     */
    public interface ItemCondolencesViewListener {
        public void getDirection(String longitude,String Latitude,String Location);
    }
}
