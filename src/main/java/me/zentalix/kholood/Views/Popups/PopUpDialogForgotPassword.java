/*
 * Shows a dialog that asks for an email address, 80% as wide as the given width, and hands the
 * entered address to a listener. The constructor builds and shows the dialog at once and keeps the
 * prompt, field and buttons in fields; loadErrorMSG can later replace the prompt text. The confirm
 * button refuses a blank entry by showing an error on the surrounding TextInputLayout, and any
 * edit to the field clears that error again. Confirm and close both hide the keyboard before
 * notifying the listener and dismissing, while a touch outside dismisses with no listener call.
 */
package me.zentalix.kholood.Views.Popups;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class PopUpDialogForgotPassword {

    private TypedValue outValue;
    private TextView textView;
    private EditText emailEditText;
    private TextView button;
    private ImageButton closeImageButton;
    /**
     * Read at click time, so it may be set after construction; while it is null, confirm and close
     * still dismiss the dialog.
     */
    PopUpDialogLoginMSGListener listener;

    @SuppressLint("WrongViewCast")
    public PopUpDialogForgotPassword(final Context context          , int width, int height) {

        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.item_popup_forgot_dialog);
            // Tell the window of the dialog that it has a rounded-rect
            // background.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round_corner);
            // A width of 720 gives 720 * 80 / 100 = 576 pixels; the height wraps the content.
            dialog.getWindow().setLayout(width * 80 / 100, LayoutParams.WRAP_CONTENT);
            // get value for press effect
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }

            //get scale for to set 15dp for padding
            float scale = context.getResources().getDisplayMetrics().density;
            // This is 15 dp in whole pixels, e.g. 15 * 3.0 = 45 at density 3. Only the close icon
            // uses it, with half that (22) top and bottom.
            int padding_15dp = (int) (15 * scale);


            textView = dialog.findViewById(R.id.textView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setTypeface(UIApplication.DefaultTypeFace);
            // The prompt starts as the missing-email text until loadErrorMSG replaces it.
            textView.setText((String)UIApplication.AppVariables.get("error_missing_email"));


            final TextInputLayout text_input_layout = dialog.findViewById(R.id.text_input_layout);

            emailEditText = dialog.findViewById(R.id.emailEditText);
            emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            emailEditText.setTypeface(UIApplication.DefaultTypeFace);
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Runs on every edit, so the error from a blank confirm shows only until the
                    // user types again.
                    text_input_layout.setErrorEnabled(false);

                }
            });

            button = dialog.findViewById(R.id.button);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            button.setTypeface(UIApplication.DefaultTypeFace);
            button.setText((String)UIApplication.AppVariables.get("confirm"));
            button.setBackgroundResource(outValue.resourceId);
            // These are raw pixel values, not scaled by density the way padding_15dp is.
            button.setPadding(11,8,11,8);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trim makes a whitespace-only entry count as blank; in that case the
                    // dialog stays open and the listener is not called.
                    if(emailEditText.getText().toString().trim().equals("")){

                        text_input_layout.setError((String)UIApplication.AppVariables.get("error_missing_email"));
                        return;
                    }

                    Configuration.hideKeyboardFrom(context,view);

                    if(listener != null)
                    {
                        // Passes the text as typed, untrimmed; trimming only decides the blank
                        // check above.
                        listener.confirmClick(emailEditText.getText().toString());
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
                    Configuration.hideKeyboardFrom(context,view);

                    if(listener != null)
                    {
                        // Lets the caller tell a cancel by the close icon apart from a
                        // confirmClick.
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
     * confirmClick gets a non-blank entry, and dismiss fires only from the close icon, never from
     * an outside touch.
     */
    public interface PopUpDialogLoginMSGListener {
        void confirmClick(String email);

        void dismiss();
    }
}
