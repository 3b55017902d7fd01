/*
 * Lists a user's friends and adds an invite row for each String entry. getItemViewType marks
 * String entries as type 1, the invite row, and every other entry as type 0, a friend row. Friend
 * rows report an unfollow request with the entry and its position. The invite row reports a tap.
 * Both go through an optional MyFriendAdapterListener. loadNotifyDataChanged swaps in a new list
 * and redraws everything.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.Views.ItemInviteFriendView;
import me.zentalix.kholood.Views.ItemMyFriendView;

public class MyFriendAdapter extends RecyclerView.Adapter<MyFriendAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    ArrayList mDataset = new ArrayList<Object>();
    Context context;
    int width, height;

    public MyFriendAdapter(Context context, ArrayList dataSource, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.mDataset = dataSource;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Type 0 builds a friend view and type 1 an invite view. Any other type gets null, but
        // getItemViewType only ever returns 0 or 1.
        switch (type) {
            case 0: // friend
                ItemMyFriendView itemMyFriendView = new ItemMyFriendView(this.context, width, height);
                ViewHolder vh = new ViewHolder(itemMyFriendView);
                return vh;
            case 1: // invite
                ItemInviteFriendView itemInviteFriendView = new ItemInviteFriendView(this.context, width, height);
                ViewHolder vhSection = new ViewHolder(itemInviteFriendView);
                return vhSection;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {

            // The friend view receives the raw entry, whatever its class. select() is ignored, and
            // only unfollow is passed on.
            case 0: // friend
                ((ItemMyFriendView) holder.itemView).load(mDataset.get(position));
                ((ItemMyFriendView) holder.itemView).setItemMyFriendViewListener(new ItemMyFriendView.ItemMyFriendViewListener() {
                    @Override
                    public void select() {
                    }

                    @Override
                    public void unFollow() {
                        if (listener != null) {
                            listener.removeFriend(mDataset.get(position),position);
                        }
                    }
                });
                break;
            // The invite row loads no data. It only wires its button to the listener.
            case 1: // invite
                ((ItemInviteFriendView) holder.itemView).setItemInviteFriendViewListener(new ItemInviteFriendView.ItemInviteFriendViewListener() {
                    @Override
                    public void inviteFriend() {
                        if (listener != null) {
                            listener.inviteFriend();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The class is compared exactly, so only real String instances count as invite rows. A
        // null entry would throw here.
        if (mDataset.get(position).getClass().equals(String.class))
            return 1;
        else
            return 0;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Replaces the stored list reference, not its contents, and then refreshes every row.
     */
    public void loadNotifyDataChanged(ArrayList dataSource) {
        this.mDataset = dataSource;
        this.notifyDataSetChanged();
    }

    MyFriendAdapterListener listener;

    public void setMyFriendAdapterListener(MyFriendAdapterListener listener) {
        this.listener = listener;
    }

    public interface MyFriendAdapterListener {
        public void inviteFriend();
        /**
         * object is the raw list entry and position is the index it was bound at.
         */
        public void removeFriend(Object object, int position);
    }
}
