// Stand-in for the mall SDK core: the query of the open API "trade.cart.list".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.trade.TradeCartFormatModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TradeCartListQuery extends Query<Object> {

    @Override
    public String getApi() {
        return "trade.cart.list";
    }

    /**
     * Reads the reply as a TradeCartFormatModel (the callers' onSuccess takes an Object).
     */
    @Override
    protected Object parse(Object response) throws JSONException {
        return Json.read((JSONObject) response, TradeCartFormatModel.class);
    }
}
