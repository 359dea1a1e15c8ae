/*
 * Web client for hybrid pages that reports page load errors to the page dispatcher, but only while
 * the device has no network connection. It also lets the dispatcher claim URLs, which are then
 * opened through UrlOpener instead of loading in place. The dispatcher is optional and set after
 * construction; until it is set, errors are dropped and every URL takes the default path.
 */
package com.youzan.sdk.hybrid.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.youzan.sdk.Utils;
import com.youzan.sdk.web.plugin.YouzanWebViewClient;

/**
 * 支持异常捕捉的 WebViewClient
 */
final class ErrorWebViewClient extends YouzanWebViewClient {

    private PageDispatchers.PageDispatcher dispatcher;

    public void setDispatcher(PageDispatchers.PageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Only one of the two error callbacks reports on a given API level: this one from API 23 up
     * and the deprecated one below it, so an error is not reported twice.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null && error.getDescription() != null) {
            reportNetworkError(view.getContext(), error.getDescription().toString());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            reportNetworkError(view.getContext(), description);
        }
    }

    private void reportNetworkError(Context context, String descr) {
        if (!Utils.isNetworkConnect(context) && dispatcher != null) {
            dispatcher.reportError(new IllegalStateException(descr));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // URLs the dispatcher claims go to UrlOpener, and its result decides the override. With no
        // dispatcher, the default handling always applies.
        return dispatcher != null && dispatcher.shouldHandleUrl(url) ? UrlOpener.open(view.getContext(), url) : super.shouldOverrideUrlLoading(view, url);
    }

}
