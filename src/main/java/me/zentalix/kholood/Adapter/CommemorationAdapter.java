/*
 * Lists commemorations in a RecyclerView, with a submit-button row mixed into the same list. The
 * view type comes from each list element: Obituary objects become
 * ItemObituariesAndCommemorationsView rows and any other element becomes the inflated submit
 * button. Tapping an obituary row asks the listener for its detail, and tapping the button asks it
 * to start a submission. The list passed to the constructor is the one the adapter shows and
 * clears.
 */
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

public class CommemorationAdapter extends RecyclerView.Adapter<CommemorationAdapter.ViewHolder> {

    CommemorationAdapterListener listener;
    /**
     * Typed as Obituary but filled from a raw ArrayList, so it can also carry the non-Obituary
     * elements that produce the submit row.
     */
    private ArrayList<Obituary> commemoration = new ArrayList<>();
    private final int width;
    private final int height;
    private final Context context;
    /**
     * itemView and submitButton hold the most recently created submit row; binding looks up the
     * button on the holder's own view instead.
     */
    private View itemView;
    private Button submitButton;
    /**
     * Resolved once in the constructor to the theme's selectableItemBackground, the touch-feedback
     * drawable applied to each obituary row when it is bound.
     */
    private TypedValue outValue;

    public interface CommemorationAdapterListener {
        void detailObituary(Obituary model);

        void submitObituary();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }


    public CommemorationAdapter(Context context, ArrayList myDataset, int width, int height) {
        this.width = width;
        this.height = height;
        this.context = context;
        this.commemoration = myDataset;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public CommemorationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                ItemObituariesAndCommemorationsView v = new ItemObituariesAndCommemorationsView(context, width, height);
                CommemorationAdapter.ViewHolder vh = new CommemorationAdapter.ViewHolder(v);
                return vh;
            case 1:
                // Styling happens once per created holder: the label is looked up in
                // UIApplication.AppVariables under submitacommemoration and drawn at 14dp in the
                // default typeface.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.submit_community_button, parent, false);
                submitButton = (Button) itemView.findViewById(R.id.submitButton);
                submitButton.setText(UIApplication.AppVariables.get("submitacommemoration"));
                submitButton.setTypeface(UIApplication.DefaultTypeFace);
                submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                vh = new CommemorationAdapter.ViewHolder(itemView);
                return vh;

        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case 0:
                // The index can be read directly because getItemViewType already found an Obituary
                // at this position.
                Obituary obituary = commemoration.get(position);
                ((ItemObituariesAndCommemorationsView) holder.itemView).load(obituary);
                holder.itemView.setBackgroundResource(outValue.resourceId);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The list is read again at the bound position when tapped, so the
                            // reported obituary is whatever sits there at that moment.
                            listener.detailObituary(commemoration.get(position));
                        }
                    }
                });
                break;
            case 1:
                // Only the click listener is set at bind time; label and styling were applied when
                // the holder was created.
                Button submitButton = holder.itemView.findViewById(R.id.submitButton);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.submitObituary();
                        }
                    }
                });
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {

        // A null element also fails instanceof and so maps to type 1, the submit row.
        return commemoration.get(position) instanceof Obituary ? 0 : 1;

    }


    @Override
    public int getItemCount() {
        return commemoration.size();
    }

    public void clear() {
        // Empties the list shared with the caller, then redraws the now empty RecyclerView.
        commemoration.clear();
        notifyDataSetChanged();
    }

    public void setCommemorationAdapterListener(CommemorationAdapterListener listenerView) {
        listener = listenerView;
    }
}
