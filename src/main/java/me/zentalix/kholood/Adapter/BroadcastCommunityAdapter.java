/*
 * Shows two fixed rows in a RecyclerView, each an ItemCommunityListView: row 0 lists the user's
 * own communities and row 1 lists the other communities. Selection and deselection inside each row
 * go to one BroadcastCommunityAdapterListener, but through different methods, so the receiver can
 * tell which group an item came from. A row whose list is empty is hidden rather than removed, so
 * the item count stays at two. The listener may be set before or after binding because the row
 * callbacks read the field only when they fire.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.Views.ItemCommunityListView;
import me.zentalix.kholood.Views.ItemCommunityView;

public class BroadcastCommunityAdapter extends RecyclerView.Adapter<BroadcastCommunityAdapter.ViewHolder> {
    /**
     * Both lists are replaced by the constructor's arguments and held by reference, so a caller
     * that edits them must notify the adapter for the rows to reload.
     */
    ArrayList<Community> userCommunities = new ArrayList<>();
    ArrayList<Community> otherCommunities = new ArrayList<>();
    BroadcastCommunityAdapterListener listener;
    Context context;
    int width;
    int height;

    /**
     * The my* methods report items from row 0, the user's communities; the plain methods report
     * items from row 1.
     */
    public interface BroadcastCommunityAdapterListener {
        void itemSelected(Object item, ItemCommunityView view);

        void itemDeselect(Object item, ItemCommunityView view);

        void myItemSelected(Object item, ItemCommunityView view);

        void myItemDeselect(Object item, ItemCommunityView view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ItemCommunityListView view;

        public ViewHolder(View v) {
            super(v);
            // The cast holds because onCreateViewHolder only ever builds ItemCommunityListView
            // instances.
            view = (ItemCommunityListView) v;
        }
    }


    public BroadcastCommunityAdapter(Context context, ArrayList<Community> userCommunities, ArrayList<Community> otherCommunities, int width, int height) {
        this.width = width;
        this.height = height;
        this.context = context;
        this.userCommunities = userCommunities;
        this.otherCommunities = otherCommunities;
    }

    @Override
    public BroadcastCommunityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ItemCommunityListView view = new ItemCommunityListView(context, width, height);
        BroadcastCommunityAdapter.ViewHolder vh = new BroadcastCommunityAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The position picks the group, not the view type: every row shares one view type, so a
        // recycled holder can be rebound to either group and gets a fresh listener each time.
        if (position == 0) {
            if (userCommunities.size() != 0) {
                holder.view.loadUserCommunity(userCommunities);
                // Requests to open community detail are ignored here; only selection changes are
                // passed on.
                holder.view.setCommunityListListener(new ItemCommunityListView.CommunityListListener() {
                    @Override
                    public void loadDetailCommunity(Object item) {

                    }

                    @Override
                    public void itemSelected(Object item, ItemCommunityView view) {
                        if (listener != null) {
                            listener.myItemSelected(item, view);
                        }
                    }

                    @Override
                    public void itemDeselect(Object item, ItemCommunityView view) {
                        if (listener != null) {
                            listener.myItemDeselect(item, view);
                        }
                    }
                });
            } else {
                holder.view.hideItem();
            }
        } else if (position == 1) {
            if (otherCommunities.size() != 0) {
                holder.view.loadOtherCommunity(otherCommunities);
                holder.view.setCommunityListListener(new ItemCommunityListView.CommunityListListener() {
                    @Override
                    public void loadDetailCommunity(Object item) {

                    }

                    @Override
                    public void itemSelected(Object item, ItemCommunityView view) {
                        if (listener != null) {
                            listener.itemSelected(item, view);
                        }
                    }

                    @Override
                    public void itemDeselect(Object item, ItemCommunityView view) {
                        if (listener != null) {
                            listener.itemDeselect(item, view);
                        }
                    }
                });
            } else {
                holder.view.hideItem();
            }
        }
    }

    public void setBroadcastCommunityAdapterListener(BroadcastCommunityAdapterListener listenerView) {
        listener = listenerView;
    }

    @Override
    public int getItemCount() {
        // Positions above 1 are never produced, so onBindViewHolder needs no other branch.
        return 2;
    }
}
