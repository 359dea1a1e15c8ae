// Stand-in for the mall SDK core: the token the host hands to the browser (YouzanBrowser.sync).
package com.youzan.sdk;

/**
 * Access token and the cookie the host received for the signed-in reader.
 */
public class YouzanToken {

    private String accessToken;

    private String cookieKey;

    private String cookieValue;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCookieKey() {
        return cookieKey;
    }

    public void setCookieKey(String cookieKey) {
        this.cookieKey = cookieKey;
    }

    public String getCookieValue() {
        return cookieValue;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }
}
