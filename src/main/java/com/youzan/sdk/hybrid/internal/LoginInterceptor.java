package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanException;
import com.youzan.sdk.loader.http.Query;
import com.youzan.sdk.loader.http.interfaces.HttpInterceptor;

/**
 * 处理需要登录的接口请求
 */
public class LoginInterceptor implements HttpInterceptor {
    private final boolean needLogin;

    public LoginInterceptor() {
        needLogin = false;
    }

    public LoginInterceptor(boolean needLogin) {
        this.needLogin = needLogin;
    }

    @Override
    public boolean intercept(String rawData) {
        // Returns true only for an inactive-token error that JsBridge.callJs reports as handled.
        // Every other outcome, including other exceptions, returns false.
        try {
            Query.onResponseCheck(rawData);
            return false;
        } catch (YouzanException e) {
            if (Utils.isTokenInactive(e.getCode())) {
                // A login request payload is sent only when needLogin is set; otherwise the
                // payload is null.
                return JsBridge.instance.callJs("getUserInfo", needLogin ? "{\"need_login\":true}" : null);
            }
        } catch (Exception e1) {
            // ignore
        }
        return false;
    }
}
