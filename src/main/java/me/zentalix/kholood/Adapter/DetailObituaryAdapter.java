/*
 * Fills a fixed seven-row obituary detail screen from one Obituary object. Each row position is
 * its own view type and maps to one section view: relatives body, designation, funeral, burial,
 * condolences, note and community list. onCreateViewHolder builds the section view for a type, and
 * onBindViewHolder feeds it the current obituary and wires its callbacks. Direction requests from
 * the funeral, burial and condolence rows, and detail requests from the community row, go to a
 * single DetailObituaryAdapterListener. loadDetailObituary swaps the data and redraws every row.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Views.ItemBurrialView;
import me.zentalix.kholood.Views.ItemCommunityListView;
import me.zentalix.kholood.Views.ItemCommunityView;
import me.zentalix.kholood.Views.ItemCondolencesView;
import me.zentalix.kholood.Views.ItemDesignationView;
import me.zentalix.kholood.Views.ItemDetailObituaryHeaderView;
import me.zentalix.kholood.Views.ItemFuneralView;
import me.zentalix.kholood.Views.ItemNoteView;
import me.zentalix.kholood.Views.ItemObituaryRelativesBodyView;

public class DetailObituaryAdapter extends RecyclerView.Adapter<DetailObituaryAdapter.ViewHolder> {

    /**
     * Text size handed to the relatives body row on each bind. The row reports changes back
     * through increaseTextSize, so a rebound row keeps the last size it reported instead of
     * falling back to 14.
     */
    int textSize = 14;
    boolean favorite = false;

    /**
     * Width and height are passed unchanged to every section view constructor.
     */
    int width;
    int height;
    Context context;

    /**
     * Every row reads this field when it binds; loadDetailObituary replaces it.
     */
    Obituary obituary;

    /**
     * Plain holder with no cached children: section views are reached by casting itemView to the
     * class that onCreateViewHolder built for the position's view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Optional. Every forwarding callback checks it for null, so events raised before
     * setDetailObituaryAdapterListener is called are dropped.
     */
    DetailObituaryAdapterListener listener;

    public interface DetailObituaryAdapterListener {
        void getDirection(String latitude, String longitude, String address);

        void joinCommunity();

        void loadDetailMemorial(Obituary obituary, Configuration.Type type);

        void loadDetailCommunity(Object object);

        void favoriteClick(Obituary obituary, ItemDetailObituaryHeaderView item);
    }

    public DetailObituaryAdapter(Context context, Obituary obituary, int width, int height) {
        this.obituary = obituary;
        this.width = width;
        this.height = height;
        this.context = context;
    }

    /**
     * getItemViewType returns the position and getItemCount is 7, so viewType only runs from 0 to
     * 6. Each case creates that row's section view, and the default branch is never reached for
     * these positions.
     */
    @Override
    public DetailObituaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0: {
                ItemObituaryRelativesBodyView itemBodyView = new ItemObituaryRelativesBodyView(context, width, height);
                return new DetailObituaryAdapter.ViewHolder(itemBodyView);
            }
            case 1: {
                ItemDesignationView itemDesignationView = new ItemDesignationView(context, width, height);
                return new DetailObituaryAdapter.ViewHolder(itemDesignationView);
            }
            case 2: {
                ItemFuneralView itemFuneralView = new ItemFuneralView(context, width, height);
                return new DetailObituaryAdapter.ViewHolder(itemFuneralView);
            }
            case 3: {
                ItemBurrialView itemBurrialView = new ItemBurrialView(context, width, height);
                return new DetailObituaryAdapter.ViewHolder(itemBurrialView);
            }
            case 4: {
                ItemCondolencesView itemCondolencesView = new ItemCondolencesView(context, width, height);
                return new DetailObituaryAdapter.ViewHolder(itemCondolencesView);
            }
            case 5: {
                ItemNoteView itemNoteView = new ItemNoteView(context, width, height);
                return new DetailObituaryAdapter.ViewHolder(itemNoteView);
            }
            case 6: {
                ItemCommunityListView itemCommunityListView = new ItemCommunityListView(context, width, height);
                return new DetailObituaryAdapter.ViewHolder(itemCommunityListView);
            }

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final DetailObituaryAdapter.ViewHolder holder, final int position) {

        // The view type equals the position, so each cast below matches the class created for that
        // row in onCreateViewHolder.
        switch (getItemViewType(position)) {
            // Loads the relatives body and reapplies the stored text size before attaching the
            // listener that keeps the size in step.
            case 0: {
                ((ItemObituaryRelativesBodyView) holder.itemView).load(obituary);
                ((ItemObituaryRelativesBodyView) holder.itemView).changeTextSize(textSize);
                ((ItemObituaryRelativesBodyView) holder.itemView).setRelativeListener(new ItemObituaryRelativesBodyView.RelativeListener() {
                    @Override
                    public void increaseTextSize(int size) {
                        // Only stores the new size; nothing is rebound here, and the value is
                        // applied the next time row 0 binds.
                        textSize = size;
                    }
                });
            }
            break;
            case 1: {
                ((ItemDesignationView) holder.itemView).load(obituary);
            }
            break;
            // The funeral and burial rows both load through loadSubmitObituary, and their
            // direction taps are passed through with the same latitude, longitude and address
            // strings.
            case 2:
                ((ItemFuneralView) holder.itemView).loadSubmitObituary(obituary);
                ((ItemFuneralView) holder.itemView).setItemFuneralViewListener(new ItemFuneralView.ItemFuneralViewListener() {
                    @Override
                    public void getDirection(String latitude, String longitude, String address) {
                        if(listener != null){
                            listener.getDirection(latitude, longitude, address);
                        }
                    }
                });
                break;
            case 3:
                ((ItemBurrialView) holder.itemView).loadSubmitObituary(obituary);
                ((ItemBurrialView) holder.itemView).setItemBurrialViewListener(new ItemBurrialView.ItemBurrialViewListener() {
                    @Override
                    public void getDirection(String latitude, String longitude, String address) {
                        if(listener != null){
                            listener.getDirection(latitude, longitude, address);
                        }
                    }
                });
                break;
            case 4:
                // The condolences are copied into a fresh list before loading, so the row gets its
                // own list rather than the obituary's.
                ArrayList list = new ArrayList<>();
                list.addAll(obituary.getCondolencesList());
                ((ItemCondolencesView) holder.itemView).loadCondolence(list);
                ((ItemCondolencesView) holder.itemView).setItemCondolencesViewListener(new ItemCondolencesView.ItemCondolencesViewListener() {
                    @Override
                    public void getDirection(String latitude, String longitude, String address) {
                        if(listener != null){
                            listener.getDirection(latitude, longitude, address);
                        }
                    }
                });
                break;
            case 5:
                ((ItemNoteView) holder.itemView).load(obituary);
                break;
            // The selection callbacks do nothing in this screen; only a request to open a
            // community's detail is forwarded to the host.
            case 6:
                ((ItemCommunityListView) holder.itemView).load(obituary.getCommunityList());
                ((ItemCommunityListView) holder.itemView).setCommunityListListener(new ItemCommunityListView.CommunityListListener() {
                    @Override
                    public void itemSelected(Object object, ItemCommunityView itemCommunityView) {

                    }

                    @Override
                    public void itemDeselect(Object object, ItemCommunityView itemCommunityView) {

                    }

                    @Override
                    public void loadDetailCommunity(Object object) {
                        if (listener != null) {
                            listener.loadDetailCommunity(object);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Replaces the obituary and redraws all seven rows, because every row reads the field again in
     * onBindViewHolder.
     */
    public void loadDetailObituary(Obituary obituary) {
        this.obituary = obituary;
        notifyDataSetChanged();
    }

    /**
     * Using the position as the view type gives each of the seven rows its own recycling pool. A
     * section view is therefore never rebound into a different kind of row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setDetailObituaryAdapterListener(DetailObituaryAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Fixed at seven, matching view types 0 to 6 in onCreateViewHolder.
     */
    @Override
    public int getItemCount() {
        return 7;
    }
}
