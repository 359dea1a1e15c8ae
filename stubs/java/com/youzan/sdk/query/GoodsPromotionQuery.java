// Stand-in for the mall SDK core: the query of the open API "goods.promotion".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.ump.PromotionModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GoodsPromotionQuery extends Query<PromotionModel> {

    @Override
    public String getApi() {
        return "goods.promotion";
    }

    /**
     * Reads the reply as a PromotionModel.
     */
    @Override
    protected PromotionModel parse(Object response) throws JSONException {
        return Json.read((JSONObject) response, PromotionModel.class);
    }
}
