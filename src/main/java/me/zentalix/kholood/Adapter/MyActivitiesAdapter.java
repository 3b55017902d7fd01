/*
 * Shows a mixed list of a user's activity: obituaries, flower, candle and message remembrances,
 * and memorials. getItemViewType maps each entry to a type from 0 to 4 by its class and, for
 * remembrances, by its remembrance type. onCreateViewHolder builds the matching item view for that
 * type, and onBindViewHolder casts the entry and loads it. Taps on obituaries and memorials, and
 * requests to open an obituary from a remembrance, go to an optional MyActivitiesAdapterListener.
 * The "thank you" action from remembrance rows is ignored.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemMemorialView;
import me.zentalix.kholood.Views.ItemObituariesAndCommemorationsView;
import me.zentalix.kholood.Views.Remembrance.ItemCandleView;
import me.zentalix.kholood.Views.Remembrance.ItemFlowerView;
import me.zentalix.kholood.Views.Remembrance.ItemMessageView;
import me.zentalix.kholood.Views.Remembrance.RemembranceListener;

public class MyActivitiesAdapter extends RecyclerView.Adapter<MyActivitiesAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * A raw list of Obituary, Remembrance and Memorial objects. The constructor stores the
     * caller's list itself.
     */
    ArrayList mDataset = new ArrayList<Object>();
    Context context;
    int width, height;

    public MyActivitiesAdapter(Context context, ArrayList dataSource, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.mDataset = dataSource;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The type numbers must match getItemViewType: 0 obituary, 1 flower, 2 candle, 3 message,
        // 4 memorial. Any other type, including -1, gets null here.
        switch (type) {
            case 0: // obituary
                ItemObituariesAndCommemorationsView itemObituariesAndCommemorationsView = new ItemObituariesAndCommemorationsView(this.context, width, height);
                ViewHolder vh = new ViewHolder(itemObituariesAndCommemorationsView);
                return vh;
            case 1: // flower
                ItemFlowerView itemFlowerView = new ItemFlowerView(this.context, width, height);
                ViewHolder vhFlower = new ViewHolder(itemFlowerView);
                return vhFlower;
            case 2: // candle
                ItemCandleView itemCandleView = new ItemCandleView(this.context, width, height);
                ViewHolder vhCandle = new ViewHolder(itemCandleView);
                return vhCandle;
            case 3: // message
                ItemMessageView itemMessageView = new ItemMessageView(this.context, width, height);
                ViewHolder vhMessage = new ViewHolder(itemMessageView);
                return vhMessage;
            case 4: // memorial
                ItemMemorialView itemMemorialView = new ItemMemorialView(this.context, width, height);
                ViewHolder vhMemorial = new ViewHolder(itemMemorialView);
                return vhMemorial;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Binding switches on the same type, so each cast below matches the view created for that
        // type.
        switch (getItemViewType(position)) {

            case 0: // obituary
                ((ItemObituariesAndCommemorationsView) holder.itemView).load((Obituary) mDataset.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.detailObituary((Obituary) mDataset.get(position));
                        }
                    }
                });
                break;

            // Each remembrance row is loaded with a freshly built LocalUserInfo on every bind. The
            // three remembrance cases differ only in the view class they cast to.
            case 1: // flower
                ((ItemFlowerView) holder.itemView).load((Remembrance) mDataset.get(position), new LocalUserInfo());
                ((ItemFlowerView) holder.itemView).setListener(new RemembranceListener() {
                    @Override
                    public void sayThankYou() {
                    }

                    @Override
                    public void openObituary(Obituary obituary) {
                        if (listener != null) {
                            listener.detailObituary(obituary);
                        }
                    }
                });
                break;

            case 2: // candle
                ((ItemCandleView) holder.itemView).load((Remembrance) mDataset.get(position), new LocalUserInfo());
                ((ItemCandleView) holder.itemView).setListener(new RemembranceListener() {
                    @Override
                    public void sayThankYou() {
                    }

                    @Override
                    public void openObituary(Obituary obituary) {
                        if (listener != null) {
                            listener.detailObituary(obituary);
                        }
                    }
                });
                break;

            case 3: // message
                ((ItemMessageView) holder.itemView).load((Remembrance) mDataset.get(position), new LocalUserInfo());
                ((ItemMessageView) holder.itemView).setListener(new RemembranceListener() {
                    @Override
                    public void sayThankYou() {
                    }

                    @Override
                    public void openObituary(Obituary obituary) {
                        if (listener != null) {
                            listener.detailObituary(obituary);
                        }
                    }
                });
                break;

            // This is the last case, so falling out of the switch has the same effect as break.
            case 4: // memorial
                ((ItemMemorialView) holder.itemView).load((Memorial) mDataset.get(position));
                ((ItemMemorialView) holder.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.loadDetailMemorial((Memorial) mDataset.get(position));
                        }
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * A Remembrance is typed by its remembrance type, for example CANDLE gives 2. Any other entry
     * is typed by its class: Obituary gives 0 and Memorial gives 4. A remembrance of another type,
     * or an object of any other class, gives -1, which has no view in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDataset.get(position) instanceof Remembrance) {
            if (((Remembrance) mDataset.get(position)).getRemembranceType() == Remembrance.RemembranceType.FLOWER)
                return 1;
            else if (((Remembrance) mDataset.get(position)).getRemembranceType() == Remembrance.RemembranceType.CANDLE)
                return 2;
            else if (((Remembrance) mDataset.get(position)).getRemembranceType() == Remembrance.RemembranceType.MESSAGE)
                return 3;
        } else {
            if (mDataset.get(position) instanceof Obituary)
                return 0;
            else if (mDataset.get(position) instanceof Memorial)
                return 4;
        }
        return -1;
    }

    /**
     * Optional. Every callback checks it for null first, so without a listener the taps do
     * nothing.
     */
    private MyActivitiesAdapterListener listener;

    public void setMyActivitiesAdapterListener(MyActivitiesAdapterListener listener) {
        this.listener = listener;
    }

    public interface MyActivitiesAdapterListener {
        public void detailObituary(Obituary obituary);

        public void loadDetailMemorial(Memorial memorial);
    }
}
