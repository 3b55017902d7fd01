/*
 * Shows a titled, vertically scrolling list of communities, with one ItemCommunityView per row,
 * sized from the width and height given at construction. Callers pick one of three loaders: load
 * for a plain list, and loadUserCommunity or loadOtherCommunity for lists whose rows carry a check
 * button. Each loader builds a fresh CommunityAdapter and sets it on the RecyclerView. It then
 * bridges the adapter's callbacks to the one CommunityListListener set through
 * setCommunityListListener. Lists of more than five items get a capped height from enhanceScroll,
 * and shorter ones go back to the layout height saved in doLayout. The listener is read only at
 * click time, so it can be set before or after a loader runs.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemCommunityListView extends RelativeLayout {
    TextView titleTextView;
    RecyclerView recyclerView;
    LinearLayout globalLayout;
    TextView subTitleTextView;

    /**
     * Width and height given at construction. Width sizes the outer layout, both are handed to
     * every row view, and height also drives the 80% cap in enhanceScroll.
     */
    int width;
    int height;
    Context context;
    CommunityListListener listener;
    boolean supportRtl = false;
    /**
     * Height from the inflated layout params, saved before anything changes it. Lists of five or
     * fewer items go back to it after a longer list was capped.
     */
    private int layoutHeight;

    private CommunityAdapter communityAdapter;
    /**
     * Kept only by loadUserCommunity. loadOtherCommunity holds its adapter in a local, and load
     * uses communityAdapter.
     */
    private CommunityAdapter userCommunityAdapter;

    public ItemCommunityListView(Context mContext, int mWidth, int mHeight) {
        super(mContext);
        width = mWidth;
        height = mHeight;
        context = mContext;
        // Inflated with a null root and then added, so the layout's root becomes the single child
        // of this RelativeLayout. doLayout must run after addView because it finds views through
        // this view.
        View view = inflate(mContext, R.layout.item_community_list_view, null);
        addView(view);
        doLayout();
        // The direction comes from the app-wide flag only at construction. Calling
        // setLayoutDirectionRTL or setLayoutDirectionLTR later switches it.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        } else
            setLayoutDirectionLTR();
    }

    private void doLayout() {
        globalLayout = findViewById(R.id.globalLayout);
        // The outer layout is sized to the given width here; its height is only changed by
        // enhanceScroll, and load puts back the height from the layout.
        findViewById(R.id.globalLayout).getLayoutParams().width = width;
        // Read after the width is set and before any loader runs, so it is the layout's own
        // height, which the loaders restore for short lists.
        layoutHeight = globalLayout.getLayoutParams().height;

        titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setText(UIApplication.AppVariables.get("communities"));

        subTitleTextView = findViewById(R.id.subTitleTextView);
        subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleTextView.setTypeface(UIApplication.DefaultTypeFace);
        // The subtitle starts hidden, and only loadOtherCommunity shows it.
        subTitleTextView.setVisibility(GONE);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Fixed size tells RecyclerView that item changes will not alter its own size, which fits
        // a height set by the loaders rather than by content.
        recyclerView.setHasFixedSize(true);
    }

    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);

        subTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        subTitleTextView.setTextDirection(View.TEXT_DIRECTION_RTL);

        titleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        titleTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);

        subTitleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        subTitleTextView.setTextDirection(View.TEXT_DIRECTION_LTR);

        titleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        titleTextView.setTextDirection(View.TEXT_DIRECTION_LTR);

    }

    /**
     * Shows a plain list whose rows only open detail, and a null or empty list hides the whole
     * block. Hiding first and showing only after sizing means an empty list stays hidden even if
     * an earlier call had shown the block.
     */
    public void load(ArrayList list) {
        if (list == null) {
            globalLayout.setVisibility(GONE);
            return;
        } else {
            globalLayout.setVisibility(GONE);
            if (list.size() > 0) {
                // Example: with 8 items and height 1000, enhanceScroll sets the outer height to
                // 800. With 3 items the saved layout height is restored instead.
                if (list.size() > 5) {
                    enhanceScroll();
                } else {
                    globalLayout.getLayoutParams().height = layoutHeight;
                }
                globalLayout.setVisibility(VISIBLE);
                communityAdapter = new CommunityAdapter(context, list, width, height);
                recyclerView.setAdapter(communityAdapter);
                // Only detail requests are forwarded. Select and deselect are dropped here because
                // this adapter is never told to show check buttons.
                communityAdapter.setCommunityListener(new CommunityAdapter.CommunityListener() {
                    @Override
                    public void loadDetailCommunity(Object community) {
                        if (listener != null)
                            listener.loadDetailCommunity(community);
                    }

                    @Override
                    public void itemSelected(Object community, ItemCommunityView view) {

                    }

                    @Override
                    public void itemDeselect(Object community, ItemCommunityView view) {

                    }
                });
            } else {
                globalLayout.setVisibility(GONE);
            }
        }
    }

    // Limits the list height and keeps move gestures inside the list instead of the parent scroller.
    private void enhanceScroll() {
        // Integer arithmetic: a height of 1333 gives 1333 * 80 / 100 = 1066.
        findViewById(R.id.globalLayout).getLayoutParams().height = height * 80 / 100;
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        // On a move, the RecyclerView asks its parent not to intercept, so the
                        // drag scrolls this list. Returning false still lets the RecyclerView
                        // handle the event itself.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * Shows the user's communities with a check button on each row and forwards detail, select and
     * deselect to the listener. Unlike load, it leaves the block's visibility as it is and does
     * not handle a null list.
     */
    public void loadUserCommunity(final ArrayList<Community> communities) {
        if (communities.size() > 5) {
            enhanceScroll();
        } else {
            globalLayout.getLayoutParams().height = layoutHeight;
        }
        titleTextView.setTextColor(Color.parseColor("#525252"));
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setText(UIApplication.AppVariables.get("menu_mycommunities"));
        userCommunityAdapter = new CommunityAdapter(context, communities, width, height);
        // Set before the adapter is attached, since onBindViewHolder reads the flag each time it
        // binds a row.
        userCommunityAdapter.showCheckImage();
        recyclerView.setAdapter(userCommunityAdapter);

        userCommunityAdapter.setCommunityListener(new CommunityAdapter.CommunityListener() {
            @Override
            public void loadDetailCommunity(Object community) {
                if (listener != null)
                    listener.loadDetailCommunity(community);
            }

            @Override
            public void itemSelected(Object community, ItemCommunityView view) {
                if (listener != null)
                    listener.itemSelected(community, view);
            }

            @Override
            public void itemDeselect(Object community, ItemCommunityView view) {
                if (listener != null)
                    listener.itemDeselect(community, view);
            }
        });
    }

    /**
     * Works like loadUserCommunity, but with its own title and a visible subtitle, and it makes
     * the block visible. The adapter is not kept in a field.
     */
    public void loadOtherCommunity(final ArrayList<Community> communities) {
        if (communities.size() > 5) {
            enhanceScroll();
        } else {
            globalLayout.getLayoutParams().height = layoutHeight;
        }
        titleTextView.setText(UIApplication.AppVariables.get("other_communities"));
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextColor(Color.parseColor("#525252"));
        subTitleTextView.setText(UIApplication.AppVariables.get("other_community_detail"));
        subTitleTextView.setVisibility(VISIBLE);
        globalLayout.setVisibility(VISIBLE);

        CommunityAdapter adapter = new CommunityAdapter(context, communities, width, height);
        adapter.showCheckImage();
        recyclerView.setAdapter(adapter);

        adapter.setCommunityListener(new CommunityAdapter.CommunityListener() {
            @Override
            public void loadDetailCommunity(Object community) {
                if (listener != null)
                    listener.loadDetailCommunity(community);
            }

            @Override
            public void itemSelected(Object community, ItemCommunityView mView) {
                if (listener != null)
                    listener.itemSelected(community, mView);
            }

            @Override
            public void itemDeselect(Object community, ItemCommunityView mView) {
                if (listener != null)
                    listener.itemDeselect(community, mView);
            }
        });
    }

    public void setCommunityListListener(CommunityListListener communityListener) {
        this.listener = communityListener;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void hideItem() {
        globalLayout.setVisibility(GONE);
    }

    public interface CommunityListListener {
        void loadDetailCommunity(Object community);

        void itemSelected(Object community, ItemCommunityView mView);

        void itemDeselect(Object community, ItemCommunityView mView);
    }

    /**
     * Binds each item of the given list to a new ItemCommunityView and records checked items in
     * selectedObjects. The list reference is kept as given, so the item count and bound items
     * follow the caller's list.
     */
    private static class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.ViewHolder> {
        Context mContext;
        int mWidth;
        int mHeight;
        ArrayList communities = new ArrayList();
        private ItemCommunityView itemCommunityView;
        /**
         * Checked items, toggled by checkClick. The contains and remove calls match items through
         * their equals method.
         */
        private ArrayList selectedObjects = new ArrayList();
        private boolean showCheckImage = false;
        CommunityListener listener;

        public CommunityAdapter(Context context, ArrayList list, int width, int height) {
            mContext = context;
            mWidth = width;
            mHeight = height;
            communities = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            itemCommunityView = new ItemCommunityView(mContext, mWidth, mHeight);
            ViewHolder mViewHolder = new ViewHolder(itemCommunityView);
            return mViewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // On bind, the check button is only ever shown, never hidden.
            if (showCheckImage)
                holder.itemCommunityView.showSelectButton();

            // Check state is reapplied on every bind, so each row's image follows selectedObjects.
            if (selectedObjects.contains(communities.get(position)))
                ((ItemCommunityView) holder.itemView).selectCommunity();
            else
                ((ItemCommunityView) holder.itemView).unSelectCommunity();

            // The item is cast to Community, so even the raw list passed to load must hold
            // Community objects.
            holder.itemCommunityView.load((Community) communities.get(position));

            // Both listeners capture the position passed to this bind and look the item up again
            // on each click.
            holder.itemCommunityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.loadDetailCommunity(communities.get(position));
                }
            });

            holder.itemCommunityView.setItemCommunityListener(new ItemCommunityView.ItemCommunityListener() {
                @Override
                public void checkClick() {
                    // Toggles the item: a checked item is removed and greyed, an unchecked one is
                    // added and turned green, and the matching callback gets the item and its row.
                    // The listener is called here without a null check, so setCommunityListener
                    // must be called before a check can be tapped.
                    if (selectedObjects.contains(communities.get(position))) {
                        selectedObjects.remove(communities.get(position));
                        ((ItemCommunityView) holder.itemView).unSelectCommunity();
                        listener.itemDeselect(communities.get(position), holder.itemCommunityView);
                    } else {
                        selectedObjects.add(communities.get(position));
                        ((ItemCommunityView) holder.itemView).selectCommunity();
                        listener.itemSelected(communities.get(position), holder.itemCommunityView);
                    }
                }

                @Override
                public void joinClick() {

                }

                @Override
                public void unJoinClick() {

                }
            });
        }

        @Override
        public int getItemCount() {
            return communities.size();
        }

        public void showCheckImage() {
            showCheckImage = true;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes each row its own view type, so RecyclerView only reuses
            // a holder for the position it was created for.
            return position;
        }

        public void setCommunityListener(CommunityListener listener) {
            this.listener = listener;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ItemCommunityView itemCommunityView;

            public ViewHolder(ItemCommunityView view) {
                super(view);
                itemCommunityView = view;
            }
        }

        public interface CommunityListener {
            void loadDetailCommunity(Object community);

            void itemSelected(Object community, ItemCommunityView view);

            void itemDeselect(Object community, ItemCommunityView view);
        }
    }
}
