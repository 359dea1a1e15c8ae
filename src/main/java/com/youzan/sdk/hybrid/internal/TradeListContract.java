/*
 * Shared constants and the two interfaces for the order list: a presenter that loads orders and
 * runs order actions, and a view that shows the results. TradeListAdapter and TradeListItemView
 * compare the ACTION_ names and TITLE_GO_PAY with server action data to choose button style and
 * click handling.
 */
package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.model.trade.TradeDetailModel;

import java.util.List;

public interface TradeListContract {

    String TYPE_ALL = "all";
    String TYPE_TO_PAY = "topay";
    String TYPE_TO_SEND = "tosend";
    String TYPE_SEND = "send";
    String TYPE_SIGN = "sign";
    String TYPE_TO_GROUP = "totuan";

    String STATE_ALL = "ALL";
    String STATE_WAIT_BUYER_PAY = "WAIT_BUYER_PAY";
    String STATE_WAIT_SELLER_SEND_GOODS = "WAIT_SELLER_SEND_GOODS";
    String STATE_WAIT_BUYER_CONFIRM_GOODS = "WAIT_BUYER_CONFIRM_GOODS";
    String STATE_TRADE_SUCCESS = "TRADE_SUCCESS";

    String TITLE_GO_PAY = "去支付";

    /**
     * Compared with ServerActionModel.getActionName(). TradeListItemView routes each of these to
     * its own ActionListener callback.
     */
    String ACTION_CANCEL_ORDER = "cancel_order";
    String ACTION_CONFIRM_RECEIVE = "confirm_receive";
    String ACTION_DELAY_CONFIRM_RECEIVE = "delay_confirm_receive";

    int START_PAGE = 1;
    int PAGE_SIZE = 20;

    /**
     * TradeDialogHelper calls the three order-action methods after the user confirms, passing the
     * order number and kdtId.
     */
    interface Presenter extends Startable {
        void retry();

        void loadTradeList(String orderState);

        void confirmReceive(String orderNo, String kdtId);

        void cancelOrder(String orderNo, String kdtId);

        void delayConfirmReceive(String orderNo, String kdtId);
    }

    interface TradeListView extends BaseView {

        void onLoadComplete();

        void showEmpty();

        void showTrades(List<TradeDetailModel> trades, boolean append, boolean hasMore);

        void showError(Exception e);
    }
}
