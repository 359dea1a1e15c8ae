package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.model.shop.ShopBasicModel;
import com.youzan.sdk.model.shop.ShopStatusModel;
import com.youzan.sdk.model.ump.PromotionModel;

/**
 * The goods page and the loader of its data.
 */
interface DataHost {

    interface Listener extends BaseView {

        long getNumIid();

        String getAlias();

        /**
         * All four loads succeeded and the goods are shown natively.
         */
        void onGoodsLoaded(GoodsDetailModel goodsDetail, PromotionModel promotion,
                           ShopStatusModel shopStatus, ShopBasicModel shopBasic,
                           PromotionSummary promotionSummary);

        void onError(String message);

        /**
         * The page is handed over to the web page at this url.
         */
        void loadWebUrl(String url);

        /**
         * Loading ended, whatever its outcome.
         */
        void onPageReady();
    }

    interface Loader extends Startable {

        void refresh();

        void cancel();

        /**
         * The page url, opened as a web page when a load fails.
         */
        void setUrl(String url);
    }
}
