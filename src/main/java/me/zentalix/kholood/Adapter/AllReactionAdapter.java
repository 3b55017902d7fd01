/*
 * Shows one ItemAllReactionView per entry of a plain list, using one of two modes. Reaction mode
 * is the default; once setMessagesLayout is called, every row is rebound in message mode. setData
 * swaps the list and rebinds all rows.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.Views.ItemAllReactionView;

public class AllReactionAdapter extends RecyclerView.Adapter<AllReactionAdapter.ViewHolder> {
    ArrayList mDataset = new ArrayList();
    Context mContext;
    int mWidth, mHeight;
    /**
     * Chooses loadMessage instead of load when binding. Nothing here sets it back to false.
     */
    boolean messagesView = false;
    /**
     * The list is kept by reference, so outside changes to it appear only after a notify call.
     */
    public AllReactionAdapter(Context mContext, ArrayList mDataset, int mWidth, int mHeight) {
        this.mDataset = mDataset;
        this.mContext = mContext;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public AllReactionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        ItemAllReactionView view = new ItemAllReactionView(mContext, mWidth, mHeight);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(AllReactionAdapter.ViewHolder holder, int position) {

        if(!messagesView)
            ((ItemAllReactionView)holder.itemView).load(mDataset.get(position));
        else
            ((ItemAllReactionView)holder.itemView).loadMessage(mDataset.get(position));

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setMessagesLayout()
    {
        this.messagesView = true;
        notifyDataSetChanged();
    }
    /**
     * The new list is used by reference and the current mode is kept.
     */
    public void setData(ArrayList data)
    {
        this.mDataset = data;
        notifyDataSetChanged();
    }

}
