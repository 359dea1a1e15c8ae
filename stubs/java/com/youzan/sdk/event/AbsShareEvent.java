// Stand-in for the mall SDK core: the event by which a page hands the host what to share.
package com.youzan.sdk.event;

import android.view.View;

import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "returnShareData": its data is the share JSON of a GoodsShareModel. Data that is no JSON object
 * is logged and dropped.
 */
public abstract class AbsShareEvent implements Event {

    @Override
    public String subscribe() {
        return "returnShareData";
    }

    @Override
    public void call(View view, String data) {
        GoodsShareModel model;
        try {
            model = Json.read(new JSONObject(data), GoodsShareModel.class);
        } catch (JSONException | NullPointerException e) {
            YouzanLog.e("returnShareData: " + e.getMessage());
            return;
        }
        call(view, model);
    }

    public abstract void call(View view, GoodsShareModel model);
}
