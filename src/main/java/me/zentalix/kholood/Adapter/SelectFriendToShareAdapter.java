package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.Views.ItemMyFriendView;

/**
 * Friend list in selection mode: tapping a row's check adds the friend to the selection or takes
 * it out again, and every change reports the whole selection to the listener.
 */
public class SelectFriendToShareAdapter extends RecyclerView.Adapter<SelectFriendToShareAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    ArrayList mDataset = new ArrayList();
    /**
     * The selected entries, in the order they were picked; the same objects as in mDataset.
     */
    ArrayList selectedFriend = new ArrayList();
    Context context;
    int width, height;
    AdapterListener listener;

    public SelectFriendToShareAdapter(Context context, ArrayList dataSource, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.mDataset = dataSource;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemMyFriendView itemMyFriendView = new ItemMyFriendView(context, width, height);
        return new ViewHolder(itemMyFriendView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ItemMyFriendView itemMyFriendView = (ItemMyFriendView) holder.itemView;
        itemMyFriendView.loadSelectFriend(mDataset.get(position));
        // The check is set on every bind, because a recycled row keeps the icon of its last friend.
        if (selectedFriend.contains(mDataset.get(position))) {
            itemMyFriendView.selectFriend();
        } else {
            itemMyFriendView.unSelectFriend();
        }
        itemMyFriendView.setItemMyFriendViewListener(new ItemMyFriendView.ItemMyFriendViewListener() {
            @Override
            public void unFollow() {
                // loadSelectFriend hides the unfollow button, so this is never called here.
            }

            @Override
            public void select() {
                Object friend = mDataset.get(position);
                if (selectedFriend.contains(friend)) {
                    selectedFriend.remove(friend);
                    itemMyFriendView.unSelectFriend();
                } else {
                    selectedFriend.add(friend);
                    itemMyFriendView.selectFriend();
                }
                if (listener != null) {
                    listener.sendSelectedObject(selectedFriend);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Returns the adapter's own list, so later taps keep changing it.
     */
    public ArrayList getSelectedFriend() {
        return selectedFriend;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    public interface AdapterListener {
        void sendSelectedObject(ArrayList selectedObject);
    }
}
