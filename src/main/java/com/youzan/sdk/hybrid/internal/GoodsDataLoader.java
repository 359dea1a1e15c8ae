/*
 * Loads everything a native goods page needs through four requests and reports one outcome to a
 * DataHost.Listener. start fetches the goods item first. Its success stores the model and fires
 * the promotion, shop status and shop basic requests, since each of those reads the goods model's
 * kdt id. Each request keeps a state of 0 pending, 1 loaded or 2 failed, and every callback runs
 * notifyChanged: any failure cancels the rest and reports the error, and once all four are loaded
 * deliverPage hands the result over. setUrl must be called before start, because start does
 * nothing without a url.
 */
package com.youzan.sdk.hybrid.internal;

import android.text.TextUtils;

import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanException;
import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.loader.http.Http;
import com.youzan.sdk.loader.http.interfaces.HttpCall;
import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.model.shop.ShopBasicModel;
import com.youzan.sdk.model.shop.ShopStatusModel;
import com.youzan.sdk.model.ump.PromotionModel;
import com.youzan.sdk.query.GoodsItemQuery;
import com.youzan.sdk.query.GoodsPromotionQuery;
import com.youzan.sdk.query.ShopBasicQuery;
import com.youzan.sdk.query.ShopStatusQuery;
import com.youzan.sdk.tool.Preference;

/**
 * The listener both supplies the request parameters (context, num iid, alias) and receives every
 * result, error and page hand-off.
 */
final class GoodsDataLoader implements DataHost.Loader {

    private GoodsDetailModel goodsModel;

    private PromotionModel promotionModel;

    private ShopStatusModel shopStatusModel;

    private ShopBasicModel shopBasicModel;

    /**
     * Error from the most recent failed request; onLoadError reads its code and message.
     */
    private YouzanException loadError;

    private final DataHost.Listener listener;

    private HttpCall goodsCall;

    private HttpCall promotionCall;

    private HttpCall shopStatusCall;

    private HttpCall shopBasicCall;

    /**
     * Page url used for the web fallback; start is a no-op while it is null or empty.
     */
    private String url;

    /**
     * Per-request states read together by notifyChanged: 0 waiting, 1 loaded, 2 failed. refresh
     * sets all four back to 0.
     */
    private int goodsState = 0;

    private int promotionState = 0;

    private int shopStatusState = 0;

    private int shopBasicState = 0;

    public GoodsDataLoader(DataHost.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (!TextUtils.isEmpty(url)) {
            requestGoods();
        }
    }

    private void requestGoods() {
        // num_iid is paired with a non-zero check and alias with a non-empty check.
        goodsCall = Http.attach(listener.getContext(), true)
                .put("num_iid", listener.getNumIid(), listener.getNumIid() != 0)
                .put("alias", listener.getAlias(), !TextUtils.isEmpty(listener.getAlias()))
                .put("extend_fields", "sku_tree")
                .intercept(new LoginInterceptor())
                .with(new GoodsItemQuery() {
                    @Override
                    public void onSuccess(GoodsDetailModel goodsDetail) {
                        handleGoods(goodsDetail);
                    }

                    @Override
                    public void onFailure(YouzanException error) {
                        // A goods failure ends the round at once, because notifyChanged sees state
                        // 2. The other three requests are never issued, since only handleGoods
                        // starts them.
                        goodsState = 2;
                        loadError = error;
                        YouzanLog.e(error.getMsg());
                        notifyChanged();
                    }

                    // goodsModel must be stored before the three follow-up requests, because each
                    // reads goodsModel.getKdtId() and requestPromotion also its num iid. No
                    // notifyChanged is needed here, since promotion and shop status are still at
                    // 0.
                    public void handleGoods(GoodsDetailModel goodsDetail) {
                        goodsState = 1;
                        goodsModel = goodsDetail;
                        requestPromotion();
                        requestShopStatus();
                        requestShopBasic();
                    }
                });
    }

    private void requestPromotion() {
        promotionCall = Http.attach(listener.getContext(), true)
                .put("kdt_id", goodsModel.getKdtId(), !TextUtils.isEmpty(goodsModel.getKdtId()))
                .put("item_id", goodsModel.getNumIid())
                .put("item_alias", listener.getAlias(), !TextUtils.isEmpty(listener.getAlias()))
                .intercept(new LoginInterceptor())
                .with(new GoodsPromotionQuery() {
                    @Override
                    public void onSuccess(PromotionModel promotion) {
                        handlePromotion(promotion);
                    }

                    @Override
                    public void onFailure(YouzanException error) {
                        promotionState = 2;
                        loadError = error;
                        YouzanLog.e(error.getMsg());
                        notifyChanged();
                    }

                    public void handlePromotion(PromotionModel promotion) {
                        promotionState = 1;
                        promotionModel = promotion;
                        notifyChanged();
                    }
                });

    }

    private void requestShopStatus() {
        shopStatusCall = Http.attach(listener.getContext(), true)
                .put("kdt_id", goodsModel.getKdtId(), !TextUtils.isEmpty(goodsModel.getKdtId()))
                .intercept(new LoginInterceptor())
                .with(new ShopStatusQuery() {
                    @Override
                    public void onSuccess(ShopStatusModel status) {
                        handleShopStatus(status);
                    }

                    @Override
                    public void onFailure(YouzanException error) {
                        shopStatusState = 2;
                        loadError = error;
                        YouzanLog.e(error.getMessage());
                        notifyChanged();
                    }

                    public void handleShopStatus(ShopStatusModel status) {
                        shopStatusState = 1;
                        shopStatusModel = status;
                        notifyChanged();
                    }
                });
    }

