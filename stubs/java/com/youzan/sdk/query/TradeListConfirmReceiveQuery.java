// Stand-in for the mall SDK core: the query of the open API "trade.list.confirm_receive".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;

import org.json.JSONException;

public abstract class TradeListConfirmReceiveQuery extends Query<Object> {

    @Override
    public String getApi() {
        return "trade.list.confirm_receive";
    }

    /**
     * Reads the reply as the boolean value (the callers' onSuccess takes an Object).
     */
    @Override
    protected Object parse(Object response) throws JSONException {
        return (Boolean) response;
    }
}
