/*
 * Shows a timeline that mixes "join community" prompts with obituary cards. A String entry in the
 * list marks a prompt row (type 0), and any other entry is bound as an Obituary card (type 1). A
 * tap on a prompt calls joinCommunity and a tap on a card calls loadDetailObituaries with the raw
 * entry. The constructor resolves the theme's selectableItemBackground once, and every card reuses
 * it as its background for touch feedback.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Views.ItemJoinCommunityView;
import me.zentalix.kholood.Views.ItemObituariesAndCommemorationsView;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.ViewHolder> {
    /**
     * Raw list whose entry classes decide each row's type; it is the caller's list, not a copy.
     */
    ArrayList obituaries = new ArrayList();
    Context context;
    int width;
    int height;
    private TypedValue outValue;
    HomeFirstTimeAdapterListener listener;
    public TimeLineAdapter(Context context,  ArrayList obituaries, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.obituaries = obituaries;
        // The attribute is resolved only on API level 11 and above, and any exception during
        // resolution is ignored.
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }
        }catch (Exception e){

        }
    }

    @Override
    public TimeLineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type codes come from getItemViewType; a value other than 0 or 1 returns null.
        switch (viewType) {
            case 0:
                ItemJoinCommunityView itemJoinCommunityView = new ItemJoinCommunityView(context, width, height);
                return new TimeLineAdapter.ViewHolder(itemJoinCommunityView);
            case 1:
                ItemObituariesAndCommemorationsView v = new ItemObituariesAndCommemorationsView(context, width, height);
                return new TimeLineAdapter.ViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(TimeLineAdapter.ViewHolder holder, final int position) {
        // The type is worked out again from the list entry, the same rule that chose the holder's
        // view class.
        int layout = getItemViewType(position);

        switch (layout) {
            case 0:
                ((ItemJoinCommunityView) holder.mItemLayout).setItemJoinCommunityListener(new ItemJoinCommunityView.ItemJoinCommunityListener() {
                    @Override
                    public void joinCommunityClick() {
                        if(listener!=null){
                            listener.joinCommunity();
                        }
                    }
                });
                break;
            case 1:
                ((ItemObituariesAndCommemorationsView) holder.mItemLayout).load((Obituary)obituaries.get(position));
                ((ItemObituariesAndCommemorationsView) holder.mItemLayout).setBackgroundResource(outValue.resourceId);
                ((ItemObituariesAndCommemorationsView) holder.mItemLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            // Passes the entry as a plain Object at the position captured when the
                            // row was bound.
                            listener.loadDetailObituaries(obituaries.get(position));
                        }
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        return obituaries.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View mItemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemLayout = itemView;
        }

    }

    public void setHomeFirstTimeAdapterListener(HomeFirstTimeAdapterListener listener) {
        this.listener = listener;
    }

    public interface HomeFirstTimeAdapterListener {
        public void joinCommunity();
        public void loadDetailObituaries(Object obituary);

    }

    @Override
    public int getItemViewType(int position) {
        // The class must be exactly String to count as a prompt; every other class gives 1 and is
        // later cast to Obituary.
        if(obituaries.get(position).getClass().equals(String.class)){
            return 0;
        }else{
            return 1;
        }

    }
}
