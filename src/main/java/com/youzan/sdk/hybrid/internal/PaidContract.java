package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.model.trade.TradePaidModel;

public interface PaidContract {
    /**
     * Order States
     */
    int STATE_CREATED = 1;
    int STATE_PAYING = 2;
    int STATE_FAILED = 3;
    int STATE_WAITING = 4;
    int STATE_SUCCESS = 5;
    int STATE_DONE = 6;
    int STATE_WAITING_CONFIRM = 50;
    int STATE_CLOSED = 99;
    int STATE_FINISHED = 100;
    int ORDER_TYPE_40 = 40;
    int ORDER_TYPE_HOTEL = 35;

    interface TradeActionListener extends Startable {

        /**
         * Keeps the order number whose paid result start loads.
         */
        void setOrderNo(String orderNo);

        /**
         * Loads the paid result of the kept order number.
         */
        void loadPaidResult();

    }

    /**
     * PaidButtonGroup calls these without a null check, so an instance must be set before its
     * buttons are clicked.
     */
    interface ActionListener {
        /**
         * 查看赠券
         */
        void onCouponClick(String url);

        /**
         * 分享订单
         */
        void onShareClick();

        /**
         * 查看订单
         */
        void onDetailClick(String detailUrl);
    }

    interface DataCallback extends BaseView {

        void onSuccess(TradePaidModel paidModel);

        void onError(Exception e);

        void onDataLoaded();
    }
}
