/*
 * Builds the guest-book section of a memorial: a title, a "more" link, up to three message rows,
 * or an empty-state panel with a leave-message button. The constructor inflates the layout, and
 * doLayout sets the texts from UIApplication.AppVariables and wires both buttons to the optional
 * listener. If the app-wide flag is set, the constructor then switches to right-to-left.
 * loadGuestBook decides between the message rows and the empty panel.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemGuestBookListView extends RelativeLayout {

    Context mContext;
    int mWidth, mHeight;
    private LinearLayout globalLayout;
    private ConstraintLayout nodataLayout;
    private TextView titleTextView, moreTextView;

    private TextView headerTextView, messageTextView;
    private Button leaveMessageButton;


    /**
     * w and h are stored before doLayout and are passed on to every ItemGuestBookView row that
     * loadGuestBook creates.
     */
    public ItemGuestBookListView(Context c, int w, int h) {
        super(c);

        mContext = c;
        mWidth = w;
        mHeight = h;
        addView(inflate(mContext, R.layout.item_guest_book_list_view, null));

        doLayout();

        // Only right-to-left is applied here; otherwise the layout keeps the direction it was
        // inflated with.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }


    }

    public void setLayoutDirectionRTL() {
        (findViewById(R.id.globalLayout)).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        (findViewById(R.id.globalLayout)).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        (findViewById(R.id.globalLayout)).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        (findViewById(R.id.globalLayout)).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void doLayout() {

        // globalLayout is both the root sized to the given width and the container that message
        // rows are appended to.
        globalLayout = (LinearLayout) findViewById(R.id.globalLayout);
        globalLayout.getLayoutParams().width = mWidth;

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setText(UIApplication.AppVariables.get("guestBookMsg"));

        moreTextView = (TextView) findViewById(R.id.moreTextView);
        moreTextView.setTypeface(UIApplication.DefaultTypeFace);
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        moreTextView.setText(UIApplication.AppVariables.get("moreMessage"));
        moreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.loadMoreMessage();
                }
            }
        });

        nodataLayout = (ConstraintLayout) findViewById(R.id.nodataLayout);
        // The empty-state panel stays hidden until loadGuestBook finds no messages.
        nodataLayout.setVisibility(GONE);

        headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setTypeface(UIApplication.BoldTypeFace);
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerTextView.setText(UIApplication.AppVariables.get("guestBookIsEmptyMsg"));

        messageTextView = (TextView) findViewById(R.id.messageTextView);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageTextView.setText(UIApplication.AppVariables.get("guestBookNoMsg"));

        leaveMessageButton = (Button) findViewById(R.id.leaveMessageButton);
        leaveMessageButton.setTypeface(UIApplication.DefaultTypeFace);
        leaveMessageButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        leaveMessageButton.setText(UIApplication.AppVariables.get("leaveamessage"));

        leaveMessageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.leaveamessage();
                }
            }
        });

    }


    /**
     * Rows are appended after the views already in globalLayout. The method removes none, so each
     * call adds its rows to those from earlier calls.
     */
    public void loadGuestBook(ArrayList<Remembrance> remembranceArrayList) {

        // A null list is treated as empty, so it shows the empty-state panel instead of throwing.
        if (remembranceArrayList == null) {
            remembranceArrayList = new ArrayList<>();
        }

        // The more link is shown whenever at least one message exists, even when all messages fit
        // in the preview.
        if (remembranceArrayList.size() != 0) {
            nodataLayout.setVisibility(View.GONE);
            moreTextView.setVisibility(View.VISIBLE);

            for (int i = 0; i < remembranceArrayList.size(); i++) {
                ItemGuestBookView itemGuestBookView = new ItemGuestBookView(mContext, mWidth, mHeight);
                itemGuestBookView.loadMessageText(remembranceArrayList.get(i));
                globalLayout.addView(itemGuestBookView);

                // Show at most three messages
                if (i == 2) {
                    // For five messages, indices 0, 1 and 2 are added and the loop stops after
                    // index 2, leaving three rows. Lists of three or fewer end the loop on their
                    // own.
                    break;
                }
            }
        } else {
            nodataLayout.setVisibility(View.VISIBLE);
            moreTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Receives the more-link and leave-message taps; both handlers skip the call while this is
     * null.
     */
    ItemGuestBookListViewListener listener;

    public void setOnItemGuestBookListViewListener(ItemGuestBookListViewListener listener) {
        this.listener = listener;
    }

    public interface ItemGuestBookListViewListener {
        void loadMoreMessage();

        void leaveamessage();
    }

}
