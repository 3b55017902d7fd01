/*
 * Shows a user's communities in a RecyclerView, where String entries map to view type 0 and all
 * other entries map to type 1, which is bound as a community row. Only type 1 gets a view: an
 * ItemCommunityView built with the width and height given to the constructor. Binding gives the
 * row the theme's selectable background, loads the Community into it, marks it as joined and wires
 * its clicks to the listener. Tapping the row asks the listener for details, and the row's join
 * action asks it to unfollow that entry at its bound position. The listener is set through a
 * setter, and loadNotifyDataChanged swaps in a new list and rebinds every row.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.Views.ItemCommunityView;

public class UserCommunityAdapter extends RecyclerView.Adapter<UserCommunityAdapter.ViewHolder> {
    /**
     * Holds Strings and Community objects together; the class of each element decides its view
     * type, and type 1 elements are cast to Community on bind.
     */
    ArrayList mUserCommunity = new ArrayList();
    UserCommunityAdapterListener listener;

    boolean RTLMode = false;

    Context mContext;
    private TextView suggestTextView;
    private LinearLayout suggestLayout;
    private TextView searchTextView;
    private LinearLayout searchLayout;
    /**
     * Points to the most recently created row view, so stopLoader reaches only that one row.
     */
    private ItemCommunityView itemCommunityView;
    int mWidth;
    int mHeight;

    private int padding;
    private TypedValue outValue;

    public UserCommunityAdapter(Context context, ArrayList UserCommunity, boolean RTLMode, int Mwidth, int mheight){
        mWidth = Mwidth;
        mHeight = mheight;
        mContext = context;
        // The caller's list is kept by reference, so later changes to it show up on the next bind
        // or refresh.
        mUserCommunity = UserCommunity;
        this.RTLMode = RTLMode;
    }

    @Override
    public int getItemViewType(int position) {
        // The check compares exact classes: only String elements give 0, and anything else is
        // treated as a community row.
        if(mUserCommunity.get(position).getClass().equals(String.class))
            return 0;
        else return 1;
    }

    @Override
    public UserCommunityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case 1:
                itemCommunityView = new ItemCommunityView(mContext,mWidth,mHeight);
                ViewHolder uvh = new ViewHolder(itemCommunityView);
                return uvh;
        }
        return null;
    }


    @Override
    public void onBindViewHolder(final UserCommunityAdapter.ViewHolder holder, final int position) {
        // Converts 8dp to pixels for the current screen; for example, a density of 2.0 gives 16.
        padding = (int) (8.0f * mContext.getResources().getDisplayMetrics().density);
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                outValue = new TypedValue();
                // Resolves the theme's selectableItemBackground to a resource id, which is then
                // set as each row's background so the row shows touch feedback.
                mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }
        } catch (Exception e) {
        }

        switch (getItemViewType(position)) {

            case 1:
                ((ItemCommunityView) holder.itemView).setBackgroundResource(outValue.resourceId);
                ((ItemCommunityView) holder.itemView).load((Community) mUserCommunity.get(position));
                ((ItemCommunityView) holder.itemView).setJoinedCommunty();


                ((ItemCommunityView) holder.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                                // Sends the element at the position captured when this row was
                                // bound.
                                listener.loadDetailCommunity(mUserCommunity.get(position));
                        }
                    }
                });

                ((ItemCommunityView) holder.itemView).setItemCommunityListener(new ItemCommunityView.ItemCommunityListener() {
                    @Override
                    public void joinClick() {
                        if (listener != null){
                            // The join action is routed to unFollow with the element and its bound
                            // index, so the listener can act on both.
                            listener.unFollow(mUserCommunity.get(position), position);
                        }
                    }

                    @Override
                    public void checkClick() {

                    }

                    @Override
                    public void unJoinClick() {

                    }
                });
                break;
        }

    }
    @Override
    public int getItemCount() {
        return mUserCommunity.size();
    }

    public void stopLoader(){
        itemCommunityView.stopLoader();
    }

    public void loadNotifyDataChanged(ArrayList newCommunity){
        mUserCommunity =newCommunity;
        // Replaces the reference to the data and rebinds all rows, because no item-level change
        // events are sent.
        this.notifyDataSetChanged();
    }

    public void setUserCommunityAdapterListener(UserCommunityAdapterListener listener) {
        this.listener = listener;
    }

    public interface UserCommunityAdapterListener{
        public void loadDetailCommunity(Object obj);
        public void unFollow(Object obj, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

}
