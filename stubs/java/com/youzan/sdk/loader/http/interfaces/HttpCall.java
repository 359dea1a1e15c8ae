// Stand-in for the mall SDK core: a request started by Http.with.
package com.youzan.sdk.loader.http.interfaces;

public interface HttpCall {

    /**
     * After this, the query hears nothing of the request.
     */
    void cancel();
}
