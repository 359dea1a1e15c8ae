// Stand-in for the mall SDK core: the query of the open API "shop.basic".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.shop.ShopBasicModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShopBasicQuery extends Query<ShopBasicModel> {

    @Override
    public String getApi() {
        return "shop.basic";
    }

    /**
     * Reads the reply as a ShopBasicModel.
     */
    @Override
    protected ShopBasicModel parse(Object response) throws JSONException {
        return Json.read((JSONObject) response, ShopBasicModel.class);
    }
}
