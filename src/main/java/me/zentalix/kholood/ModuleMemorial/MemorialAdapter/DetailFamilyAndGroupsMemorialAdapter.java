/*
 * Builds a fixed three-row RecyclerView for one family or group memorial: an about section, a list
 * of departed people, and a guest book. getItemViewType maps each position to a view-type code.
 * onCreateViewHolder builds the matching custom view, sized by the width and height given to the
 * constructor. onBindViewHolder fills that view from the single Memorial the adapter holds. Taps
 * inside the departed-people and guest-book rows go to one outer listener, and they are dropped
 * while that listener is unset.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemAboutTheMemorialView;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemGuestBookListView;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemListingDepartedPeopleView;

public class DetailFamilyAndGroupsMemorialAdapter extends RecyclerView.Adapter<DetailFamilyAndGroupsMemorialAdapter.ViewHolder> {

    Context mContext;
    /**
     * These three view-type codes are used only as keys between getItemViewType and the two switch
     * statements, so each needs only to differ from the others.
     */
    private static final int AboutView = 453;
    private static final int DepartedPeopleView = 284;
    private static final int GuestBookListingView = 954;
    /**
     * Stays null until the setter is called. The forwarding callbacks read this field when an
     * event fires, not when the row is bound, so a listener set after binding still receives later
     * events.
     */
    DetailFamilyAndGroupsMemorialAdapterListener listener;
    int mWidth;
    int mHeight;
    /**
     * The constructor replaces this default, so every row reads the memorial passed in.
     */
    Memorial memorial = new Memorial();

    /**
     * Width and height are stored only to be handed unchanged to each item view this adapter
     * creates.
     */
    public DetailFamilyAndGroupsMemorialAdapter(Context context, Memorial memorial, int width, int height) {
        this.mContext = context;
        this.memorial = memorial;
        this.mWidth = width;
        this.mHeight = height;
    }

    public interface DetailFamilyAndGroupsMemorialAdapterListener {
        void loadMoreMessage();
        void leaveamessage();
        void loadAllMembers();
        void loadDetailMemorial(Memorial memorial);
    }

    /**
     * A bare holder, because each row keeps its own state in its custom view, which
     * onBindViewHolder reaches by casting itemView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Only the codes returned by getItemViewType reach this switch, and each creates one fresh
     * view sized by mWidth and mHeight.
     */
    @NonNull
    @Override
    public DetailFamilyAndGroupsMemorialAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case DepartedPeopleView:
                ItemListingDepartedPeopleView itemListingDepartedPeopleView = new ItemListingDepartedPeopleView(mContext, mWidth, mHeight);
                return new ViewHolder(itemListingDepartedPeopleView);

            case AboutView:
                ItemAboutTheMemorialView itemAboutTheMemorialView = new ItemAboutTheMemorialView(mContext, mWidth, mHeight);
                return new ViewHolder(itemAboutTheMemorialView);

            case GuestBookListingView:
                ItemGuestBookListView itemGuestBookListView = new ItemGuestBookListView(mContext, mWidth, mHeight);
                return new ViewHolder(itemGuestBookListView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull DetailFamilyAndGroupsMemorialAdapter.ViewHolder viewHolder, int i) {
        // Switches on the view type rather than the raw position, so each cast below matches the
        // class that onCreateViewHolder built for that type.
        switch (getItemViewType(i)) {
            case DepartedPeopleView:

                ((ItemListingDepartedPeopleView)viewHolder.itemView).loadDepartedList(memorial.getDepartedList());
                ((ItemListingDepartedPeopleView)viewHolder.itemView).setOnItemListingDepartedPeopleViewListener(new ItemListingDepartedPeopleView.ItemListingDepartedPeopleViewListener() {
                    // A new anonymous listener is made on every bind and replaces any set on the
                    // same view before.
                    @Override
                    public void loadAllMembers() {
                        if (listener != null) {
                            listener.loadAllMembers();
                        }
                    }

                    @Override
                    public void loadDetailMemorial(Memorial memorial) {
                        if (listener != null) {
                            listener.loadDetailMemorial(memorial);
                        }
                    }
                });
                break;

            // The about row has no callbacks and receives the whole memorial, not one of its
            // lists.
            case AboutView:
                ((ItemAboutTheMemorialView)viewHolder.itemView).load(memorial);
                break;

            case GuestBookListingView:

                ((ItemGuestBookListView)viewHolder.itemView).loadGuestBook(memorial.getRemembrances());
                ((ItemGuestBookListView)viewHolder.itemView).setOnItemGuestBookListViewListener(new ItemGuestBookListView.ItemGuestBookListViewListener() {

                    // Guest-book actions are passed straight through, with the same names, to the
                    // outer listener.
                    @Override
                    public void loadMoreMessage() {
                        if (listener != null) {
                            listener.loadMoreMessage();
                        }
                    }

                    @Override
                    public void leaveamessage() {
                        if (listener != null) {
                            listener.leaveamessage();
                        }
                    }
                });

                break;
        }
    }

    /**
     * A single listener serves all rows, and calling the setter again replaces it.
     */
    public void setOnDetailFamilyAndGroupsMemorialAdapterListener(DetailFamilyAndGroupsMemorialAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Fixed at three, whatever the memorial holds, and it must stay in step with the positions
        // handled by getItemViewType.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Example: position 0 gives AboutView, 1 gives DepartedPeopleView, and 2 or any higher
        // position falls to GuestBookListingView.
        switch (position) {
            case 0:
                return AboutView;
            case 1:
                return DepartedPeopleView;
            default:
                return GuestBookListingView;
        }
    }
}
