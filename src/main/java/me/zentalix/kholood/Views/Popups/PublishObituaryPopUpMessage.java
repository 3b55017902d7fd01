/*
 * Builds a RelativeLayout, not a dialog, that shows a submitted obituary together with a row of
 * sharing buttons. The constructor inflates the layout, resolves the press-highlight background,
 * wires the buttons in doLayout and applies right-to-left direction when the app is set that way.
 * Each sharing button and the embedded obituary item forward to the listener if one is set.
 * loadObituaryItem has to follow construction, because it adds an item view into the container
 * that doLayout found.
 */
package me.zentalix.kholood.Views.Popups;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.ItemObituariesAndCommemorationsView;

public class PublishObituaryPopUpMessage extends RelativeLayout{
    PublishObituaryPopUpMessageListener listener;
    Context context;
    public PublishObituaryPopUpMessage(Context context, int width, int heght) {
        super(context);
        try {
            this.context = context;
            this.width = width;
            this.heght = heght;
            // The inflated layout becomes a child of this view, so the findViewById calls below
            // search inside it.
            addView(inflate(context, R.layout.publish_obituary_popup_message, null));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            }

            // doLayout reads outValue, so it must follow the theme lookup above. An exception
            // inside it is swallowed by the constructor's catch and also skips the right-to-left
            // step.
            doLayout();

            if (UIApplication.LAYOUTDIRECTIONRTL) {
                this.setLayoutDirectionRTL();
            }

        }catch (Exception e){
        }
    }
    private RelativeLayout obituaryItemLayout;
    private ImageButton shareImageButton, facebookImageButton, twitterImageButton, whatsappImageButton, emailImageButton;
    private TextView spreadTheNewsTextView;
    /**
     * Stored so loadObituaryItem can pass the same size to the item view it creates.
     */
    int width, heght;
    private TypedValue outValue;


    /**
     * Looks up the item container and the sharing buttons and styles the caption. Every button
     * gets the press highlight and a click handler that calls the matching listener method only
     * when a listener is set.
     */
    private void doLayout(){
        obituaryItemLayout = (RelativeLayout) findViewById(R.id.obituaryItemLayout);

        spreadTheNewsTextView = (TextView) findViewById(R.id.spreadTheNewsTextView);
        spreadTheNewsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        spreadTheNewsTextView.setTypeface(UIApplication.BoldTypeFace);
        spreadTheNewsTextView.setText(UIApplication.AppVariables.get("spreadthenews"));

        facebookImageButton = (ImageButton) findViewById(R.id.facebookImageButton);
        facebookImageButton.setBackgroundResource(outValue.resourceId);
        facebookImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.spreadOnFacebook();
                }
            }
        });

        whatsappImageButton = (ImageButton) findViewById(R.id.whatsappImageButton);
        whatsappImageButton.setBackgroundResource(outValue.resourceId);
        whatsappImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.spreadOnWhatsapp();
                }
            }
        });

        twitterImageButton = (ImageButton) findViewById(R.id.twitterImageButton);
        twitterImageButton.setBackgroundResource(outValue.resourceId);
        twitterImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.spreadOnTwitter();
                }
            }
        });

        emailImageButton = (ImageButton) findViewById(R.id.emailImageButton);
        emailImageButton.setBackgroundResource(outValue.resourceId);
        emailImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.spreadOnEmail();
                }
            }
        });

        shareImageButton = (ImageButton) findViewById(R.id.shareImageButton);
        shareImageButton.setBackgroundResource(outValue.resourceId);
        shareImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.share();
                }
            }
        });
    }



    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Reverses setLayoutDirectionRTL on the same root view by setting left-to-right layout and
     * text direction.
     */
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    public void setPublishObituaryPopUpMessageListener(PublishObituaryPopUpMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Creates an item view sized from the stored width and heght, adds it into obituaryItemLayout
     * and fills it with loadFromSubmitObituary. Each call appends another item without removing
     * earlier ones, and tapping an item passes that same obituary to loadDetailObituary.
     * Exceptions, including a null container after a failed construction, are caught and ignored.
     */
    public void loadObituaryItem(final Obituary obituary){
        try{
            ItemObituariesAndCommemorationsView item = new ItemObituariesAndCommemorationsView(context, width, heght);
            obituaryItemLayout.addView(item);
            item.loadFromSubmitObituary(obituary);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.loadDetailObituary(obituary);
                    }
                }
            });
        }catch (Exception e){

        }
    }


    /**
     * Five methods answer the five sharing buttons, and loadDetailObituary answers a tap on the
     * embedded obituary item.
     */
    public interface PublishObituaryPopUpMessageListener{
        void spreadOnFacebook();
        void spreadOnWhatsapp();
        void spreadOnTwitter();
        void spreadOnEmail();
        void share();
        void loadDetailObituary(Obituary obituary);
    }
}
