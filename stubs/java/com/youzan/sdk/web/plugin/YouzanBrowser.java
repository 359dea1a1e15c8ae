// Stand-in for the mall SDK core: its browser, a WebView joined to the event bridge.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.hybrid.internal.JsBridge;
import com.youzan.sdk.hybrid.internal.PageActivity;
import com.youzan.sdk.loader.http.Http;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.tool.Preference;
import com.youzan.sdk.web.bridge.Event;

/**
 * The page's script posts events through {@code window.jsBridge.postMessage(name, data)}; they
 * reach the event subscribed under that name, called with this browser as the view. A file input
 * of the page raises "showFileChooser"; the host's result comes back through receiveFile.
 */
public class YouzanBrowser extends WebView {

    private ValueCallback<Uri[]> fileCallback;

    private int fileRequestId;

    public YouzanBrowser(Context context) {
        super(context);
        init(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @SuppressWarnings("deprecation")
    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context);
    }

    private void init(Context context) {
        Preference.attach(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new YouzanWebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                return showFileChooser(callback, params);
            }
        });
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(final String name, final String data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        JsBridge.instance.callJs(name, data);
                    }
                });
            }
        }, "jsBridge");
    }

    /**
     * Joins the event to the bridge; it is called with this browser as its view.
     */
    public void subscribe(final Event event) {
        JsBridge.instance.subscribe(new Event() {
            @Override
            public String subscribe() {
                return event.subscribe();
            }

            @Override
            public void call(View view, String data) {
                event.call(YouzanBrowser.this, data);
            }

            @Override
            public void release() {
                event.release();
            }
        });
    }

    /**
     * Later requests of the SDK carry the token, and the page gets its cookie (for the page
     * loaded now, or the API host while none is); the open mall pages get the token too.
     */
    public void sync(YouzanToken token) {
        Preference.attach(getContext());
        Preference.setAccessToken(token.getAccessToken());
        if (!TextUtils.isEmpty(token.getCookieKey())) {
            String url = getUrl() != null ? getUrl()
                    : System.getProperty(Http.BASE_PROPERTY, Http.DEFAULT_BASE);
            CookieManager cookies = CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            cookies.setCookie(url, token.getCookieKey() + "=" + token.getCookieValue() + "; path=/");
            cookies.flush();
        }
        PageActivity.sync(token);
    }

    public int getPageType() {
        return 0;
    }

    /**
     * Posts the page's title and address as the share data.
     */
    public void sharePage() {
        GoodsShareModel share = new GoodsShareModel();
        share.setTitle(getTitle());
        share.setDesc(getTitle());
        share.setLink(getUrl());
        JsBridge.instance.callJs("returnShareData", share.toJson());
    }

    /**
     * Hands the picked file to the page's file input that asked under this request code; a result
     * of any other request goes to "showFileChooser" and its code, as the mall pages send it.
     */
    public boolean receiveFile(int requestCode, Intent data) {
        if (fileCallback == null || requestCode != fileRequestId) {
            return data != null && data.getData() != null
                    && JsBridge.instance.callJs("showFileChooser" + requestCode, data.getDataString());
        }
        Uri picked = data == null ? null : data.getData();
        fileCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
        fileCallback = null;
        return true;
    }

    private boolean showFileChooser(ValueCallback<Uri[]> callback,
                                    WebChromeClient.FileChooserParams params) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        AbsChooserEvent.Meta meta = new AbsChooserEvent.Meta();
        String[] types = params == null ? null : params.getAcceptTypes();
        meta.acceptType = types != null && types.length > 0 ? types[0] : null;
        meta.requestId = Utils.generateRequestId();
        fileCallback = callback;
        fileRequestId = meta.requestId;
        if (!JsBridge.instance.callJs("showFileChooser", meta.toJSON())) {
            fileCallback = null;
            return false;
        }
        return true;
    }
}
