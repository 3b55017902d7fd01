/*
 * Builds a fixed nine-row preview of an obituary before it is submitted, with one row per section.
 * Each row position is also its own view type, so onCreateViewHolder makes the matching section
 * view and onBindViewHolder casts the holder's view back to that class and fills it from the
 * obituary. The constructor points both obituary fields at the same caller-supplied object. The
 * text size chosen in the relatives row is stored back in the adapter, so a later rebind of that
 * row reapplies it. getObituary lets itemAddRelativesView, when one is set, fold relatives into
 * the obituary before returning it.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Views.ItemAddRelativesView;
import me.zentalix.kholood.Views.ItemBurrialView;
import me.zentalix.kholood.Views.ItemCommunityListView;
import me.zentalix.kholood.Views.ItemCondolencesView;
import me.zentalix.kholood.Views.ItemDesignationView;
import me.zentalix.kholood.Views.ItemDetailObituaryHeaderView;
import me.zentalix.kholood.Views.ItemFuneralView;
import me.zentalix.kholood.Views.ItemLinkToMemorialView;
import me.zentalix.kholood.Views.ItemNoteView;
import me.zentalix.kholood.Views.ItemObituaryRelativesBodyView;

public class SubmitObituaryPreviewAdapter extends RecyclerView.Adapter<SubmitObituaryPreviewAdapter.ViewHolder> {

    /**
     * Both initial instances are replaced in the constructor by the one obituary passed in, so
     * after construction the two fields refer to the same object.
     */
    Obituary obituary = new Obituary();
    Obituary basicObituary = new Obituary();
    ArrayList joinedCommunity = new ArrayList();
    Context context;
    /**
     * Default size for the relatives row, updated through that row's listener and reapplied by
     * changeTextSize on every bind of position 1.
     */
    int textSize = 14;
    int width;
    int height;
    AddRelativesAdapterListener listener;
    /**
     * Only read in getObituary; while it is null the obituary is returned unchanged.
     */
    ItemAddRelativesView itemAddRelativesView;
    private Button saveButton;

    public SubmitObituaryPreviewAdapter(Context context, Obituary baseObituary, ArrayList joinedCommunity, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.obituary = baseObituary;
        this.basicObituary = baseObituary;
        this.joinedCommunity = joinedCommunity;
    }

    @Override
    public SubmitObituaryPreviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type equals the position (see getItemViewType), so cases 0 to 8 map one to one
        // onto the nine rows; any other value gives null.
        switch (viewType) {
            case 0:
                ItemDetailObituaryHeaderView itemDetailObituaryHeaderView = new ItemDetailObituaryHeaderView(context, width, height);
                return new SubmitObituaryPreviewAdapter.ViewHolder(itemDetailObituaryHeaderView);
            case 1:
                ItemObituaryRelativesBodyView itemObituaryRelativesBodyView = new ItemObituaryRelativesBodyView(context, width, height);
                return new SubmitObituaryPreviewAdapter.ViewHolder(itemObituaryRelativesBodyView);
            case 2:
                ItemDesignationView itemDesignationView = new ItemDesignationView(context, width, height);
                return new SubmitObituaryPreviewAdapter.ViewHolder(itemDesignationView);
            case 3:
                ItemFuneralView itemFuneralView = new ItemFuneralView(context, width, height);
                return new SubmitObituaryPreviewAdapter.ViewHolder(itemFuneralView);
            case 4:
                ItemBurrialView itemBurrialView = new ItemBurrialView(context, width, height);
                return new SubmitObituaryPreviewAdapter.ViewHolder(itemBurrialView);
            case 5:
                ItemCondolencesView itemCondolencesView = new ItemCondolencesView(context, width, height);
                return new SubmitObituaryPreviewAdapter.ViewHolder(itemCondolencesView);
            case 6:
                ItemLinkToMemorialView itemLinkToMemorialView = new ItemLinkToMemorialView(context, width, height);
                return new SubmitObituaryPreviewAdapter.ViewHolder(itemLinkToMemorialView);
            case 7:
                ItemNoteView itemNoteView = new ItemNoteView(context, width, height);
                return new SubmitObituaryPreviewAdapter.ViewHolder(itemNoteView);
            case 8:
                ItemCommunityListView itemCommunityListView = new ItemCommunityListView(context, width, height);
                return new SubmitObituaryPreviewAdapter.ViewHolder(itemCommunityListView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(SubmitObituaryPreviewAdapter.ViewHolder holder, int position) {

        // Switching on position instead of view type works only because getItemViewType returns
        // the position itself.
        switch (position) {
            case 0:
                ((ItemDetailObituaryHeaderView) holder.itemView).loadSubmitObituary(obituary);
                break;
            case 1:
                ((ItemObituaryRelativesBodyView) holder.itemView).load(obituary);
                ((ItemObituaryRelativesBodyView) holder.itemView).changeTextSize(textSize);
                ((ItemObituaryRelativesBodyView) holder.itemView).setRelativeListener(new ItemObituaryRelativesBodyView.RelativeListener() {
                    @Override
                    public void increaseTextSize(int textSize) {
                        // Keeping the chosen size here means that when row 1 is rebound, for
                        // example after scrolling back to it, changeTextSize above restores the
                        // reader's last choice instead of 14.
                        SubmitObituaryPreviewAdapter.this.textSize = textSize;
                    }
                });
                break;
            case 2:
                ((ItemDesignationView) holder.itemView).load(obituary);
                break;
            case 3:
                ((ItemFuneralView) holder.itemView).loadSubmitObituary(obituary);
                break;
            case 4:
                ((ItemBurrialView) holder.itemView).loadSubmitObituary(obituary);
                break;
            case 5:
                // The condolences row is hidden outright when the obituary has no condolences at
                // all.
                if (basicObituary.getCondolencesList().size() > 0) {
                    // Entries are copied into a new list so the removals below change only this
                    // copy and not the obituary's own list.
                    ArrayList condolences = new ArrayList();
                    condolences.addAll(obituary.getCondolencesList());
                    for (int i = 0; i < condolences.size(); i++) {
                        Condolence condolence = new Condolence();
                        condolence = (Condolence) condolences.get(i);

                        // A condolence is dropped only when all five of its text fields are empty
                        // strings; the getters must return non-null strings for these equals
                        // calls.
                        if (condolence.getStartDate().equals("") && condolence.getEndDate().equals("") && condolence.getStartTime().equals("") && condolence.getEndTime().equals("") && condolence.getPlace().equals("")) {
                            condolences.remove(i);
                            // Removing shifts the next entry into index i, so i is stepped back;
                            // for [A, blank, B], the blank at 1 is removed, i returns to 0, and
                            // the loop's i++ then checks B at index 1.
                            i--;
                        }
                    }
                    ((ItemCondolencesView) holder.itemView).loadCondolence(condolences);
                } else {
                    ((ItemCondolencesView) holder.itemView).hideView();
                }
                break;
            case 6:
                ((ItemLinkToMemorialView) holder.itemView).hideItem();
                break;
            case 7:
                ((ItemNoteView) holder.itemView).load(obituary);
                break;
            case 8:
                // The community row is shown only when the obituary lists at least one community.
                if (obituary.getCommunityList().size() > 0) {
                    ((ItemCommunityListView) holder.itemView).load(obituary.getCommunityList());
                } else {
                    ((ItemCommunityListView) holder.itemView).hideItem();

                }
                break;
        }
    }

    /**
     * Returns the shared obituary, after relatives have been merged in when a relatives view
     * exists; the result is also stored back into the field.
     */
    public Obituary getObituary() {
        if (itemAddRelativesView != null) {
            obituary = itemAddRelativesView.getRelatives(obituary);
        }
        return obituary;
    }
    public void setAddRelativesAdapterListener(AddRelativesAdapterListener listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        // Always nine rows, one for each case in onCreateViewHolder and onBindViewHolder.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own type stops RecyclerView from reusing a holder of one
        // section class for another section.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    public interface AddRelativesAdapterListener {

    }
}
