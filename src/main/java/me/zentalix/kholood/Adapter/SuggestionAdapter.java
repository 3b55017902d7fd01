package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

/**
 * One line of text per suggestion (cities or families, shown by their toString, which is the
 * name); a tapped row is reported with its item.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {

    ArrayList mDataset = new ArrayList();
    Context context;
    int width;
    int height;
    SuggestionAdapterListener listener;
    /**
     * Null until setTextColor is called; rows then keep the colour from their layout.
     */
    private ColorStateList textColor;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            super(view);
            textView = (TextView) view;
        }
    }

    /**
     * The list is kept by reference and not copied.
     */
    public SuggestionAdapter(Context context, ArrayList myDataset, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.mDataset = myDataset;
    }

    @Override
    public SuggestionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_suggestion_text_view, parent, false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(SuggestionAdapter.ViewHolder holder, final int position) {
        holder.textView.setText(mDataset.get(position).toString());
        if (textColor != null) {
            holder.textView.setTextColor(textColor);
        }
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Passes the item at the position captured when the row was bound.
                    listener.suggestionSelect(mDataset.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Colours the text of every row, including rows already shown.
     */
    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public void setSuggestionAdapterListener(SuggestionAdapterListener listener) {
        this.listener = listener;
    }

    public interface SuggestionAdapterListener {
        public void suggestionSelect(Object object);
    }
}
