package com.youzan.sdk.hybrid.internal;

import android.app.Activity;
import android.widget.TextView;

/**
 * 商品规格界面与其 presenter 之间的约定
 */
interface SkuPanelActions {

    interface SkuPanelPresenter {

        /**
         * Asks for the bill of the chosen goods and opens it.
         */
        void onBuyClick(TextView button);

        /**
         * Adds the chosen goods to the cart.
         */
        void onAddCartClick(TextView button);
    }

    interface SkuPanelCallback extends BaseView {

        /**
         * The request found the token inactive.
         */
        void onNeedLogin();

        /**
         * The request succeeded.
         */
        void onConfirm();

        void requestLogin();

        void showRequestInProgress(TextView button);

        void showRequestDone();

        void onDetach();

        Class<? extends Activity> getActivityHolder();

        void onCloseClick();

        void showToast(String text);

        /**
         * Toasts the first problem of the choice and the messages; true when there is none.
         */
        boolean validateSelection();

        SkuItem getSkuItem() throws IllegalStateException;

        double getPrice();

        int getQuantity();

        String getMessage() throws IllegalStateException;

        String getKdtId();

        String getGoodsId();

        int getActivityType();

        String getActivityId();

        String getActivityAlias();
    }
}
