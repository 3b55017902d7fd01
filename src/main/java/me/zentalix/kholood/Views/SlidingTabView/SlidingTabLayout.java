/*
 * Horizontally scrolling tab bar bound to a ViewPager, with every tab held in a SlidingTabStrip
 * child that fills the viewport. It is wired up through one of three setters. setViewPager builds
 * text tabs from the adapter's page titles and keeps the strip's indicator and scroll position in
 * step with paging. setMemorialViewPager and setBroadcastViewPager build up to four
 * SlidingCustomTabView cells, sized from a given width and height, and recolor them as pages
 * scroll. Each setter clears the old tabs and installs its own listener on the pager, and all
 * three share TabClickListener, which turns a tab click into setCurrentItem. Counts, sizes and
 * cell references are kept in fields that the recoloring methods read later.
 */
package me.zentalix.kholood.Views.SlidingTabView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import me.zentalix.kholood.R;
import me.zentalix.kholood.UIApplication;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Default tab padding in dp. createDefaultTabView applies it only at the bottom;
     * customCreateDefaultTabView applies it on all four sides.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 7;

    /**
     * Left and right padding in dp for default tabs; at density 3 this becomes 42 px.
     */
    private static final int TAB_VIEW_PADDING_DIPS_left_right = 14;
    /**
     * It is applied with COMPLEX_UNIT_DIP, so the text size does not follow the system font scale.
     */
    private static final int TAB_VIEW_TEXT_SIZE_SP = 15;


    /**
     * Gap in dp left to the left of the selected tab when the strip scrolls, so the preceding tab
     * stays partly in view.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    /**
     * Only child of this scroll view; every tab is added to it in page order, so a child's index
     * equals its page index.
     */
    private final SlidingTabStrip mTabStrip;
    /**
     * 0 means no custom layout was given, and populateTabStrip then falls back to
     * createDefaultTabView.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTitleOffset;

    private ViewPager mViewPager;
    /**
     * Client listener. InternalViewPagerListener forwards pager events to it, because installing
     * the internal listener replaces any listener set directly on the pager.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * Cells kept so the loadStep methods can recolor them after they are built; each stays null
     * until customTabStrip or customBroadcastTabStrip creates it.
     */
    private SlidingCustomTabView slidingCustomTabView1;
    private SlidingCustomTabView slidingCustomTabView2;
    private SlidingCustomTabView slidingCustomTabView3;
    private SlidingCustomTabView slidingCustomTabView4;

    /**
     * The first default tab is kept here so displayRedLive and removeRedLive can reach it; while
     * it is null, both do nothing.
     */
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;

    public void displayRedLive() {
        if (this.textView1 != null) {
            // The two-argument getDrawable takes a theme (none here) and exists only from Lollipop
            // on; older versions fall back to the single-argument form.
            Drawable redLiveCircle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? this.getContext().getResources().getDrawable(R.drawable.live_red_dot, null) : this.getContext().getResources().getDrawable(R.drawable.live_red_dot);
            textView1.setCompoundDrawablesWithIntrinsicBounds(null, null, redLiveCircle, null);
            // This value is in pixels, not dp.
            textView1.setCompoundDrawablePadding(8);
        }
    }

    public void removeRedLive() {
        if (this.textView1 != null) {
            // Clears all four compound drawable slots, not just the end slot where the dot was
            // placed.
            textView1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Pixel size given to the custom-strip builders; each cell's size is a percentage of it.
     */
    private int width;
    private int height;

    /**
     * Create a new {@link SlidingTabLayout} with the default style.
     *
     * @param context Context for this view.
     */
    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    /**
     * Create a new {@link SlidingTabLayout} with a specific style.
     *
     * @param context  Context for this view.
     * @param attrs    Attributes from XML.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Converts dp to px and truncates toward zero; at density 3.0 this gives 24 × 3 = 72 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        mTabStrip.setGravity(Gravity.LEFT);
        // HorizontalScrollView accepts only one direct child, so every tab goes into mTabStrip
        // rather than into this view.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    }


    public void setCustomTabColorizer(TabColorizer colorizer) {
        mTabStrip.setCustomTabColorizer(colorizer);
    }

    /**
     * Sets the colors to be used for tab indicators
     *
     * @param colors any number of colors
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These will be used in addition to the default
     * divider colors, if set.
     *
     * @param colors any number of colors
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * The listener is only stored here. It receives events only while InternalViewPagerListener is
     * installed by setViewPager; the memorial and broadcast setters do not forward to it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mViewPagerPageChangeListener = listener;
    }

    /**
     * Call this before setViewPager, because the ids are read only while populateTabStrip builds
     * the tabs. textviewResId must name a TextView inside that layout, unless the layout root is
     * itself a TextView.
     */
    public void setCustomTabView(int layoutResId, int textviewResId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textviewResId;
    }


    public void setViewPager(ViewPager viewPager) {
        // Removing the old tabs first means repeated calls rebuild the strip instead of adding a
        // second set.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // setOnPageChangeListener keeps a single listener and replaces whatever was set
            // before; client code receives events through mViewPagerPageChangeListener instead.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            // The pager must already have an adapter, because populateTabStrip reads its page
            // count and titles.
            populateTabStrip();
        }

    }

    /**
     * Create the default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setCustomTabView(int, int)}.
     */
    protected TextView createDefaultTabView(Context context, int position) {

        // Default view
        if (position == 0) {
            // The tab for position 0 is stored in the textView1 field so the live dot can be added
            // to it later.
            textView1 = new TextView(context);
            textView1.setGravity(Gravity.CENTER);
            textView1.setTextColor(Color.WHITE);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TAB_VIEW_TEXT_SIZE_SP);
            textView1.setTypeface(UIApplication.DefaultTypeFace);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // If we're running on Honeycomb or newer, then we can use the Theme's
                // selectableItemBackground to ensure that the View has a pressed state
                TypedValue outValue = new TypedValue();
                // With resolveRefs set to true, outValue.resourceId receives the drawable resource
                // that the theme maps to this attribute.
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                textView1.setBackgroundResource(outValue.resourceId);
            }

            int paddingLeftRight = (int) (TAB_VIEW_PADDING_DIPS_left_right * getResources().getDisplayMetrics().density);
            int paddingBottom = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
            // No top padding is set; at density 3 this gives 42 px left and right and 21 px at the
            // bottom.
            textView1.setPadding(paddingLeftRight, 0, paddingLeftRight, paddingBottom);


            return textView1;

        } else {
            // This local shadows the field, so only the position 0 tab can be reached through
            // textView1.
            TextView textView1 = new TextView(context);
            textView1.setGravity(Gravity.CENTER);
            textView1.setTextColor(Color.WHITE);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TAB_VIEW_TEXT_SIZE_SP);
            textView1.setTypeface(UIApplication.DefaultTypeFace);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // If we're running on Honeycomb or newer, then we can use the Theme's
                // selectableItemBackground to ensure that the View has a pressed state
                TypedValue outValue = new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                textView1.setBackgroundResource(outValue.resourceId);


            }

            int paddingLeftRight = (int) (TAB_VIEW_PADDING_DIPS_left_right * getResources().getDisplayMetrics().density);
            int paddingBottom = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);

            textView1.setPadding(paddingLeftRight, 0, paddingLeftRight, paddingBottom);

            return textView1;
        }


    }


    // Broadcast scenario

    public void setBroadcastViewPager(ViewPager viewPager, int width, int height) {
        // First we'll remove all views as we're starting from scratch
        mTabStrip.removeAllViews();
        //Use this layout - hide the underline in the tab layout
        mTabStrip.setSelectedIndicatorColors(0);
        // 0 is the fully transparent ARGB value, and it is applied to the dividers as well as the
        // indicator.
        mTabStrip.setDividerColors(0);


        mViewPager = viewPager;
        if (viewPager != null) {
            // Uses the same recoloring listener as the memorial setup, so scrolling recolors the
            // four cells through loadImageColor.
            viewPager.setOnPageChangeListener(new InteractionViewPagerListener());
            // The displayed counts come from the allSize to messageSize fields: whatever
            // setMemorialViewPager last stored, or 0 if it was never called.
            customBroadcastTabStrip(width, height);
        }

    }

    /**
     * Scroll listener that passes each onPageScrolled position to loadTextColor; the selection and
     * state callbacks do nothing.
     */
    private class BroadcastViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            loadTextColor(position);
        }

        @Override
        public void onPageSelected(int position) {


        }

        @Override
        public void onPageScrollStateChanged(int state) {


        }
    }


    private void customBroadcastTabStrip(int width, int height) {

        this.width = width;
        this.height = height;

        // The adapter must be non-null. Only the first four pages get a cell, and any further
        // pages get none.
        PagerAdapter adapter = mViewPager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {

            switch (i) {
                case 0:
                    // The widths are 16% plus three times 28%, which fills the given width: for
                    // 1000 px, 160 + 280 + 280 + 280 = 1000. Integer division truncates, so for
                    // 1081 the cells total 172 + 3 × 302 = 1078 px. The height is 10%, so 2000
                    // gives 200.
                    slidingCustomTabView1 = new SlidingCustomTabView(getContext(), (width * 16 / 100), (height * 10 / 100));
                    // The first cell starts highlighted with its separator shown, as loadStep1Item
                    // leaves it. The count goes into loadAll's text argument and the "all" label
                    // into its number argument.
                    slidingCustomTabView1.loadAll(String.valueOf(allSize), UIApplication.AppVariables.get("all"), 0, true, "#667BE6");
                    slidingCustomTabView1.setOnClickListener(tabClickListener);
                    mTabStrip.addView(slidingCustomTabView1);
                    break;
                case 1:

                    slidingCustomTabView2 = new SlidingCustomTabView(getContext(), (width * 28 / 100), (height * 10 / 100));
                    // The other cells start grey with no separator, so page 0 appears selected
                    // before any scroll.
                    slidingCustomTabView2.load(UIApplication.AppVariables.get("candles"), String.valueOf(candleSize), R.drawable.c_candle, false, "#585858");
                    slidingCustomTabView2.setOnClickListener(tabClickListener);
                    mTabStrip.addView(slidingCustomTabView2);

                    break;
                case 2:
                    slidingCustomTabView3 = new SlidingCustomTabView(getContext(), (width * 28 / 100), (height * 10 / 100));
                    slidingCustomTabView3.load(UIApplication.AppVariables.get("flowers"), String.valueOf(flowerSize), R.drawable.c_flower, false, "#585858");
                    slidingCustomTabView3.setOnClickListener(tabClickListener);
                    mTabStrip.addView(slidingCustomTabView3);

                    break;
                case 3:
                    slidingCustomTabView4 = new SlidingCustomTabView(getContext(), (width * 28 / 100), (height * 10 / 100));
                    slidingCustomTabView4.load(UIApplication.AppVariables.get("messages"), String.valueOf(messageSize), R.drawable.c_message, false, "#585858");
                    slidingCustomTabView4.setOnClickListener(tabClickListener);
                    mTabStrip.addView(slidingCustomTabView4);

                    break;
            }
        }
    }

    // Memorial scenario


    int allSize;
    /**
     * These counts, together with allSize above, are stored by customTabStrip and read again each
     * time a loadStep method rebuilds the labels.
     */
    int candleSize;
    int flowerSize;
    int messageSize;


    /**
     * The counts are shown as given. The adapter must report at least four pages so that all four
     * cells exist when scrolling recolors them.
     */
    public void setMemorialViewPager(ViewPager viewPager, int width, int height, int allSize, int candleSize, int flowerSize, int messageSize) {


        // First we'll remove all views as we're starting from scratch
        mTabStrip.removeAllViews();

        //Use this layout - hide the underline in the tab layout
        mTabStrip.setSelectedIndicatorColors(0);
        mTabStrip.setDividerColors(0);

        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InteractionViewPagerListener());
            // Cells are built only when a pager is given; with null, the strip stays empty.
            customTabStrip(width, height, allSize, candleSize, flowerSize, messageSize);
        }

    }

    /**
     * Keeps the strip's indicator and scroll position in step with the pager for the text-tab
     * setup, and forwards each event to the client listener.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Ignores pages that have no matching tab, for example before the tabs are built or
            // when the adapter has more pages than the strip has children.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            // positionOffset runs from 0 to 1 while moving from page position toward position + 1;
            // the strip receives that fraction directly.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);

            // Scrolls further by the dragged fraction of the current tab's width; halfway across a
            // 200 px tab adds 100 px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;

            scrollToTab(position, extraOffset);


            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Recorded so onPageSelected can tell whether a drag or settle is in progress.
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }

        }

        @Override
        public void onPageSelected(int position) {
            // While a drag or settle is running, onPageScrolled already moves the strip; only a
            // selection made while idle needs this direct jump with offset 0.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

    }


    /**
     * Recolors the four custom cells for the memorial and broadcast setups by passing each scroll
     * position to loadImageColor; the other callbacks do nothing and nothing is forwarded to the
     * client listener.
     */
    private class InteractionViewPagerListener implements ViewPager.OnPageChangeListener {

        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager reports the leftmost visible page, so while dragging from page 0 to 1 the
            // position stays 0 until page 1 fully takes over; all four cells are rebuilt on every
            // such frame.
            loadImageColor(position);
        }

        @Override
        public void onPageSelected(int position) {


        }

        @Override
        public void onPageScrollStateChanged(int state) {


        }
    }

    private void customTabStrip(int width, int height, int allSize, int candleSize, int flowerSize, int messageSize) {
        // Stored because the loadStep methods rebuild every label from these fields on each scroll
        // callback.
        this.allSize = allSize;
        this.candleSize = candleSize;
        this.flowerSize = flowerSize;
        this.messageSize = messageSize;
        this.width = width;
        this.height = height;

        PagerAdapter adapter = mViewPager.getAdapter();
        TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {

            switch (i) {
                case 0:
                    slidingCustomTabView1 = new SlidingCustomTabView(getContext(), (width * 16 / 100), (height * 10 / 100));
                    slidingCustomTabView1.loadAll(String.valueOf(allSize), UIApplication.AppVariables.get("all"), 0, true, "#667BE6");
                    slidingCustomTabView1.setOnClickListener(tabClickListener);
                    mTabStrip.addView(slidingCustomTabView1);
                    break;
                case 1:

                    slidingCustomTabView2 = new SlidingCustomTabView(getContext(), (width * 28 / 100), (height * 10 / 100));
                    slidingCustomTabView2.load(UIApplication.AppVariables.get("candles"), String.valueOf(candleSize), R.drawable.c_candle, false, "#585858");
                    slidingCustomTabView2.setOnClickListener(tabClickListener);
                    mTabStrip.addView(slidingCustomTabView2);

                    break;
                case 2:
                    slidingCustomTabView3 = new SlidingCustomTabView(getContext(), (width * 28 / 100), (height * 10 / 100));
                    slidingCustomTabView3.load(UIApplication.AppVariables.get("flowers"), String.valueOf(flowerSize), R.drawable.c_flower, false, "#585858");
                    slidingCustomTabView3.setOnClickListener(tabClickListener);
                    mTabStrip.addView(slidingCustomTabView3);

                    break;
                case 3:
                    slidingCustomTabView4 = new SlidingCustomTabView(getContext(), (width * 28 / 100), (height * 10 / 100));
                    slidingCustomTabView4.load(UIApplication.AppVariables.get("messages"), String.valueOf(messageSize), R.drawable.c_message, false, "#585858");
                    slidingCustomTabView4.setOnClickListener(tabClickListener);
                    mTabStrip.addView(slidingCustomTabView4);

                    break;
            }
        }
    }


    /**
     * Finds the clicked view's page by searching the strip for that exact view. The child index
     * equals the page index because tabs are added in page order; a view not found in the strip is
     * ignored.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    // Changing the page fires the pager's callbacks, and the installed listener
                    // updates the tabs from those.
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }


    // Community scenario


    private void populateTabStrip() {
        // Requires an adapter; one tab is created for each page, in page order.
        final PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // If the user specified a custom view, use it 
            if (mTabViewLayoutId != 0) {
                // attachToRoot is false so that the strip only supplies layout params; the view is
                // added explicitly at the end of the loop.
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = tabView.findViewById(mTabViewTextViewId);
            }

            // Default View
            if (tabView == null) {
                tabView = createDefaultTabView(getContext(), i);
            }

            // Default tabs are TextViews themselves. If a custom layout lacks the given id and its
            // root is not a TextView, tabTitleView stays null and setText throws
            // NullPointerException.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;

            }

            // getPageTitle may return null, which leaves the tab's text empty.
            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);

        }
    }


    /**
     * Builds white, centered text tabs for positions 1 to 3 and keeps each in textView1 to
     * textView3; any other position, including 0, returns null.
     */
    private View customCreateDefaultTabView(Context context, int position) {
        // Padding of 7 dp on all four sides, which is 21 px at density 3.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        switch (position) {

            case 1:
                textView1 = new TextView(context);
                textView1.setGravity(Gravity.CENTER);
                textView1.setTextColor(Color.WHITE);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TAB_VIEW_TEXT_SIZE_SP);
                textView1.setTypeface(UIApplication.DefaultTypeFace);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // If we're running on Honeycomb or newer, then we can use the Theme's
                    // selectableItemBackground to ensure that the View has a pressed state
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    textView1.setBackgroundResource(outValue.resourceId);
                }

                textView1.setPadding(padding, padding, padding, padding);

                return textView1;
            case 2:
                textView2 = new TextView(context);
                textView2.setGravity(Gravity.CENTER);
                textView2.setTextColor(Color.WHITE);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TAB_VIEW_TEXT_SIZE_SP);
                textView2.setTypeface(UIApplication.DefaultTypeFace);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // If we're running on Honeycomb or newer, then we can use the Theme's
                    // selectableItemBackground to ensure that the View has a pressed state
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    textView2.setBackgroundResource(outValue.resourceId);
                }

                textView2.setPadding(padding, padding, padding, padding);


                return textView2;
            case 3:
                textView3 = new TextView(context);
                textView3.setGravity(Gravity.CENTER);
                textView3.setTextColor(Color.WHITE);
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TAB_VIEW_TEXT_SIZE_SP);
                textView3.setTypeface(UIApplication.DefaultTypeFace);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // If we're running on Honeycomb or newer, then we can use the Theme's
                    // selectableItemBackground to ensure that the View has a pressed state
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    textView3.setBackgroundResource(outValue.resourceId);
                }

                textView3.setPadding(padding, padding, padding, padding);


                return textView3;
        }
        return null;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Realigns the strip with the pager's current page, at offset 0, each time this view
            // is attached.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the chosen tab sits mTitleOffset from the left edge; out-of-range indexes are
     * ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: tab 2 with left edge 400 px, offset 0 and mTitleOffset 72 scrolls to 328.
            // Tab 0 with offset 0 scrolls to its own left edge with no gap. scrollTo clamps the
            // value to the scrollable range.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }


    private void loadTextColor(int position) {
        // The first call that arrives at position mOldIndex (0) only sets mEntered and returns;
        // every call after that dispatches.
        if (!mEntered && position == mOldIndex) {
            mEntered = true;
            return;
        }

        switch (position) {
            case 0:
                loadStep1TextItem();
                break;
            case 1:
                loadStep2TextItem();
                break;
            case 2:
                loadStep3TextItem();
                break;
        }
    }

    private void loadImageColor(int position) {
        // The first call at oldIndex (3) is skipped once: it sets entered and recolors nothing.
        // Calls at other positions before that still recolor; for positions 0, 1, 3, 3, recoloring
        // happens on 0, on 1 and on the second 3.
        if (!entered && position == oldIndex) {
            entered = true;
            return;
        }

        // Positions above 3 match no case and leave the colors unchanged.
        switch (position) {
            case 0:
                loadStep1Item();
                break;
            case 1:
                loadStep2Item();
                break;
            case 2:
                loadStep3Item();
                break;
            case 3:
                loadStep4Item();
                break;
        }
    }


    private void loadStep1TextItem() {
    }

    private void loadStep2TextItem() {
    }

    private void loadStep3TextItem() {
    }


    /**
     * The position whose first scroll callback loadImageColor skips; entered records that the skip
     * has already happened.
     */
    int oldIndex = 3;
    boolean entered = false;

    /**
     * Each step highlights exactly one cell in #667BE6 with its separator, and sets the other
     * three grey (#585858) without one. All four cells must already exist.
     */
    private void loadStep1Item() {


        slidingCustomTabView1.loadAll(String.valueOf(allSize), UIApplication.AppVariables.get("all"), 0, true, "#667BE6");

        slidingCustomTabView2.load(UIApplication.AppVariables.get("candles"), String.valueOf(candleSize), R.drawable.c_candle, false, "#585858");
        slidingCustomTabView3.load(UIApplication.AppVariables.get("flowers"), String.valueOf(flowerSize), R.drawable.c_flower, false, "#585858");
        slidingCustomTabView4.load(UIApplication.AppVariables.get("messages"), String.valueOf(messageSize), R.drawable.c_message, false, "#585858");
    }

    private void loadStep2Item() {


        // Cell 0 always goes through loadAll, which keeps its icon hidden in every step.
        slidingCustomTabView1.loadAll(String.valueOf(allSize), UIApplication.AppVariables.get("all"), 0, false, "#585858");

        slidingCustomTabView2.load(UIApplication.AppVariables.get("candles"), String.valueOf(candleSize), R.drawable.c_candle, true, "#667BE6");
        slidingCustomTabView3.load(UIApplication.AppVariables.get("flowers"), String.valueOf(flowerSize), R.drawable.c_flower, false, "#585858");
        slidingCustomTabView4.load(UIApplication.AppVariables.get("messages"), String.valueOf(messageSize), R.drawable.c_message, false, "#585858");
    }

    private void loadStep3Item() {


        slidingCustomTabView1.loadAll(String.valueOf(allSize), UIApplication.AppVariables.get("all"), 0, false, "#585858");

        slidingCustomTabView2.load(UIApplication.AppVariables.get("candles"), String.valueOf(candleSize), R.drawable.c_candle, false, "#585858");
        slidingCustomTabView3.load(UIApplication.AppVariables.get("flowers"), String.valueOf(flowerSize), R.drawable.c_flower, true, "#667BE6");
        slidingCustomTabView4.load(UIApplication.AppVariables.get("messages"), String.valueOf(messageSize), R.drawable.c_message, false, "#585858");
    }

    private void loadStep4Item() {

        slidingCustomTabView1.loadAll(String.valueOf(allSize), UIApplication.AppVariables.get("all"), 0, false, "#585858");

        slidingCustomTabView2.load(UIApplication.AppVariables.get("candles"), String.valueOf(candleSize), R.drawable.c_candle, false, "#585858");
        slidingCustomTabView3.load(UIApplication.AppVariables.get("flowers"), String.valueOf(flowerSize), R.drawable.c_flower, false, "#585858");
        slidingCustomTabView4.load(UIApplication.AppVariables.get("messages"), String.valueOf(messageSize), R.drawable.c_message, true, "#667BE6");
    }


    /**
     * Counterpart of oldIndex and entered for loadTextColor, starting at position 0.
     */
    int mOldIndex = 0;
    boolean mEntered = false;


    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * Return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * Return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);

    }

}
