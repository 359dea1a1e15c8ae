// Stand-in for the mall SDK core: the query of the open API "shop.status".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.shop.ShopStatusModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShopStatusQuery extends Query<ShopStatusModel> {

    @Override
    public String getApi() {
        return "shop.status";
    }

    /**
     * Reads the reply as a ShopStatusModel.
     */
    @Override
    protected ShopStatusModel parse(Object response) throws JSONException {
        return Json.read((JSONObject) response, ShopStatusModel.class);
    }
}
