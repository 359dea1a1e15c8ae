// Stand-in for the mall SDK core: the query of the open API "trade.cart.add".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;

import org.json.JSONException;

public abstract class TradeCartAddQuery extends Query<Boolean> {

    @Override
    public String getApi() {
        return "trade.cart.add";
    }

    /**
     * Reads the reply as the boolean value.
     */
    @Override
    protected Boolean parse(Object response) throws JSONException {
        return (Boolean) response;
    }
}
