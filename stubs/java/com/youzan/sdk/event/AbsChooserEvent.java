// Stand-in for the mall SDK core: the event by which a page asks the host to pick a file.
package com.youzan.sdk.event;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.web.bridge.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "showFileChooser": its data is a {@link Meta}. The host starts the chooser intent for result
 * with the meta's request id; the picked file goes back to the page under "showFileChooser" and
 * that id.
 */
public abstract class AbsChooserEvent implements Event {

    @Override
    public String subscribe() {
        return "showFileChooser";
    }

    @Override
    public void call(View view, String data) {
        Meta meta;
        try {
            meta = Json.read(new JSONObject(data), Meta.class);
        } catch (JSONException | NullPointerException e) {
            YouzanLog.e("showFileChooser: " + e.getMessage());
            return;
        }
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType(TextUtils.isEmpty(meta.acceptType) ? "*/*" : meta.acceptType);
        try {
            call(view, Intent.createChooser(content, null), meta.requestId);
        } catch (ActivityNotFoundException e) {
            YouzanLog.e("showFileChooser: " + e.getMessage());
        }
    }

    public abstract void call(View view, Intent intent, int requestCode)
            throws ActivityNotFoundException;

    /**
     * What the page asks for: the accepted MIME type and the request id of the result.
     */
    public static class Meta {

        public String acceptType;

        public int requestId;

        public String toJSON() {
            return Json.write(this).toString();
        }
    }
}
