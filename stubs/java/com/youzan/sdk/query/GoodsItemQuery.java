// Stand-in for the mall SDK core: the query of the open API "goods.item".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.goods.GoodsDetailModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GoodsItemQuery extends Query<GoodsDetailModel> {

    @Override
    public String getApi() {
        return "goods.item";
    }

    /**
     * Reads the reply as a GoodsDetailModel.
     */
    @Override
    protected GoodsDetailModel parse(Object response) throws JSONException {
        return Json.read((JSONObject) response, GoodsDetailModel.class);
    }
}
