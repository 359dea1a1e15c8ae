// Stand-in for the mall SDK core: the query of the open API "trade.cart.count".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;

import org.json.JSONException;

public abstract class TradeCartCountQuery extends Query<Integer> {

    @Override
    public String getApi() {
        return "trade.cart.count";
    }

    /**
     * Reads the reply as the integer value.
     */
    @Override
    protected Integer parse(Object response) throws JSONException {
        return ((Number) response).intValue();
    }
}
