// Stand-in for the mall SDK core: the WebViewClient of its browser.
package com.youzan.sdk.web.plugin;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.sdk.hybrid.internal.JsBridge;

/**
 * Raises the page's state event ("webReady") when a page has finished loading.
 */
public class YouzanWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        JsBridge.instance.callJs("webReady", url);
    }
}
