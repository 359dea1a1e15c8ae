/*
 * A ViewPager whose swipe paging stays off until setPagingEnabled(true), and which answers
 * vertical scroll queries on behalf of the page currently shown.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwipeablePager extends ViewPager{

    private boolean pagingEnabled = false;

    public SwipeablePager(Context context) {
        super(context);
    }

    public SwipeablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here and in onTouchEvent keeps the pager from claiming or consuming
        // touches, so children still receive them while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // find the current page's view by its tag, which is the page title
        View view = findViewWithTag(
                (String) getAdapter().getPageTitle(getCurrentItem()));

        // When no view carries that tag, the pager reports that it cannot scroll.
        return view != null && ViewUtil.canScrollVertically(view, direction);
    }
}
