/*
 * Shows a list of communities, each with a join or leave control, mixed with String entries that
 * appear as empty spacer rows. The constructor stores the full list, the list of already-joined
 * communities and the size passed to each row view. On bind, a community row is shown as joined
 * when the joined list contains that community. Row taps and join taps go to an optional
 * JoinCommunityAdapterListener. The adapter never changes the joined list itself, so a row changes
 * state only when it is bound again.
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

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Views.ItemCommunityView;

public class JoinCommunityAdapter extends RecyclerView.Adapter<JoinCommunityAdapter.ViewHolder> {

    // View type used for String entries in the list
    private static final int TYPE_DIVIDER = -1;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    private LinearLayout globalLayout;
    /**
     * Holds both String spacer entries and Community entries. The constructor stores the caller's
     * list itself, so the caller's changes show up here once the adapter is notified.
     */
    ArrayList communityList = new ArrayList<Object>();

    Context mContext;
    int mWidth;
    int mHeight;

    private ItemCommunityView itemCommunityView;
    /**
     * Only membership matters. It uses the elements' equals through contains(). It is the same
     * reference that getSelectedCommunity() returns.
     */
    ArrayList joinedCommunity = new ArrayList<Object>();

    private TypedValue outValue;

    private TextView header;
    private int padding;

    public JoinCommunityAdapter(Context context, ArrayList<Community> list, ArrayList selectedCommunity, int width, int height)
    {
        this.mContext=context;
        this.mWidth=width;
        this.mHeight=height;
        this.communityList=list;
        this.joinedCommunity=selectedCommunity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // Any type other than TYPE_DIVIDER is a position-based community type, so every one of
        // them gets an ItemCommunityView in its join layout. The field keeps only the most
        // recently created view.
        if(type!=TYPE_DIVIDER){
            itemCommunityView = new ItemCommunityView(this.mContext,mWidth,mHeight);
            itemCommunityView.setJoinCommunityLayout();
            return new ViewHolder(itemCommunityView);
        }
        else {

            // The spacer row is inflated with its inner layout set to INVISIBLE, so it keeps its
            // height but shows nothing. onBindViewHolder never binds it.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_use_communities_search_suggest_view, parent, false);
            globalLayout = itemView.findViewById(R.id.globalLayout);
            globalLayout.setVisibility(View.INVISIBLE);
            return new ViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);

        if(viewType!=TYPE_DIVIDER){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                outValue = new TypedValue();
                mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }

            // The join state is set before load(), based on whether the joined list contains this
            // entry.
            if(joinedCommunity.contains(communityList.get(position)))
                ((ItemCommunityView) holder.itemView).joinCommunity();
            else
                ((ItemCommunityView) holder.itemView).unJoinCommunity();


            ((ItemCommunityView) holder.itemView).load((Community) communityList.get(position));
            holder.itemView.setBackgroundResource(outValue.resourceId);
            ((ItemCommunityView) holder.itemView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.loadDetailCommunity((Community) communityList.get(position));
                    }
                }
            });
            ((ItemCommunityView) holder.itemView).setItemCommunityListener(new ItemCommunityView.ItemCommunityListener() {
                @Override
                public void joinClick() {

                    // The same join button acts as a toggle. A community already in the joined
                    // list triggers leaveCommunity, any other triggers joinCommunity. Neither case
                    // edits joinedCommunity here.
                    if(joinedCommunity.contains(communityList.get(position))){
                        if(listener!=null){
                            listener.leaveCommunity((Community) communityList.get(position),position);
                        }
                    }
                    else {
                        if(listener!=null){
                            listener.joinCommunity((Community) communityList.get(position),position);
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
        }

    }

    @Override
    public int getItemViewType(int position) {
        // For the list ["Header", c1, c2], the types are -1, 1 and 2. Each community row gets its
        // own type, so RecyclerView only reuses a holder for the same position.
        return communityList.get(position).getClass().equals(String.class) ? TYPE_DIVIDER : position;
    }

    @Override
    public int getItemCount() {
        return communityList.size();
    }

    /**
     * Returns the live joined list, not a copy.
     */
    public ArrayList getSelectedCommunity()
    {
        return joinedCommunity;
    }

    JoinCommunityAdapterListener listener;

    public void setJoinCommunityAdapterListener(JoinCommunityAdapterListener listener)
    {
        this.listener=listener;
    }

    /**
     * The callbacks for a row tap, a join request and a leave request. The last two also receive
     * the row's bound position.
     */
    public interface JoinCommunityAdapterListener{
        public void loadDetailCommunity(Community community);
        public void joinCommunity(Community community, int position);
        public void leaveCommunity(Community community,int position);
    }
}
