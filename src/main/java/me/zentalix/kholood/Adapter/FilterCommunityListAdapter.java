/*
 * Lists Community entries as selectable rows and keeps the chosen ones grouped at the top. Tapping
 * a row or its check button toggles the community in selectedObjects. A selected community moves
 * to the top and a deselected one to the bottom, and the whole selection is handed to
 * FilterCommunityListListener. setDefaultCommunities, sortSelectedOnTop and reset replace or clear
 * the selection from outside, and only sortSelectedOnTop also reorders rows.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.Views.ItemCommunityView;

public class FilterCommunityListAdapter extends RecyclerView.Adapter<FilterCommunityListAdapter.ViewHolder> {

    ArrayList<Community> communityList = new ArrayList<>();
    /**
     * The current selection, compared by Community equality. The listener receives this list
     * object itself, and setDefaultCommunities and sortSelectedOnTop replace it with a new list.
     */
    private ArrayList selectedObjects = new ArrayList();
    FilterCommunityListListener listener;
    Context context;
    int width;
    int height;

    public class ViewHolder extends RecyclerView.ViewHolder {
        ItemCommunityView itemCommunityView;

        public ViewHolder(ItemCommunityView itemView) {
            super(itemView);
            itemCommunityView = itemView;
        }
    }

    public interface FilterCommunityListListener {
        void selectedObject(ArrayList objects);
    }

    public FilterCommunityListAdapter(Context context, Object objects, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        communityList = (ArrayList<Community>) objects;
    }

    @Override
    public FilterCommunityListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemCommunityView itemCommunityView = new ItemCommunityView(context, width, height);
        return new FilterCommunityListAdapter.ViewHolder(itemCommunityView);
    }

    @Override
    public void onBindViewHolder(final FilterCommunityListAdapter.ViewHolder holder, final int position) {
        // Each bind shows the select control and sets its state before loading, because a recycled
        // view may still show the state of another community.
        holder.itemCommunityView.showSelectButton();
        if (selectedObjects.contains(communityList.get(position))) {
            holder.itemCommunityView.selectCommunity();
        } else {
            holder.itemCommunityView.unSelectCommunity();
        }
        holder.itemCommunityView.load(communityList.get(position));
        // The join callbacks do nothing in this list. The check button and a tap on the row run
        // the same toggle.
        holder.itemCommunityView.setItemCommunityListener(new ItemCommunityView.ItemCommunityListener() {
            @Override
            public void joinClick() {

            }

            @Override
            public void unJoinClick() {

            }

            @Override
            public void checkClick() {
                // Example: with [A, B, C] and nothing selected, selecting C gives [C, A, B];
                // deselecting A after that gives [C, B, A].
                if (selectedObjects.contains(communityList.get(position))) {
                    selectedObjects.remove(communityList.get(position));
                    holder.itemCommunityView.unSelectCommunity();
                    changePositionToBottom(communityList.get(position), position);
                } else {
                    selectedObjects.add(communityList.get(position));
                    holder.itemCommunityView.selectCommunity();
                    changePositionToTop(communityList.get(position), position);
                }
                if(listener != null){
                    listener.selectedObject(selectedObjects);
                }
            }
        });
        holder.itemCommunityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedObjects.contains(communityList.get(position))) {
                    selectedObjects.remove(communityList.get(position));
                    holder.itemCommunityView.unSelectCommunity();
                    changePositionToBottom(communityList.get(position), position);
                } else {
                    selectedObjects.add(communityList.get(position));
                    holder.itemCommunityView.selectCommunity();
                    changePositionToTop(communityList.get(position), position);
                }
                if(listener != null){
                    listener.selectedObject(selectedObjects);
                }
            }
        });
    }

    /**
     * Removes the community and appends it, so a deselected entry lands last.
     */
    private void changePositionToBottom(Community community, int position) {
        if (communityList.size() > 0) {
            communityList.remove(community);
            notifyDataSetChanged();
            communityList.add(community);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the community and reinserts it at index 0, so the newest selection comes first.
     */
    private void changePositionToTop(Community community, int position) {
        if (communityList.size() > 0) {
            communityList.remove(community);
            notifyDataSetChanged();
            communityList.add(0, community);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return communityList.size();
    }

    /**
     * Clears the selection but keeps the current order, so entries selected before stay at the
     * top, unchecked.
     */
    public void reset() {
        selectedObjects.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection with a fresh list of the given communities without moving any rows.
     */
    public void setDefaultCommunities(ArrayList<Community> communities) {
        selectedObjects = new ArrayList<>();
        selectedObjects.addAll(communities);
        notifyDataSetChanged();
    }

    /**
     * Moves the given communities to the front in their given order, then makes them the whole
     * selection. Example: list [A, B, C] with communities [C, A] becomes [C, A, B], with C and A
     * checked. Communities not already in the list are still inserted. If reordering throws, the
     * selection is still set.
     */
    public void sortSelectedOnTop(ArrayList<Community> communities) {
        selectedObjects = new ArrayList<>();
        try {
            for (int i = 0; i < communities.size(); i++) {
                communityList.remove(communities.get(i));
            }
            communityList.addAll(0, communities);
        } catch (Exception ex) {

        }
        selectedObjects.addAll(communities);
        notifyDataSetChanged();
    }

    public void setFilterCommunityListListener(FilterCommunityListListener listener) {
        this.listener = listener;
    }
}
