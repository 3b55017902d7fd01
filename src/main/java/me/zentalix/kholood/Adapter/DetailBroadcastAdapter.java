/*
 * Lists broadcast messages in a RecyclerView, one ItemDetailBroadcastView per element, and reports
 * a tapped message to the DetailBroadcastAdapterListener if one is set. Every element is treated
 * as a BroadcastMessage when bound.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.BroadcastMessage;
import me.zentalix.kholood.Views.ItemDetailBroadcastView;

public class DetailBroadcastAdapter extends RecyclerView.Adapter<DetailBroadcastAdapter.ViewHolder> {
    /**
     * Raw list held by reference from the constructor; every element must be a BroadcastMessage or
     * the cast in onBindViewHolder fails.
     */
    ArrayList mDataset = new ArrayList();
    DetailBroadcastAdapterListener listener;
    Context context;
    int width;
    int height;

    public interface DetailBroadcastAdapterListener {
        void detailMessage(Object item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }


    public DetailBroadcastAdapter(Context context, ArrayList myDataset, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.mDataset = myDataset;
    }

    @Override
    public DetailBroadcastAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // There is only one view type, so each holder is built the same way, with width and height
        // passed straight to the row view.
        ItemDetailBroadcastView view = new ItemDetailBroadcastView(context, width, height);
        DetailBroadcastAdapter.ViewHolder vh = new DetailBroadcastAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        ((ItemDetailBroadcastView) holder.itemView).load((BroadcastMessage) mDataset.get(position));
        ((ItemDetailBroadcastView) holder.itemView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The item is fetched by the position captured at bind time, so after the list
                    // changes the adapter must be notified to keep rows and positions in step.
                    listener.detailMessage(mDataset.get(position));
                }
            }
        });
    }

    public void setDetailBroadcastAdapterListener(DetailBroadcastAdapterListener listenerView) {
        listener = listenerView;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
