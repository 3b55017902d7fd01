/*
 * Shows a friend row with a round avatar, a name, an unfollow button and a check button, used in
 * two modes. load fills the name and avatar for the follow-list mode, while loadSelectFriend swaps
 * the unfollow button for the check button and then fills the same data. selectFriend and
 * unSelectFriend only change the check icon, so the caller keeps track of which rows are selected.
 * Both buttons report to one optional listener, and avatars are fetched through the Universal
 * Image Loader singleton using options built once per row.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.kholood.DataObject.Friend;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemMyFriendView extends RelativeLayout {

    private final CircleImageView imageView;
    private final TextView nameTextView;
    private final Button unfollowButton;
    private final ImageButton selectImageButton;

    private TypedValue outValue;
    /**
     * The options are built once here and reused for every image this row loads.
     */
    private DisplayImageOptions options;

    ItemMyFriendViewListener listener;


    public ItemMyFriendView(Context context, int width, int height) {
        super(context);
        addView(inflate(context, R.layout.item_my_friend_view, null));
        // The avatar_violet placeholder is used while loading, on failure and for an empty URI.
        // RGB_565 uses 2 bytes per pixel instead of 4, the image is decoded scaled to the target
        // size, and it fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_violet)
                .showImageOnFail(R.drawable.avatar_violet)
                .showImageForEmptyUri(R.drawable.avatar_violet)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // The resolved ripple resource is shared as the background of both buttons below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // The image column is 20% of the width and the avatar is a 17% square. For example, width
        // 1000 gives a 200 px column and a 170×170 avatar.
        findViewById(R.id.imageLayout).getLayoutParams().width = width * 20 / 100;

        imageView = (CircleImageView) findViewById(R.id.imageView);
        imageView.getLayoutParams().width = width * 17 / 100;
        imageView.getLayoutParams().height = width * 17 / 100;

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameTextView.setTypeface(UIApplication.DefaultTypeFace);

        unfollowButton = (Button) findViewById(R.id.unfollowButton);
        unfollowButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        unfollowButton.setTypeface(UIApplication.DefaultTypeFace);
        unfollowButton.setBackgroundResource(outValue.resourceId);
        unfollowButton.setText(UIApplication.AppVariables.get("unfollow"));
        unfollowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwarded only when a listener has been set; it is read at click time.
                if (listener != null) listener.unFollow();
            }
        });

        selectImageButton = (ImageButton) findViewById(R.id.selectImageButton);
        selectImageButton.setBackgroundResource(outValue.resourceId);
        selectImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same listener object receives both unFollow and select.
                if (listener != null) listener.select();
            }
        });


        // This runs after nameTextView is assigned, because setLayoutDirectionRTL uses that field
        // directly and would fail if it were still null.
        if (UIApplication.LAYOUTDIRECTIONRTL) {
            setLayoutDirectionRTL();
        }

    }


    public void setLayoutDirectionRTL() {

        this.findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);

        this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);

        nameTextView.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);

        nameTextView.setTextDirection(TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {

        this.findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);

        this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
    }

    public interface ItemMyFriendViewListener {
        public abstract void unFollow();

        public abstract void select();
    }

    public void setItemMyFriendViewListener(ItemMyFriendViewListener eventListener) {
        this.listener = eventListener;
    }


    /**
     * Takes any object but acts only on a Friend. A null or any other type leaves the previous
     * name and image in place.
     */
    public void load(Object object) {

        if (object instanceof Friend) {
            nameTextView.setText(((Friend) object).getName());
            // An empty image URI shows the avatar_violet placeholder, as set in options.
            ImageLoader.getInstance().displayImage(((Friend) object).getImage(), imageView, options);
        }


    }

    /**
     * The unfollow button is hidden and the check button shown even when the object is not a
     * Friend.
     */
    public void loadSelectFriend(Object object) {
        unfollowButton.setVisibility(View.GONE);
        selectImageButton.setVisibility(View.VISIBLE);

        if (object instanceof Friend) {
            nameTextView.setText(((Friend) object).getName());
            ImageLoader.getInstance().displayImage(((Friend) object).getImage(), imageView, options);
        }
    }

    /**
     * This only changes the icon; no selection state is stored in this view.
     */
    public void selectFriend() {
        selectImageButton.setImageResource(R.drawable.check_green);
    }

    public void unSelectFriend() {
        selectImageButton.setImageResource(R.drawable.check_grey);
    }
}
