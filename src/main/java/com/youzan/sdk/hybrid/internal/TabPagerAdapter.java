/*
 * Pager adapter that builds each page once through createPageView, keeps it in a cache keyed by
 * position and hands the cached view back until destroyItem drops it. The page count is the number
 * of titles, capped by a page limit that subclasses supply through getDefaultPageLimit.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class TabPagerAdapter extends PagerAdapter {

    /**
     * 默认页数上限为1，构造时由 getDefaultPageLimit() 改写这个默认值。
     */
    private static final int DEFAULT_PAGE_LIMIT = 1;

    private final SparseArray<View> viewCache = new SparseArray<>(5);
    private String[] titles;
    private int pageLimit = DEFAULT_PAGE_LIMIT;

    /**
     * getDefaultPageLimit runs here, during construction, so an implementation must not rely on
     * subclass fields, which are not yet set.
     */
    public TabPagerAdapter() {
        pageLimit = getDefaultPageLimit();
    }

    public TabPagerAdapter(String... titles) {
        this.titles = titles;
        pageLimit = getDefaultPageLimit();
    }

    public void setData(String... titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewCache.get(position);
        if (view == null) {
            view = createPageView(container.getContext(), position);
            if (view != null) {
                // The id equals the position, so the cache key and the later getCachedView lookup
                // use the same number.
                view.setId(position);
                viewCache.put(view.getId(), view);
            }
        }
        // A view still attached to this container is detached first, because addView rejects a
        // child that already has a parent.
        if (view != null && container.equals(view.getParent())) {
            container.removeView(view);
        }
        if (view != null) {
            container.addView(view);
        }

        return view;
    }

    public View getCachedView(int position) {
        return viewCache.get(position);
    }

    public abstract View createPageView(Context context, int position);

    private int clampCount(int count) {
        // For example, a limit of 5 with 7 titles gives 5, and a negative limit gives 0.
        return Math.max(0, Math.min(pageLimit, count));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null ? titles[position] : null;
    }

    @Override
    public int getCount() {
        return titles != null ? clampCount(titles.length) : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 获取页数上限.
     *
     * @return page limit.
     */
    public int getPageLimit() {
        return pageLimit;
    }

    /**
     * 设置页数上限.
     *
     * @param pageLimit limit.
     */
    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        viewCache.remove(position);
        container.removeView((View) object);
    }

    /**
     * 默认页数上限.
     *
     * @return the default value of page limit.
     */
    public abstract int getDefaultPageLimit();

}
