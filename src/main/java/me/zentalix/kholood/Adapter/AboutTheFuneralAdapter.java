/*
 * Drives a fixed eight-row form for editing an obituary's funeral details. getItemViewType maps
 * each position to one section, onCreateViewHolder builds that section's view, and
 * onBindViewHolder loads it from the shared Obituary and sets its callbacks. Sections do not open
 * pickers themselves: their requests for a date, time or location are passed on to the
 * AboutFuneralAdapterListener that the host sets. Before passing on a location request, the
 * adapter remembers the requesting field in locationView, and the host answers later through
 * setFuneralLocation, setBurrialLocation or setCondolencesLocation. Community and burial choices
 * are written onto the same Obituary object that getObituary returns.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Condolence;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.Views.ItemAddBurrialDetailView;
import me.zentalix.kholood.Views.ItemAddCondolencesDetailView;
import me.zentalix.kholood.Views.ItemAddContentsView;
import me.zentalix.kholood.Views.ItemAddDesignationView;
import me.zentalix.kholood.Views.ItemAddFuneralView;
import me.zentalix.kholood.Views.ItemAddNotifyCommunitiesDetailView;
import me.zentalix.kholood.Views.ItemAddRelativesView;
import me.zentalix.kholood.Views.ItemLinkToMemorialView;

public class AboutTheFuneralAdapter  extends RecyclerView.Adapter<AboutTheFuneralAdapter.ViewHolder> {
    Context context;
    /**
     * Passed unchanged to every section view's constructor.
     */
    int width, height;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }
    /**
     * Field that made the most recent location request. It is stored just before the request goes
     * to the host, so each answer written by the set...Location methods lands in the field that
     * asked. Those methods cast it to TextInputEditText.
     */
    private View locationView;
    /**
     * View-type ids, one per section. getItemViewType returns them and both switches key on them,
     * so they must stay distinct for RecyclerView to pair each holder with the right section.
     */
    private static final int FuneralView = 510;
    private static final int BurrialView = 985;
    private static final int CondolencesView = 686;
    private static final int AddLinkView = 717;
    private static final int AddRelatives = 21;
    private static final int AddDesignation = 46;
    private static final int AddFreeContents = 977;
    private static final int CommunitiesView = 538;

    /**
     * Communities handed to the communities section each time it binds; addMyCommunity replaces
     * it.
     */
    private ArrayList myCommunities = new ArrayList();


    /**
     * Keeps the obituary by reference, so sections bind from it and changes made here show through
     * getObituary.
     */
    public AboutTheFuneralAdapter(Context context, Obituary obituary, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.obituary = obituary;
    }

    private Obituary obituary;
    public Obituary getObituary()
    {
        return this.obituary;
    }

    /**
     * Reference to the relatives section view. That view is built with the obituary's gender as
     * read when the holder is created.
     */
    private ItemAddRelativesView itemAddRelativesView;
    private String minDate = "";
    private String minTime = "";

    /**
     * Builds one section view per holder, and RecyclerView reuses that holder for the same type.
     * The relatives and free-contents views also take a value read from the obituary at this
     * point.
     */
    @Override
    public AboutTheFuneralAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        ViewHolder vh = null;

        switch (viewType)
        {
            case AddRelatives:
                itemAddRelativesView = new ItemAddRelativesView(context, obituary.getGender() , width, height);
                vh = new AboutTheFuneralAdapter.ViewHolder(itemAddRelativesView);
                break;
            case AddDesignation:
                v = new ItemAddDesignationView(context, width, height);
                vh = new AboutTheFuneralAdapter.ViewHolder(v);
                break;
            case FuneralView:
                v = new ItemAddFuneralView(context, width, height);
                vh = new AboutTheFuneralAdapter.ViewHolder(v);
                break;
            case CondolencesView:
                v = new ItemAddCondolencesDetailView(context, width, height);
                vh = new AboutTheFuneralAdapter.ViewHolder(v);
                break;
            case CommunitiesView:
                v = new ItemAddNotifyCommunitiesDetailView(context, width, height);
                vh = new AboutTheFuneralAdapter.ViewHolder(v);
                break;
            case BurrialView:
                v = new ItemAddBurrialDetailView(context, width, height);
                vh = new AboutTheFuneralAdapter.ViewHolder(v);
                break;
            case AddLinkView:
                v = new ItemLinkToMemorialView(context, width, height);
                vh = new AboutTheFuneralAdapter.ViewHolder(v);
                break;
            case AddFreeContents:
                v = new ItemAddContentsView(context, obituary.getCategoryId(), width, height);
                vh = new AboutTheFuneralAdapter.ViewHolder(v);
                break;
        }
        return vh;

    }

    @Override
    public void onBindViewHolder(final AboutTheFuneralAdapter.ViewHolder holder, int position) {


        // The type is derived from the position, so a given position always binds the same
        // section.
        int type = getItemViewType(position);

        switch (type)
        {
            case AddRelatives:
                ((ItemAddRelativesView)holder.itemView).load(obituary);
                break;
            case AddDesignation:
                ((ItemAddDesignationView)holder.itemView).load(obituary);
                break;
            case FuneralView:
                ((ItemAddFuneralView)holder.itemView).load(obituary);
                ((ItemAddFuneralView)holder.itemView).setItemAddFuneralViewListener(new ItemAddFuneralView.ItemAddFuneralViewListener() {
                    @Override
                    public void showDatePickerDialog(View view, String minDate) {
                        if (listener != null)
                        {
                            listener.getDate(view, minDate, "");
                        }
                    }

                    @Override
                    public void showTimePickerDialog(View view) {
                        if (listener != null)
                        {
                            listener.getTime(view);
                        }
                    }

                    @Override
                    public void getFuneralLocation(View view) {
                        // Stored before calling out, so setFuneralLocation has a target even if
                        // the host answers synchronously.
                        locationView =  view;
                        if (listener != null)
                        {
                            listener.getFuneLocation(view);
                        }
                    }
                });
                break;
            case CondolencesView:
                ((ItemAddCondolencesDetailView)holder.itemView).load(obituary);
                ((ItemAddCondolencesDetailView)holder.itemView).setItemAddCondolencesDetailListener(new ItemAddCondolencesDetailView.ItemAddCondolencesDetailListener() {
                    @Override
                    public void loadDatePicker(View view, String minDate , String minTime) {
                        if (listener != null)
                        {
                            listener.getDate(view, minDate , minTime);
                        }
                    }

                    @Override
                    public void loadTimePicker(View view) {
                        if (listener != null)
                        {
                            listener.getTime(view);
                        }
                    }

                    @Override
                    public void loadLocationActivity(View view, Condolence condolence) {
                        // Kept so setCondolencesLocation can put coordinates and a community id on
                        // this condolence when the host answers.
                        createdCondolence = condolence;
                        locationView = view;
                        if (listener != null)
                        {
                            listener.getConLocation(view);
                        }
                    }

                    @Override
                    public void loadErrorDialog(String message) {
                        if (listener != null)
                        {
                            listener.loadErrorDialog(message);
                        }
                    }

                    @Override
                    public void addNewCondolences() {

                    }
                });
                break;
            case CommunitiesView:
                ((ItemAddNotifyCommunitiesDetailView)holder.itemView).loadMyCommunities(myCommunities , obituary.getCommunityList());
                ((ItemAddNotifyCommunitiesDetailView)holder.itemView).setItemAddNotifyCommunitiesDetailListener(new ItemAddNotifyCommunitiesDetailView.ItemAddNotifyCommunitiesDetailListener() {
                    @Override
                    public void selectedCommunity(ArrayList selectedCommunity) {
                        // An empty selection leaves the obituary's list unchanged. Only
                        // clearSelectedCommunity empties it, and that also clears the
                        // notify-community id.
                        if(selectedCommunity.size()>0)
                        {
                            obituary.setCommunityList(selectedCommunity);
                        }
                    }

                    @Override
                    public void clearSelectedCommunity() {
                        obituary.setNotifyCommunityId("");
                        obituary.setCommunityList(new ArrayList());
                    }
                });
                break;
            case BurrialView:
                // Burial details apply only to the obituary announcement type. For other
                // categories the section is hidden and no listener is set on this bind.
                if(!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
                    ((ItemAddBurrialDetailView)holder.itemView).hideLayout();
                else {
                    ((ItemAddBurrialDetailView) holder.itemView).load(obituary);

                    ((ItemAddBurrialDetailView) holder.itemView).setItemAddBurrialDetailListener(new ItemAddBurrialDetailView.ItemAddBurrialDetailListener() {
                        @Override
                        public void loadDatePicker(View view, String minDate) {
                            if (listener != null)
                            {
                                listener.getDate(view, minDate, "");
                            }
                        }

                        @Override
                        public void loadTimePicker(View view) {
                            if (listener != null)
                            {
                                listener.getTime(view);
                            }
                        }

                        @Override
                        public void loadLocationActivity(View view) {
                            locationView =  view;
                            if (listener != null)
                            {
                                listener.getBurLocation(view);
                            }
                        }

                        @Override
                        public void isAdded(boolean isChecked) {
                            // Unchecking the option empties the burial date, time and place on the
                            // obituary; checking it changes nothing here.
                            if(!isChecked)
                            {
                                ((ItemAddBurrialDetailView) holder.itemView).load(obituary);
                                obituary.setBurialDate("");
                                obituary.setBurialTime("");
                                obituary.setBurialPlace("");
                            }

                        }
                    });
                }
                break;
            case AddLinkView:
                ((ItemLinkToMemorialView)holder.itemView).hideLayout();
                break;
            case AddFreeContents:
                ((ItemAddContentsView)holder.itemView).load(obituary);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at eight, matching positions 0 to 7 in getItemViewType, so adding a section means
        // changing both.
        return 8;
    }

    /**
     * The fixed order is funeral, burial, condolences, memorial link, relatives, designation, free
     * contents, then communities. The -1 fallback is reached only for positions past the count.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
            return FuneralView;
        if (position == 1)
            return BurrialView;
        if (position == 2)
            return CondolencesView;
        if (position == 3)
            return AddLinkView;
        if (position == 4)
            return AddRelatives;
        if (position == 5)
            return AddDesignation;
        if (position == 6)
            return AddFreeContents;
        if (position == 7)
            return CommunitiesView;
        return -1;
    }

    /**
     * Condolence that setCondolencesLocation fills. It is replaced each time the condolences
     * section requests a location.
     */
    Condolence createdCondolence = new Condolence();

    /**
     * Call only after a location request, since it writes into whichever field asked last.
     */
    public  void setFuneralLocation (String text)
    {
        ((TextInputEditText)locationView).setText(text);
    }
    /**
     * Works the same as setFuneralLocation. The target is the field behind the latest request, not
     * one picked by this method.
     */
    public  void setBurrialLocation (String text)
    {
        ((TextInputEditText)locationView).setText(text);
    }
    /**
     * Copies the community's coordinates onto the stored condolence and shows its name in the
     * requesting field. An id of -1 is stored as an empty community id; any other id, e.g. 12, is
     * stored as the text "12".
     */
    public  void setCondolencesLocation (Community community)
    {
        createdCondolence.setLongitude(community.getLongitude());
        createdCondolence.setLat(community.getLatitude());
        if(community.getId() != -1)
            createdCondolence.setCondolenceCommunityId(String.valueOf(community.getId()));
        else
            createdCondolence.setCondolenceCommunityId("");
        ((TextInputEditText)locationView).setText(community.getCommunityName());
    }
    /**
     * The new list reaches the communities section only on its next bind, for example after
     * refreshCondolencesItem.
     */
    public void addMyCommunity(ArrayList myCommunity)
    {
        myCommunities = new ArrayList();
        myCommunities = myCommunity;
    }
    /**
     * Rebinds all eight sections, not only condolences, so every view reloads from the obituary
     * and receives a new listener.
     */
    public void refreshCondolencesItem()
    {
        notifyDataSetChanged();
    }


    /**
     * Hooks the adapter calls so the host can show pickers, a location screen or an error. The
     * host answers location requests through the set...Location methods.
     */
    public interface AboutFuneralAdapterListener
    {
        /**
         * minTime is empty for funeral and burial dates; the condolences section passes its own
         * value.
         */
        void getDate(View pickerView, String minDate , String minTime);
        void getTime(View pickerView);
        void getFuneLocation(View pickerView);
        void getBurLocation(View pickerView);
        void getConLocation(View pickerView);
        void loadErrorDialog(String  message);
    }

    /**
     * Null until set. Every forwarding callback checks it, so requests made before then are
     * dropped, though locationView is still recorded.
     */
    AboutFuneralAdapterListener listener;

    public void setAboutFuneralAdapterListener (AboutFuneralAdapterListener l)
    {
        listener = l;
    }


}
