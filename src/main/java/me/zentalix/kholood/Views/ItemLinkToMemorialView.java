/*
 * Builds a collapsible block with a title, an add/remove image button and a hidden text field for
 * a memorial link. Tapping either the add button or the title flips one selected flag held on the
 * add button. When it is selected, the input row is shown, the title shows the remove text and the
 * button shows the remove icon; otherwise the reverse applies. The constructor inflates the
 * layout, works out padding and the theme's ripple background, builds the widgets in drawLayout,
 * and then applies RTL when the app flag is set. hideItem and hideLayout both collapse the whole
 * root.
 */
package me.zentalix.kholood.Views;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class ItemLinkToMemorialView extends RelativeLayout {

	
	

	private TextInputEditText editText;
	private TextInputLayout textInputLayout;
	private ImageButton addButton,imageButton;
	private TextView addTitleTextView;
	private RelativeLayout linkLayout;
	/**
	 * width sizes the image button inside drawLayout, so it must be assigned before drawLayout
	 * runs.
	 */
	int width,height;
	Context context;
	/**
	 * Eight density-independent pixels in device pixels, applied to all sides of the add button.
	 */
	private int padding;
	/**
	 * Its resourceId is the ripple background given to the add button and the image button.
	 */
	private TypedValue outValue;

    public ItemLinkToMemorialView(final Context context,int width,int height) {
        super(context);
        this. context=context;
        this.width=width;
        this.height=height;
        
        addView(inflate(context,R.layout.item_link_to_memorial_view, null));
        
        // This must be computed before drawLayout, which reads padding for the add button.
        padding=(int) (8 * getResources().getDisplayMetrics().density);
        
        // outValue has to be filled before drawLayout reads its resourceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {		   
		   outValue = new TypedValue();
           getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
         }
       
        drawLayout();
        
        // RTL is applied last, once drawLayout has bound every child.
        if(UIApplication.LAYOUTDIRECTIONRTL){
			setLayoutDirectionRTL() ;
		}
    	
    }
	
    /**
     * Finds and configures every child view. The click handlers refer to addTitleTextView and
     * linkLayout, which are assigned later in this method; that works because the handlers run
     * only on a tap, after construction has finished.
     */
    private void drawLayout(){
    	
    	addButton=(ImageButton) findViewById(R.id.addButton);
    	addButton.setBackgroundResource(outValue.resourceId);
    	addButton.setPadding(padding, padding, padding, padding);
    	addButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Flips the button's own flag and branches on the new value. For example, the
				// first tap turns false into true and opens the link row.
				arg0.setSelected(!arg0.isSelected());
				
				if(arg0.isSelected()){
					addTitleTextView.setText(UIApplication.AppVariables.get("removeLinktoMemorialdetails"));
					linkLayout.setVisibility(View.VISIBLE);
					addButton.setImageResource(R.drawable.remove_button);
				}else{
					addTitleTextView.setText(UIApplication.AppVariables.get("addLinktoMemorialdetails"));
					linkLayout.setVisibility(View.GONE);
					addButton.setImageResource(R.drawable.add_blue_button);
				}
				
			}
		});
    	
    	// The title mirrors the add button's selected flag.
    	addTitleTextView=(TextView)findViewById(R.id.addTitleTextView);
    	addTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	addTitleTextView.setTypeface(UIApplication.BoldTypeFace);
    	addTitleTextView.setText(UIApplication.AppVariables.get("addLinktoMemorialdetails"));
    	addTitleTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the title toggles the add button's flag and copies it to the title, so the
				// two always hold the same state.
				addButton.setSelected(!addButton.isSelected());
				arg0.setSelected(addButton.isSelected());
				
				if(arg0.isSelected()){
					addTitleTextView.setText(UIApplication.AppVariables.get("removeLinktoMemorialdetails"));
					linkLayout.setVisibility(View.VISIBLE);
					addButton.setImageResource(R.drawable.remove_button);
				}else{
					addTitleTextView.setText(UIApplication.AppVariables.get("addLinktoMemorialdetails"));
					linkLayout.setVisibility(View.GONE);
					addButton.setImageResource(R.drawable.add_blue_button);
				}
				
			}
		});
    	
    	linkLayout=(RelativeLayout)findViewById(R.id.linkLayout);
    	// Starts collapsed to match the unselected add button and the "add" title text set above.
    	linkLayout.setVisibility(View.GONE);
    	
    	imageButton=(ImageButton) findViewById(R.id.imageButton);
    	imageButton.setBackgroundResource(outValue.resourceId);
    	// The size comes from the row width. For example, width 1000 gives a button 120 px wide
    	// and 80 px high.
    	imageButton.getLayoutParams().height = width*8/100;
    	imageButton.getLayoutParams().width = width*12/100;
    	imageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
    	
    	
    	textInputLayout=(TextInputLayout)findViewById(R.id.textInputLayout);
    	// The hint is set on the TextInputLayout, which draws it as the field's label, rather than
    	// on the edit text.
    	textInputLayout.setHint(UIApplication.AppVariables.get("memorialhint"));
    	textInputLayout.setTypeface(UIApplication.DefaultTypeFace);
    	
    	editText=(TextInputEditText)findViewById(R.id.editText);
    	editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	editText.setTypeface(UIApplication.DefaultTypeFace);
       	editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
    	
    }
    
	
    /**
     * Sets the inflated root to GONE so it takes no space; this view's own visibility is left
     * unchanged.
     */
    public void hideItem(){
    	this.findViewById(R.id.globalLayout).setVisibility(View.GONE);
    }
    
    /**
     * Only the root's direction is set; children inherit it unless they set their own.
     */
    public void setLayoutDirectionRTL() {
    	
		this.findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_RTL);
		
		this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_RTL);
    }
	
	public void setLayoutDirectionLTR() {
    	
		this.findViewById(R.id.globalLayout).setLayoutDirection(RelativeLayout.LAYOUT_DIRECTION_LTR);
		
		this.findViewById(R.id.globalLayout).setTextDirection(TEXT_DIRECTION_LTR);
    }
	
	/**
	 * This has the same effect as hideItem.
	 */
	public void hideLayout(){
    	this.findViewById(R.id.globalLayout).setVisibility(View.GONE);
    }

}
