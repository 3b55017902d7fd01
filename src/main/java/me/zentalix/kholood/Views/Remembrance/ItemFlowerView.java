/*
 * Shows one flower remembrance as a list row. The constructor inflates the flower layout, sizes
 * its image column and thank-you button from the given pixel width and height, styles the text,
 * and mirrors the row for right-to-left. load then resets the button state, decides from the local
 * user whether to offer thanks, and writes a sentence whose tail links to the obituary through the
 * listener. The thank-you tap replaces the button with a progress bar and calls sayThankYou, and
 * the next load undoes that.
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

public class ItemFlowerView extends BaseRemembranceView {

	CircleImageView imageView;
	ProgressBar progressBar;

	private TextView updateTextView, nameTextView, timeTextView, sayThanksTextView;
	private RelativeLayout sayThanksLayout, globalLayout;

	int width, height;

	TypedValue outValue;

	private String obituaryLabel = "";

	Obituary obituary;

	/**
	 * The width drives the row and column widths. ItemHeight is used only for the thank-you button
	 * height.
	 */
	public ItemFlowerView(Context context, int globalwidth, int ItemHeight) {
		super(context);
		this.width = globalwidth;
		this.height = ItemHeight;
		View view = inflate(context, R.layout.item_flower_view, null);
		addView(view);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			outValue = new TypedValue();
			// Fills outValue with the theme's selectable background resource, which doLayout
			// applies to the thank-you text.
			context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		}
		// Must come before setLayoutDirectionRTL, which uses globalLayout and the text views set
		// here.
		doLayout();
		if (UIApplication.LAYOUTDIRECTIONRTL) {
			setLayoutDirectionRTL();
		}
	}

	private void doLayout() {
		globalLayout = (RelativeLayout) findViewById(R.id.globalLayout);
		globalLayout.getLayoutParams().width = width;

		// 20% of the row width, computed in integers. For example, 720 gives 144.
		findViewById(R.id.imageLayout).getLayoutParams().width = width * 20 / 100;
		imageView = (CircleImageView) findViewById(R.id.imageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		updateTextView = (TextView) findViewById(R.id.updateTextView);
		updateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		updateTextView.setTypeface(UIApplication.DefaultTypeFace);

		nameTextView = (TextView) findViewById(R.id.nameTextView);
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		nameTextView.setTypeface(UIApplication.BoldTypeFace);

		timeTextView = (TextView) findViewById(R.id.timeTextView);
		timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		timeTextView.setTypeface(UIApplication.DefaultTypeFace);

		// Clears the time until load writes the submit date.
		timeTextView.setText("");

		// The next two casts assume a LinearLayout parent. The button takes 5% of the item height
		// and 30% of the width, so 1280 by 720 gives 64 by 216.
		sayThanksLayout = (RelativeLayout) findViewById(R.id.sayThanksLayout);
		((LinearLayout.LayoutParams) sayThanksLayout.getLayoutParams()).height = (height * 5 / 100);
		((LinearLayout.LayoutParams) sayThanksLayout.getLayoutParams()).width = (width * 30 / 100);
		sayThanksLayout.setVisibility(View.GONE);

		sayThanksTextView = (TextView) findViewById(R.id.sayThanksTextView);
		sayThanksTextView.setTypeface(UIApplication.DefaultTypeFace);
		sayThanksTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		sayThanksTextView.setBackgroundResource(outValue.resourceId);
		sayThanksTextView.setText((String) UIApplication.AppVariables.get("saythankyou")+"!");
		// Shows the progress bar in place of the button before calling the listener, so the button
		// cannot be tapped twice while the request runs.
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
		// Reverses any earlier thank-you click, so each load starts with the button shown and no
		// spinner.
		progressBar.setVisibility(View.GONE);
		sayThanksTextView.setVisibility(View.VISIBLE);
		// The thank-you layout is visible only when the viewer is a community leader, sponsors
		// this obituary and has not yet thanked (thanked != 1). All other branches hide it.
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

		// An obituary category picks the obituary label, and any other category the commemoration
		// label.
		if (remembrance.getCategoryId().toString().equals(Configuration.getAnnouncementTypeId(Configuration.AnnouncementType.OBITUARY))) {
			obituaryLabel = UIApplication.AppVariables.get("obituary");
		} else {
			obituaryLabel = UIApplication.AppVariables.get("commemoration");
		}

		String fullName = remembrance.getUserFullName() + " " + UIApplication.AppVariables.get("placeafloweron") + " " + remembrance.getDeceasedFullName() + " "
				+ obituaryLabel;
		// A spannable buffer is needed for the Spannable cast when the span is attached.
		// LinkMovementMethod routes touches to it.
		updateTextView.setText(fullName, TextView.BufferType.SPANNABLE);
		updateTextView.setMovementMethod(LinkMovementMethod.getInstance());
		timeTextView.setText(remembrance.getSubmitDate());
		// Only the obituary id is set, which is what the link passes to openObituary.
		obituary = new Obituary();
		obituary.setId(remembrance.getObituaryId());

		// the link covers the deceased's name and the label after the action text
		int start = ((String) UIApplication.AppVariables.get("placeafloweron")).length() + remembrance.getUserFullName().length() + 2;
		// start skips the user name, the action text and the two spaces. With a 4-character name
		// and a 12-character action, start is 18, the first character of the deceased's name. end
		// is the text length, so the link reaches the label.
		int end = updateTextView.getText().toString().length();
		ClickableSpan spanableText = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// A fixed blue with an underline marks the link.
				ds.setColor(Color.parseColor("#2E608E"));
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				// Does nothing without a listener.
				if (getListener() != null)
					getListener().openObituary(obituary);
			}

		};
		((Spannable) updateTextView.getText()).setSpan(spanableText, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	}

	/**
	 * Sets right-to-left layout on the row and text direction on every text view.
	 */
	public void setLayoutDirectionRTL() {
		globalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		globalLayout.setTextDirection(View.TEXT_DIRECTION_RTL);
		updateTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		nameTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		timeTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
		sayThanksTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
	}

	/**
	 * Resets only the outer layout, not the text views.
	 */
	public void setLayoutDirectionLTR() {
		globalLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		globalLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
	}

}
