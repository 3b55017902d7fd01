/*
 * Builds a fixed-width row with a short message and an invite button by inflating
 * item_invite_friend_view into this RelativeLayout and sizing the children from the width passed
 * in. A tap on the button is passed to an optional listener registered through
 * setItemInviteFriendViewListener. Right-to-left direction is applied in the constructor when the
 * app-wide flag is on, and either direction can be set again later.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemInviteFriendView extends RelativeLayout {


	private final Button inviteButton;
	private final TextView detailTextView;
	private final ImageView imageView;
	/**
	 * Eight density-independent pixels converted to device pixels. For example, a density of 2.0
	 * gives 16 px, applied to all four sides of the invite button.
	 */
	private final int padding;
	/**
	 * Receives the theme's selectableItemBackground, whose resourceId becomes the invite button's
	 * background.
	 */
	private TypedValue outValue;
	/**
	 * Null until a listener is set; it is checked on every click.
	 */
	ItemInviteFriendViewListener listener;
	
	public ItemInviteFriendView(Context context,int width,int height) {
		super(context);
		// The layout is inflated with no parent and then added, so it becomes this view's child,
		// and every findViewById below searches that tree.
		addView(inflate(context,R.layout.item_invite_friend_view, null));
		
		// This only touches globalLayout, so it can run before the children are sized.
		if(UIApplication.LAYOUTDIRECTIONRTL){
			setLayoutDirectionRTL() ;
		}
		padding=(int) (8 * getResources().getDisplayMetrics().density);	
		   // Fills outValue, which is read when the button background is set further down.
		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			   outValue = new TypedValue();
	            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
	        }
		   
		   // The root takes the full width given by the caller. The height argument is not read
		   // anywhere in this class.
		   findViewById(R.id.globalLayout).getLayoutParams().width=width;
		
		imageView=(ImageView)findViewById(R.id.imageView);
		
		detailTextView=(TextView)findViewById(R.id.detailTextView);
		detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		detailTextView.setTypeface(UIApplication.DefaultTypeFace);
		detailTextView.setText(UIApplication.AppVariables.get("invitefriendfromaddressbook"));
		// Multiplying before dividing keeps the percentage in integer math. For example, width
		// 1000 gives 570 px, whereas 57/100 on its own would be 0.
		detailTextView.getLayoutParams().width=width*57/100;
		
		inviteButton=(Button)findViewById(R.id.inviteButton);
		inviteButton.setTypeface(UIApplication.DefaultTypeFace);
		inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The button gets 55% of the row width, for example 550 px when the width is 1000.
		inviteButton.getLayoutParams().width=width*55/100;
		inviteButton.setBackgroundResource(outValue.resourceId);
		inviteButton.setPadding(padding, padding, padding, padding);
		inviteButton.setText(UIApplication.AppVariables.get("invitefriends"));
		inviteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // The listener is read at click time, so one set after construction still
				 // receives taps.
				 if(listener!=null)listener.inviteFriend();
			}
		});
	    	
	}
	
	/**
	 * Only the root's direction is set; children that do not set their own direction inherit it.
	 */
	public void setLayoutDirectionRTL() {
    	
		this.findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
		
		this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
    }
	
	public void setLayoutDirectionLTR() {
    	
		this.findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		
		this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
    }
	
	public interface ItemInviteFriendViewListener {
		public abstract void inviteFriend();
	  }
	  
	  /**
	   * Replaces any earlier listener; passing null stops clicks from being forwarded.
	   */
	  public void setItemInviteFriendViewListener(ItemInviteFriendViewListener eventListener) {
	        this.listener = eventListener;
	  }

}
