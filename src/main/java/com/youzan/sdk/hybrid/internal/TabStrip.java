/*
 * Draws a row of text tabs for a ViewPager and a bar under them that slides with the pages. The
 * style setters only store values, and addTab reads them when setViewPager builds one TextView per
 * adapter page, so changing a style afterwards does not restyle existing tabs. onPageSelected
 * moves currentPosition, which picks each tab's text color. onPageScrolled moves scrollPosition
 * and scrollOffset, which onDraw reads to place the bar. After updating itself, the strip passes
 * each pager callback on to the delegate.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One text tab per page of a ViewPager. The selected tab is highlighted, an indicator under the
 * tabs follows the scroll, and a click on a tab selects its page.
 */
final class TabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;

    /**
     * When true, each tab gets width 0 and weight 1, so the tabs share the strip's width equally;
     * when false, each tab is as wide as its text plus padding.
     */
    private boolean shouldExpand;
    private int tabPaddingLeftRight;
    private int textSize = 12;
    private int textColor = Color.GRAY;
    private int highlightColor = Color.BLACK;
    /**
     * Pixels, measured up from the bottom edge; at the default 0 the bar has no height.
     */
    private int indicatorHeight;

    /**
     * The selected page. The indicator draws from scrollPosition and scrollOffset, which lag
     * behind it while a scroll settles.
     */
    private int currentPosition;
    private int scrollPosition;
    private float scrollOffset;

    TabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and the indicator bar is painted only in onDraw.
        setWillNotDraw(false);
    }

    void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    void setTabPaddingLeftRight(int px) {
        tabPaddingLeftRight = px;
    }

    /**
     * In sp.
     */
    void setTextSize(int size) {
        textSize = size;
    }

    void setTextColor(int color) {
        textColor = color;
    }

    void setTabTextHighlightColor(int color) {
        highlightColor = color;
    }

    void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
    }

    void setIndicatorHeight(int px) {
        indicatorHeight = px;
    }

    /**
     * Builds the tabs from the pager's adapter titles, so the style setters must come first.
     */
    void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // The strip listens to the pager itself, which is why the delegate only hears callbacks
        // forwarded from this class.
        pager.addOnPageChangeListener(this);
        // Clears tabs from an earlier call so they are not added twice.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Highlight and bar both start on the pager's current page, before any scroll event has
        // arrived.
        currentPosition = scrollPosition = pager.getCurrentItem();
        updateTabColors();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        // The click only changes the pager's page; the highlight moves when the pager then calls
        // onPageSelected.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        addView(tab, shouldExpand
                ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentPosition ? highlightColor : textColor);
        }
    }

    /**
     * The listener hears the pager's callbacks after the strip has updated itself.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
        delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        updateTabColors();
        delegate.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        delegate.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Moves the bar part of the way toward the next tab. With scrollPosition 1, offset 0.25,
        // tab 1 spanning 100 to 200 and tab 2 spanning 200 to 320: left = 100 + 100 × 0.25 = 125
        // and right = 200 + 120 × 0.25 = 230. The last tab has no next tab, so its bar is not
        // moved.
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        // A strip indicatorHeight pixels tall along the bottom edge of the view.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
