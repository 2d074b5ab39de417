/*
 * Builds one TextView tab per page of the pager's adapter and follows the pager through a
 * page-change listener. While a swipe runs, the listener stores the page and swipe fraction that
 * onDraw reads, scrolls the strip and redraws. Selecting a page brightens its tab and dims the
 * rest. When the swipe settles, the strip scrolls once more to the final tab. setViewPager needs
 * the pager's adapter to be set already.
 */
package brimedex.tech.thryll_organiser.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of the pager's page titles with an indicator under the current page. Tabs
 * stretch to fill the width when they fit. Clicking a tab shows its page. Indicator colour is the
 * theme's accent.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Tabs are added in adapter order, so a child's index is its page position; selectTab,
     * scrollToTab and onDraw all rely on that.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight, tabPadding;
    private ViewPager pager;
    /**
     * With currentOffset, this is the last state from onPageScrolled: position 2 and offset 0.25
     * mean a quarter of the way from tab 2 toward tab 3.
     */
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width when the tabs are narrower, so the tab
        // weights have room to share.
        setFillViewport(true);
        // Without this, a scroll view skips onDraw, and the indicator would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Turns dp into pixels: at density 2 the indicator is 6 px tall and each side padding is
        // 32 px.
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (16 * density);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // If the theme sets no colorAccent, the indicator is opaque black.
        indicatorPaint.setColor(a.getColor(0, 0xFF000000));
        a.recycle();
    }

    /** Builds one tab per page of the pager's adapter, which must be set first. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        PagerAdapter adapter = pager.getAdapter();
        // Clears old tabs so that a second call rebuilds the row instead of appending to it.
        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Each tab takes its text width plus an equal share of any spare width; when the tabs
            // overflow the strip, the row scrolls instead.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the swipe settles, the strip scrolls again with offset 0 so it lines up
                // with the final tab.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    scrollToTab(pager.getCurrentItem(), 0);
            }
        });
        currentPosition = pager.getCurrentItem();
        selectTab(currentPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        // During a swipe, onPageScrolled moves the indicator; here it jumps to the selected tab
        // only when no swipe fraction is pending.
        if (currentOffset == 0) {
            currentPosition = position;
            invalidate();
        }
    }

    /** Keeps the tab being moved to in view, about one tab in from the left edge. */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        // getChildAt gives null for a position past the last tab.
        if (tab == null)
            return;
        // Example: the tab's left is 300, its width 200, offset 0.5 and the previous tab's width
        // 150, so x = 300 + 100 - 150 = 250.
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        if (position > 0)
            x -= tabsContainer.getChildAt(position - 1).getWidth();
        scrollTo(x, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null)
            return;
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Slides both edges toward the next tab: current tab 0..200, next 200..350 and offset 0.4
        // give left 80 and right 260.
        if (currentOffset > 0 && next != null) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
