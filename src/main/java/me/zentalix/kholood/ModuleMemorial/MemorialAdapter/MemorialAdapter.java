/*
 * Lists memorials in a RecyclerView whose dataset mixes Memorial objects with entries equal to new
 * String(). Each such entry becomes a create-new row, and every other entry is cast to Memorial
 * and shown as a memorial row. getItemViewType decides this per entry, onCreateViewHolder builds
 * the matching view, and onBindViewHolder wires that row's events to one outer listener.
 * showRemoveButton switches every memorial row into a mode with a remove button and redraws the
 * list.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemCreateMemorialView;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemMemorialView;

public class MemorialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CreateNew = 529;
    private static final int MemorialItem = 136;
    MemorialAdapterListener listener;
    /**
     * A raw list holding both kinds of entry; the constructor replaces this empty default with the
     * caller's list.
     */
    ArrayList mDataset = new ArrayList();
    Context mContext;
    /**
     * Once set to true by showRemoveButton, nothing in this class sets it back to false.
     */
    private boolean showRemoveButton = false;
    int mWidth;
    int mHeight;

    // Viewholder for memorial items
    public class CustomRecycleViewHolder extends RecyclerView.ViewHolder {
        ItemMemorialView itemMemorialView;

        public CustomRecycleViewHolder(View itemView) {
            super(itemView);
            itemMemorialView = (ItemMemorialView) itemView;
        }
    }

    public class CreateNewMemorialViewHolder extends RecyclerView.ViewHolder {
        ItemCreateMemorialView itemCreateMemorialView;

        public CreateNewMemorialViewHolder(View itemView) {
            super(itemView);
            itemCreateMemorialView = (ItemCreateMemorialView) itemView;
        }
    }

    public interface MemorialAdapterListener {
        void removeMemorial(Memorial memorial, int itemPosition);
        void loadDetailMemorial(Memorial memorial);
        void createNewMemorial();
    }

    public MemorialAdapter(Context context, ArrayList arrayList, int width, int height){
        this.mContext = context;
        this.mWidth = width;
        this.mHeight = height;

        // Keeps the caller's list reference itself, so index positions here are the caller's
        // positions.
        mDataset = (ArrayList)arrayList;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // Any type other than MemorialItem, in practice CreateNew, gets the create view.
        if (viewType == MemorialItem) {
            ItemMemorialView memorialItemView = new ItemMemorialView(mContext, mWidth, mHeight);
            viewHolder = new CustomRecycleViewHolder(memorialItemView);
        } else {
            ItemCreateMemorialView createMemorialView = new ItemCreateMemorialView(mContext, mWidth, mHeight);
            viewHolder = new CreateNewMemorialViewHolder(createMemorialView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The create row only relays its one event; it loads no data.
        if (getItemViewType(position) == CreateNew) {
             ((ItemCreateMemorialView)holder.itemView).setOnCreateMemorialListener(new ItemCreateMemorialView.CreateMemorialListener() {
                 @Override
                 public void createNewMemorial() {
                     if (listener != null) {
                        listener.createNewMemorial();
                     }
                 }
             });
        } else {

            // The button is only ever shown here and is never hidden, so it stays shown from then
            // on.
            if (showRemoveButton) {
                ((ItemMemorialView)holder.itemView).showRemoveButton();
            }

            // Memorial item initiator
            ((ItemMemorialView)holder.itemView).load((Memorial) mDataset.get(position));
            ((ItemMemorialView)holder.itemView).setOnMemorialItemListener(new ItemMemorialView.MemorialItemListener() {
                @Override
                public void removeMemorial(Memorial memorial) {
                    if (listener != null) {
                        // Passes the position captured at bind time along with the memorial, so
                        // the listener knows which index was meant.
                        listener.removeMemorial(memorial, position);
                    }
                }
            });


            ((ItemMemorialView)holder.itemView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.loadDetailMemorial((Memorial)mDataset.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // equals is called on the dataset entry, so a null entry would throw NullPointerException.
        // Example: for [memorialA, "", memorialB] the types are MemorialItem, CreateNew,
        // MemorialItem.
        if (mDataset.get(position).equals(new String())) {
            return CreateNew;
        } else {
            return MemorialItem;
        }
    }

    @Override
    public int getItemCount() {
        // Counts both kinds of entry, marker rows included.
        return mDataset.size();
    }



    /**
     * notifyDataSetChanged rebinds the visible rows, so memorial views that are already showing
     * also get the button.
     */
    public void showRemoveButton() {
        showRemoveButton = true;
        notifyDataSetChanged();
    }

    public void setOnMemorialAdapterListener(MemorialAdapterListener memorialAdapterListener) {
        listener = memorialAdapterListener;
    }
}
