/*
 * Builds a title-less, rounded dialog 80% as wide as the given width, with one message line, a
 * confirm button and a close icon, and shows it at once. The constructor does all the setup and
 * keeps the message and button views in fields, so the later load methods can fill in text.
 * loadErrorMSG maps a known error code to a localized string from UIApplication.AppVariables. The
 * other load methods show their argument as given, and loadMSG also relabels the button. A
 * listener is told when the button is pressed, while the close icon and an outside touch only
 * dismiss.
 */
package me.zentalix.kholood.Views.Popups;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class PopUpDialogErrorMSG {

    private TypedValue outValue;
    int width, height;
    private TextView textView;
    private TextView button;
    private ImageButton closeImageButton;
    /**
     * Read at click time, so it can be set after the constructor has already shown the dialog;
     * while it is null the button only dismisses.
     */
    PopUpDialogErrorMSGListener listener;

    @SuppressLint("WrongViewCast")
    public PopUpDialogErrorMSG(final Context context, int getwidth, int getheight) {

        try {

            width = getwidth;
            height = getheight;
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.item_popup_error_msg_dialog);
            // Tell the window of the dialog that it has a rounded-rect
            // background.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round_corner);
            // Integer math on the passed width: 1080 gives 1080 * 80 / 100 = 864 pixels, and the
            // height follows the content.
            dialog.getWindow().setLayout(width * 80 / 100, LayoutParams.WRAP_CONTENT);
            // get value for press effect
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                outValue = new TypedValue();
                // With resolveRefs true, resourceId holds the theme's selectable-background
                // drawable, used below as the pressed-state background of both buttons.
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }

            //get scale for to set 15dp for padding
            float scale = context.getResources().getDisplayMetrics().density;
            // The cast truncates to whole pixels: at density 2.625, 15 * 2.625 = 39.375 becomes
            // 39.
            int padding_15dp = (int) (15 * scale);

            textView = dialog.findViewById(R.id.textView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTypeface(UIApplication.DefaultTypeFace);

            button = dialog.findViewById(R.id.button);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            button.setTypeface(UIApplication.DefaultTypeFace);
            button.setText((String)UIApplication.AppVariables.get("ok"));
            button.setBackgroundResource(outValue.resourceId);
            // Vertical padding is a quarter of the horizontal, so 39 becomes 39 / 4 = 9 pixels in
            // the example above.
            button.setPadding(padding_15dp,padding_15dp/4,padding_15dp,padding_15dp/4);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                    {
                        // The listener runs before dismiss, while the dialog is still showing.
                        listener.confirmClick();
                    }
                    dialog.dismiss();
                }
            });

            closeImageButton = dialog.findViewById(R.id.closeImageButton);
            closeImageButton.setBackgroundResource(outValue.resourceId);
            closeImageButton.setPadding(padding_15dp,padding_15dp,padding_15dp,padding_15dp);
            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Matches the code exactly and case-sensitively, trying each known code in turn. An empty
     * string gives the generic try-again text, and any unmatched text is displayed unchanged. For
     * example, "TOKEN_EXPIRED" shows the error_token_expired string, while "Server busy" is shown
     * as is.
     */
    public void loadErrorMSG(String error) {

        try {

            Log.d("00112233",(String)UIApplication.AppVariables.get("pleasetryagainlater"));
            if (error.isEmpty()){
                textView.setText((String)UIApplication.AppVariables.get("pleasetryagainlater"));
            } else if(error.equals("NO_MATCHING_ITEM")){

                textView.setText((String)UIApplication.AppVariables.get("error_no_such_item_matching"));
            } else if(error.equals("ID_NOT_NUMERIC")){

                textView.setText((String)UIApplication.AppVariables.get("error_non_numeric_ID"));
            } else if(error.equals("DEVICEID_MISSING")){

                textView.setText((String)UIApplication.AppVariables.get("error_deviceId_missing"));
            } else if(error.equals("TOKEN_EXPIRED")){

                textView.setText((String)UIApplication.AppVariables.get("error_token_expired"));
            }else if(error.equals("THANKYOU_FAIL")){

                textView.setText((String)UIApplication.AppVariables.get("errorTHANKYOU_FAIL"));
            }else  if(error.equals("NOT_ALLOWED")){

                textView.setText((String)UIApplication.AppVariables.get("errorTHANKYOU_FAIL"));
            }else {
                textView.setText(error);
            }

        }catch (Exception e){

        }
    }

    /**
     * Shows the text unchanged, with no code lookup.
     */
    public void loadLoginRegisterErrorMSG(String error) {

        try {

                textView.setText(error);

        }catch (Exception e){

        }
    }

    public void setButtonWidth() {

    }

    public void setPopUpDialogErrorMSGListener(PopUpDialogErrorMSGListener popUpDialogErrorMSGListener) {

        this.listener = popUpDialogErrorMSGListener;
    }

    public interface PopUpDialogErrorMSGListener {
        void confirmClick();
    }

    /**
     * Same as loadLoginRegisterErrorMSG: the text is shown as passed, with no code lookup.
     */
    public void loadDirectErrorMSG(String error) {

        try {

            textView.setText(error);

        }catch (Exception e){

        }
    }


    /**
     * Relabels the button with the "login" string, but the button still only calls confirmClick
     * and dismisses.
     */
    public void loadMSG(String message) {

        try {
            textView.setText(message);
            button.setText((String) UIApplication.AppVariables.get("login"));
        }catch (Exception e){

        }
    }
}
