// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.trade;

import java.util.List;

/**
 * The cart of "trade.cart.list": its shop, and the goods that can and cannot be bought.
 */
public class TradeCartFormatModel {

    private String kdtId;
    private String title;
    private String shopUrl;
    private List<TradeCartGoodsModel> goodsList;
    private List<TradeCartGoodsModel> unavailableGoodsList;

    public String getKdtId() {
        return kdtId;
    }

    public String getTitle() {
        return title;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public List<TradeCartGoodsModel> getGoodsList() {
        return goodsList;
    }

    public List<TradeCartGoodsModel> getUnavailableGoodsList() {
        return unavailableGoodsList;
    }
}
