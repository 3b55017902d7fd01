/*
 * Shows a mixed update feed in which each entry's runtime class picks one of six rows: an obituary
 * card, a community update, a flower, candle or message remembrance, or a String entry that shows
 * a register prompt. Remembrance rows are loaded with the entry and the local user's info. Their
 * thank-you and open-obituary callbacks are forwarded to the UpdateAdapterListener. Obituary card
 * taps open that obituary's details, and the prompt's register action calls userRegister. The feed
 * list is the caller's own list, read on every bind and click.
 */
package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.Views.ItemObituariesAndCommemorationsView;
import me.zentalix.kholood.Views.ItemRegisterYourAccountView;
import me.zentalix.kholood.Views.ItemUpdateCommunityView;
import me.zentalix.kholood.Views.Remembrance.ItemCandleView;
import me.zentalix.kholood.Views.Remembrance.ItemFlowerView;
import me.zentalix.kholood.Views.Remembrance.ItemMessageView;
import me.zentalix.kholood.Views.Remembrance.RemembranceListener;

public class UpdateAdapter extends RecyclerView.Adapter<UpdateAdapter.ViewHolder> {
    ArrayList updates = new ArrayList();
    /**
     * Passed with each remembrance to its view's load call, together with that entry.
     */
    LocalUserInfo localUserInfo = new LocalUserInfo();
    Context context;
    int width;
    int height;
    private TypedValue outValue;
    UpdateAdapterListener listener;

    public UpdateAdapter(Context context, ArrayList updates, LocalUserInfo localUserInfo, int width, int height) {
        this.width = width;
        this.height = height;
        this.context = context;
        this.updates = updates;
        this.localUserInfo = localUserInfo;
    }

    @Override
    public UpdateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes 0 to 5 come from getItemViewType; any other code, including -1, returns null.
        switch (viewType) {
            case 0:
                ItemObituariesAndCommemorationsView v = new ItemObituariesAndCommemorationsView(context, width, height);
                return new UpdateAdapter.ViewHolder(v);
            case 1:
                ItemUpdateCommunityView itemUpdateCommunityView = new ItemUpdateCommunityView(context, width, height);
                return new UpdateAdapter.ViewHolder(itemUpdateCommunityView);
            case 2:
                ItemFlowerView itemFlowerView = new ItemFlowerView(context, width, height);
                return new UpdateAdapter.ViewHolder(itemFlowerView);
            case 3:
                ItemCandleView itemCandleView = new ItemCandleView(context, width, height);
                return new UpdateAdapter.ViewHolder(itemCandleView);
            case 4:
                ItemMessageView itemMessageView = new ItemMessageView(context, width, height);
                return new UpdateAdapter.ViewHolder(itemMessageView);
            case 5:
                ItemRegisterYourAccountView itemRegisterYourAccountView = new ItemRegisterYourAccountView(context, width, height);
                return new ViewHolder(itemRegisterYourAccountView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(UpdateAdapter.ViewHolder holder, final int position) {
        // The type is recomputed from the entry, so the casts below match the view class created
        // for that type.
        int layout = getItemViewType(position);
        switch (layout) {
            case 0:
                ((ItemObituariesAndCommemorationsView)holder.itemView).load((Obituary)updates.get(position));
                ((ItemObituariesAndCommemorationsView) holder.itemView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            // Reads the list again at click time, at the position captured when
                            // the row was bound.
                            listener.loadDetailObituary((Obituary)updates.get(position));
                        }
                    }
                });
                break;
            case 1:
                ((ItemUpdateCommunityView)holder.itemView).load((Community)updates.get(position));
                break;
            case 2:
                ((ItemFlowerView)holder.itemView).load((Remembrance)updates.get(position),localUserInfo);
                ((ItemFlowerView)holder.itemView).setOnRemembranceListener(new RemembranceListener() {
                    @Override
                    public void sayThankYou() {
                        if(listener!=null){
                            // The remembrance and its bind-time position are both passed on, so
                            // the listener knows which row it came from.
                            listener.sayThankYou((Remembrance)updates.get(position),position);
                        }
                    }

                    @Override
                    public void openObituary(Obituary obituary) {
                        if(listener!=null){
                            // The obituary here comes from the remembrance view, not from the feed
                            // list.
                            listener.loadDetailObituary(obituary);
                        }
                    }
                });
                break;
            case 3:
                ((ItemCandleView)holder.itemView).load((Remembrance)updates.get(position),localUserInfo);
                ((ItemCandleView)holder.itemView).setOnRemembranceListener(new RemembranceListener() {
                    @Override
                    public void sayThankYou() {
                        if(listener!=null){
                            listener.sayThankYou((Remembrance)updates.get(position),position);
                        }
                    }

                    @Override
                    public void openObituary(Obituary obituary) {
                        if(listener!=null){
                            listener.loadDetailObituary(obituary);
                        }
                    }
                });
                break;
            case 4:
                ((ItemMessageView)holder.itemView).load((Remembrance)updates.get(position),localUserInfo);
                ((ItemMessageView)holder.itemView).setOnRemembranceListener(new RemembranceListener() {
                    @Override
                    public void sayThankYou() {
                        if(listener!=null){
                            listener.sayThankYou((Remembrance)updates.get(position),position);
                        }
                    }

                    @Override
                    public void openObituary(Obituary obituary) {
                        if(listener!=null){
                            listener.loadDetailObituary(obituary);
                        }
                    }
                });
                break;
            case 5:
                ((ItemRegisterYourAccountView)holder.itemView).setRegisterListener(new ItemRegisterYourAccountView.RegisterListener() {
                    @Override
                    public void register() {
                        if(listener!=null){
                            listener.userRegister();
                        }
                    }
                });

        }
    }

    @Override
    public int getItemCount() {
        return updates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }


    }

    public void setUpdateAdapterListener(UpdateAdapterListener listener) {
        this.listener = listener;
    }

    public interface UpdateAdapterListener {
        public void userRegister();
        public void loadDetailObituary(Obituary obituary);
        public void sayThankYou(Remembrance remembrance, int position);

    }
    @Override
    public int getItemViewType(int position) {
        // Order matters only for which branch is tried first; a Remembrance whose type is not
        // FLOWER, CANDLE or MESSAGE falls through to -1, as does any entry that is none of the
        // four classes.
        if (updates.get(position) instanceof Obituary) {
            return 0;
        } else if (updates.get(position) instanceof Community) {
            return 1;
        } else if (updates.get(position) instanceof Remembrance) {
            if (((Remembrance) updates.get(position)).getRemembranceType() == Remembrance.RemembranceType.FLOWER) {
                return 2;
            } else if (((Remembrance) updates.get(position)).getRemembranceType() == Remembrance.RemembranceType.CANDLE) {
                return 3;
            } else if (((Remembrance) updates.get(position)).getRemembranceType() == Remembrance.RemembranceType.MESSAGE) {
                return 4;
            }
        } else if(updates.get(position).getClass().equals(String.class)){
            return 5;
        }
        // A -1 type makes onCreateViewHolder return null for that row.
        return -1;

    }
}
