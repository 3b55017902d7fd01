package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts space between the items of a RecyclerView and, unless built with "noColor", paints that
 * space. Each decoration added to a list adds its own space, so adding it twice doubles the gap.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Style 0: feed cards, separated by an 8 dp light grey band.
     */
    private static final int CARD_SPACE_DIPS = 8;
    private static final int CARD_SPACE_COLOR = Color.parseColor("#EEEEEE");
    /**
     * Style 1: rows of a plain list, separated by a 1 dp grey line.
     */
    private static final int ROW_SPACE_DIPS = 1;
    private static final int ROW_SPACE_COLOR = Color.parseColor("#DDDDDD");
    /**
     * Grid cells get half of this on every side, so neighbouring cells are 4 dp apart.
     */
    private static final int GRID_SPACE_DIPS = 4;

    private final int space;
    /**
     * Null when the space is left unpainted.
     */
    private final Paint paint;
    /**
     * True for the grid form, which spaces every side of every cell; the list forms put the space
     * below each item but the last.
     */
    private final boolean grid;

    /**
     * A list with space below each item but the last: style 0 for feed cards (8 dp, light grey),
     * 1 for rows (1 dp line, grey).
     */
    public SpacesItemDecoration(int style, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        this.space = (int) ((style == 0 ? CARD_SPACE_DIPS : ROW_SPACE_DIPS) * density);
        this.paint = new Paint();
        this.paint.setColor(style == 0 ? CARD_SPACE_COLOR : ROW_SPACE_COLOR);
        this.grid = false;
    }

    /**
     * A grid with half the grid space on every side of each cell. color is the colour of the
     * space as Color.parseColor reads it (e.g. "#EEEEEE"), or "noColor" to leave it unpainted.
     */
    public SpacesItemDecoration(Context context, String color) {
        float density = context.getResources().getDisplayMetrics().density;
        this.space = (int) (GRID_SPACE_DIPS * density);
        if ("noColor".equals(color)) {
            this.paint = null;
        } else {
            this.paint = new Paint();
            this.paint.setColor(Color.parseColor(color));
        }
        this.grid = true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (grid) {
            int half = space / 2;
            outRect.set(half, half, half, half);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position and gets no space.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, space);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The child's bounds with the offsets of every decoration added.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int translationY = Math.round(child.getTranslationY());
            if (grid) {
                // Decorations draw beneath the items, so filling the whole cell leaves the colour
                // showing only in the space around it.
                canvas.drawRect(bounds.left, bounds.top + translationY, bounds.right, bounds.bottom + translationY, paint);
            } else {
                canvas.drawRect(bounds.left, child.getBottom() + translationY, bounds.right, bounds.bottom + translationY, paint);
            }
        }
    }
}
