/*
 * Shows one written-message remembrance as a list row. Construction inflates the message layout,
 * sizes the image column and thank-you button from pixel dimensions, styles the text, and applies
 * right-to-left when the app uses it. load binds a Remembrance: it resets the button state, shows
 * the button only to the sponsoring community leader who has not thanked yet, and builds a
 * sentence whose tail links to the obituary. The button's tap swaps it for a progress bar and
 * calls the listener. The two direction methods switch all text views and the message alignment.
 */
package me.zentalix.kholood.Views.Remembrance;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.LocalUserInfo;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.DataObject.Remembrance;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;
import me.zentalix.kholood.Views.Draw.CircleImageView;

public class ItemMessageView extends BaseRemembranceView {

	CircleImageView imageView;
	ProgressBar progressBar;

	private TextView messageTextView, nameTextView, timeTextView, sayThanksTextView;
	private RelativeLayout sayThanksLayout, globalLayout;

	int width, height;

	TypedValue outValue;

	private String obituaryLabel = "";

	Obituary obituary;

	/**
	 * The width sizes the row, image column and button width. ItemHeight sizes only the button
	 * height.
	 */
	public ItemMessageView(Context context, int globalwidth, int ItemHeight) {
		super(context);
		this.width = globalwidth;
		this.height = ItemHeight;
		View view = inflate(context, R.layout.item_message_view, null);
		addView(view);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			outValue = new TypedValue();
			// Stores the theme's selectable background in outValue for use on the thank-you text.
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		}
		// doLayout assigns the fields that setLayoutDirectionRTL reads, so it must run first.
		doLayout();
		if (UIApplication.LAYOUTDIRECTIONRTL) {
			setLayoutDirectionRTL();
		}
	}

	private void doLayout() {
		globalLayout = (RelativeLayout) findViewById(R.id.globalLayout);
		globalLayout.getLayoutParams().width = width;

		// The image column is 20% of the width, truncated. For example, 1079 gives 215.
		findViewById(R.id.imageLayout).getLayoutParams().width = width * 20 / 100;

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		imageView = (CircleImageView) findViewById(R.id.imageView);

		messageTextView = (TextView) findViewById(R.id.messageTextView);
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		messageTextView.setTypeface(UIApplication.DefaultTypeFace);

		nameTextView = (TextView) findViewById(R.id.nameTextView);
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		nameTextView.setTypeface(UIApplication.BoldTypeFace);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		timeTextView.setTypeface(UIApplication.DefaultTypeFace);
		// The following casts require a LinearLayout parent. The button gets 5% of the height and
		// 30% of the width, so 1920 by 1080 gives 96 by 324.
		sayThanksLayout = (RelativeLayout) findViewById(R.id.sayThanksLayout);
		((LinearLayout.LayoutParams) sayThanksLayout.getLayoutParams()).height = (height * 5 / 100);
		((LinearLayout.LayoutParams) sayThanksLayout.getLayoutParams()).width = (width * 30 / 100);
		sayThanksLayout.setVisibility(View.GONE);

		sayThanksTextView = (TextView) findViewById(R.id.sayThanksTextView);
		sayThanksTextView.setTypeface(UIApplication.DefaultTypeFace);
		sayThanksTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		sayThanksTextView.setBackgroundResource(outValue.resourceId);
		// Unlike the candle and flower views, no exclamation mark is appended here.
		sayThanksTextView.setText((String) UIApplication.AppVariables.get("saythankyou"));
		// The button hides and the progress bar shows before the listener is told, so a second tap
		// cannot fire while thanks is pending.
		sayThanksTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				progressBar.setVisibility(View.VISIBLE);
				sayThanksTextView.setVisibility(View.GONE);
				if (getListener() != null)
					getListener().sayThankYou();

			}
		});

	}

	public void load(final Remembrance remembrance, LocalUserInfo localUserInfo) {
		// Restores the state changed by the click handler, so every load starts with the button
		// visible.
		progressBar.setVisibility(View.GONE);
		sayThanksTextView.setVisibility(View.VISIBLE);
		// The button is shown only when the viewer is a community leader, their id equals the
		// sponsor id, and thanked is not 1. Every other case hides it.
		if (localUserInfo.isCommunityLeader()) {
			if (localUserInfo.getId() == remembrance.getObituarySponsorId()) {
				if (remembrance.getThanked()==1) {
					sayThanksLayout.setVisibility(View.GONE);
				} else {
					sayThanksLayout.setVisibility(View.VISIBLE);
				}
			} else {
				sayThanksLayout.setVisibility(View.GONE);
			}
		} else {
			sayThanksLayout.setVisibility(View.GONE);
		}

		// A category id matching the configured obituary type selects the obituary label, and
		// anything else the commemoration label.
		if (remembrance.getCategoryId().toString().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
			obituaryLabel = (String) UIApplication.AppVariables.get("obituary");
		} else {
			obituaryLabel = (String) UIApplication.AppVariables.get("commemoration");
		}

		// A tab and a space follow the deceased's name. They lie after start, so start is
		// unaffected, but the link also spans them.
		String fullName = remembrance.getUserFullName() + " " + (String) UIApplication.AppVariables.get("wroteamessageon") + " " + remembrance.getDeceasedFullName() + "\t "
				+ obituaryLabel;
		// A SPANNABLE buffer lets getText be cast to Spannable for setSpan. The movement method
		// makes the span clickable.
		messageTextView.setText(fullName, TextView.BufferType.SPANNABLE);
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		timeTextView.setText(remembrance.getSubmitDate());
		// Carries only the id to openObituary.
		obituary = new Obituary();
		obituary.setId(remembrance.getObituaryId());

		// the link covers the deceased's name and the label after the action text
		int start = UIApplication.AppVariables.get("wroteamessageon").length() + remembrance.getUserFullName().length() + 2;
		if (start < 0) {
			start = 0;
		}
		// start lands on the deceased's name: a 5-character user name and an 11-character action
		// give start 18. end is the full length, so the link includes the tab and the label.
		int end = messageTextView.getText().toString().length();
		// Fixed blue, underlined link styling.
		ClickableSpan spanableText = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#2E608E"));
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				// Ignored without a listener.
				if (getListener() != null)
					getListener().openObituary(obituary);
			}

		};
		((Spannable) messageTextView.getText()).setSpan(spanableText, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	}

	/**
	 * Mirrors the row, forces right-to-left text on each text view and right-aligns the message.
	 */
	public void setLayoutDirectionRTL() {
		globalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		globalLayout.setTextDirection(View.TEXT_DIRECTION_RTL);
		messageTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		messageTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		nameTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		timeTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		sayThanksTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
	}

	/**
	 * Undoes every change setLayoutDirectionRTL makes, including the message alignment.
	 */
	public void setLayoutDirectionLTR() {
		globalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		globalLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
		messageTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
		messageTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		nameTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
		timeTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
		sayThanksTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
	}

}
