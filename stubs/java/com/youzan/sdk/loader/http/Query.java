// Stand-in for the mall SDK core: a request to one API of the mall's open API.
package com.youzan.sdk.loader.http;

import com.youzan.sdk.YouzanException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names its API and turns the "response" value of the reply into its model. Http calls
 * onSuccess or onFailure on the main thread.
 */
public abstract class Query<MODEL> {

    public abstract String getApi();

    /**
     * @param response the value of "response" in the reply (a JSONObject, JSONArray, String,
     *                 Number or Boolean)
     */
    protected abstract MODEL parse(Object response) throws JSONException;

    protected abstract void onSuccess(MODEL model);

    protected abstract void onFailure(YouzanException e);

    /**
     * Throws the error of an error reply ({"error_response": {"code", "msg"}}), or of a reply that
     * is not a JSON object.
     */
    public static void onResponseCheck(String raw) throws YouzanException {
        checked(raw);
    }

    private static JSONObject checked(String raw) throws YouzanException {
        JSONObject json;
        try {
            json = new JSONObject(raw);
        } catch (JSONException | NullPointerException e) {
            throw new YouzanException("Invalid reply: " + raw);
        }
        JSONObject error = json.optJSONObject("error_response");
        if (error != null) {
            throw new YouzanException(error.optInt("code"), error.optString("msg", null));
        }
        return json;
    }

    /**
     * The model of a success reply; the error of any other.
     */
    MODEL parseReply(String raw) throws YouzanException {
        JSONObject json = checked(raw);
        if (!json.has("response")) {
            throw new YouzanException("No response in reply: " + raw);
        }
        try {
            return parse(json.get("response"));
        } catch (JSONException | ClassCastException e) {
            throw new YouzanException("Unexpected response of " + getApi() + ": " + e.getMessage());
        }
    }
}
