// Stand-in for the mall SDK core: the query of the open API "upload.token".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;

import org.json.JSONException;

public abstract class UploadTokenQuery extends Query<Object> {

    @Override
    public String getApi() {
        return "upload.token";
    }

    /**
     * Reads the reply as the string value (the callers' onSuccess takes an Object).
     */
    @Override
    protected Object parse(Object response) throws JSONException {
        return (String) response;
    }
}
