/*
 * Browser page that installs an ErrorWebViewClient from each constructor and hands it the page
 * dispatcher once one is supplied, so network errors and claimed URLs reach the dispatcher.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.youzan.sdk.web.plugin.YouzanBrowser;

public final class WebPageBrowser extends YouzanBrowser implements Page {

    private ErrorWebViewClient webViewClient;

    public WebPageBrowser(Context context) {
        super(context);
        init(context);
    }

    public WebPageBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebPageBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public WebPageBrowser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public WebPageBrowser(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context);
    }

    private void init(Context context) {
        initWebViewClient(context);
    }

    private void initWebViewClient(Context context) {
        webViewClient = new ErrorWebViewClient();
        setWebViewClient(webViewClient);
    }

    @Override
    public void setOuterDispatcher(PageDispatchers.PageDispatcher dispatcher) {
        // A null dispatcher clears the client's dispatcher, which stops error reports and URL
        // claims; a non-null one also gets this browser as its delegate.
        webViewClient.setDispatcher(dispatcher);
        if (dispatcher != null) {
            dispatcher.setDelegate(this);
        }
    }

    /**
     * Nothing to restore, matching WebRoute, which saves no state.
     */
    @Override
    public void loadState(Bundle savedState) {
    }

}
