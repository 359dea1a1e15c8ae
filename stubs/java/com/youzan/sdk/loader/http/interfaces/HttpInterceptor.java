// Stand-in for the mall SDK core: sees a request's raw reply before the query does.
package com.youzan.sdk.loader.http.interfaces;

public interface HttpInterceptor {

    /**
     * Called on the main thread with the reply text. True means the reply was handled here: the
     * query then hears nothing of it.
     */
    boolean intercept(String rawData);
}
