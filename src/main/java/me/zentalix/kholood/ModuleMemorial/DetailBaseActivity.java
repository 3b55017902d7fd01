package me.zentalix.kholood.ModuleMemorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.ServerDataResponse;
import me.zentalix.kholood.LoginMethodActivity;
import me.zentalix.kholood.ModuleMemorial.DataObjects.Memorial;
import me.zentalix.kholood.ModuleMemorial.ModuleRemembrance.MemorialRemembranceActivity;
import me.zentalix.kholood.R;
import me.zentalix.kholood.Tools.Parser;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Popups.PopUpDialogErrorMSG;
import me.zentalix.kholood.Views.Popups.PopUpDialogLoginMSG;
import pr.zentalix.me.authenticationmanager.Classes.DataObjects.UserInfo;

/**
 * Shared part of the individual and the family/group memorial detail screens: the memorial on
 * show, lighting a candle, placing a flower or leaving a message, the remembrance screens, the
 * image zoom and sharing. The subclasses own the layout; they show the candle and flower overlays
 * and reload their header by overriding showCandleInteraction, showFlowerInteraction and
 * notifyDetailActivityHeader, each of which calls through to this class first.
 */
public abstract class DetailBaseActivity extends AppCompatActivity {

    /**
     * Item ids the server takes for a candle and a flower. A message is item 58, which
     * WriteMemorialMessageActivity sends itself.
     */
    private static final int CandleItemId = 56;
    private static final int FlowerItemId = 57;

    /**
     * The memorial on screen. onCreate sets it from the "Memorial" extra, so the subclasses can
     * draw their header before they read the extras themselves; they replace it with the copy the
     * server returns.
     */
    protected Memorial memorial = new Memorial();

    private int width, height;

