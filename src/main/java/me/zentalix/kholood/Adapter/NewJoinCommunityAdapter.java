/*
 * Shows communities in sections, where String entries become styled header rows and Community
 * entries become rows with a join toggle. The list of joined communities is taken from
 * UIApplication.dataManager once, when the adapter is built. Binding a community row sets its
 * joined or unjoined state by checking that list. The row's tap and join callbacks go to an
 * optional JoinCommunityAdapterListener, picking leave or join from the same membership check.
 * notifyDataSetChanged(ArrayList) swaps the data list and refreshes all rows.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemCommunityView;

public class NewJoinCommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two type values only need to differ from each other. Every entry gets one of them.
     */
    private static final int TITLE_VIEW = 680;
    private static final int COMMUNITY_VIEW = 416;

    ArrayList mDataset = new ArrayList<Object>();

    Context mContext;
    int mWidth;
    int mHeight;

    /**
     * This keeps the reference the data manager returns at construction time, so later changes to
     * that same list show up on the next bind.
     */
    ArrayList joinedCommunity = new ArrayList<Object>();

    private TypedValue outValue;

    private ItemCommunityView itemCommunityView;

    public NewJoinCommunityAdapter(Context context, ArrayList list,int width, int height)
    {
        this.mContext=context;
        this.mWidth=width;
        this.mHeight=height;
        this.mDataset=list;
        this.joinedCommunity=UIApplication.dataManager.getJoinedCommunity();

        // The selectable background is resolved once here, and every community row bound later
        // reuses its resource id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header row uses its own TitleViewHolder, so the TITLE_VIEW bind case can reach its
        // text view directly.
        switch (viewType){

            case COMMUNITY_VIEW:
                itemCommunityView = new ItemCommunityView(this.mContext,mWidth,mHeight);
                itemCommunityView.setJoinCommunityLayout();
                return new ViewHolder(itemCommunityView);

            case TITLE_VIEW:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.join_community_recycler_section_header, parent, false);
                return new TitleViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case COMMUNITY_VIEW:
                holder.itemView.setBackgroundResource(outValue.resourceId);

                // Membership uses the elements' equals through contains(). The join state is set
                // before load().
                if(joinedCommunity.contains(mDataset.get(position)))
                    ((ItemCommunityView) holder.itemView).joinCommunity();
                else
                    ((ItemCommunityView) holder.itemView).unJoinCommunity();

                ((ItemCommunityView) holder.itemView).load((Community) mDataset.get(position));
                ((ItemCommunityView) holder.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener!=null){
                            listener.loadDetailCommunity((Community) mDataset.get(position));
                        }
                    }
                });
                ((ItemCommunityView) holder.itemView).setItemCommunityListener(new ItemCommunityView.ItemCommunityListener() {
                    @Override
                    public void joinClick() {

                        // The join button acts as a toggle. A community already in the joined list
                        // gets leaveCommunity, any other gets joinCommunity. This adapter does not
                        // edit the list itself.
                        if(joinedCommunity.contains(mDataset.get(position))){
                            if(listener!=null){
                                listener.leaveCommunity((Community) mDataset.get(position),position);
                            }
                        }
                        else {
                            if(listener!=null){
                                listener.joinCommunity((Community) mDataset.get(position),position);
                            }
                        }
                    }

                    @Override
                    public void unJoinClick() {
                    }

                    @Override
                    public void checkClick() {
                    }
                });
                break;
            case TITLE_VIEW:
                ((TitleViewHolder) holder).headerTextView.setText(mDataset.get(position).toString());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only exact String instances become headers, and every other entry is treated as a
        // Community.
        return mDataset.get(position).getClass().equals(String.class) ? TITLE_VIEW : COMMUNITY_VIEW;
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerTextView;

        /**
         * The header text is styled once, when the holder is created: right-to-left when the app
         * flag is set, a fixed gray color, 14dp size and the app's bold typeface.
         */
        public TitleViewHolder(View itemView) {
            super(itemView);
            this.headerTextView = (TextView) itemView.findViewById(R.id.list_item_section_text);

            if (UIApplication.LAYOUTDIRECTIONRTL)
                headerTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            headerTextView.setTextColor(Color.parseColor("#525252"));
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            headerTextView.setTypeface(UIApplication.BoldTypeFace);
        }
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * This overloads RecyclerView's notifyDataSetChanged(). It stores the new list reference and
     * then calls the no-argument version to redraw every row.
     */
    public void notifyDataSetChanged(ArrayList list){
        mDataset=list;
        notifyDataSetChanged();
    }

    /**
     * Optional. A null listener leaves all taps with no effect.
     */
    JoinCommunityAdapterListener listener;

    public void setJoinCommunityAdapterListener(JoinCommunityAdapterListener listener)
    {
        this.listener=listener;
    }

    public interface JoinCommunityAdapterListener{
        public void loadDetailCommunity(Community community);
        public void joinCommunity(Community community, int position);
        public void leaveCommunity(Community community,int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

}
