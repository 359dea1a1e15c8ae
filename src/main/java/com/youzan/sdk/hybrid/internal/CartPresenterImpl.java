/*
 * Turns cart actions into HTTP queries and hands the results back to a CartView. Each method
 * attaches an Http request to the view's context, adds its parameters and a LoginInterceptor, and
 * supplies an anonymous query. That query's onSuccess casts the result to the expected model and
 * calls view methods, while onFailure passes the exception to view.showError. The view is the only
 * shared state, and results arrive through callbacks, not return values.
 */
package com.youzan.sdk.hybrid.internal;

import android.text.TextUtils;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.loader.http.Http;
import com.youzan.sdk.model.trade.TradeBillModel;
import com.youzan.sdk.model.trade.TradeCartFormatModel;
import com.youzan.sdk.model.trade.TradeCartGoodsModel;
import com.youzan.sdk.query.TradeBillGoodsQuery;
import com.youzan.sdk.query.TradeCartDeleteQuery;
import com.youzan.sdk.query.TradeCartListQuery;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CartPresenterImpl implements CartContract.CartPresenter {

    /**
     * Supplies the Context for every request and receives every result.
     */
    private final CartContract.CartView view;

    public CartPresenterImpl(CartContract.CartView view) {
        this.view = view;
    }

    @Override
    public void loadCart(final String kdtId) {
        // The response is cast to TradeCartFormatModel; the shop id used for the view comes from
        // that response, not from the argument.
        Http.attach(view.getContext())
                .put("kdt_id", kdtId)
                .intercept(new LoginInterceptor(true))
                .with(new TradeCartListQuery() {
                    @Override
                    protected void onSuccess(Object model) {
                        showCart((TradeCartFormatModel) model);
                    }

                    protected void showCart(TradeCartFormatModel cart) {
                        List<TradeCartGoodsModel> goodsList = cart.getGoodsList();
                        List<TradeCartGoodsModel> unavailableGoodsList = cart.getUnavailableGoodsList();
                        String shopName = cart.getTitle();
                        String shopLogo = cart.getShopUrl();
                        String kdtId = cart.getKdtId();
                        // Shop info is set first, the lists next, then the state, and onPageReady
                        // last, which in CartView binds the click listeners once data is in place.
                        view.setShopInfo(kdtId, shopName, shopLogo);
                        // Null or empty lists are not handed to the view, leaving its adapter for
                        // that group as it was.
                        if (goodsList != null && !goodsList.isEmpty()) {
                            view.setValidGoods(goodsList);
                        }
                        if (unavailableGoodsList != null && !unavailableGoodsList.isEmpty()) {
                            view.setInvalidGoods(unavailableGoodsList);
                        }
                        // Picks one of four states from the two lists, e.g. 3 valid goods and a
                        // null invalid list give STATE_VALID_ONLY, and none of either gives
                        // STATE_EMPTY.
                        if (goodsList == null || goodsList.isEmpty()) {
                            if (unavailableGoodsList == null || unavailableGoodsList.isEmpty()) {
                                view.showState(CartContract.CartView.STATE_EMPTY);
                            } else {
                                view.showState(CartContract.CartView.STATE_INVALID_ONLY);
                            }
                        } else {
                            if (unavailableGoodsList == null || unavailableGoodsList.isEmpty()) {
                                view.showState(CartContract.CartView.STATE_VALID_ONLY);
                            } else {
                                view.showState(CartContract.CartView.STATE_MIXED);
                            }
                        }
                        view.onPageReady();
                    }

                    @Override
                    protected void onFailure(YouzanException exception) {
                        view.showError(exception);
                    }
                });
    }

    @Override
    public void deleteGoods(String kdtId, final List<TradeCartGoodsModel> models) {
        // Only goods_list is sent; on success the caller's models are removed from the view
        // through removeGoods.
        Http.attach(view.getContext())
                .put("goods_list", toJson(models))
                .intercept(new LoginInterceptor(true))
                .with(new TradeCartDeleteQuery() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleDeleted((Boolean) result);
                    }

                    protected void handleDeleted(Boolean deleted) {
                        view.removeGoods(models);
                    }

                    @Override
                    protected void onFailure(YouzanException exception) {
                        view.showError(exception);
                    }
                });
    }

    @Override
    public void submitCheckout(String kdtId, final List<TradeCartGoodsModel> models) {
        // Builds the bill request for the picked goods with fixed cart source and order values;
        // the returned bill's URL is opened through the view.
        Http.attach(view.getContext())
                .put("source", "cart")
                .put("order_type", 0)
                .put("kdt_id", kdtId)
                .put("order_from", "cart")
                .put("goods_list", toJson(models))
                .intercept(new LoginInterceptor(true))
                .with(new TradeBillGoodsQuery() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleBill((TradeBillModel) result);
                    }

                    protected void handleBill(TradeBillModel bill) {
                        view.openUrl(bill.getUrl());
                    }

                    @Override
                    protected void onFailure(YouzanException exception) {
                        view.showError(exception);
                    }
                });
    }

    @Override
    public void start() {
        // Nothing is loaded while the view has no shop id, e.g. before loadState has set it.
        String kdtId = view.getKdtId();
        if (!TextUtils.isEmpty(kdtId)) {
            loadCart(kdtId);
        }
    }

    /**
     * Serialises goods for the goods_list parameter: null or empty input and a JSONException both
     * yield an empty string, null entries are skipped and activity_alias is written only when
     * non-empty. For one model with goods_id 7, sku_id 9 and num 2 the output is a one-element
     * array holding those fields plus price and item_message.
     */
    private String toJson(List<TradeCartGoodsModel> models) {
        if (models == null || models.isEmpty()) {
            return "";
        } else {
            JSONArray json = new JSONArray();
            try {
                for (TradeCartGoodsModel model : models) {
                    if (model != null) {
                        JSONObject obj = new JSONObject();
                        obj.put("goods_id", model.getGoodsId());
                        obj.put("sku_id", model.getSkuId());
                        obj.put("num", model.getNum());
                        obj.put("price", model.getPayPrice());
                        obj.put("item_message", model.getMessages());
                        if (!TextUtils.isEmpty(model.getActivityAlias())) {
                            obj.put("activity_alias", model.getActivityAlias());
                        }
                        json.put(obj);
                    }
                }
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
    }


}