    //Zoom
    private DisplayImageOptions zoomOptions;
    private Animator currentAnimator;
    private int shortAnimationDuration;
    private ImageView expandedImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen size in pixels sizes the popups shown from this class.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        zoomOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.memorial_placeholder_large)
                .showImageOnFail(R.drawable.memorial_placeholder_large)
                .showImageForEmptyUri(R.drawable.memorial_placeholder_large)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Without the extra the empty memorial from the field initializer is kept.
        if (getIntent().getSerializableExtra("Memorial") != null) {
            memorial = (Memorial) getIntent().getSerializableExtra("Memorial");
        }
    }

    /**
     * Builds the handler of one addMemorialItem request. Each request gets its own handler, so the
     * type it carries is the type that was sent even when a candle and a flower are on their way
     * at the same time.
     */
    private RemoteResourceHandler initializeAddItemHandler(final Configuration.Type type) {
        RemoteResourceHandler addItemHandler = new RemoteResourceHandler();

        // On success the item is counted and its overlay shown, unless the server reports an
        // error, which is shown in a dialog instead.
        addItemHandler.setDidFinish(new Handler() {
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseAddItem(responseDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                } else if (type.equals(Configuration.Type.Candle)) {
                    showCandleInteraction();
                } else {
                    showFlowerInteraction();
                }
            }
        });

        // On failure or cancel nothing was added; a dialog appears only when the parsed response
        // reports an error.
        Handler failed = new Handler() {
            public void handleMessage(Message msg) {

                ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;

                ServerDataResponse serverResponse = Parser.parseAddItem(responseDescriptor.getResponseDictionary());

                if (serverResponse.isError()) {
                    loadDialog(serverResponse.getErrorMessage());
                }
            }
        };
        addItemHandler.setDidFail(failed);
        addItemHandler.setDidCancel(failed);

        return addItemHandler;
    }

    /**
     * Handles a tap on the header's candle, flower or message count. A guest is asked to log in
     * first. A message opens the remembrance screen in action mode, which opens the message
     * writer; a candle or a flower is sent to the server at once.
     *
     * @param view the header the tap came from
     * @param type what the user wants to leave on the memorial
     */
    public void loadMemorialItem(View view, Configuration.Type type) {

        if (UIApplication.localUserInfo.getUserType() == UserInfo.UserType.NONE) {
            showLoginDialog();
            return;
        }

        if (type.equals(Configuration.Type.Message)) {
            launchMemorialRemembranceActivity(Configuration.Type.Message, memorial, false);
        } else {
            int itemId = type.equals(Configuration.Type.Candle) ? CandleItemId : FlowerItemId;

            UIApplication.dataManager.AddMemorialItem(initializeAddItemHandler(type), UIApplication.localUserInfo, memorial.getId(), itemId, "");
        }
    }

    /**
     * Opens the remembrances of the given type after the user left one, as the overlay shown by
     * showCandleInteraction or showFlowerInteraction is tapped.
     */
    public void loadDetailRemembrances(Configuration.Type type) {
        launchMemorialRemembranceActivity(type, memorial, false);
    }

    /**
     * Opens MemorialRemembranceActivity on the tab of the given type.
     *
     * @param noAction true only to view the remembrances; false after an action, which shows the
     *                 thank-you header and, for a message, opens the message writer
     */
    public void launchMemorialRemembranceActivity(Configuration.Type type, Memorial memorial, boolean noAction) {
        Intent intent = new Intent(this, MemorialRemembranceActivity.class);
        intent.putExtra("Memorial", memorial);
        intent.putExtra("Type", type);
        intent.putExtra("NoAction", noAction);
        startActivity(intent);
    }

    /**
     * Counts the candle just lit on the memorial. The subclasses call this first, then show their
     * candle overlay.
     */
    public void showCandleInteraction() {
        memorial.setCountCandles(increment(memorial.getCountCandles()));
        notifyDetailActivityHeader();
    }

    /**
     * Counts the flower just placed on the memorial. The subclasses call this first, then show
     * their flower overlay.
     */
    public void showFlowerInteraction() {
        memorial.setCountFlowers(increment(memorial.getCountFlowers()));
        notifyDetailActivityHeader();
    }

    /**
     * Called whenever the memorial's counts change. The changed memorial is handed back to the
     * screen that opened this one; the subclasses then reload their header from it.
     */
    public void notifyDetailActivityHeader() {
        Intent data = new Intent();
        data.putExtra("Memorial", memorial);
        setResult(RESULT_OK, data);
    }

    /**
     * Adds one to a count kept as a string. The parser stores a missing count as the text "null",
     * which is left as it is.
     */
    private String increment(String count) {
        try {
            return String.valueOf(Integer.parseInt(count) + 1);
        } catch (NumberFormatException exception) {
            return count;
        }
    }

    /**
     * Enlarges an image from the view that was tapped to the whole screen, over the activity's
     * content. Tapping the enlarged image, or pressing back, shrinks it into the view again.
     *
     * @param thumbView the view showing the image small; it is hidden while the image is enlarged
     * @param imageUrl  the url of the image to show
     */
    public void zoomImageFromThumb(final View thumbView, String imageUrl) {

        // An animation still running is cancelled so this one starts from a known state.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        final FrameLayout contentLayout = (FrameLayout) findViewById(android.R.id.content);

        expandedImageView = new ImageView(this);
        expandedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        expandedImageView.setBackgroundColor(Color.BLACK);
        contentLayout.addView(expandedImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageLoader.getInstance().displayImage(imageUrl, expandedImageView, zoomOptions);

        // The start bounds are the thumbnail's, the final bounds the content's, both relative to
        // the content layout.
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        thumbView.getGlobalVisibleRect(startBounds);
        contentLayout.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // The start bounds are widened or heightened to the final aspect ratio, so the image only
        // scales and is not stretched on its way.
        float startScale;
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        thumbView.setAlpha(0f);

        // Scaling from the top-left corner keeps the X and Y animations in step with the scale.
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale, 1f));
        set.setDuration(shortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;

        final float startScaleFinal = startScale;
        final ImageView zoomedImageView = expandedImageView;
        zoomedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomOut(contentLayout, zoomedImageView, thumbView, startBounds, startScaleFinal);
            }
        });
    }

    /**
     * Shrinks the enlarged image back into its thumbnail, then removes it and shows the thumbnail
     * again.
     */
    private void zoomOut(final FrameLayout contentLayout, final ImageView zoomedImageView, final View thumbView, Rect startBounds, float startScale) {

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // Back no longer closes this image once it is on its way out.
        expandedImageView = null;

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(zoomedImageView, View.X, startBounds.left))
                .with(ObjectAnimator.ofFloat(zoomedImageView, View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(zoomedImageView, View.SCALE_X, startScale))
                .with(ObjectAnimator.ofFloat(zoomedImageView, View.SCALE_Y, startScale));
        set.setDuration(shortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbView.setAlpha(1f);
                contentLayout.removeView(zoomedImageView);
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                thumbView.setAlpha(1f);
                contentLayout.removeView(zoomedImageView);
                currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;
    }

    /**
     * Back first closes an enlarged image; otherwise it goes on as usual.
     */
    @Override
    public void onBackPressed() {
        if (expandedImageView != null) {
            expandedImageView.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shares the memorial's url with the Facebook app. Nothing happens when the app is not
     * installed.
     */
    public void ShareFacebook(Memorial memorial) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.facebook.katana");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, memorial.getUrl());
        try {
            startActivity(sharingIntent);
        } catch (ActivityNotFoundException exception) {

        }
    }

    /**
     * Shares the memorial's url with WhatsApp. Nothing happens when the app is not installed.
     */
    public void ShareWhatsApp(Memorial memorial) {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, memorial.getUrl());
        try {
            startActivity(whatsappIntent);
        } catch (ActivityNotFoundException exception) {

        }
    }

    /**
     * Shares the memorial's url with the Twitter app, or, when it is not installed, opens the
     * Twitter status page in a browser with the url filled in.
     */
    public void ShareTwitter(Memorial memorial) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.twitter.android");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, memorial.getUrl());
        try {
            startActivity(sharingIntent);
        } catch (ActivityNotFoundException exception) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://twitter.com/?status=" + Uri.encode(memorial.getUrl())));
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {

            }
        }
    }

    /**
     * Sends the memorial's url by e-mail, with the memorial's name as the subject.
     */
    public void ShareEmail(Memorial memorial) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, memorial.getFirstName() + " " + memorial.getLastName() + " " + UIApplication.AppVariables.get("memorial"));
        emailIntent.putExtra(Intent.EXTRA_TEXT, memorial.getUrl());
        // This MIME type narrows the chooser to mail clients.
        emailIntent.setType("message/rfc822");
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException exception) {

        }
    }

    /**
     * Asks a guest to log in; confirming opens LoginMethodActivity.
     */
    private void showLoginDialog() {
        PopUpDialogLoginMSG popUpDialogLoginMSG = new PopUpDialogLoginMSG(this, width, height);
        popUpDialogLoginMSG.setPopUpDialogLoginMSGListener(new PopUpDialogLoginMSG.PopUpDialogLoginMSGListener() {
            @Override
            public void confirmClick() {
                startActivity(new Intent(DetailBaseActivity.this, LoginMethodActivity.class));
            }

            @Override
            public void dismiss() {

            }
        });
    }

    /**
     * Shows a server error message. Exceptions while building the popup are dropped so a response
     * handler cannot crash the activity.
     */
    private void loadDialog(String message) {
        try {
            PopUpDialogErrorMSG popUpDialogErrorMSG = new PopUpDialogErrorMSG(this, width, height);

            popUpDialogErrorMSG.loadErrorMSG(message);
        } catch (Exception exception) {

        }
    }
}
