/*
 * Text view for a single token that shows a cross icon beside its text while it is selected.
 */
package me.zentalix.kholood.ModuleMemorial.MemorialViews.CustomSearchLayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import me.zentalix.kholood.R;

public class TokenTextView extends AppCompatTextView {

    public TokenTextView(Context context) {
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // A zero resource id clears that slot, so the cross sits in the right-hand slot only while
        // selected.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.cross : 0, 0);
    }

}
