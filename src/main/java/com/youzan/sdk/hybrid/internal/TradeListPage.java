/*
 * One trade list tab: a load-more list of orders, filtered by an order status derived from the tab
 * title and driven by its own presenter. The page acts as the presenter's view, so load and retry
 * requests go to the presenter. Results come back through showEmpty, showTrades or showError, each
 * setting the list state, followed by onLoadComplete. Tapping a row opens that order's buyer
 * detail URL.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.trade.TradeDetailModel;

import java.util.List;

public class TradeListPage extends FrameLayout
        implements AdapterView.OnItemClickListener, TradeListContract.TradeListView, LoadMoreListView.OnLoadListener {

    private final TradeListContract.Presenter presenter;
    private final LoadMoreListView listView;
    private final TradeListAdapter adapter;

    public TradeListPage(Context context, String title) {
        super(context);
        // The title is kept as the tag, and the presenter must exist before the adapter, whose
        // dialog helper sends order actions to it.
        setTag(title);
        listView = new LoadMoreListView(context);
        presenter = new TradeListPresenterImpl(this, toApiStatus(title));
        adapter = new TradeListAdapter(new TradeDialogHelper(context, presenter));
        setupList(context);
    }

    /**
     * Maps the tab title to a status value by comparing it with each localized tab string; for
     * example, the to-pay title gives WAIT_BUYER_PAY, and a title matching none of them falls back
     * to ALL.
     */
    private String toApiStatus(String title) {
        String apiStatus = "ALL";
        if (getResources().getString(R.string.yzappsdk_trade_list_all).equals(title)) {
            apiStatus = "ALL";
        } else if (getResources().getString(R.string.yzappsdk_trade_list_to_pay).equals(title)) {
            apiStatus = "WAIT_BUYER_PAY";
        } else if (getResources().getString(R.string.yzappsdk_trade_list_to_send).equals(title)) {
            apiStatus = "WAIT_SELLER_SEND_GOODS";
        } else if (getResources().getString(R.string.yzappsdk_trade_list_send).equals(title)) {
            apiStatus = "WAIT_BUYER_CONFIRM_GOODS";
        } else if (getResources().getString(R.string.yzappsdk_trade_list_finished).equals(title)) {
            apiStatus = "TRADE_SUCCESS";
        }
        return apiStatus;
    }

    private void setupList(Context context) {
        // The same 10 dp is used for the top padding and the gap between rows; with clipToPadding
        // off, rows scroll up through the padding.
        int dividerSize = DensityUtil.dpToPx(10.0F);
        listView.setPadding(0, dividerSize, 0, 0);
        listView.setClipToPadding(false);

        listView.setCustomEmptyView(R.layout.yzappsdk_layout_trade_list_empty);
        listView.setLoadingDesc(context.getResources().getString(R.string.yzappsdk_trade_list_loading));
        listView.setNoMoreDesc(context.getResources().getString(R.string.yzappsdk_trade_list_no_more));
        listView.setLoadMoreDesc(context.getResources().getString(R.string.yzappsdk_trade_list_load_more));
        listView.setLoadFailedDesc(context.getResources().getString(R.string.yzappsdk_trade_list_load_failed));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(dividerSize);
        // This is the state before any load. showEmpty, showTrades and showError later set the
        // others.
        listView.setState(LoadMoreListView.STATE_LOADING);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onLoadMore() {
        // retry loads at the presenter's current page number, which a load with more results has
        // already advanced, so this fetches the next page; after a failure it repeats the failed
        // page.
        presenter.retry();
    }

    @Override
    public void onLoadComplete() {
        // Signals the web side after every load, whether it succeeded or failed.
        JsBridge.instance.callJs("webReady", null);
    }

    public void load() {
        presenter.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for positions outside the data, so such clicks do nothing.
        TradeDetailModel trade = adapter.getItem(position);
        if (trade != null) {
            UrlOpener.open(view.getContext(), trade.getBuyerDetailUrl());
        }
    }

    @Override
    public void showEmpty() {
        adapter.setData(null);
        listView.setState(LoadMoreListView.STATE_EMPTY);
    }

    @Override
    public void showTrades(List<TradeDetailModel> trades, boolean append, boolean hasMore) {
        if (append) {
            adapter.addItems(trades);
        } else {
            adapter.setData(trades);
        }
        listView.setState(hasMore ? LoadMoreListView.STATE_LOAD_MORE : LoadMoreListView.STATE_NO_MORE);
    }

    @Override
    public void showError(Exception e) {
        // Items already shown stay in place; only the list state and a toast report the failure.
        listView.setState(LoadMoreListView.STATE_FAILED);
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (listView != null) {
            return listView.canScrollVertically(direction);
        }
        return false;
    }
}
