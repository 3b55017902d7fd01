/*
 * Shows a prompt telling the user to log in, reusing the error-message layout with its own default
 * text and a login button, 80% as wide as the given width. The constructor builds and shows the
 * dialog at once; because the text view is kept in a field, loadErrorMSG can swap the message
 * afterwards. The login button calls the listener's confirmClick and the close icon calls its
 * dismiss, each before the dialog is dismissed. A touch outside closes the dialog with no
 * callback.
 */
package me.zentalix.kholood.Views.Popups;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class PopUpDialogLoginMSG {

    private TypedValue outValue;
    private TextView textView;
    private TextView button;
    private ImageButton closeImageButton;
    /**
     * Read when a button is clicked, so setting it after construction still works.
     */
    PopUpDialogLoginMSGListener listener;

    @SuppressLint("WrongViewCast")
    public PopUpDialogLoginMSG(final Context context, int width, int height) {

        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.item_popup_error_msg_dialog);
            // Tell the window of the dialog that it has a rounded-rect
            // background.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round_corner);
            // A width of 1080 gives 1080 * 80 / 100 = 864 pixels.
            dialog.getWindow().setLayout(width * 80 / 100, LayoutParams.WRAP_CONTENT);
            // get value for press effect
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }

            //get scale for to set 15dp for padding
            float scale = context.getResources().getDisplayMetrics().density;
            // At density 2 this is 30 pixels, so the close icon gets 30 left and right and 15 top
            // and bottom.
            int padding_15dp = (int) (15 * scale);


            textView = dialog.findViewById(R.id.textView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setTypeface(UIApplication.DefaultTypeFace);
            // This is the default message until loadErrorMSG replaces it.
            textView.setText((String)UIApplication.AppVariables.get("youMustLoginFirst"));

            button = dialog.findViewById(R.id.button);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            button.setTypeface(UIApplication.DefaultTypeFace);
            button.setText((String)UIApplication.AppVariables.get("loginlower"));
            button.setBackgroundResource(outValue.resourceId);
            // 8 raw pixels on every side, not converted from dp.
            button.setPadding(8,8,8,8);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                    {
                        listener.confirmClick();
                    }
                    dialog.dismiss();
                }
            });

            closeImageButton = dialog.findViewById(R.id.closeImageButton);
            closeImageButton.setBackgroundResource(outValue.resourceId);
            closeImageButton.setPadding(padding_15dp,padding_15dp/2,padding_15dp,padding_15dp/2);
            closeImageButton.setVisibility(View.VISIBLE);
            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                    {
                        listener.dismiss();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {

        }
    }

    public void loadErrorMSG(String error) {

        try {

            textView.setText(error);

        }catch (Exception e){

        }
    }

    public void setPopUpDialogLoginMSGListener(PopUpDialogLoginMSGListener popUpDialogLoginMSGListener) {

        this.listener = popUpDialogLoginMSGListener;
    }

    /**
     * Separates a login request (confirmClick) from closing via the icon (dismiss).
     */
    public interface PopUpDialogLoginMSGListener {
        void confirmClick();

        void dismiss();
    }
}
