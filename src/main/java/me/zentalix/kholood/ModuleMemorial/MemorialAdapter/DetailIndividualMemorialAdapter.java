/*
 * Builds a fixed five-row RecyclerView for one individual memorial. The rows are an about section,
 * photos and videos, a resting-place map, a guest book, and related communities. getItemViewType
 * ties each position to a view-type code. onCreateViewHolder builds the matching custom view from
 * the constructor's width and height. onBindViewHolder loads that view from the one Memorial held
 * here and, for the interactive rows, attaches a fresh callback object. Those callbacks forward
 * photo, guest-book and community events to a single outer listener and do nothing while that
 * listener is null.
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
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemPhotosAndVideosView;
import me.zentalix.kholood.ModuleMemorial.MemorialViews.ItemRestingPlaceView;
import me.zentalix.kholood.Views.ItemCommunityListView;
import me.zentalix.kholood.Views.ItemCommunityView;

public class DetailIndividualMemorialAdapter extends RecyclerView.Adapter<DetailIndividualMemorialAdapter.ViewHolder> {

    /**
     * The five codes are matched only against each other, in getItemViewType and the two switches,
     * so they only need to be distinct; AboutView and GuestBookListingView use the same numbers as
     * in the family-and-groups adapter.
     */
    private static final int CommunitiesListingView = 603;
    private static final int AboutView = 453;
    private static final int PhotoAndVideoView = 628;
    private static final int GuestBookListingView = 954;
    private static final int RestingPlaceView = 316;
    /**
     * Read at event time by every forwarding callback, so it may be set before or after rows are
     * bound.
     */
    DetailIndividualMemorialAdapterListener listener;
    int mWidth;
    int mHeight;
    Context mContext;
    /**
     * Overwritten by the constructor; all five rows read from this one object.
     */
    Memorial memorial = new Memorial();

    /**
     * The size values are not used for layout here and are only passed to each item view's
     * constructor.
     */
    public DetailIndividualMemorialAdapter(Context context, Memorial memorial, int width, int height) {
        this.mContext = context;
        this.memorial = memorial;
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * The photo view's own callback is named loadAllPhoto, and onBindViewHolder maps it onto
     * loadAllPhotos here; the other methods keep their names.
     */
    public interface DetailIndividualMemorialAdapterListener {
        void loadAllPhotos();
        void addMorePhoto();
        void loadMoreMessage();
        void leaveamessage();
        void expandPhoto(View V, String url);
        void loadDetailCommunity(Object community);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public DetailIndividualMemorialAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType always comes from getItemViewType, so one of these five cases matches.
        switch (viewType) {

            case RestingPlaceView:
                ItemRestingPlaceView itemRestingPlaceView = new ItemRestingPlaceView(mContext, mWidth, mHeight);
                return new ViewHolder(itemRestingPlaceView);

            case AboutView:
                ItemAboutTheMemorialView itemAboutTheMemorialView = new ItemAboutTheMemorialView(mContext, mWidth, mHeight);
                return new ViewHolder(itemAboutTheMemorialView);

            case PhotoAndVideoView:
                ItemPhotosAndVideosView itemPhotosAndVideosView = new ItemPhotosAndVideosView(mContext, mWidth, mHeight);
                return new ViewHolder(itemPhotosAndVideosView);

            case GuestBookListingView:
                ItemGuestBookListView itemGuestBookListView = new ItemGuestBookListView(mContext, mWidth, mHeight);
                return new ViewHolder(itemGuestBookListView);

            case CommunitiesListingView:
                ItemCommunityListView itemCommunityListView = new ItemCommunityListView(mContext, mWidth, mHeight);
                return new ViewHolder(itemCommunityListView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull DetailIndividualMemorialAdapter.ViewHolder viewHolder, int i) {
        // Switching on the type keeps each cast below paired with the class built for it.
        switch (getItemViewType(i)) {
            // The resting-place row gets the whole memorial and takes no callbacks.
            case RestingPlaceView:
                ((ItemRestingPlaceView)viewHolder.itemView).loadMap(memorial);
                break;

            case AboutView:
                ((ItemAboutTheMemorialView)viewHolder.itemView).load(memorial);
                break;

            case PhotoAndVideoView:
                ((ItemPhotosAndVideosView)viewHolder.itemView).load(memorial);
                ((ItemPhotosAndVideosView)viewHolder.itemView).setOnItemPhotosAndVideosViewListener(new ItemPhotosAndVideosView.ItemPhotosAndVideosViewListener() {
                    // Each photo action is relayed only if a listener is present at the moment of
                    // the tap.
                    @Override
                    public void loadAllPhoto() {
                        if (listener != null) {
                            listener.loadAllPhotos();
                        }
                    }

                    @Override
                    public void addMorePhoto() {
                        if (listener != null) {
                            listener.addMorePhoto();
                        }
                    }

                    // The tapped view and its URL go to the outer listener unchanged, so it can
                    // use that view.
                    @Override
                    public void expandPhoto(View V, String url) {
                        if (listener != null) {
                            listener.expandPhoto(V, url);
                        }
                    }
                });
                break;

            case GuestBookListingView:

                ((ItemGuestBookListView)viewHolder.itemView).loadGuestBook(memorial.getRemembrances());
                ((ItemGuestBookListView)viewHolder.itemView).setOnItemGuestBookListViewListener(new ItemGuestBookListView.ItemGuestBookListViewListener() {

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

            // The community row loads the memorial's related communities, and only the detail
            // request is forwarded out.
            case CommunitiesListingView:

                ((ItemCommunityListView)viewHolder.itemView).load(memorial.getRelatedCommunity());
                ((ItemCommunityListView)viewHolder.itemView).setCommunityListListener(new ItemCommunityListView.CommunityListListener() {
                    @Override
                    public void loadDetailCommunity(Object community) {
                        if (listener != null) {
                            listener.loadDetailCommunity(community);
                        }
                    }

                    // The selection and deselection callbacks have empty bodies, so selecting or
                    // deselecting a community in this row changes nothing in this adapter.
                    @Override
                    public void itemSelected(Object community, ItemCommunityView itemCommunityView) {

                    }

                    @Override
                    public void itemDeselect(Object community, ItemCommunityView itemCommunityView) {

                    }
                });
                break;
        }
    }

    /**
     * One listener covers every row, and setting a new one replaces the old.
     */
    public void setOnDetailIndividualMemorialAdapterListener(DetailIndividualMemorialAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Fixed at five, matching the positions mapped in getItemViewType, whatever data the
        // memorial holds.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {

        // Example: 0 is about, 1 is photos and videos, 2 is resting place, 3 is guest book, and 4
        // or higher falls to communities.
        switch (position) {
            case 0:
                return AboutView;
            case 1:
                return PhotoAndVideoView;
            case 2:
                return RestingPlaceView;
            case 3:
                return GuestBookListingView;
            default:
                return CommunitiesListingView;
        }
    }
}
