/*
 * Builds the detail screen for one community as a short RecyclerView list of typed rows.
 * getItemViewType maps each position to a row kind that depends on whether the community has a
 * leader: with a leader the rows are header, about, leader and a similar-communities list; without
 * one they are header, about and a suggestion row. onCreateViewHolder builds a view per kind, and
 * onBindViewHolder loads the current community into it and forwards header taps, similar-community
 * picks and suggestion taps to the AdapterListener. The joined flag and the community can be
 * changed after creation, and the rows reload when the adapter is notified.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemAboutCommunityView;
import me.zentalix.kholood.Views.ItemCommunityLeaderView;
import me.zentalix.kholood.Views.ItemCommunityListView;
import me.zentalix.kholood.Views.ItemCommunityView;
import me.zentalix.kholood.Views.ItemDetailCommunityHeaderView;

public class DetailCommunityAdapter extends RecyclerView.Adapter<DetailCommunityAdapter.ViewHolder> {

    /**
     * Read on every bind and on every count or type query, so replacing it must be followed by a
     * notify; loadDetail does both.
     */
    Community mCommunity = new Community();
    /**
     * joined is shown by the header row; RTLMode only affects how the suggestion row is laid out
     * when it is created.
     */
    boolean joined = false, RTLMode = false;
    AdapterListener listener;
    Context context;
    int width;
    int height;
    private TypedValue outValue;
    /**
     * These come from the most recently created suggestion row; binding uses the holder's own
     * views.
     */
    private LinearLayout suggestLayout;
    private TextView suggestTextView;
    private int padding;

    public interface AdapterListener {
        void loadDetailCommunity(Object item);

        void suggestClick();

        void joinClick();

        void imageZouming(View view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }


    public DetailCommunityAdapter(Context context, Community detCommunity, boolean join, boolean RTLMode, int width, int height) {
        this.context = context;
        this.mCommunity = detCommunity;
        this.width = width;
        this.height = height;
        this.joined = join;
        this.RTLMode = RTLMode;
    }

    @Override
    public DetailCommunityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemAboutCommunityView view;
        switch (viewType) {
            case 0:
                ItemDetailCommunityHeaderView headerView = new ItemDetailCommunityHeaderView(context, width, height);
                ViewHolder vh = new ViewHolder(headerView);
                return vh;
            case 1:
                view = new ItemAboutCommunityView(context, width, height);
                vh = new ViewHolder(view);
                return vh;
            // Type 2 is the leader row and only occurs when the community has a leader.
            case 2:
                ItemCommunityLeaderView leaderView = new ItemCommunityLeaderView(context, width, height);
                vh = new ViewHolder(leaderView);
                return vh;

            // Type 3 is the similar-communities list, also only reachable with a leader present.
            case 3:
                ItemCommunityListView itemCommunityListView = new ItemCommunityListView(context, width, height);
                vh = new ViewHolder(itemCommunityListView);
                return vh;
            // Type -1 is the suggestion row: its search part is hidden, its label comes from
            // UIApplication.AppVariables under suggest_community_leader, and RTL direction is
            // applied when RTLMode is set.
            case -1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_use_communities_search_suggest_view, parent, false);
                if (RTLMode) {
                    v.findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    v.findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                (v.findViewById(R.id.searchLayout)).setVisibility(View.GONE);
                suggestLayout = (v.findViewById(R.id.suggestLayout));
                suggestTextView = (v.findViewById(R.id.suggestTextView));
                suggestTextView.setTypeface(UIApplication.BoldTypeFace);
                suggestTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                suggestTextView.setText(UIApplication.AppVariables.get("suggest_community_leader"));
                vh = new ViewHolder(v);
                return vh;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // 8dp converted to pixels and truncated, for example density 2.0 gives 16 and density 1.5
        // gives 12; used as the suggestion row's horizontal padding.
        padding = (int) (context.getResources().getDisplayMetrics().density * 8);
        // The touch-feedback background is resolved again on each bind and applied only to the
        // suggestion row.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }
        } catch (Exception ignored) {
        }
        Community community;
        switch (getItemViewType(position)) {
            case 0:
                // The header receives the joined flag as it stands at bind time, so changes made
                // through joinCommunity or leaveCommunity show only after the row is rebound.
                community = mCommunity;
                ((ItemDetailCommunityHeaderView) holder.itemView).load(community, joined);
                ((ItemDetailCommunityHeaderView) holder.itemView).setItemDetailCommunityHeaderListener(new ItemDetailCommunityHeaderView.ItemDetailCommunityHeaderListener() {
                    @Override
                    public void joinClick() {
                        if (listener != null)
                            listener.joinClick();
                    }

                    @Override
                    public void imageZouming(View view) {
                        if (listener != null)
                            listener.imageZouming(view);
                    }
                });
                break;
            case 1:
                community = mCommunity;
                ((ItemAboutCommunityView) holder.itemView).load(community);
                break;
            case 2:
                community = mCommunity;
                ((ItemCommunityLeaderView) holder.itemView).load(community);
                break;
            case 3:
                // With no similar communities the row is hidden in place, since the item count
                // does not depend on this list.
                if (mCommunity.getSimilarCommunity().size() > 0) {
                    ((ItemCommunityListView) holder.itemView).load(mCommunity.getSimilarCommunity());
                    ((ItemCommunityListView) holder.itemView).setTitle(UIApplication.AppVariables.get("similarcommunities"));
                    ((ItemCommunityListView) holder.itemView).setCommunityListListener(new ItemCommunityListView.CommunityListListener() {
                        @Override
                        public void itemSelected(Object item, ItemCommunityView view) {

                        }

                        // Only this callback is forwarded; the selection callbacks of the similar
                        // list are left empty.
                        @Override
                        public void loadDetailCommunity(Object item) {
                            if (listener != null) {
                                listener.loadDetailCommunity(item);
                            }
                        }

                        @Override
                        public void itemDeselect(Object item, ItemCommunityView view) {

                        }
                    });
                } else {
                    ((ItemCommunityListView) holder.itemView).hideItem();
                }
                break;
            case -1:
                LinearLayout suggestLayout = holder.itemView.findViewById(R.id.suggestLayout);
                suggestLayout.setBackgroundResource(outValue.resourceId);
                // Horizontal padding scales with density, while the vertical 5 is in raw pixels.
                suggestLayout.setPadding(padding, 5, padding, 5);
                suggestLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.suggestClick();
                        }
                    }
                });

        }


    }

    public void loadDetail(Community community) {
        // The new community can change both the row count and the row types, so the whole data set
        // is reported as changed.
        this.mCommunity = community;

        notifyDataSetChanged();
    }

    public void locationPermissionAccepted() {

    }

    @Override
    public int getItemViewType(int position) {
        // Without a community leader, the third row is the suggestion row (-1)
        int newPosition = mCommunity.hasCommunityLeader() ? position : -1;
        // With a leader the position is returned unchanged, so 0 to 3 give header, about, leader
        // and similar list; without one, positions 0 and 1 keep their types and any other position
        // maps to -1.
        if (newPosition == -1) {
            newPosition = position == 0 ? 0 : position == 1 ? 1 : -1;
        }
        return newPosition;
    }

    @Override
    public int getItemCount() {
        // Four rows with a leader and three without; this must agree with the types
        // getItemViewType returns.
        return mCommunity.hasCommunityLeader() ? 4 : 3;
    }

    /**
     * joinCommunity and leaveCommunity only change the flag and notify nothing, so the caller must
     * refresh the header row itself.
     */
    public void leaveCommunity() {
        joined = false;
    }

    public void joinCommunity() {
        joined = true;
    }

    public void setAdapterListener(AdapterListener listenerView) {
        listener = listenerView;
    }
}
