/*
 * Shows a mixed list of notification entries, picking a row view for each from its runtime class
 * and, for a Remembrance, from its type. getItemViewType turns each entry into a code,
 * onCreateViewHolder builds the matching row view sized by width and height, and onBindViewHolder
 * loads the entry into that view and wires its taps. Every tap is passed to the single
 * NotificationsAdapterListener set on the adapter, and is dropped while none is set. Remembrance
 * rows are loaded together with UIApplication.localUserInfo.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.BroadcastMessage;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemDetailBroadcastView;
import me.zentalix.kholood.Views.Remembrance.ItemCandleView;
import me.zentalix.kholood.Views.Remembrance.ItemFlowerView;
import me.zentalix.kholood.Views.Remembrance.ItemMessageView;
import me.zentalix.kholood.Views.Remembrance.RemembranceListener;

/**
 * The user's notifications: broadcast messages, and the flowers, candles and messages left on
 * obituaries, each with its own row view.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    /**
     * Raw, untyped list that the constructor replaces with the caller's list; entries are cast by
     * view type wherever they are used.
     */
    ArrayList notifications = new ArrayList();
    Context context;
    /**
     * Passed unchanged to the constructor of every row view.
     */
    int width;
    int height;
    /**
     * Null until setNotificationsAdapterListener is called; every callback checks it first, so
     * earlier taps do nothing.
     */
    NotificationsAdapterListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The list is kept by reference, so entries the caller appends show after
     * notifyDataSetChanged.
     */
    public NotificationsAdapter(Context context, ArrayList notifications, int width, int height) {
        this.context = context;
        this.notifications = notifications;
        this.width = width;
        this.height = height;
    }

    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                ItemDetailBroadcastView itemDetailBroadcastView = new ItemDetailBroadcastView(context, width, height);
                return new ViewHolder(itemDetailBroadcastView);
            case 1:
                ItemFlowerView itemFlowerView = new ItemFlowerView(context, width, height);
                return new ViewHolder(itemFlowerView);
            case 2:
                ItemCandleView itemCandleView = new ItemCandleView(context, width, height);
                return new ViewHolder(itemCandleView);
            case 3:
                ItemMessageView itemMessageView = new ItemMessageView(context, width, height);
                return new ViewHolder(itemMessageView);
        }
        // Also reached for view type -1, which getItemViewType returns for items it does not
        // recognise.
        return null;
    }

    @Override
    public void onBindViewHolder(NotificationsAdapter.ViewHolder holder, final int position) {
        // The code is recomputed from the entry, and RecyclerView hands over a holder created for
        // that same code, so each cast below matches the view that onCreateViewHolder built.
        switch (getItemViewType(position)) {
            case 0:
                ((ItemDetailBroadcastView) holder.itemView).load((BroadcastMessage) notifications.get(position));
                // Set again on every bind because rows are recycled. The position is captured now,
                // so if the list changes without a rebind, a tap reads whatever entry then sits at
                // that index.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.loadDetailNotification(notifications.get(position));
                        }
                    }
                });
                // Without a break, a broadcast row would fall into the flower case and fail its
                // cast.
                break;
            case 1:
                ((ItemFlowerView) holder.itemView).load((Remembrance) notifications.get(position), UIApplication.localUserInfo);
                ((ItemFlowerView) holder.itemView).setOnRemembranceListener(remembranceListener(position));
                break;
            case 2:
                ((ItemCandleView) holder.itemView).load((Remembrance) notifications.get(position), UIApplication.localUserInfo);
                ((ItemCandleView) holder.itemView).setOnRemembranceListener(remembranceListener(position));
                break;
            case 3:
                ((ItemMessageView) holder.itemView).load((Remembrance) notifications.get(position), UIApplication.localUserInfo);
                ((ItemMessageView) holder.itemView).setOnRemembranceListener(remembranceListener(position));
                break;
        }
    }

    /**
     * Forwards a remembrance row's thank-you, with the item and the position captured at bind
     * time, and its link to the obituary.
     */
    private RemembranceListener remembranceListener(final int position) {
        return new RemembranceListener() {
            @Override
            public void sayThankYou() {
                if (listener != null) {
                    // The entry is cast to Remembrance, which holds because only remembrance rows
                    // get this listener, and is sent together with its bound position.
                    listener.sayThankYou((Remembrance) notifications.get(position), position);
                }
            }

            @Override
            public void openObituary(Obituary obituary) {
                if (listener != null) {
                    listener.loadDetailObituary(obituary);
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // Entries of an unknown class still count as rows, though getItemViewType gives them -1.
        return notifications.size();
    }

    /**
     * Codes are 0 broadcast, 1 flower, 2 candle and 3 message. An entry of any other class gives
     * -1, for which onCreateViewHolder has no row.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = notifications.get(position);
        if (item instanceof BroadcastMessage) {
            return 0;
        } else if (item instanceof Remembrance) {
            // For example, a Remembrance of type CANDLE is not a BroadcastMessage, fails the
            // FLOWER test and matches CANDLE, so it gets 2 and an ItemCandleView row. A
            // Remembrance of any other type falls through to -1.
            if (((Remembrance) item).getRemembranceType() == Remembrance.RemembranceType.FLOWER) {
                return 1;
            } else if (((Remembrance) item).getRemembranceType() == Remembrance.RemembranceType.CANDLE) {
                return 2;
            } else if (((Remembrance) item).getRemembranceType() == Remembrance.RemembranceType.MESSAGE) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setNotificationsAdapterListener(NotificationsAdapterListener listener) {
        this.listener = listener;
    }

    public interface NotificationsAdapterListener {
        /**
         * Called when a remembrance row asks to open an obituary, with the Obituary that the row
         * passes.
         */
        public void loadDetailObituary(Obituary obituary);

        /**
         * No notification row asks for registration; the method is kept for the activity that
         * implements this interface.
         */
        public void userRegister();

        /**
         * position is the index captured when the row was last bound.
         */
        public void sayThankYou(Remembrance remembrance, int position);

        /**
         * Receives a broadcast row's entry as a plain Object, since the list is untyped.
         */
        public void loadDetailNotification(Object message);
    }
}
