/*
 * Tabbed order list screen: a tab strip over a swipeable pager whose pages are TradeListPage
 * views, one per title in the tabs string array. Setup runs in a fixed order, since the adapter
 * must exist before the pager takes it, and the strip and pager must exist before they are wired
 * together. A page loads its orders when its tab is selected, on the pager's first scroll
 * callback, and whenever reload or sync runs. loadState picks the starting tab from the status
 * saved by TradeListRoute.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.hybrid.R;

final class TradeListTabs extends LinearLayout implements Page {

    /**
     * With five tabs, keeping four pages on each side of the current one leaves every page
     * instantiated, so the adapter's cached views stay available to reloadPage.
     */
    private static final int OFFSCREEN_LIMIT = 4;

    private TradeListPagerAdapter pagerAdapter;
    private TabStrip tabStrip;
    private SwipeablePager viewPager;
    /**
     * Set on the first onPageScrolled call and never cleared here, so that path triggers at most
     * one reload.
     */
    private boolean reloadTriggered = false;

    public TradeListTabs(Context context) {
        super(context);
        init(context);
    }

    public TradeListTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TradeListTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initAdapter(context);
        initViews(context);
        setupTabs(context);
        setupPageListener(context);
    }

    private void initAdapter(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // The titles come from the same string array that tabIndexForState walks, so tab indexes
        // and title order match.
        pagerAdapter = new TradeListPagerAdapter(
                context,
                this.getResources().getStringArray(R.array.yzappsdk_trade_list_tabs)
        );
    }

    private void initViews(Context context) {
        tabStrip = new TabStrip(context);
        viewPager = new SwipeablePager(context);
    }

    private void setupTabs(Context context) {
        viewPager.setPagingEnabled(true);
        viewPager.setOffscreenPageLimit(OFFSCREEN_LIMIT);
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setShouldExpand(true);
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setTextSize(14);
        tabStrip.setTextColor(this.getResources().getColor(R.color.yzappsdk_text_secondary));
        tabStrip.setIndicatorColor(this.getResources().getColor(R.color.yzappsdk_dark_red));
        tabStrip.setIndicatorHeight(DensityUtil.dpToPx(2.0F));
        tabStrip.setTabTextHighlightColor(this.getResources().getColor(R.color.yzappsdk_text_normal));
        tabStrip.setViewPager(viewPager);
        tabStrip.setBackgroundResource(R.drawable.yzappsdk_gray_round_corner_normal);

        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(45.0F));
        tabStrip.setLayoutParams(tabLp);
        addView(tabStrip);

        LinearLayout.LayoutParams pageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(pageLp);
        addView(viewPager);
    }

    private void setupPageListener(Context context) {
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 触发重新加载.
                if (!reloadTriggered) {
                    // The first scroll callback reloads whichever tab is current at that moment,
                    // once.
                    reloadTriggered = true;
                    reload();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // empty.
            }

            @Override
            public void onPageSelected(int position) {
                // 重新加载当前界面.
                reloadPage(position);
            }
        });
    }

    @Override
    public void setOuterDispatcher(PageDispatchers.PageDispatcher dispatcher) {
        // do nothing.
    }

    @Override
    public int getPageType() {
        return 20;
    }

    @Override
    public void sharePage() {
        // do nothing.
    }

    @Override
    public boolean receiveFile(int requestCode, Intent data) {
        return false;
    }

    @Override
    public void loadState(Bundle savedState) {
        // A missing or unknown status selects tab 0.
        viewPager.setCurrentItem(tabIndexForState(savedState.getString(TradeListRoute.STATE_KEY)));
    }

    /**
     * Walks the tab titles and returns the index of the first title whose string matches the saved
     * status; for example, totuan and tosend both pick the to-send tab, and no match or a null
     * status gives 0.
     */
    private int tabIndexForState(String savedState) {
        String[] all = getResources().getStringArray(R.array.yzappsdk_trade_list_tabs);
        for (int i = 0, n = all.length; i < n; ++i) {
            String s = all[i];
            boolean selected =
                    (s.equals(getContext().getString(R.string.yzappsdk_trade_list_all)) && "all".equals(savedState))
                            || (s.equals(getContext().getString(R.string.yzappsdk_trade_list_to_pay)) && "topay"
                            .equals(savedState))
                            || (s.equals(getContext().getString(R.string.yzappsdk_trade_list_to_send))
                            && ("tosend".equals(savedState)
                            || "totuan".equals(savedState)))
                            || (s.equals(getContext().getString(R.string.yzappsdk_trade_list_send)) && "send".equals(
                            savedState))
                            || (s.equals(getContext().getString(R.string.yzappsdk_trade_list_finished))
                            && "sign".equals(savedState));

            if (selected) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.yzappsdk_trade_list_title);
    }

    @Override
    public void sync(YouzanToken youzanToken) {
        // A token change reloads only the current tab; other tabs refresh when they are next
        // selected.
        reload();
    }

    @Override
    public void reload() {
        reloadPage(tabStrip.getCurrentPosition());
    }

    private void reloadPage(int index) {
        View view = pagerAdapter.getCachedView(index);
        // A position whose page has not been built, or was destroyed, gives null and is skipped.
        if (view instanceof TradeListPage) {
            ((TradeListPage) view).load();
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return ViewUtil.canScrollVertically(this, direction);
    }

}
