/*
 * Shows a confirmation dialog built from the same layout as the discard-obituary popup, with its
 * two buttons relabelled as cancel and ok through the app text map. All setup and the show() call
 * happen inside the constructor, so the caller fills the title and message with load() and
 * attaches the listener afterwards. When a listener is set, the left button calls cancelClick and
 * the right button calls okClick, and both then dismiss the dialog. The close icon and touches
 * outside dismiss it with no callback.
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
import android.widget.TextView;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class PopupDialogRemovePhoto {
    /**
     * Null until setPopupDialogRemovePhotoListener is called. It is checked on each click, so it
     * can be set after the dialog appears.
     */
    PopupDialogRemovePhotoListener mListener;
    private TextView titleTextView, messageTextView;
    private TypedValue outValue;



    private ImageButton cancelButton, closeImageButton;
    private TextView discardButton, saveButton;


    public PopupDialogRemovePhoto(Context context, int width, int height) {
        try {
            final Dialog popupDialog = new Dialog(context);

            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setCanceledOnTouchOutside(true);
            // Reuses the discard-obituary layout, so the ids below (discardButton, saveButton and
            // the rest) come from that layout and do not describe what the buttons mean here.
            popupDialog.setContentView(R.layout.item_popup_discard_obituray_dialog);
            popupDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round_corner);
            // The dialog is 80% of the passed width in integer math, for example 1080*80/100 = 864
            // px, and its height wraps the content.
            popupDialog.getWindow().setLayout(width*80/100, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Direction is applied before the child views are looked up, which works because
            // setContentView has already created them.
            if (UIApplication.LAYOUTDIRECTIONRTL) {
                setLayoutDirectionRTL(popupDialog);
            }

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }

            // 15 dp converted to pixels and truncated: density 3.0 gives 45 px.
            int defaultPadding = (int) (15 * context.getResources().getDisplayMetrics().density);

            titleTextView = (TextView) popupDialog.findViewById(R.id.titleTextView);
            titleTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 18);
            titleTextView.setTypeface(UIApplication.DefaultTypeFace);

            messageTextView = (TextView) popupDialog.findViewById(R.id.messageTextView);
            messageTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 18);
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
            // The buttons and their containers get 23% of the passed width, narrower than the 28%
            // in the discard popup: 1080*23/100 = 248 px (248.4 truncated).
            saveLayout.getLayoutParams().width = width*23/100;

            discardLayout = popupDialog.findViewById(R.id.discardLayout);
            discardLayout.getLayoutParams().width = width*23/100;

            discardButton = (TextView) popupDialog.findViewById(R.id.discardButton);
            discardButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
            discardButton.setTypeface(UIApplication.DefaultTypeFace);
            // The view named discardButton is labelled with the cancelbutton text and reports
            // cancelClick.
            discardButton.setText(UIApplication.AppVariables.get("cancelbutton"));
            discardButton.setBackgroundResource(outValue.resourceId);
            discardButton.setPadding(8,8,8,8);
            discardButton.getLayoutParams().width = width*23/100;
            discardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        mListener.cancelClick();
                    }
                    // Dismissal follows the callback on both buttons, so the listener runs while
                    // the dialog is still open.
                    popupDialog.dismiss();
                }
            });

            saveButton = (TextView) popupDialog.findViewById(R.id.saveButton);
            saveButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
            saveButton.setTypeface(UIApplication.DefaultTypeFace);
            // The view named saveButton is labelled with the ok text and reports okClick.
            saveButton.setText(UIApplication.AppVariables.get("ok"));
            saveButton.setBackgroundResource(outValue.resourceId);
            saveButton.setPadding(8,8,8,8);
            saveButton.getLayoutParams().width = width*23/100;
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        mListener.okClick();
                    }
                    popupDialog.dismiss();

                }
            });



            // Any exception thrown before show() is caught and discarded, so the dialog then does
            // not appear.
            popupDialog.show();
        }catch (Exception e){}

    }

    /**
     * Sets the title and message text on the dialog that is already showing, and any exception is
     * swallowed.
     */
    public void load(String title, String message){
        try{
            titleTextView.setText(title);
            messageTextView.setText(message);
        }catch (Exception e){

        }
    }

    public void setLayoutDirectionRTL(Dialog popupDialog){
        popupDialog.findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        popupDialog.findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
    }

    public void setPopupDialogRemovePhotoListener(PopupDialogRemovePhotoListener listener) {
        this.mListener = listener;
    }

    public interface PopupDialogRemovePhotoListener{
        void cancelClick();
        void okClick();
    }

}
