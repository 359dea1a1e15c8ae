// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.trade;

import java.util.List;

/**
 * A page of "trade.list": the orders and how many there are in all.
 */
public class TradeListModel {

    private int totalResults;
    private List<TradeDetailModel> trades;

    public int getTotalResults() {
        return totalResults;
    }

    public List<TradeDetailModel> getTrades() {
        return trades;
    }
}
