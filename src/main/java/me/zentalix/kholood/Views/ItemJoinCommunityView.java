/*
 * Shows a message and a join button inside a ConstraintLayout inflated from
 * item_join_community_view and stretched to the given width. Button taps go to an optional
 * ItemJoinCommunityListener. The RTL flag is applied in the constructor after the width is set and
 * before the texts are filled.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemJoinCommunityView extends ConstraintLayout {

	
		int width,height; 
		
		Button button;
		TextView textView;
		/**
		 * Null until setItemJoinCommunityListener is called.
		 */
		ItemJoinCommunityListener listener;
		
		private TypedValue outValue;

		public ItemJoinCommunityView(Context context,int width,int height) {
			super(context);
			this.width=width;
			this.height=height;
			// The view is inflated without a parent and then attached as the only child, so the
			// lookups below search the inflated layout.
			addView(inflate(context,R.layout.item_join_community_view, null));
			
			
			((this.findViewById(R.id.globalLayout))).getLayoutParams().width=width;
			
			// Sets both the root and the message view, because setLayoutDirectionRTL changes each
			// of them.
			if(UIApplication.LAYOUTDIRECTIONRTL){
				setLayoutDirectionRTL() ;
			}
			    
			button=(Button)findViewById(R.id.button);
			button.setTypeface(UIApplication.BoldTypeFace);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// The label is looked up under the key "joinyourcommunity" in the app's shared text
			// table.
			button.setText(UIApplication.AppVariables.get("joinyourcommunity"));
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The null check lets taps happen harmlessly before a listener is registered.
					if(listener!=null)listener.joinCommunityClick();
				}
			});
			// The nameTextView id holds the community message here, not a person's name.
			textView=(TextView)findViewById(R.id.nameTextView);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTypeface(UIApplication.DefaultTypeFace);
			textView.setText(UIApplication.AppVariables.get("joincommunitymessage"));
			
		    	
		}
		
		/**
		 * Sets the message view explicitly as well as the root, just as setLayoutDirectionLTR
		 * resets both.
		 */
		public void setLayoutDirectionRTL() {
	    	
			this.findViewById(R.id.globalLayout).setLayoutDirection(ConstraintLayout.LAYOUT_DIRECTION_RTL);
			
			this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
			
			this.findViewById(R.id.nameTextView).setLayoutDirection(ConstraintLayout.LAYOUT_DIRECTION_RTL);
			
			this.findViewById(R.id.nameTextView).setTextDirection(TEXT_DIRECTION_RTL);
	    }
		
		/**
		 * Resets the root and the name text view to left-to-right.
		 */
		public void setLayoutDirectionLTR() {
	    	
			this.findViewById(R.id.globalLayout).setLayoutDirection(ConstraintLayout.LAYOUT_DIRECTION_LTR);
			
			this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
			
			this.findViewById(R.id.nameTextView).setLayoutDirection(ConstraintLayout.LAYOUT_DIRECTION_LTR);
			
			this.findViewById(R.id.nameTextView).setTextDirection(TEXT_DIRECTION_LTR);
	    }
		
		  public interface ItemJoinCommunityListener {
		       public abstract void joinCommunityClick();
		   }
		  
		  /**
		   * Replaces any earlier listener; null disables forwarding.
		   */
		  public void setItemJoinCommunityListener(ItemJoinCommunityListener eventListener) {
		        this.listener = eventListener;
		   }
		  
		 
		  
	}
