// Stand-in for the mall SDK core: the event by which a page asks the host who the user is.
package com.youzan.sdk.event;

import android.view.View;

import com.youzan.sdk.web.bridge.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "getUserInfo"; its data may say {"need_login": true}, meaning the page needs a signed-in user
 * and not only a token.
 */
public abstract class AbsAuthEvent implements Event {

    @Override
    public String subscribe() {
        return "getUserInfo";
    }

    @Override
    public void call(View view, String data) {
        boolean needLogin = false;
        if (data != null && !data.isEmpty()) {
            try {
                needLogin = new JSONObject(data).optBoolean("need_login");
            } catch (JSONException e) {
                needLogin = false;
            }
        }
        call(view, needLogin);
    }

    public abstract void call(View view, boolean needLogin);
}
