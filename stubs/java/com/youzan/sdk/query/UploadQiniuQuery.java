// Stand-in for the mall SDK core: the query of the open API "upload.qiniu".
package com.youzan.sdk.query;

import com.youzan.sdk.loader.http.Query;

import org.json.JSONException;

public abstract class UploadQiniuQuery extends Query<Object> {

    @Override
    public String getApi() {
        return "upload.qiniu";
    }

    /**
     * Reads the reply as the string value (the callers' onSuccess takes an Object).
     */
    @Override
    protected Object parse(Object response) throws JSONException {
        return (String) response;
    }
}
