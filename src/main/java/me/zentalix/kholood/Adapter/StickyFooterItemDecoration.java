package me.zentalix.kholood.Adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the last item of a vertical list (the footer) at the bottom of the RecyclerView when the
 * items do not fill it, by putting the free height above the footer. A list taller than the view
 * gets no extra space and scrolls as usual.
 */
public class StickyFooterItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.set(0, freeHeightAbove(view, parent), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * The view height left over after the footer and the other items now attached. For example, a
     * 1000 px list holding three 200 px rows and a 100 px footer gets 300 px above the footer.
     */
    private int freeHeightAbove(View footer, RecyclerView parent) {
        // Offsets are asked for before the layout manager measures the footer, so it is measured
        // here at the list's width.
        int availableWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        footer.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int usedHeight = footer.getMeasuredHeight();

        // The rows above the footer were measured earlier in the same layout pass.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != footer) {
                usedHeight += layoutManager.getDecoratedMeasuredHeight(child);
            }
        }

        int freeHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom() - usedHeight;
        return Math.max(freeHeight, 0);
    }
}
