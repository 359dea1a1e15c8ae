/*
 * Turns the SKU panel's buy and add-to-cart presses into HTTP requests, built from values read
 * from the panel callback. Each handler first calls validateSelection and stops if it returns
 * false. Otherwise it marks the pressed button busy, sends the query, and in both outcomes calls
 * showRequestDone first. A successful buy opens the returned bill URL, and a successful add fires
 * the cart count event; both then call onConfirm. On failure, an error code that marks the token
 * inactive leads to onNeedLogin; any other error is shown as a toast.
 */
package com.youzan.sdk.hybrid.internal;

import android.text.TextUtils;
import android.widget.TextView;

import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanException;
import com.youzan.sdk.loader.http.Http;
import com.youzan.sdk.model.trade.TradeBillModel;
import com.youzan.sdk.query.TradeBillGoodsQuery;
import com.youzan.sdk.query.TradeCartAddQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy and add-to-cart requests of the SKU panel. Each runs only for a valid choice, shows its
 * progress on the pressed button, and ends in onConfirm, onNeedLogin or a toast.
 */
final class SkuPanelPresenterImpl implements SkuPanelActions.SkuPanelPresenter {

    /**
     * The callback that supplies every request value and receives every outcome.
     */
    private final SkuPanelActions.SkuPanelCallback view;

    SkuPanelPresenterImpl(SkuPanelActions.SkuPanelCallback view) {
        this.view = view;
    }

    @Override
    public void onBuyClick(TextView button) {
        if (!view.validateSelection()) {
            return;
        }
        // The busy state is shown only after validation passes, so an invalid choice never leaves
        // the button busy.
        view.showRequestInProgress(button);
        // The goods go as one JSON string built by toJson; if building it fails, goods_list is
        // sent as "".
        Http.attach(view.getContext())
                .put("source", "goods")
                .put("order_type", 0)
                .put("kdt_id", view.getKdtId())
                .put("order_from", "goods")
                .put("goods_list", toJson())
                .with(new TradeBillGoodsQuery() {
                    @Override
                    protected void onSuccess(Object result) {
                        view.showRequestDone();
                        // The bill is a web page: the order is placed there.
                        UrlOpener.open(view.getContext(), ((TradeBillModel) result).getUrl());
                        view.onConfirm();
                    }

                    @Override
                    protected void onFailure(YouzanException e) {
                        onRequestFailed(e);
                    }
                });
    }

    @Override
    public void onAddCartClick(TextView button) {
        if (!view.validateSelection()) {
            return;
        }
        // A null SKU item, when there is no matched SKU, sends "0" as sku_id, the same as in
        // toJson.
        SkuItem sku = view.getSkuItem();
        view.showRequestInProgress(button);
        Http.attach(view.getContext())
                .put("kdt_id", view.getKdtId())
                .put("goods_id", view.getGoodsId())
                .put("sku_id", sku != null ? sku.skuId : "0")
                .put("num", view.getQuantity())
                .put("price", view.getPrice())
                .put("activity_alias", view.getActivityAlias(), !TextUtils.isEmpty(view.getActivityAlias()))
                .put("activity_id", view.getActivityId(), !TextUtils.isEmpty(view.getActivityId()))
                .put("activity_type", view.getActivityType())
                .put("item_message", view.getMessage())
                .with(new TradeCartAddQuery() {
                    @Override
                    protected void onSuccess(Boolean added) {
                        view.showRequestDone();
                        // The goods page's bottom bar reloads its badge on this event.
                        JsBridge.instance.callJs(CartContract.CartCountView.UPDATE_CART_COUNT_EVENT, null);
                        view.onConfirm();
                    }

                    @Override
                    protected void onFailure(YouzanException e) {
                        onRequestFailed(e);
                    }
                });
    }

    /**
     * The busy state is cleared before the login or toast path, so the button is released either
     * way.
     */
    private void onRequestFailed(YouzanException e) {
        view.showRequestDone();
        if (Utils.isTokenInactive(e.getCode())) {
            view.onNeedLogin();
        } else {
            view.showToast(e.getMsg());
        }
    }

    /**
     * The one-line goods list of the bill request, in the form the cart's checkout sends.
     */
    private String toJson() {
        // The array holds exactly one object: the goods as chosen on this panel.
        JSONArray json = new JSONArray();
        try {
            SkuItem sku = view.getSkuItem();
            JSONObject obj = new JSONObject();
            obj.put("goods_id", view.getGoodsId());
            obj.put("sku_id", sku != null ? sku.skuId : "0");
            obj.put("num", view.getQuantity());
            // In cents, like the cart's pay price.
            obj.put("price", Math.round(view.getPrice() * 100));
            obj.put("item_message", view.getMessage());
            // Only the alias is added here, and only when non-empty; the activity id and type go
            // with the cart request alone.
            if (!TextUtils.isEmpty(view.getActivityAlias())) {
                obj.put("activity_alias", view.getActivityAlias());
            }
            json.put(obj);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
