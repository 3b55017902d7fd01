/*
 * Final step of obituary submission: it shows a popup confirming that the passed obituary is
 * published and lets the user share it. newInstance stores the obituary in the arguments bundle,
 * and onCreate reads it back. onCreateView picks the popup message by category, and
 * onActivityCreated builds the share text, embeds the popup view, empties the saved draft list and
 * wires the popup's buttons to send intents. onActivityCreated uses the layout fields and root
 * view set up in onCreateView, so it depends on the fragment lifecycle calling onCreateView first.
 */
package me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.FamilyMember;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.ModuleSubmitObituary.SubmitObituaryBaseFragment;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PublishObituaryPopUpMessage;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SubmitObituaryPublishFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubmitObituaryPublishFragment extends SubmitObituaryBaseFragment {

    // the fragment initialization parameters
    private static String OBITUARY = "Obituary";
    private TextView messageTextView;
    private RelativeLayout publishObituaryPopUpMessageLayout;
    int width;
    int height;
    /**
     * Replaced in onCreate whenever arguments exist; this default instance stays only if no
     * arguments were set.
     */
    Obituary obituary = new Obituary();
    private OnFragmentInteractionListener listener;
    /**
     * Filled by getSharingText before the popup listener is attached; every share action sends
     * this string as EXTRA_TEXT.
     */
    private String shareText="";

    public SubmitObituaryPublishFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SubmitObituaryPublishFragment.
     */
    public static SubmitObituaryPublishFragment newInstance(Obituary _obituary) {
        // The obituary travels in the arguments Bundle, not a field, so it is restored when the
        // system recreates the fragment; putSerializable requires Obituary to be Serializable.
        SubmitObituaryPublishFragment fragment = new SubmitObituaryPublishFragment();
        Bundle args = new Bundle();

        args.putSerializable(OBITUARY,_obituary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Overwrites the default Obituary with the one passed to newInstance.
            obituary = (Obituary) getArguments().getSerializable(OBITUARY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_submit_obituary_publish, container, false);
        publishObituaryPopUpMessageLayout = (RelativeLayout)view.findViewById(R.id.publishObituaryPopUpMessage);
        // An empty click listener makes the root layout clickable, so taps on it are consumed here
        // instead of reaching views behind the fragment.
        view.findViewById(R.id.globalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        messageTextView=(TextView) view.findViewById(R.id.messageTextView);
        messageTextView.setTypeface(UIApplication.DefaultTypeFace);
        // Size is given in dip, so it scales with screen density but not with the user's font
        // scale setting.
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        // Any category other than the obituary type gets the commemoration text. For example, an
        // item whose category id equals the obituary type id shows the value under
        // publishobituarypopupmessage.
        if (!obituary.getCategoryId().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY)))
        {
            messageTextView.setText(UIApplication.AppVariables.get("publishcommemorationpopupmessage"));
        }
        else {
            messageTextView.setText(UIApplication.AppVariables.get("publishobituarypopupmessage"));
        }
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The popup receives the full display size in pixels, not the size of its container.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        final PublishObituaryPopUpMessage message = new PublishObituaryPopUpMessage(this.getContext(),width,height);
        publishObituaryPopUpMessageLayout.addView(message);
        message.loadObituaryItem(obituary);
        // Must run before any share button can fire, since every listener method reads shareText.
        getSharingText();
        ArrayList<Obituary> obituaryArrayList= new ArrayList<>();
        // Saving an empty list under OBITUARY_DRAFT replaces whatever list was stored under that
        // key, so no draft remains after publishing.
        Configuration.SaveArrayListToPreferences(getActivity(), "OBITUARY_DRAFT",obituaryArrayList);
        message.setPublishObituaryPopUpMessageListener(new PublishObituaryPopUpMessage.PublishObituaryPopUpMessageListener() {
            @Override
            public void spreadOnFacebook() {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Limiting the intent to one app package makes startActivity throw
                // ActivityNotFoundException when that app is not installed; the catch then leaves
                // the tap with no effect.
                sharingIntent.setPackage("com.facebook.katana");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                try {
                    startActivity(sharingIntent);
                }catch (ActivityNotFoundException e){

                }
            }

            @Override
            public void spreadOnTwitter() {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.setPackage("com.twitter.android");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                try {
                    startActivity(sharingIntent);
                }catch (ActivityNotFoundException e){
                    try {
                        // When the app is missing, opens a web share address instead, with the
                        // text URL-encoded as the status parameter; any failure there is also
                        // ignored.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://twitter.com/?status=" + Uri.encode(shareText)));
                        startActivity(intent);
                    } catch(Exception ignored) {

                    }
                }
            }

            @Override
            public void spreadOnWhatsapp() {
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                // Same single-package approach, but the broader catch also swallows any other
                // exception startActivity throws.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                try {
                    startActivity(whatsappIntent);
                }catch (Exception e){

                }
            }

            @Override
            public void spreadOnEmail() {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Khoolood");
                emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // The message/rfc822 type asks the system for an app that handles email. No
                // recipient is set, so the user must fill it in.
                emailIntent.setType("message/rfc822");
                try {

                    startActivity(emailIntent);
                }catch (Exception e){

                }
            }

            @Override
            public void share() {
                // No package is set, so the system offers any app that accepts plain text.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                try {
                    startActivity(sharingIntent);
                }catch (ActivityNotFoundException e){

                }
            }

            // Left empty, so this popup never opens the detail view.
            @Override
            public void loadDetailObituary(Obituary _obituary) {
            }
        });
        // Runs after the view exists, because setLayoutDirectionRTL finds its views through
        // getView().
        if (UIApplication.LAYOUTDIRECTIONRTL){
            setLayoutDirectionRTL();

        }
    }

    /**
     * Layout: full name, a blank line, death and funeral dates, then one line per family field
     * that is not empty, then the obituary URL. A missing or empty middle name is left out.
     */
    public void getSharingText() {
        // For example, with full name A, an empty husband name and father B, the text is A, a
        // blank line, the death line and the funeral line, then the father label with B, then the
        // URL. Labels come from AppVariables.
        shareText = obituary.getFullName() + "\n\n"
                + UIApplication.AppVariables.get("deathday") + " " + obituary.getDeathDate() + "\n"
                + UIApplication.AppVariables.get("funeraldatehint") + " " + obituary.getFuneralDate() + "\n";
        String holderofCondolence = shareText;
        FamilyMember family = new FamilyMember();
        family = this.obituary.getFamily();
        // Each family field is compared with the empty string, so only non-empty fields add a
        // line. Each line is the localized label, a space, the value and a newline, in the fixed
        // order husband, wife, mother, father, children, sister, brother, relatives.
        if (!family.getHusbandName().equals(""))
            shareText = shareText + UIApplication.AppVariables.get("husband") + " " + family.getHusbandName() + "\n";
        if (!family.getWifeName().equals(""))
            shareText = shareText + UIApplication.AppVariables.get("wife") + " " + family.getWifeName() + "\n";
        if (!family.getMother().equals(""))
            shareText = shareText + UIApplication.AppVariables.get("mother") + " " + family.getMother() + "\n";
        if (!family.getFather().equals(""))
            shareText = shareText + UIApplication.AppVariables.get("fathername") + " " + family.getFather() + "\n";
        if (!family.getChildren().equals(""))
            shareText = shareText + UIApplication.AppVariables.get("childrenname") + " " + family.getChildren() + "\n";
        if (!family.getSister().equals(""))
            shareText = shareText + UIApplication.AppVariables.get("sister") + " " + family.getSister() + "\n";
        if (!family.getBrother().equals(""))
            shareText = shareText + UIApplication.AppVariables.get("brother") + " " + family.getBrother() + "\n";
        if (!family.getRelative().equals(""))
            shareText = shareText + UIApplication.AppVariables.get("relatedfamily") + " " + family.getRelative() + "\n";

        // The URL ends the text with no trailing newline.
        shareText += obituary.getUrl().toString();
    }

    private void setLayoutDirectionLTR(){
        // getView() must be non-null, so this may only run after onCreateView has returned.
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    private void setLayoutDirectionRTL(){
        getView().findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getView().findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
        // The message view gets its own text direction as well as the one set on the root layout.
        getView().findViewById(R.id.messageTextView).setTextDirection(View.TEXT_DIRECTION_RTL);
    }


    public void setOnFragmentInteractionListener(OnFragmentInteractionListener _listener) {
        // Stores the listener; nothing else in this fragment reads it.
        this.listener = _listener;
    }

    public interface OnFragmentInteractionListener {
    }


}
