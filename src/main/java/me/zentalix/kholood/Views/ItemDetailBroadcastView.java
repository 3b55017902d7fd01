/*
 * Shows one broadcast message with its name as the title, its body and its publish date. The
 * constructor inflates the layout, sets fonts and applies the app-wide RTL flag. Each load then
 * sets direction from content in two steps: the name's script sets the direction of the whole view
 * through setLayoutDirectionRTL or LTR, which also rewrites the message view. The message's own
 * script then overrides the message view alone. The message step must follow the name step, or the
 * whole-view call would undo it.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.BroadcastMessage;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemDetailBroadcastView extends RelativeLayout {

    private TextView messageTextView, titleTextView, dateTextView;

    public ItemDetailBroadcastView(Context context, int width, int height) {
        super(context);

        addView(inflate(context, R.layout.item_detail_broadcast_view, null));
        doLayout();

        // This is only the starting direction; load sets it again from the message content.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
    }

    private void doLayout() {
        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        dateTextView = (TextView) findViewById(R.id.dateTextView);
        dateTextView.setTypeface(UIApplication.DefaultTypeFace);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    }

    public void load(BroadcastMessage broadcastMessage) {

        // The name decides the container and title direction, and the typeface follows from the
        // same test.
        if (Configuration.isProbablyArabic(broadcastMessage.getName())) {
            setLayoutDirectionRTL();
            titleTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
            // The Arabic title is shrunk to 12 dp; the other branch restores 14 dp for a reused
            // view.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            setLayoutDirectionLTR();
            titleTextView.setTypeface(UIApplication.EnBoldTypeFace);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        // Checked after the name step on purpose, so a message in one script under a title in
        // another still gets its own direction and typeface.
        if (Configuration.isProbablyArabic(broadcastMessage.getBroadcastMessage())) {
            messageTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
            messageTextView.setTextDirection(TEXT_DIRECTION_RTL);
            messageTextView.setTypeface(UIApplication.ArabicTypeFace);
        } else {
            messageTextView.setLayoutDirection(LAYOUT_DIRECTION_LTR);
            messageTextView.setTextDirection(TEXT_DIRECTION_LTR);
            messageTextView.setTypeface(UIApplication.EnTypeFace);
        }

        messageTextView.setText(broadcastMessage.getBroadcastMessage());
        messageTextView.setText(broadcastMessage.getBroadcastMessage());
        titleTextView.setText(broadcastMessage.getName());
        // If the date conversion throws, the exception is swallowed and the date view keeps
        // whatever text it already had.
        try {
            dateTextView.setText(broadcastMessage.convertReceivedDate(broadcastMessage.getPublishDate()));
        } catch (Exception e) {
        }
    }


    /**
     * Uses messageTextView and titleTextView, so it is valid only after doLayout has assigned
     * them.
     */
    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
        messageTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        messageTextView.setTextDirection(TEXT_DIRECTION_RTL);
        titleTextView.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        titleTextView.setTextDirection(TEXT_DIRECTION_RTL);
    }

    /**
     * Mirrors setLayoutDirectionRTL for the same four targets: the container, the message and the
     * title.
     */
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
        messageTextView.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        messageTextView.setTextDirection(TEXT_DIRECTION_LTR);
        titleTextView.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        titleTextView.setTextDirection(TEXT_DIRECTION_LTR);
    }


}
