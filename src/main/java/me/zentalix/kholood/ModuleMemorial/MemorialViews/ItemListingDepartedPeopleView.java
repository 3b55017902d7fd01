/*
 * Shows a titled section listing at most three departed people, each as an ItemDepartedPeopleView
 * row under the title, plus a "see all" link. The constructor inflates and styles the header and
 * switches to right-to-left when the app-wide flag asks for it; loadDepartedList then appends the
 * rows. Taps on a row or on the link are forwarded to a listener set through
 * setOnItemListingDepartedPeopleViewListener, and until one is set the taps do nothing.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemListingDepartedPeopleView extends RelativeLayout {
    Context mContext;
    int mWidth,mHeight;

    private LinearLayout globalLayout;
    private TextView titleTextView,moreTextView;
    /**
     * Receives row and "see all" taps; null until a listener is registered, and each click handler
     * checks for that.
     */
    ItemListingDepartedPeopleViewListener listener;



    public ItemListingDepartedPeopleView(Context context, int screenWidth, int screenHeight) {
        super(context);
        mContext = context;
        mWidth  = screenWidth;
        mHeight = screenHeight;
        View layout = inflate(mContext, R.layout.item_listing_departed_people_view, null);
        addView(layout);

        doLayout();
        // Only the RTL case is applied here; otherwise the layout keeps the direction it was
        // inflated with.
        if(UIApplication.LAYOUTDIRECTIONRTL){
            setLayoutDirectionRTL();
        }
    }
    public void setLayoutDirectionRTL() {
        this.findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        this.findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        this.findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void doLayout() {
        globalLayout =  findViewById(R.id.globalLayout);
        globalLayout.getLayoutParams().width =  mWidth;


       titleTextView=  findViewById(R.id.titleTextView);
       titleTextView.setTypeface(UIApplication.BoldTypeFace);
       titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
       titleTextView.setText(UIApplication.AppVariables.get("departedPeople"));

       moreTextView=  findViewById(R.id.moreTextView);
        moreTextView.setTypeface(UIApplication.DefaultTypeFace);
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        moreTextView.setText(UIApplication.AppVariables.get("seeAllMembers"));
        moreTextView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(listener !=  null){
                    listener.loadAllMembers();
                }
            }
        });
    }

    public void loadDepartedList(ArrayList<Memorial> memorialArrayList) {

        // Null is treated like an empty list, and both cases return before any row is added.
        if(memorialArrayList == null){
            memorialArrayList = new ArrayList<>();
        }
        if(memorialArrayList.size() == 0){
            return;
        }
        // Show at most the first three entries
        for(int i = 0; i < memorialArrayList.size(); i++){
            ItemDepartedPeopleView itemDepartedPeopleView = new ItemDepartedPeopleView(mContext,mWidth,mHeight);
            itemDepartedPeopleView.load(memorialArrayList.get(i));
            // Final locals let the anonymous listener capture the list and this row's index; the
            // click then passes the Memorial at that index.
            final ArrayList<Memorial> finalList = memorialArrayList;
            final int finalI = i;
            itemDepartedPeopleView.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(listener !=  null){
                        listener.loadDetailMemorial(finalList.get(finalI));
                    }
                }
            });
            globalLayout.addView(itemDepartedPeopleView);
            // The row is added before this check, so indices 0, 1 and 2 are shown: a five-item
            // list yields three rows, while a two-item list ends the loop after two.
            if(i == 2){
                break;
            }
        }
    }


    /**
     * Replaces any earlier listener; passing null stops tap forwarding.
     */
    public void setOnItemListingDepartedPeopleViewListener(ItemListingDepartedPeopleViewListener mListener) {
        this.listener = mListener;
    }
    /**
     * Callbacks for the two user actions: opening one memorial's detail and opening the full list.
     */
    public interface ItemListingDepartedPeopleViewListener {
        void loadDetailMemorial(Memorial memorial);

        void loadAllMembers();
    }
}
