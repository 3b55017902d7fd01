/*
 * Shows a collapsible "notify communities" section. Its header is an icon button plus a title
 * text, and tapping either one toggles the same panel. Expanding shows the panel and swaps the
 * icon to a remove image. Collapsing hides the panel, clears the selection in the embedded
 * community filter and tells the listener. loadMyCommunities merges the default communities into
 * the user's list, builds a fresh ItemCommunityFilterView in the panel with the defaults
 * preselected, and forwards each selection change to the listener.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemAddNotifyCommunitiesDetailView extends RelativeLayout
{
    public interface ItemAddNotifyCommunitiesDetailListener
    {

        void selectedCommunity(ArrayList selectedObject);

        void clearSelectedCommunity();


    }

    private ImageButton notifyCommunitiesButton;
    private TextView notifyCommunitiesTextView;
    private RelativeLayout notifyCommunitiesTitleLayout;
    private RelativeLayout notifyCommunitiesLayout;

    /**
     * Optional receiver of selection changes and clears. Every call to it is guarded by a null
     * check.
     */
    ItemAddNotifyCommunitiesDetailView.ItemAddNotifyCommunitiesDetailListener listener;

    Context context;

    /**
     * Holds the resolved selectable-item background, which doLayout applies to the toggle button.
     */
    TypedValue outValue;

    int padding;

    int mWidth;
    int mHeight;

    /**
     * The filter list currently in the panel. It is null until loadMyCommunities builds one, and
     * is replaced on each later load that has communities.
     */
    private ItemCommunityFilterView itemCommunityFilterView;

    /**
     * Padding and background are resolved before doLayout runs, because doLayout reads both of
     * them.
     */
    public ItemAddNotifyCommunitiesDetailView(Context context,
                                              int width,
                                              int height)
    {
        super(context);

        mWidth = width;
        mHeight = height;

        this.context = context;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // 8 dp in pixels, truncated; for example, density 3.0 gives 24 px.
        padding = (int) (8 * displayMetrics.density);

        if (Build.VERSION.SDK_INT >= 11)
        {
            outValue = new TypedValue();
            context.getTheme()
                    .resolveAttribute(android.R.attr.selectableItemBackground,
                            outValue,
                            true);
        }

        View view = inflate(context, R.layout.item_add_notify_communities_detail_view, null);
        addView(view);

        doLayout();

        // Right-to-left direction is applied once, at construction, from the app-wide flag.
        // setLayoutDirectionLTR can switch it back later.
        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    private void doLayout()
    {
        // Forces the root width to the width given at construction.
        findViewById(R.id.globalLayout).getLayoutParams().width = mWidth;

        notifyCommunitiesTitleLayout = findViewById(R.id.notifyCommunitiesTitleLayout);
        notifyCommunitiesLayout = findViewById(R.id.notifyCommunitiesLayout);

        notifyCommunitiesButton = findViewById(R.id.notifyCommunitiesButton);
        notifyCommunitiesButton.setBackgroundResource(outValue.resourceId);
        notifyCommunitiesButton.setPadding(padding, padding, padding, padding);
        notifyCommunitiesButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button and the title each flip their own selected state and then set the
                // other's to match. That keeps both showing the same expanded or collapsed state,
                // whichever one is tapped.
                view.setSelected(!view.isSelected());
                if (view.isSelected())
                {
                    notifyCommunitiesTextView.setText(UIApplication.AppVariables.get("notifycommunitiestitle"));
                    notifyCommunitiesTextView.setSelected(true);
                    notifyCommunitiesLayout.setVisibility(VISIBLE);
                    notifyCommunitiesButton.setImageResource(R.drawable.remove_button);
                } else
                {
                    notifyCommunitiesTextView.setText(UIApplication.AppVariables.get("notifycommunitiestitle"));
                    notifyCommunitiesLayout.setVisibility(GONE);
                    notifyCommunitiesTextView.setSelected(false);
                    notifyCommunitiesButton.setImageResource(R.drawable.add_blue_button);

                    // Collapsing drops any chosen communities twice over: in the filter view, and
                    // in the caller through the listener.
                    if (itemCommunityFilterView != null)
                        itemCommunityFilterView.clearSelectedCommunity();
                    if (listener != null)
                    {
                        listener.clearSelectedCommunity();
                    }
                }
            }
        });

        notifyCommunitiesTextView = findViewById(R.id.notifyCommunitiesTextView);
        notifyCommunitiesTextView.setTypeface(UIApplication.BoldTypeFace);
        notifyCommunitiesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                14);
        notifyCommunitiesTextView.setText(UIApplication.AppVariables.get("notifycommunitiestitle"));
        notifyCommunitiesTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same toggle as the button, but it starts from the title's own selected state.
                view.setSelected(!view.isSelected());
                if (view.isSelected())
                {
                    notifyCommunitiesButton.setSelected(true);
                    notifyCommunitiesTextView.setText(UIApplication.AppVariables.get("notifycommunitiestitle"));
                    notifyCommunitiesLayout.setVisibility(VISIBLE);
                    notifyCommunitiesButton.setImageResource(R.drawable.remove_button);
                } else
                {
                    notifyCommunitiesButton.setSelected(false);
                    notifyCommunitiesTextView.setText(UIApplication.AppVariables.get("notifycommunitiestitle"));
                    notifyCommunitiesLayout.setVisibility(GONE);
                    notifyCommunitiesButton.setImageResource(R.drawable.add_blue_button);

                    if (itemCommunityFilterView != null)
                        itemCommunityFilterView.clearSelectedCommunity();

                    if (listener != null)
                        listener.clearSelectedCommunity();
                }
            }
        });
    }

    public void setLayoutDirectionRTL()
    {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR()
    {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Either list may be null and is then treated as empty. For example, myCommunities [A, B] and
     * defaults [B, C] merge into [A, B, C]. If the merged list is empty, nothing is built and any
     * earlier filter view stays in place.
     */
    public void loadMyCommunities(ArrayList myCommunities,
                                  ArrayList<Community> defaultCommunities)
    {
        //default selected community
        if (defaultCommunities == null)
            defaultCommunities = new ArrayList<>();

        //all communities
        if (myCommunities == null)
            myCommunities = new ArrayList<>();

        //filtered communities
        myCommunities = checkCommunities(defaultCommunities,
                myCommunities);

        if (myCommunities.size() > 0)
        {
            // performClick runs the title's toggle, which sees selected as false and expands the
            // panel. The isSelected check stops a second load from collapsing the panel and
            // clearing selections.
            if (defaultCommunities.size() > 0 && !(notifyCommunitiesTextView.isSelected()))
            {
                notifyCommunitiesTextView.performClick();
            }

            // A new filter view is built on every non-empty load, so its earlier selection state
            // and listener are discarded.
            itemCommunityFilterView = new ItemCommunityFilterView(context, mWidth, mHeight);

            itemCommunityFilterView.load(myCommunities);

            itemCommunityFilterView.hideTitle();
            itemCommunityFilterView.setListHeight();
            itemCommunityFilterView.setItemCommunityFilterListener(new ItemCommunityFilterView.ItemCommunityFilterListener()
            {
                @Override
                public void selectedObject(ArrayList selectedObject)
                {
                    if (listener != null)
                    {
                        listener.selectedCommunity(selectedObject);
                    }

                }

                // Keyword searches from the filter are ignored here; only selections reach the
                // listener.
                @Override
                public void searchCommunity(String keyword)
                {

                }
            });

            // The panel is cleared first so it holds only the new filter view.
            notifyCommunitiesLayout.removeAllViews();
            notifyCommunitiesLayout.addView(itemCommunityFilterView);
            // Defaults are applied after the view is attached and its listener is set.
            itemCommunityFilterView.setDefaultCommunities(defaultCommunities);
        }
    }

    /**
     * Appends to myCommunities, in place, each default that contains (that is, equals) does not
     * already find there, and returns that same list. A non-null list passed to loadMyCommunities
     * is therefore changed for its caller as well.
     */
    private ArrayList checkCommunities(ArrayList<Community> defaultCommunities,
                                       ArrayList myCommunities)
    {
        for (Object community : defaultCommunities)
        {
            if (!(myCommunities.contains(community)))
            {
                myCommunities.add(community);
            }
        }

        return myCommunities;
    }

    public void setItemAddNotifyCommunitiesDetailListener(ItemAddNotifyCommunitiesDetailListener listener)
    {
        this.listener = listener;
    }
}
