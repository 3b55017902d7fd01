package me.zentalix.kholood.Views.SlidingTabView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row that holds the tab views of a {@link SlidingTabLayout}. Below the selected tab it draws
 * an indicator bar, which slides and blends its colour towards the next tab while the pager is
 * dragged, and between neighbouring tabs it draws short vertical dividers.
 */
public class SlidingTabStrip extends LinearLayout {

    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = Color.WHITE;

    private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
    /**
     * White at about 12% opacity, so dividers show lightly on the coloured bar behind the tabs.
     */
    private static final int DEFAULT_DIVIDER_COLOR = Color.argb(0x20, 0xFF, 0xFF, 0xFF);
    /**
     * Divider height as a share of the strip height; 0.5 gives a divider half as tall as the strip,
     * centred vertically.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;
    private final Paint dividerPaint;

    private int selectedPosition;
    private float selectionOffset;

    private SlidingTabLayout.TabColorizer customTabColorizer;
    private final SimpleTabColorizer defaultTabColorizer;

    public SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default; the indicator and dividers are drawn there.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
        defaultTabColorizer.setDividerColors(DEFAULT_DIVIDER_COLOR);

        // 3 dp and 1 dp in pixels, e.g. 6 px and 2 px at density 2.0.
        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
    }

    /**
     * A colorizer set here takes over from the indicator and divider colours until one of the
     * colour setters is called again.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Tab n uses colors[n % colors.length]. A colour of 0 is transparent and hides the indicator.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    /**
     * The divider to the right of tab n uses colors[n % colors.length].
     */
    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * positionOffset is the share of the way from tab position to the next one, from 0 to 1, as
     * the pager reports it while scrolling.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final int dividerHeightPx = (int) (DIVIDER_HEIGHT * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer
                : defaultTabColorizer;

        // Colored bar along the bottom of the current selection. The position may be left over
        // from before the tabs were rebuilt, so it is checked against the current children.
        if (selectedPosition < childCount) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Blend {@code color1} and {@code color2}, alpha included, using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRation = 1f - ratio;
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRation);
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /**
     * Colorizer that cycles through fixed arrays of indicator and divider colours.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
