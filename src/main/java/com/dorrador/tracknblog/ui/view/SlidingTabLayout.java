/*
 * Keeps a horizontally scrollable row of text tabs in step with a ViewPager. setViewPager clears
 * the row, registers an inner listener on the pager and builds one tab per adapter page. From then
 * on the pager's scroll events move the indicator and scroll the row, and every event is passed on
 * to the listener set with setOnPageChangeListener. The strip stores the page position and swipe
 * offset it was last given and paints the indicator from them in onDraw. setDistributeEvenly is
 * read only while tabs are built, so it must be called before setViewPager to have an effect.
 */
package com.dorrador.tracknblog.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tab strip above a ViewPager: one tab per page, titled from PagerAdapter.getPageTitle. A tap
 * on a tab shows its page, and a line under the tabs follows the pager as it scrolls. The page
 * change listener given here gets the pager's events, since the strip itself listens to the
 * pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Height of the indicator line, turned into pixels with dp() on each draw.
     */
    private static final int INDICATOR_DP = 3;
    private static final int TAB_PADDING_DP = 12;
    private static final int TEXT_SIZE_SP = 14;

    /**
     * The scroll view's only child; tabs are added in adapter order, so a child's index is its
     * page index, which scrollToTab and the indicator rely on.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // With fillViewport the strip is stretched to the full width even when the tabs are
        // narrower, which the equal weights of distributeEvenly need in order to spread out.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** With true every tab gets the same share of the width. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * A null pager only clears the tabs. The tabs' click listeners read the viewPager field when
     * tapped, so they act on whichever pager was set last.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have its adapter, since its count and titles are read here
        // without a null check.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            if (distributeEvenly) {
                // The cast holds because createTabView gives every tab LinearLayout params; width
                // 0 with weight 1 makes the strip split its width equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabStrip.addView(tab);
        }
        // Marks the current page's tab and puts the indicator under it with no swipe offset, so a
        // pager that starts on a later page shows the right tab.
        tabStrip.setSelectedTab(viewPager.getCurrentItem());
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setAllCaps(true);
        textView.setSingleLine(true);
        int padding = dp(TAB_PADDING_DP);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Rounds to the nearest pixel, e.g. 12 dp at density 2.625 gives 31.5 + 0.5 = 32 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Out-of-range indexes are ignored. Example: tab 2 with left edge 400 px at density 2 gives
     * 400 - 24 * 4 = 304; tab 0 at rest scrolls to its own left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            // Leaves part of the previous tab in sight.
            targetScrollX -= dp(TAB_PADDING_DP) * 4;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= 0 && position < tabStrip.getChildCount()) {
                tabStrip.onPageScrolled(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                // Adds the swiped share of the tab's width, e.g. offset 0.5 on a 200 px tab
                // scrolls 100 px further, so the row follows the finger.
                int extraOffset = selectedTitle != null
                        ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
                scrollToTab(position, extraOffset);
            }
            // Passed on even when the position has no tab.
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so that onPageSelected can tell whether a drag or settle is still moving the
            // pager.
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.setSelectedTab(position);
            // While the pager is moving, onPageScrolled already moves the indicator. Only a
            // selection made while idle moves the indicator and row directly.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /** The row of tabs; it marks the selected one and draws a line that follows the pager. */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this flag is cleared, and the indicator is drawn
            // there.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorPaint.setColor(Color.WHITE);
        }

        void setSelectedTab(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                // At most one tab ends up selected; a position with no tab leaves none selected.
                getChildAt(i).setSelected(i == position);
            }
        }

        void onPageScrolled(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn before tabs exist or when the stored position is past the last tab.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Blends toward the next tab by the swipe offset, e.g. offset 0.25 with the
                // current tab at 0–200 and the next at 200–350 gives left 50 and right (int) 237.5
                // = 237.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            int height = getHeight();
            canvas.drawRect(left, height - dp(INDICATOR_DP), right, height, indicatorPaint);
        }
    }
}
