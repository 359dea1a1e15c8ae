/*
 * Declares the contract between the cart screen's presenter and its view, plus a smaller pair for
 * showing a cart item count. The presenter loads, deletes and checks out goods for a shop id and
 * reports back through the view's setters, showState, showError and openUrl; both presenter-side
 * interfaces are started through Startable.
 */
package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.model.trade.TradeCartGoodsModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

final class CartContract {

    interface CartPresenter extends Startable {

        void loadCart(String kdtId);

        void deleteGoods(String kdtId, List<TradeCartGoodsModel> models);

        void submitCheckout(String kdtId, List<TradeCartGoodsModel> models);

    }

    interface CartView extends BaseView {

        @Retention(RetentionPolicy.SOURCE)
        @interface CartStateDef {
        }

        /**
         * CartView starts at STATE_UNKNOWN, so its first showState call with any of the other four
         * values always redraws.
         */
        int STATE_UNKNOWN = 0;
        int STATE_EMPTY = 1;
        int STATE_VALID_ONLY = 2;
        int STATE_INVALID_ONLY = 3;
        int STATE_MIXED = 4;

        String getKdtId();

        void showState(@CartStateDef int state);

        void showError(YouzanException exception);

        void openUrl(String pageUrl);

        void setShopInfo(String kdtId, String shopName, String shopLogo);

        void setValidGoods(List<TradeCartGoodsModel> goodsList);

        void setInvalidGoods(List<TradeCartGoodsModel> goodsList);

        void removeGoods(List<TradeCartGoodsModel> models);

        void onPageReady();

    }

    interface CartCountView extends BaseView {

        String UPDATE_CART_COUNT_EVENT = "updateCartCount";

        String getKdtId();

        void setCartCount(int count);

        void refreshLabels();

    }

    interface CartCountLoader extends Startable {

        void loadCount();

    }

}
