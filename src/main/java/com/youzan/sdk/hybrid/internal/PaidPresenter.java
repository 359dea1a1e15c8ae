/*
 * Fetches the paid result of one order and reports it to a DataCallback, which in PaidView is the
 * view itself. The caller stores the order number with setOrderNo and then calls start, which
 * sends the request through loadPaidResult. The success and failure callbacks each pass their
 * result on and then call onDataLoaded, so the callback gets onDataLoaded once per finished
 * request either way.
 */
package com.youzan.sdk.hybrid.internal;

import android.text.TextUtils;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.loader.http.Http;
import com.youzan.sdk.model.trade.TradePaidModel;
import com.youzan.sdk.query.TradePaidQuery;

public class PaidPresenter implements PaidContract.TradeActionListener {
    /**
     * Null until setOrderNo is called. It is read when each request is built, so a later
     * setOrderNo changes what the next start fetches.
     */
    private String orderNo;
    private final PaidContract.DataCallback dataCallback;

    public PaidPresenter(PaidContract.DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public void start() {
        // No request is made until setOrderNo has stored a non-empty number.
        if (!TextUtils.isEmpty(orderNo)) {
            loadPaidResult();
        }
    }

    @Override
    public void loadPaidResult() {
        // There is no empty check here, so the request carries whatever orderNo holds. The login
        // interceptor runs on the request before the query callbacks are reached.
        Http.attach(dataCallback.getContext()).put("order_no", orderNo)
                .intercept(new LoginInterceptor(true))
                .with(new TradePaidQuery() {
                    @Override
                    protected void onSuccess(Object output) {
                        handleSuccess((TradePaidModel) output);
                    }

                    protected void handleSuccess(TradePaidModel result) {
                        dataCallback.onSuccess(result);
                        dataCallback.onDataLoaded();
                    }
                    @Override
                    protected void onFailure(YouzanException e) {
                        dataCallback.onError(e);
                        dataCallback.onDataLoaded();
                    }
                });
    }

    @Override
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
