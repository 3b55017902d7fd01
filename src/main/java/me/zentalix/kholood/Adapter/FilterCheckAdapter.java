/*
 * Shows a list of GlobalItem titles, each with a check icon, and lets at most one item be chosen
 * at a time. A tap replaces the selection with the tapped item, reports it through
 * FilterCheckListener and redraws every row so the old check clears.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.GlobalItem;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class FilterCheckAdapter extends RecyclerView.Adapter<FilterCheckAdapter.ViewHolder> {

    private View itemView;
    private FilterCheckListener listener;

    ArrayList<GlobalItem> list;

    /**
     * Starts empty, so no row is checked at first. After any tap it holds exactly one item,
     * because each click clears it before adding.
     */
    ArrayList selectedObjects = new ArrayList();
    Context mContext;
    int mHeight;
    int mWidth;


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;
        private final ImageButton checkButton;

        /**
         * The text colour, typeface and 14 dp size are set once for each inflated row, not on
         * every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            textView.setTextColor(Color.parseColor("#F2F2F2"));
            textView.setTypeface(UIApplication.DefaultTypeFace);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            checkButton = (ImageButton) itemView.findViewById(R.id.checkButton);
        }
    }

    public interface FilterCheckListener {
        void itemSelected(GlobalItem object);
    }

    /**
     * The objects argument is cast to a GlobalItem list and kept by reference.
     */
    public FilterCheckAdapter(Context context, Object objects, int width, int height) {
        mContext = context;
        mHeight = height;
        mWidth = width;
        list = (ArrayList<GlobalItem>) objects;
    }

    @Override
    public FilterCheckAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_check, parent, false);
        return new FilterCheckAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FilterCheckAdapter.ViewHolder holder, final int position) {
        // Selection is tested with equals, so two equal items in the list would both show the
        // check.
        if (selectedObjects.contains(list.get(position))) {
            holder.checkButton.setImageResource(R.drawable.check_blue);
        } else {
            holder.checkButton.setImageResource(R.drawable.round_blue_circle);
        }
        holder.textView.setText(list.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked item comes from the position captured at bind time.
                // notifyDataSetChanged then rebinds all rows, so only that item shows check_blue.
                selectedObjects.clear();
                selectedObjects.add(list.get(position));
                listener.itemSelected(list.get(position));
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setFilterCheckListener(FilterCheckListener listener) {
        this.listener = listener;
    }

}
