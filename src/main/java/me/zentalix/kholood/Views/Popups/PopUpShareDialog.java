/*
 * Shows a share dialog, 80% as wide as the given width, with a title, a body line, four share
 * icons and a close icon. It is mirrored right-to-left when UIApplication.LAYOUTDIRECTIONRTL is
 * set. The constructor builds and shows the dialog at once and keeps the text views in fields. One
 * of loadShareObituary, loadShareCommunity or loadShareMemorial then fills the title and body for
 * the item being shared. Each share icon only forwards the tap to the ShareDialogListener and
 * leaves the dialog open, so only the close icon or a touch outside dismisses it.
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

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class PopUpShareDialog {

    private TypedValue outValue;
    TextView titleTextView,shareBodyTextView;
    ImageButton closeImageButton,facebookImageButton,whatsappImageButton,twitterImageButton,emailImageButton;
    /**
     * Checked on each tap, so the share icons do nothing until it is set.
     */
    ShareDialogListener listener;

    @SuppressLint("WrongViewCast")
    public PopUpShareDialog(final Context context, int width, int height) {

        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.item_popup_share_dialog);
            // Tell the window of the dialog that it has a rounded-rect
            // background.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round_corner);
            // A width of 720 gives 720 * 80 / 100 = 576 pixels.
            dialog.getWindow().setLayout(width * 80 / 100, LayoutParams.WRAP_CONTENT);
            // get value for press effect
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                outValue = new TypedValue();
                // Its resourceId gives every icon, the close icon included, the theme's
                // pressed-state background.
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }

            // The direction is set on the root layout, so child views left at the default inherit
            // the mirrored layout.
            if(UIApplication.LAYOUTDIRECTIONRTL){
                setLayoutDirectionRTL(dialog);
            }

            titleTextView = dialog.findViewById(R.id.titleTextView);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            titleTextView.setTypeface(UIApplication.DefaultTypeFace);

            shareBodyTextView = dialog.findViewById(R.id.shareBodyTextView);
            shareBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The body uses the bold face, while the title uses the default face.
            shareBodyTextView.setTypeface(UIApplication.BoldTypeFace);

            closeImageButton = dialog.findViewById(R.id.closeImageButton);
            closeImageButton.setBackgroundResource(outValue.resourceId);
            closeImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            facebookImageButton = dialog.findViewById(R.id.facebookImageButton);
            facebookImageButton.setBackgroundResource(outValue.resourceId);
            facebookImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {

                        // There is no dismiss here, so the dialog stays up after a share tap.
                        listener.shareFacebook();
                    }
                }
            });

            whatsappImageButton = dialog.findViewById(R.id.whatsappImageButton);
            whatsappImageButton.setBackgroundResource(outValue.resourceId);
            whatsappImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.shareWhatsapp();
                    }
                }
            });

            twitterImageButton = dialog.findViewById(R.id.twitterImageButton);
            twitterImageButton.setBackgroundResource(outValue.resourceId);
            twitterImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.shareTwitter();
                    }
                }
            });

            emailImageButton = dialog.findViewById(R.id.emailImageButton);
            emailImageButton.setBackgroundResource(outValue.resourceId);
            emailImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.shareEmail();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {

        }
    }

    private void setLayoutDirectionRTL(Dialog dialog) {

        // Sets layout and text direction on the root, plus text direction on the body view itself.
        dialog.findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        dialog.findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        dialog.findViewById(R.id.shareBodyTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }


    public void setOnShareDialogListener(ShareDialogListener shareDialogListener) {

        this.listener = shareDialogListener;
    }

    public interface ShareDialogListener {

        void shareFacebook();

        void shareWhatsapp();

        void shareTwitter();

        void shareEmail();

    }

    public void loadShareObituary(Obituary obituary) {

        try {

            // Only an exact match with the obituary type id picks the obituary wording; any other
            // category gets the commemoration title and message.
            if(obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
                titleTextView.setText((String) UIApplication.AppVariables.get("shareObituaryTitle"));

                String obituaryFullName= obituary.getFullName();
                // The body is the "share" string, the full name and the "shareobituarymsg" string,
                // joined by single spaces.
                shareBodyTextView.setText((String)UIApplication.AppVariables.get("share") + " " + obituaryFullName + " " + (String) UIApplication.AppVariables.get("shareobituarymsg"));
            }else{
                titleTextView.setText((String) UIApplication.AppVariables.get("shareCommemorationTitle"));

                String obituaryFullName= obituary.getFullName();
                shareBodyTextView.setText((String)UIApplication.AppVariables.get("share") + " " + obituaryFullName + " " + (String) UIApplication.AppVariables.get("shareCommemorationmsg"));
            }
        }catch (Exception e){

        }

    }
    /**
     * Uses the same body pattern with the community name and the "sharecommunitymsd" string, with
     * no category check.
     */
    public void loadShareCommunity(Community community) {

        try {

                titleTextView.setText((String) UIApplication.AppVariables.get("shareCommunityTitle"));
                shareBodyTextView.setText((String)UIApplication.AppVariables.get("share") + " " + community.getCommunityName().toString() + " " + (String) UIApplication.AppVariables.get("sharecommunitymsd"));

        }catch (Exception e){

        }

    }

    /**
     * Unlike the others, the body starts with the "shareMemorialStartmsg" string instead of
     * "share", then the full name and the "shareMemorialmsd" string.
     */
    public void loadShareMemorial(Memorial memorial) {

        try {

                titleTextView.setText((String) UIApplication.AppVariables.get("shareMemorialTitle"));
                shareBodyTextView.setText((String)UIApplication.AppVariables.get("shareMemorialStartmsg") + " " + memorial.getFullName().toString() + " " + (String) UIApplication.AppVariables.get("shareMemorialmsd"));

        }catch (Exception e){

        }

    }
}
