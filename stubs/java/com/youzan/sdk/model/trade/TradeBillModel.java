// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.trade;

/**
 * The bill of "trade.bill.goods": the URL that pays it.
 */
public class TradeBillModel {

    private String url;

    public String getUrl() {
        return url;
    }
}
