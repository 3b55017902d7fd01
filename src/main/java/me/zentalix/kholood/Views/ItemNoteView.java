/*
 * Shows an obituary's note under a bold "notes" title, or hides the whole block when the note is
 * empty. load picks the note's direction and typeface per note using
 * Configuration.isProbablyArabic: text judged Arabic gets RTL and the Arabic face, and anything
 * else gets LTR and the English face. This is separate from the app-wide RTL flag, which the title
 * and root follow.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.kholood.Configuration.Configuration;
import me.zentalix.kholood.DataObject.Obituary;
import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemNoteView extends RelativeLayout {

	int width,height; 
	
	private final TextView titleTextView;
	TextView noteBodyTextView;
	
    public ItemNoteView(Context context,int width,int height) {
        super(context);
        this.width=width;
        this.height=height;
        
        addView(inflate(context,R.layout.item_note_view, null));
        
        // The root takes the full width passed in by the caller.
        findViewById(R.id.globalLayout).getLayoutParams().width=width;
        
        titleTextView=(TextView)findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setTypeface(UIApplication.BoldTypeFace);
        titleTextView.setText(UIApplication.AppVariables.get("notes"));
        
        noteBodyTextView=(TextView)findViewById(R.id.noteBodyTextView); 
        noteBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // This typeface is only a default; load replaces it based on the note's language.
        noteBodyTextView.setTypeface(UIApplication.DefaultTypeFace); 


        // This runs after titleTextView is assigned, because setLayoutDirectionRTL sets that
        // field's direction directly.
        if(UIApplication.LAYOUTDIRECTIONRTL){
            setLayoutDirectionRTL() ;
        }

    	
    }
    public void setLayoutDirectionRTL() {

        this.findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);

        this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);

        titleTextView.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);

        titleTextView.setTextDirection(TEXT_DIRECTION_RTL);
    }

    public void setLayoutDirectionLTR() {

        this.findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);

        this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
        titleTextView.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);

        titleTextView.setTextDirection(TEXT_DIRECTION_LTR);
    }
    /**
     * Only an exactly empty note hides the block; a note made only of spaces still shows.
     */
    public void load(Obituary obituary){
    	if(obituary.getNote().equals("")){
    		findViewById(R.id.globalLayout).setVisibility(View.GONE);
    	}else{
    		// Set explicitly so that a view hidden by an earlier load shows again when given a
    		// non-empty note.
    		findViewById(R.id.globalLayout).setVisibility(View.VISIBLE);
    		// The direction and face come from the note's own text. For example, an Arabic note is
    		// set right-to-left even when the app runs left-to-right.
    		if(Configuration.isProbablyArabic(obituary.getNote())){
				noteBodyTextView.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
	
				noteBodyTextView.setTextDirection(TEXT_DIRECTION_RTL);
                noteBodyTextView.setTypeface(UIApplication.ArabicTypeFace);			}else{
                noteBodyTextView.setTypeface(UIApplication.EnTypeFace);
				noteBodyTextView.setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
	
				noteBodyTextView.setTextDirection(TEXT_DIRECTION_LTR);
			}
			// The text is set after direction and typeface, so it is laid out with the chosen
			// settings.
			noteBodyTextView.setText(obituary.getNote());
    	}
    }
	
}
