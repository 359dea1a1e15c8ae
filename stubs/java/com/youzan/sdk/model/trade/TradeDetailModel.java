// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.trade;

import com.youzan.sdk.model.action.ServerActionModel;

import java.util.List;

/**
 * An order of the order list; real_pay is the amount as text.
 */
public class TradeDetailModel {

    private String orderNo;
    private String kdtId;
    private String stateStr;
    private String realPay;
    private String buyerDetailUrl;
    private boolean isAllowLaterReceive;
    private List<String> orderTags;
    private TradeOrderModel mainGoods;
    private List<TradeOrderModel> items;
    private List<ServerActionModel> buyerPermissions;

    public String getOrderNo() {
        return orderNo;
    }

    public String getKdtId() {
        return kdtId;
    }

    public String getStateStr() {
        return stateStr;
    }

    public String getRealPay() {
        return realPay;
    }

    public String getBuyerDetailUrl() {
        return buyerDetailUrl;
    }

    public boolean getIsAllowLaterReceive() {
        return isAllowLaterReceive;
    }

    public List<String> getOrderTags() {
        return orderTags;
    }

    public TradeOrderModel getMainGoods() {
        return mainGoods;
    }

    public List<TradeOrderModel> getItems() {
        return items;
    }

    public List<ServerActionModel> getBuyerPermissions() {
        return buyerPermissions;
    }
}
