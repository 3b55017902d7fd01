/*
 * Shows one candle remembrance as a list row. The constructor inflates the row, sizes and styles
 * its children from the given pixel width and height, and mirrors it when the app is
 * right-to-left. load then fills it from a Remembrance and the local user. It builds a sentence
 * with a link that passes an Obituary holding only an id to the listener, and decides whether to
 * offer the thank-you button. Tapping that button swaps it for the progress bar and calls
 * sayThankYou. Each load call restores the button and hides the bar.
 */
package me.zentalix.kholood.Views.Remembrance;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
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

public class ItemCandleView extends BaseRemembranceView {

	private static final int SPAN_INCLUSIVE_INCLUSIVE = 12;

	CircleImageView imageView;
	ProgressBar progressBar;

	private TextView updateTextView, nameTextView, timeTextView, sayThanksTextView;

	int width, height, padding;

	TypedValue outValue;

	private RelativeLayout sayThanksLayout;

	private String obituaryLabel = "";

	Obituary obituary;

	/**
	 * globalwidth sets the row width and the column widths. ItemHeight is used only for the
	 * thank-you button height.
	 */
	public ItemCandleView(Context context, int globalwidth, int ItemHeight) {
		super(context);
		this.width = globalwidth;
		this.height = ItemHeight;
		View view = inflate(context, R.layout.item_candle_view, null);
		addView(view);
		padding = (int) (8f * getResources().getDisplayMetrics().density);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			outValue = new TypedValue();
			// Resolves the theme's selectable background into outValue, so doLayout can give the
			// thank-you text touch feedback.
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		}
		// doLayout must run before setLayoutDirectionRTL, because that method reads the text view
		// fields doLayout assigns.
		doLayout();
		if (UIApplication.LAYOUTDIRECTIONRTL) {
			setLayoutDirectionRTL();
		}
	}

	private void doLayout() {
		findViewById(R.id.globalLayout).getLayoutParams().width = width;

		// The image column gets 20% of the row width. Multiplying before dividing keeps integer
		// precision: 1080 gives 216 and 1079 gives 215.
		findViewById(R.id.imageLayout).getLayoutParams().width = (width * 20 / 100);
		imageView = (CircleImageView) findViewById(R.id.imageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		updateTextView = (TextView) findViewById(R.id.updateTextView);
		updateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		updateTextView.setTypeface(UIApplication.DefaultTypeFace);

		nameTextView = (TextView) findViewById(R.id.nameTextView);
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		nameTextView.setTypeface(UIApplication.BoldTypeFace);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		timeTextView.setTypeface(UIApplication.DefaultTypeFace);
		// The casts below need this layout's parent in the XML to be a LinearLayout. The button is
		// 5% of the item height and 30% of the width, so 1920 by 1080 gives 96 by 324.
		sayThanksLayout = (RelativeLayout) findViewById(R.id.sayThanksLayout);
		((LinearLayout.LayoutParams) sayThanksLayout.getLayoutParams()).height = (height * 5 / 100);
		((LinearLayout.LayoutParams) sayThanksLayout.getLayoutParams()).width = (width * 30 / 100);
		// The button stays hidden until load decides the viewer may send thanks.
		sayThanksLayout.setVisibility(View.GONE);

		sayThanksTextView = (TextView) findViewById(R.id.sayThanksTextView);
		sayThanksTextView.setTypeface(UIApplication.DefaultTypeFace);
		sayThanksTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		sayThanksTextView.setText((String) UIApplication.AppVariables.get("saythankyou")+"!");
		sayThanksTextView.setBackgroundResource(outValue.resourceId);
		// Hides the button and shows the progress bar before notifying, so the button cannot be
		// tapped again while thanks is pending.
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

	/**
	 * Mirrors the whole row and forces right-to-left text on each text view.
	 */
	public void setLayoutDirectionRTL() {
		findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
		updateTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		nameTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		timeTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		sayThanksTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
	}

	/**
	 * Resets only the outer layout. The text views keep any direction set on them earlier.
	 */
	public void setLayoutDirectionLTR() {
		findViewById(R.id.globalLayout).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
	}

	public void load(final Remembrance remembrance, LocalUserInfo localUserInfo) {
		// Undoes the click handler's swap, so the button starts visible and the progress bar
		// hidden.
		progressBar.setVisibility(View.GONE);
		sayThanksTextView.setVisibility(View.VISIBLE);
		// The button shows only for a community leader whose id equals the obituary sponsor id,
		// and only while thanked is not 1. Every other case hides it.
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

		// Only the id is filled in. This object is what openObituary receives when the link is
		// tapped.
		obituary = new Obituary();
		obituary.setId(remembrance.getObituaryId());

		// The category id, as text, is compared with the configured obituary type id. A match uses
		// the obituary label, and anything else the commemoration label.
		if (remembrance.getCategoryId().toString().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
			obituaryLabel = (String) UIApplication.AppVariables.get("obituary");
		} else {
			obituaryLabel = (String) UIApplication.AppVariables.get("commemoration");
		}

		String fullName = remembrance.getUserFullName() + " " + (String) UIApplication.AppVariables.get("litacandleon") + " " + remembrance.getDeceasedFullName() + " "
				+ obituaryLabel;
		// The SPANNABLE buffer makes getText return a Spannable, which the setSpan cast relies on.
		// The movement method lets taps reach the span.
		updateTextView.setText(fullName, TextView.BufferType.SPANNABLE);
		updateTextView.setMovementMethod(LinkMovementMethod.getInstance());

		timeTextView.setText(remembrance.getSubmitDate());

		// the link covers the deceased's name and the label after the action text
		int start = UIApplication.AppVariables.get("litacandleon").length() + remembrance.getUserFullName().length() + 2;
		if (start < 0) {
			start = 1;
		}
		// end is the full text length. Example: a 3-character user name and a 10-character action
		// text give start 15. The name is at 0-2, a space at 3, the action at 4-13, a space at 14,
		// and the deceased's name begins at 15.
		int end = updateTextView.getText().toString().length();
		// Draws the link in a fixed blue with an underline, on top of the default link paint.
		ClickableSpan spanableText = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#2E608E"));
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				// Taps do nothing when no listener is set.
				if (getListener() != null)
					getListener().openObituary(obituary);
			}

		};
		((Spannable) updateTextView.getText()).setSpan(spanableText, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	}

}
