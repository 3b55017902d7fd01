/*
 * Lists items as rows of ItemDropDownSelectionView and keeps track of which ones are selected.
 * onBindViewHolder draws each row's tick from selectedObjects. It also installs a click handler
 * that, when a listener is set, updates that list and reports the change. In single mode a click
 * replaces the whole selection and refreshes every row; in multi mode it toggles one item and
 * leaves redrawing the clicked row to the listener. selectedObjects can be the caller's own list
 * (setSelectedObject), so changes made here show up there too.
 */
package me.zentalix.kholood.Views.Dropdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DropDownPickerAdapter extends RecyclerView.Adapter<DropDownPickerAdapter.ViewHolder> {

    int width;
    int height;
    Context context;
    /**
     * Set once by hideSelectIcon and read only while binding, so rows already on screen keep their
     * icon until they are rebound.
     */
    private boolean hideSelectIcon = false;

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ItemDropDownSelectionView downSelectionView;

        public ViewHolder(View v) {
            super(v);

            downSelectionView = (ItemDropDownSelectionView) v;
        }
    }

    ArrayList mDataSet = new ArrayList();

    public DropDownPickerAdapter(Context context, ArrayList dataSet, int width, int height) {
        mDataSet = dataSet;
        this.width = width;
        this.height = height;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ItemDropDownSelectionView v = new ItemDropDownSelectionView(context, width, height);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Membership uses equals, so a row counts as selected when an equal object is in the list,
        // not only the same instance.
        if (selectedObjects.contains(mDataSet.get(position))) {

            holder.downSelectionView.selectItem();

        } else {
            holder.downSelectionView.unSelectItem();

        }

        if (hideSelectIcon)
            holder.downSelectionView.hideSelectIcon();

        holder.downSelectionView.load(mDataSet.get(position).toString());

        // The handler captures the position from this bind; each rebind of the row replaces it
        // with a new one.
        holder.downSelectionView.setItemDropDownSelectionViewListener(new ItemDropDownSelectionView.ItemDropDownSelectionViewListener() {
            @Override
            public void selectItem(View v) {
                // With no listener set, clicks change nothing, not even the selection.
                if (listener != null) {

                    final Object selectedObject = mDataSet.get(position);

                    if (singleSelection) {
                        selectedObjects.clear();
                        selectedObjects.add(selectedObject);
                        listener.itemSingleSelected(selectedObject, holder.downSelectionView, position);
                        // Refreshes every row so the previously ticked item loses its tick; the
                        // multi branches below skip this and rely on the listener to tick or
                        // untick the clicked view.
                        notifyDataSetChanged();
                    } else if (selectedObjects.contains(selectedObject)) {
                        selectedObjects.remove(selectedObject);
                        listener.itemDeselect(selectedObjects, holder.downSelectionView);

                    } else {
                        selectedObjects.add(selectedObject);
                        listener.itemSelected(selectedObjects, holder.downSelectionView);

                    }

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Shared by reference: setSelectedObject installs the caller's list and getSelectedItem hands
     * it back, so both sides see the same changes.
     */
    ArrayList selectedObjects = new ArrayList();

    public interface DropDownPickerAdapterListener {
        void itemSelected(ArrayList selectedObjects, View v);

        void itemDeselect(ArrayList selectedObjects, View v);

        void itemSingleSelected(Object object, View v, int position);
    }

    DropDownPickerAdapterListener listener;

    public void hideSelectIcon() {
        hideSelectIcon = true;


    }

    public void reset() {
        // A fresh list ends any sharing set up through setSelectedObject.
        selectedObjects = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setDefaultValue(Object value) {
        // A list replaces the selection with a copy of it; any other value is added once, so
        // setting the same value twice leaves one entry.
        if (value instanceof ArrayList) {
            selectedObjects = new ArrayList<>();
            selectedObjects.addAll((ArrayList) value);
            notifyDataSetChanged();
        } else if (!selectedObjects.contains(value)) {
            selectedObjects.add(value);
            notifyDataSetChanged();
        }
    }

    public ArrayList getSelectedItem() {
        return selectedObjects;
    }

    public void setSelectedObject(ArrayList selectedObjects) {
        this.selectedObjects = selectedObjects;

        notifyDataSetChanged();
    }

    /**
     * Starts in single mode; allowMultiSelection turns it off and nothing here turns it back on.
     */
    boolean singleSelection = true;

    public void allowMultiSelection() {
        singleSelection = false;
    }

    public void setDropDownPickerAdapterListener(DropDownPickerAdapterListener l) {
        listener = l;
    }
}
