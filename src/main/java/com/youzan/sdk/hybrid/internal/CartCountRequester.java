/*
 * Requests the number of items in the shopping cart for the store id that its view reports, and
 * passes the result back to that view. A successful reply updates the badge and then resets the
 * bar's labels. A failed reply is logged and also resets the labels.
 */
package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.loader.http.Http;
import com.youzan.sdk.query.TradeCartCountQuery;

/**
 * Loads the cart count and passes it to the view.
 */
final class CartCountRequester implements CartContract.CartCountLoader {

    private CartContract.CartCountView view;

    CartCountRequester(CartContract.CartCountView callbackView) {
        this.view = callbackView;
    }

    @Override
    public void start() {
        this.loadCount();
    }

    @Override
    public void loadCount() {
        // The store id is read while the request is built, so the view must already hold it.
        // bindGoods stores it before it calls start.
        Http.attach(view.getContext())
                .put("kdt_id", view.getKdtId())
                .with(new TradeCartCountQuery() {
                    @Override
                    protected void onSuccess(Integer cartCount) {
                        this.handleCount(cartCount);
                    }

                    protected void handleCount(Integer cartCount) {
                        view.setCartCount(cartCount);
                        view.refreshLabels();
                    }

                    @Override
                    protected void onFailure(YouzanException e) {
                        YouzanLog.i(e.getMessage());
                        view.refreshLabels();
                    }
                });
    }

}
