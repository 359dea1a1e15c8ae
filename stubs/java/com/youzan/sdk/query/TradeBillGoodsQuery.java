// Stand-in for the mall SDK core: the query of the open API "trade.bill.goods".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.trade.TradeBillModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TradeBillGoodsQuery extends Query<Object> {

    @Override
    public String getApi() {
        return "trade.bill.goods";
    }

    /**
     * Reads the reply as a TradeBillModel (the callers' onSuccess takes an Object).
     */
    @Override
    protected Object parse(Object response) throws JSONException {
        return Json.read((JSONObject) response, TradeBillModel.class);
    }
}
