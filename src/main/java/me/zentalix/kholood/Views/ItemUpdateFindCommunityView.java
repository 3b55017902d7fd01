package me.zentalix.kholood.Views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

/**
 * Panel shown in place of a feed when the user follows no community: a message asking them to
 * join one and a button that asks the listener to open the community search.
 */
public class ItemUpdateFindCommunityView extends RelativeLayout {

    private final TextView messageTextView;
    private final Button findCommunityButton;
    ItemUpdateFindCommunityViewListener listener;

    /**
     * width and height are taken for the same signature as the other feed views; the panel wraps
     * its content and does not use them, so callers may pass 0 before the screen size is known.
     */
    public ItemUpdateFindCommunityView(Context context, int width, int height) {
        super(context);
        addView(inflate(context, R.layout.item_update_find_community_view, null));

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageTextView.setText(UIApplication.AppVariables.get("joincommunitymessage"));

        findCommunityButton = (Button) findViewById(R.id.findCommunityButton);
        findCommunityButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        findCommunityButton.setTypeface(UIApplication.BoldTypeFace);
        findCommunityButton.setText(UIApplication.AppVariables.get("findyourcommunity"));
        findCommunityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a tap does nothing.
                if (listener != null)
                    listener.findCommunity();
            }
        });

        if (UIApplication.LAYOUTDIRECTIONRTL)
            setLayoutDirectionRTL();
    }

    private void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setItemUpdateFindCommunityViewListener(ItemUpdateFindCommunityViewListener listener) {
        this.listener = listener;
    }

    public interface ItemUpdateFindCommunityViewListener {
        void findCommunity();
    }
}
