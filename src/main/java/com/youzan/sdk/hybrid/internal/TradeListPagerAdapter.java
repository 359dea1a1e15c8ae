/*
 * Pager adapter for the trade list tabs that turns each tab title into a TradeListPage and caps
 * the page count at five.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.view.View;

public class TradeListPagerAdapter extends TabPagerAdapter {

    private static final int TAB_COUNT = 5;

    public TradeListPagerAdapter(Context context, String... titles) {
        super(titles);
    }

    @Override
    public int getDefaultPageLimit() {
        return TAB_COUNT;
    }

    @Override
    public View createPageView(Context context, int position) {
        return new TradeListPage(context, (String) getPageTitle(position));
    }
}
