/*
 * Shows draft obituaries in a list with delayed, undoable removal. pendingRemoval marks a row,
 * redraws it in its undo state and posts a runnable that calls remove 1750 ms later. The runnable
 * is kept in pendingRunnables, keyed by the obituary, so the row's undo callback can cancel it
 * before it runs. remove drops the item, animates its row out and reports the remaining list to
 * the ObituaryAdapterListener. The marked list, the runnable map and the obituaries list are all
 * matched by Obituary equality.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Views.ItemObituariesAndCommemorationsView;

public class DraftObituaryAndCommemorationAdapter extends RecyclerView.Adapter<DraftObituaryAndCommemorationAdapter.ViewHolder> {
    /**
     * The theme's selectableItemBackground, resolved once in the constructor and applied to normal
     * rows. It stays null if resolution is skipped or throws.
     */
    private TypedValue outValue;
    private View itemView;
    boolean undoOn;

    ObituaryAdapterListener listener;

    /**
     * Obituaries whose rows show the undo state. A member here is drawn with deleteColor instead
     * of its content.
     */
    ArrayList<Obituary> itemsPendingRemoval = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that creates the adapter, so the
     * delayed removals run on that thread.
     */
    private Handler handler = new Handler(); // handler for running delayed runnables
    /**
     * One entry per pending removal, so undo can cancel exactly the runnable posted for that
     * obituary.
     */
    HashMap<Obituary, Runnable> pendingRunnables = new HashMap<>();

    /**
     * Taken by reference in the constructor, so removals here also change the caller's list.
     */
    ArrayList<Obituary> obituaries = new ArrayList<>();
    int width;
    int height;
    Context context;
    private Button submitButton;
    int lastInsertedIndex;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ObituaryAdapterListener {
        void detailObituary(Obituary obituary);

        void submitObituary();

        void removeObituary(ArrayList<Obituary> obituaries);

    }

    public DraftObituaryAndCommemorationAdapter(Context context, ArrayList obituaries, int width, int height) {
        this.width = width;
        this.height = height;
        this.context = context;
        this.obituaries = obituaries;
        // Any exception while resolving the attribute is swallowed, and outValue keeps whatever
        // state it had.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public DraftObituaryAndCommemorationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                ItemObituariesAndCommemorationsView itemDraftObituariesAndCommemorationsView = new ItemObituariesAndCommemorationsView(context, width, height);
                return new DraftObituaryAndCommemorationAdapter.ViewHolder(itemDraftObituariesAndCommemorationsView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final DraftObituaryAndCommemorationAdapter.ViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case 0: {
                // Rows marked for removal show only the undo state. Other rows load the draft and
                // get a click handler.
                if (itemsPendingRemoval.contains(obituaries.get(position))) {
                    holder.itemView.setBackgroundResource(R.color.deleteColor);
                    ((ItemObituariesAndCommemorationsView) holder.itemView).showUndo();

                } else {
                    ((ItemObituariesAndCommemorationsView) holder.itemView).loadFromDraft(obituaries.get(position));
                    holder.itemView.setBackgroundResource(outValue.resourceId);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the position at click time rather than the bound one, so a
                            // click still maps to the right obituary after earlier rows are
                            // removed. NO_POSITION means the row is being removed or is not laid
                            // out yet, and the click is ignored.
                            int currentPosition = holder.getAdapterPosition();
                            if (listener != null && currentPosition != RecyclerView.NO_POSITION) {
                                listener.detailObituary(obituaries.get(currentPosition));
                            }
                        }
                    });
                    holder.itemView.setBackgroundColor(Color.WHITE);
                }
                ((ItemObituariesAndCommemorationsView) holder.itemView).setOnItemListener(new ItemObituariesAndCommemorationsView.ItemListener() {
                    @Override
                    public void undoDelete() {
                        // If the row has no valid position, the first list lookup throws and the
                        // catch leaves the map, the marks and the handler unchanged.
                        try {
                            int currentPosition = holder.getAdapterPosition();
                            Runnable pendingRemovalRunnable = pendingRunnables.get(obituaries.get(currentPosition));
                            pendingRunnables.remove(obituaries.get(currentPosition));
                            if (pendingRemovalRunnable != null)
                                handler.removeCallbacks(pendingRemovalRunnable);
                            // Unmarking the item and rebinding its row brings back the normal
                            // draft content.
                            itemsPendingRemoval.remove(obituaries.get(currentPosition));
                            notifyItemChanged(currentPosition);
                        } catch (Exception e) {

                        }
                    }
                });
            }
            break;
            case 1:

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (obituaries.get(position) instanceof Obituary) {
            return 0;
        }
        return 1;

    }

    public void setUndoOn(boolean undoOn) {
        this.undoOn = undoOn;
    }

    public boolean isUndoOn() {
        return undoOn;
    }

    /**
     * Ignores a position that is already marked, so repeated calls post only one removal. Example:
     * marking row 2 redraws it in the undo state and removes it 1750 ms later unless undoDelete
     * cancels first.
     */
    public void pendingRemoval(int position) {
        if (!itemsPendingRemoval.contains(obituaries.get(position))) {
            itemsPendingRemoval.add(obituaries.get(position));
            final Obituary obituary = obituaries.get(position);

            // this will redraw row in "undo" state
            notifyItemChanged(position);
            // let's create, store and post a runnable to remove the data
            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    remove(obituary);
                }
            };
            // The runnable captures the obituary, not the position, so it removes the right item
            // even if rows shift during the delay.
            handler.postDelayed(pendingRemovalRunnable, 1750);
            pendingRunnables.put(obituary, pendingRemovalRunnable);
        }
    }

    /**
     * Clears the pending mark, then takes the index before removing so notifyItemRemoved animates
     * the right row. The listener is told even when the obituary was not in the list, and it
     * receives the adapter's list itself.
     */
    public void remove(Obituary obituary) {
        int position = 0;
        if (itemsPendingRemoval.contains(obituary)) {
            itemsPendingRemoval.remove(obituary);
        }
        if (obituaries.contains(obituary)) {
            position = obituaries.indexOf(obituary);
            obituaries.remove(obituary);
            notifyItemRemoved(position);
        }
        if (listener != null) {
            listener.removeObituary(obituaries);
        }
    }

    /**
     * True while the row at this position is waiting out its removal delay.
     */
    public boolean isPendingRemoval(int position) {
        return itemsPendingRemoval.contains(obituaries.get(position));
    }

    @Override
    public int getItemCount() {
        return obituaries.size();
    }

    public void setObituaryAdapterListener(ObituaryAdapterListener listener) {
        this.listener = listener;
    }
}
