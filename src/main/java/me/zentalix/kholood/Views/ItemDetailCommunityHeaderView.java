/*
 * Draws the header of a community detail screen: a round image, the community name, a member-count
 * and location line, and a join button. The constructor inflates the layout, sizes the views from
 * the given width and shows the join button only when UIApplication.localUserInfo reports an
 * authorized user. Taps on the image and on the button are forwarded to an optional listener. load
 * fills the button state, name, member line and image for one Community and can be called again on
 * the same view.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Community;
import me.zentalix.kholood.DataObject.ConverterArabicNumbers;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemDetailCommunityHeaderView extends RelativeLayout {

    ItemDetailCommunityHeaderListener listener;
    Context context;
    /**
     * The initial instance is replaced in the constructor by the shared
     * UIApplication.localUserInfo.
     */
    LocalUserInfo localUserInfo = new LocalUserInfo();

    CircleImageView profileImageView;
    TextView communityNameTextView, communityMemberTextView;
    Button joinedButton;

    int width, height;
    private DisplayImageOptions options;
    /**
     * Holds the last parsed member count and keeps it across load calls.
     */
    private int number = 0;

    public ItemDetailCommunityHeaderView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.context = context;
        localUserInfo = UIApplication.localUserInfo;
        addView(inflate(context, R.layout.item_detail_community_hearder_view, null));
        doLayout();

        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }
        if(!localUserInfo.isAuthorized()){
            // INVISIBLE rather than GONE keeps the button's space, so the rest of the header does
            // not shift for signed-out users.
            joinedButton.setVisibility(INVISIBLE);
        }else{
            joinedButton.setVisibility(VISIBLE);
        }
    }

    private void doLayout() {
        // The c_group placeholder is used while loading, on failure and for an empty URI. Images
        // are cached on disk and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
        // They are scaled exactly to the view and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.c_group)
                .showImageOnFail(R.drawable.c_group)
                .showImageForEmptyUri(R.drawable.c_group).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        profileImageView = (CircleImageView) findViewById(R.id.profileImageView);
        // Square image at 28% of the width: 1080 gives 30240 / 100 = 302 pixels on each side.
        profileImageView.getLayoutParams().width = width * 28 / 100;
        profileImageView.getLayoutParams().height = width * 28 / 100;

        profileImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the tapped view so the listener can use it for the enlarged image.
                    listener.imageZouming(v);
                }
            }
        });

        communityNameTextView = (TextView) findViewById(R.id.communityNameTextView);
        communityNameTextView.setTypeface(UIApplication.BoldTypeFace);
        communityNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Caps the name at 75% of the width, 810 pixels for a width of 1080.
        communityNameTextView.getLayoutParams().width = width * 75 / 100;


        communityMemberTextView = (TextView) findViewById(R.id.communityMemberTextView);
        communityMemberTextView.setTypeface(UIApplication.DefaultTypeFace);
        communityMemberTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);


        joinedButton = (Button) findViewById(R.id.joinedButton);
        joinedButton.setTypeface(UIApplication.DefaultTypeFace);
        joinedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Starting label only; load replaces it based on isJoined.
        joinedButton.setText(UIApplication.AppVariables.get("joined"));
        joinedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.joinClick();
                }
            }
        });

    }

    public void setLayoutDirectionRTL() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_RTL);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(LAYOUT_DIRECTION_LTR);
        findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
    }

    public void load(Community community,boolean isJoined) {

        if (isJoined) {
            joinedButton.setText(UIApplication.AppVariables.get("joined"));
            // The check icon goes at the start edge, which follows the layout direction; the other
            // branch clears it so a reused view loses the icon.
            joinedButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.check_white, 0, 0, 0);
        } else {
            joinedButton.setText(UIApplication.AppVariables.get("join"));
            joinedButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        communityNameTextView.setText(community.getCommunityName());
        // The test reads the text just set. The English branch changes only the typeface and keeps
        // the size from doLayout or an earlier Arabic load.
        if (Configuration.isProbablyArabic(communityNameTextView.getText().toString())) {
            communityNameTextView.setTypeface(UIApplication.ArabicBoldTypeFace);
            communityNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }else{
            communityNameTextView.setTypeface(UIApplication.EnBoldTypeFace);
        }

        // A count of "0" or an empty count skips this block, so the member line keeps its earlier
        // text.
        if (!community.getMemberNumber().equals("0") && !community.getMemberNumber().toString().equals("")) {
            try {
                // If parsing fails, number keeps its previous value, which is 0 on the first load.
                number = Integer.parseInt(community.getMemberNumber());
            } catch (Exception e) {
            }
            // When UIApplication.languageIndex is 2, ConverterArabicNumbers builds the phrase from
            // the count and three Arabic word forms, with the count first and the location after
            // it. Otherwise the location comes first, followed by the raw count string and
            // "members" when number exceeds 1, for example "5" gives location, " - 5 " and the
            // plural word.
            if(UIApplication.languageIndex == 2){
                ConverterArabicNumbers converterArabicNumbers = new ConverterArabicNumbers(number, "مشترك", "مشتركين", "مشتركين");
                communityMemberTextView.setText(converterArabicNumbers.getResult() + " - " + community.getLocation());
            }else{
                // Uses the guarded parse result, so a non-numeric count does not throw here.
                if (number > 1)
                    communityMemberTextView.setText(community.getLocation() + " - " + community.getMemberNumber() + " " + UIApplication.AppVariables.get("members"));
                else
                    communityMemberTextView.setText(community.getLocation() + " - " + community.getMemberNumber() + " " + UIApplication.AppVariables.get("member"));

            }
        }

        // Starts an asynchronous load into the round image with the shared options, so a
        // placeholder shows until the image arrives.
        ImageLoader.getInstance().displayImage(community.getImage(), profileImageView, options);
    }

    public void setItemDetailCommunityHeaderListener(ItemDetailCommunityHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the header's two tap events; both are dropped while no listener is set.
     */
    public interface ItemDetailCommunityHeaderListener {
        public void imageZouming(View v);
        public void joinClick();
    }


}
