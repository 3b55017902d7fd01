/*
 * Shows a list of communities, one ItemCommunityView per entry, and reports a tapped community to
 * the SuggestionAdapterListener. The constructor keeps the caller's list itself, not a copy, so
 * later changes to that list are read directly on each bind and count.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.Views.ItemCommunityView;

public class SuggestionCommunityAdapter extends RecyclerView.Adapter<SuggestionCommunityAdapter.ViewHolder> {
    ArrayList<Community> mDataset = new ArrayList<>();
    Context context;
    int width;
    int height;
    SuggestionAdapterListener listener;

    /**
     * The list is raw, but every entry must be a Community, because each one is treated as a
     * Community when bound.
     */
    public SuggestionCommunityAdapter(Context context, ArrayList myDataset, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        mDataset = myDataset;
    }

    @Override
    public SuggestionCommunityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemCommunityView itemCommunityView = new ItemCommunityView(context, width, height);
        return new ViewHolder(itemCommunityView);
    }

    @Override
    public void onBindViewHolder(SuggestionCommunityAdapter.ViewHolder holder, final int position) {
        holder.itemCommunityView.load(mDataset.get(position));
        // The click reads the entry at the position captured when the row was bound; with no
        // listener set, taps do nothing.
        holder.itemCommunityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.selectCommunity(mDataset.get(position));

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ItemCommunityView itemCommunityView;

        public ViewHolder(View view) {
            super(view);
            // The holder keeps the view already typed, so binding can call load without a cast.
            itemCommunityView = (ItemCommunityView) view;

        }
    }

    public void setSuggestionAdapterListener(SuggestionAdapterListener listener) {
        this.listener = listener;
    }

    public interface SuggestionAdapterListener {
        public void selectCommunity(Community community);
    }
}
