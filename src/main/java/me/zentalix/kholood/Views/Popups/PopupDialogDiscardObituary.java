/*
 * Builds and immediately shows a modal dialog with a title, a message, a close icon and two text
 * buttons, sized from the screen width and height the caller passes in. The constructor does all
 * of the setup and calls show(), so load() and loadCancel() only rewrite text, visibility and
 * margins on a dialog that is already on screen. The listener is attached afterwards through the
 * setter. The discard and save buttons report to the listener, if one is set, and then dismiss the
 * dialog, while the close icon and touches outside dismiss it with no callback.
 */
package me.zentalix.kholood.Views.Popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class PopupDialogDiscardObituary {
    /**
     * Null until setPopupDialogDiscardObituaryListener is called. It is read on each click, so a
     * listener set after the constructor has shown the dialog still receives the callbacks.
     */
    PopupDialogDiscardObituaryListener listener;
    private TextView titleTextView, messageTextView;
    /**
     * Holds the theme's selectableItemBackground resolved in the constructor; its resourceId gives
     * the close icon and both text buttons the standard press highlight.
     */
    private TypedValue outValue;
    int width;
    /**
     * Kept so loadCancel can derive the message margins from it after construction.
     */
    int height;
    private ImageButton cancelButton, closeImageButton;
    private TextView discardButton, saveButton;


    public PopupDialogDiscardObituary(Context context, int width, int height) {
        try {
            final Dialog popupDialog = new Dialog(context);

            this.width = width;
            this.height = height;

            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setCanceledOnTouchOutside(true);
            popupDialog.setContentView(R.layout.item_popup_discard_obituray_dialog);
            popupDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round_corner);
            // The dialog is 80% of the passed width, multiplied before dividing in integer math:
            // width 1080 gives 1080*80/100 = 864 px, and the height wraps the content.
            popupDialog.getWindow().setLayout(width*80/100, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }

            // Converts 15 dp to pixels and truncates the result: density 2.0 gives 30 px, and
            // density 1.5 gives 22 px (22.5 truncated).
            int defaultPadding = (int) (15 * context.getResources().getDisplayMetrics().density);

            titleTextView = (TextView) popupDialog.findViewById(R.id.titleTextView);
            titleTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 18);
            titleTextView.setTypeface(UIApplication.DefaultTypeFace);

            messageTextView = (TextView) popupDialog.findViewById(R.id.messageTextView);
            messageTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
            messageTextView.setTypeface(UIApplication.DefaultTypeFace);

            //region closeImageButton
            closeImageButton = (ImageButton) popupDialog.findViewById(R.id.closeImageButton);
            closeImageButton.setBackgroundResource(outValue.resourceId);
            closeImageButton.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDialog.dismiss();
                }
            });
            //endregion

            View discardLayout, saveLayout;
            saveLayout = popupDialog.findViewById(R.id.saveLayout);
            // Both button containers and both buttons take 28% of the passed width, for example
            // 1080*28/100 = 302 px (302.4 truncated).
            saveLayout.getLayoutParams().width = width*28/100;

            discardLayout = popupDialog.findViewById(R.id.discardLayout);
            discardLayout.getLayoutParams().width = width*28/100;

            discardButton = (TextView) popupDialog.findViewById(R.id.discardButton);
            discardButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
            discardButton.setTypeface(UIApplication.DefaultTypeFace);
            // The label comes from the app-wide text map under the key discardbutton, and
            // loadCancel can replace it later.
            discardButton.setText(UIApplication.AppVariables.get("discardbutton"));
            discardButton.setBackgroundResource(outValue.resourceId);
            // These paddings are raw pixels, not scaled by density the way defaultPadding is.
            discardButton.setPadding(8,8,8,8);
            discardButton.getLayoutParams().width = width*28/100;
            discardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The callback runs before dismiss, so the listener acts while the dialog is
                    // still showing; with no listener the click only closes the dialog.
                    if (listener != null) {
                        listener.discardClick();
                    }
                    popupDialog.dismiss();
                }
            });

            saveButton = (TextView) popupDialog.findViewById(R.id.saveButton);
            saveButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
            saveButton.setTypeface(UIApplication.DefaultTypeFace);
            saveButton.setText(UIApplication.AppVariables.get("savebutton"));
            saveButton.setBackgroundResource(outValue.resourceId);
            saveButton.setPadding(8,8,8,8);
            saveButton.getLayoutParams().width = width*28/100;
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.saveClick();
                    }
                    popupDialog.dismiss();

                }
            });

            // Right-to-left is applied to the root layout and also set directly on the title and
            // message views.
            if (UIApplication.LAYOUTDIRECTIONRTL) {
                setLayoutDirectionRTL(popupDialog);
                titleTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                titleTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
                messageTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                messageTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
            }


            // Showing happens inside the constructor, and any exception thrown before this line is
            // caught below and discarded, so the dialog then does not appear.
            popupDialog.show();
        }catch (Exception e){}

    }

    /**
     * Fills the title and message on the visible dialog. Any exception, such as these views still
     * being null because construction stopped early, is caught and ignored.
     */
    public void load(String title, String message){
        try{
            titleTextView.setText(title);
            messageTextView.setText(message);
        }catch (Exception e){

        }
    }

    /**
     * Sets both layout and text direction on the view with id globalLayout, and its children
     * inherit these unless they set their own.
     */
    public void setLayoutDirectionRTL(Dialog popupDialog){
        popupDialog.findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        popupDialog.findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
    }

    public void setPopupDialogDiscardObituaryListener(PopupDialogDiscardObituaryListener listener) {
        this.listener = listener;
    }

    public interface PopupDialogDiscardObituaryListener{
        void discardClick();
        void saveClick();
    }

    /**
     * Switches to a confirmation style: it hides the title and the close icon, sets the message
     * and relabels the save and discard buttons with the given texts. The top and bottom message
     * margins become 3% of the stored height, for example 1920*3/100 = 57 px. The cast needs
     * RelativeLayout params, and any exception silently stops the remaining steps.
     */
    public void loadCancel(String message, String save, String discard){
        try {
            titleTextView.setVisibility(View.GONE);
            messageTextView.setText(message);
            ((RelativeLayout.LayoutParams)messageTextView.getLayoutParams()).bottomMargin=height *3/100;
            ((RelativeLayout.LayoutParams)messageTextView.getLayoutParams()).topMargin=height *3/100;
            saveButton.setText(save);
            discardButton.setText(discard);
            closeImageButton.setVisibility(View.GONE);

        }catch (Exception e){

        }
    }

}