    /**
     * When Preference.Shop holds valid shop info for this goods' kdt id, the model is built from
     * that cache and notifyChanged runs synchronously, with no request, so shopBasicCall stays
     * null. Otherwise the info is fetched and written back into the cache.
     */
    private void requestShopBasic() {
        // 店铺信息有效
        if (Preference.Shop.isValid(goodsModel.getKdtId())) {
            shopBasicModel = new ShopBasicModel(Preference.Shop.getShopCertType(),
                    Preference.Shop.getShopName(), Preference.Shop.getShopLogo(),
                    Preference.Shop.getShopUrl(), Preference.Shop.getSid());
            shopBasicState = 1;
            notifyChanged();
        } else {
            // 否则重新拉取
            shopBasicCall = Http.attach(listener.getContext(), true)
                    .put("kdt_id",
                            goodsModel.getKdtId(),
                            !TextUtils.isEmpty(goodsModel.getKdtId()))
                    .intercept(new LoginInterceptor())
                    .with(new ShopBasicQuery() {
                        @Override
                        public void onSuccess(ShopBasicModel basic) {
                            handleShopBasic(basic);
                        }

                        @Override
                        public void onFailure(YouzanException error) {
                            shopBasicState = 2;
                            loadError = error;
                            YouzanLog.e(error.getMessage());
                            notifyChanged();
                        }

                        public void handleShopBasic(ShopBasicModel basic) {
                            shopBasicState = 1;
                            shopBasicModel = basic;
                            // Cleared and then refilled from the fresh model. These stored fields
                            // are what the cached branch above and GoodsDetailView's cart and shop
                            // links read back.
                            Preference.Shop.clear(listener.getContext());
                            Preference.Shop.setShopCertType(basic.getCertType());
                            Preference.Shop.setSid(basic.getSid());
                            Preference.Shop.setShopLogo(basic.getLogo());
                            Preference.Shop.setShopName(basic.getName());
                            Preference.Shop.setShopUrl(basic.getUrl());
                            notifyChanged();
                        }
                    });
        }
    }

    private void onAllLoaded() {
        deliverPage();
    }

    /**
     * With a url and an error code that Utils.isTokenInactive does not flag, the page falls back
     * to the web url. With no url, or an inactive token, the message is shown and the page is
     * marked ready instead.
     */
    private void onLoadError() {
        if (loadError != null) {
            if (url == null || Utils.isTokenInactive(loadError.getCode())) {
                listener.onError(loadError.getMessage());
                listener.onPageReady();
            } else {
                listener.loadWebUrl(url);
            }
        }
    }

    private void notifyChanged() {
        // Any failed request decides the round: the outstanding calls are cancelled before the
        // error is reported.
        if (goodsState == 2 || shopStatusState == 2 || promotionState == 2 || shopBasicState == 2) {
            cancel();
            onLoadError();
            return;
        }
        // Nothing happens until all four states are non-zero. For example, goods 1, promotion 1
        // and shop basic 1 with shop status 0 still waits for the shop status answer.
        if (goodsState != 0 && shopStatusState != 0 && promotionState != 0 && shopBasicState != 0) {
            if (goodsState == 1 && shopStatusState == 1 && promotionState == 1 && shopBasicState ==
                    1) {
                onAllLoaded();
            } else {
                onLoadError();
            }
        }
    }

    /**
     * Item types 35 and 40 always go to the goods detail url as a web page. For other types the
     * promotion summary decides: with no promotion the native view gets all four models, otherwise
     * the promotion url is loaded. onPageReady runs in every case, including when goodsModel is
     * null.
     */
    private void deliverPage() {
        if (goodsModel != null) {
            int itemType = goodsModel.getItemType();
            if (35 == itemType || 40 == itemType) {
                listener.loadWebUrl(goodsModel.getDetailUrl());
            } else {
                PromotionSummary promotionSummary = new PromotionSummary();
                promotionSummary.applyPromotions(promotionModel, goodsModel.getDetailUrl());
                if (promotionSummary.isPromotionEmpty()) {
                    listener.onGoodsLoaded(goodsModel, promotionModel, shopStatusModel,
                            shopBasicModel, promotionSummary);
                } else {
                    listener.loadWebUrl(promotionSummary.getPromotionUrl());
                }
            }
        }
        listener.onPageReady();
    }


    @Override
    public void refresh() {
        // States go back to 0 so that notifyChanged waits for a complete new round before
        // delivering again.
        goodsState = 0;
        promotionState = 0;
        shopStatusState = 0;
        shopBasicState = 0;
        start();
    }

    @Override
    public void cancel() {
        // Each call is nulled after cancelling, so a repeated cancel (from notifyChanged and later
        // onDetachedFromWindow) does nothing more.
        if (goodsCall != null) {
            goodsCall.cancel();
            goodsCall = null;
        }
        if (promotionCall != null) {
            promotionCall.cancel();
            promotionCall = null;
        }
        if (shopStatusCall != null) {
            shopStatusCall.cancel();
            shopStatusCall = null;
        }
        if (shopBasicCall != null) {
            shopBasicCall.cancel();
            shopBasicCall = null;
        }
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }
}
