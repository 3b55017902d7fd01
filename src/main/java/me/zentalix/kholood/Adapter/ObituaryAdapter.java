package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemObituariesAndCommemorationsView;

/**
 * Lists obituaries. Any entry that is not an Obituary (the feed appends a String after the last
 * obituary) becomes a row with a button for submitting an obituary.
 */
public class ObituaryAdapter extends RecyclerView.Adapter<ObituaryAdapter.ViewHolder> {

    ObituaryAdapterListener listener;
    private ArrayList obituaries = new ArrayList();
    private final int width;
    private final int height;
    private final Context context;
    private TypedValue outValue;

    public interface ObituaryAdapterListener {
        void submitObituary();

        void removeObituary(Obituary obituary);

        void detailObituary(Obituary obituary);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * The list is kept by reference, so clear() also empties the caller's list and entries the
     * caller appends show after notifyDataSetChanged.
     */
    public ObituaryAdapter(Context context, ArrayList obituaries, int width, int height) {
        this.context = context;
        this.obituaries = obituaries;
        this.width = width;
        this.height = height;
        // The theme's selectable background gives obituary rows touch feedback. A feed reply that
        // reaches a fragment already removed gives a null context; as in CommemorationAdapter,
        // the adapter is then made without it.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public ObituaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                ItemObituariesAndCommemorationsView v = new ItemObituariesAndCommemorationsView(context, width, height);
                return new ObituaryAdapter.ViewHolder(v);
            case 1:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.submit_community_button, parent, false);
                Button submitButton = (Button) itemView.findViewById(R.id.submitButton);
                submitButton.setText(UIApplication.AppVariables.get("menu_submitobituary"));
                submitButton.setTypeface(UIApplication.DefaultTypeFace);
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.submitObituary();
                        }
                    }
                });
                return new ObituaryAdapter.ViewHolder(itemView);
        }
        // Reached only for a view type other than 0 or 1, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The submit row has nothing to bind; its button was wired when the row was created.
        if (getItemViewType(position) == 0) {
            ((ItemObituariesAndCommemorationsView) holder.itemView).load((Obituary) obituaries.get(position));
            holder.itemView.setBackgroundResource(outValue.resourceId);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads the item at the position captured at bind time.
                        listener.detailObituary((Obituary) obituaries.get(position));
                    }
                }
            });
        }
    }

    /**
     * Type 0 is an Obituary and type 1 is anything else.
     */
    @Override
    public int getItemViewType(int position) {
        return obituaries.get(position) instanceof Obituary ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return obituaries.size();
    }

    public void clear() {
        obituaries.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with the given one, kept by reference, and redraws every row.
     */
    public void loadNewData(ArrayList obituaries) {
        this.obituaries = obituaries;
        notifyDataSetChanged();
    }

    public void setObituaryAdapterListener(ObituaryAdapterListener listener) {
        this.listener = listener;
    }
}
