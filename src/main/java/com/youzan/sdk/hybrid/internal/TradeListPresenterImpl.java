/*
 * Presenter for one trade list tab: it loads pages of orders for a fixed order state and runs
 * confirm-receive, cancel and delay-receive actions on single orders through Http requests,
 * passing responses through a LoginInterceptor that demands login. The page number is the one
 * piece of state between calls. start resets it to the first page, a successful load with more
 * results advances it, and retry reloads whatever page it holds, so retry serves both load-more
 * and repeat-after-failure. Each order action that succeeds shows a toast and calls start, so the
 * list reloads from its first page.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.loader.http.Http;
import com.youzan.sdk.model.trade.TradeListModel;
import com.youzan.sdk.query.TradeListCancelOrderQuery;
import com.youzan.sdk.query.TradeListConfirmReceiveQuery;
import com.youzan.sdk.query.TradeListLaterReceiveQuery;
import com.youzan.sdk.query.TradeListQuery;

/**
 * 交易单 Presenter 实现。
 */
public class TradeListPresenterImpl implements TradeListContract.Presenter {

    private final TradeListContract.TradeListView view;
    private final String orderState;
    /**
     * Holds the next page to request, not the last one loaded, once a load with more results has
     * advanced it.
     */
    private int pageNo = TradeListContract.START_PAGE;

    /**
     * orderState is fixed for the presenter's lifetime; loadTradeList takes it as a parameter, but
     * start and retry always pass this field.
     */
    public TradeListPresenterImpl(TradeListContract.TradeListView view, String orderState) {
        this.view = view;
        this.orderState = orderState;
    }

    @Override
    public void start() {
        // Resetting before the request makes the result replace the list rather than append to it.
        pageNo = TradeListContract.START_PAGE;
        loadTradeList(orderState);
    }

    @Override
    public void loadTradeList(String orderState) {
        // Sends order_state, page_size and page_no; the success callback reads pageNo when the
        // response arrives, not when the request was built.
        Http.attach(view.getContext())
                .put("order_state", orderState)
                .put("page_size", TradeListContract.PAGE_SIZE)
                .put("page_no", pageNo)
                .intercept(new LoginInterceptor(true))
                .with(new TradeListQuery() {
                    @Override
                    protected void onSuccess(Object o) {
                        onTradesLoaded((TradeListModel) o);
                    }

                    protected void onTradesLoaded(TradeListModel result) {
                        int totalResults = result.getTotalResults();
                        // Taken before pageNo advances below, so it is false only for a response
                        // that arrives while pageNo is still the first page.
                        boolean append = pageNo != TradeListContract.START_PAGE;
                        // For example, with a total of 45:
                        // page 1 gives 20 < 45, so pageNo becomes 2; page 2 gives 40 < 45, so
                        // pageNo becomes 3; page 3 gives 60, which is not below 45, so hasMore is
                        // false and pageNo stays at 3.
                        boolean hasMore = totalResults > 0 && pageNo * TradeListContract.PAGE_SIZE < totalResults;
                        if (hasMore) {
                            ++pageNo;
                        }
                        // No results clear the list and reset paging, even when a later page was
                        // requested.
                        if (totalResults <= 0) {
                            view.showEmpty();
                            pageNo = TradeListContract.START_PAGE;
                        } else {
                            view.showTrades(result.getTrades(), append, hasMore);
                        }
                        // Called after both the empty and the filled case, and after failures too.
                        view.onLoadComplete();
                    }

                    @Override
                    protected void onFailure(YouzanException error) {
                        // pageNo is left unchanged, so the next retry asks for the same page
                        // again.
                        view.showError(error);
                        view.onLoadComplete();
                    }

                });
    }

    @Override
    public void retry() {
        loadTradeList(orderState);
    }

    @Override
    public void confirmReceive(String orderNo, String kdtId) {
        Http.attach(view.getContext())
                .put("tid", orderNo)
                .put("kdt_id", kdtId)
                .intercept(new LoginInterceptor(true))
                .with(new TradeListConfirmReceiveQuery() {
                    @Override
                    protected void onSuccess(Object o) {
                        onActionDone((Boolean) o);
                    }

                    protected void onActionDone(Boolean result) {
                        showResToast(view.getContext(), R.string.yzappsdk_order_confirm_receive_succeed);
                        // Restarts from the first page so the changed order shows its new state.
                        TradeListPresenterImpl.this.start();
                    }

                    @Override
                    protected void onFailure(YouzanException error) {
                        // The server message is preferred; the action's own failure string is
                        // shown only when that message is null or empty.
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            showMessageToast(view.getContext(), error.getMessage());
                        } else {
                            showResToast(view.getContext(), R.string.yzappsdk_order_confirm_receive_failed);
                        }
                    }

                });
    }

    @Override
    public void cancelOrder(String orderNo, String kdtId) {
        Http.attach(view.getContext())
                .put("tid", orderNo)
                .put("kdt_id", kdtId)
                .intercept(new LoginInterceptor(true))
                .with(new TradeListCancelOrderQuery() {
                    @Override
                    protected void onSuccess(Object o) {
                        onActionDone((Boolean) o);
                    }

                    protected void onActionDone(Boolean result) {
                        showResToast(view.getContext(), R.string.yzappsdk_order_cancel_order_succeed);
                        TradeListPresenterImpl.this.start();
                    }

                    @Override
                    protected void onFailure(YouzanException error) {
                        // Same rule as confirmReceive: the server message first, the cancel
                        // failure string otherwise.
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            showMessageToast(view.getContext(), error.getMessage());
                        } else {
                            showResToast(view.getContext(), R.string.yzappsdk_order_cancel_order_failed);
                        }
                    }

                });

    }

    @Override
    public void delayConfirmReceive(String orderNo, String kdtId) {
        Http.attach(view.getContext())
                .put("tid", orderNo)
                .put("kdt_id", kdtId)
                .intercept(new LoginInterceptor(true))
                .with(new TradeListLaterReceiveQuery() {
                    @Override
                    protected void onSuccess(Object o) {
                        onActionDone((Boolean) o);
                    }

                    protected void onActionDone(Boolean result) {
                        showResToast(view.getContext(), R.string.yzappsdk_order_delay_receive_succeed);
                        TradeListPresenterImpl.this.start();
                    }

                    @Override
                    protected void onFailure(YouzanException error) {
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            showMessageToast(view.getContext(), error.getMessage());
                        } else {
                            showResToast(view.getContext(), R.string.yzappsdk_order_delay_receive_failed);
                        }
                    }

                });
    }

    private void showMessageToast(Context context, String msg) {
        // No toast is shown when the view has no context.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void showResToast(Context context, int stringRes) {
        if (context != null) {
            Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
        }
    }

}
