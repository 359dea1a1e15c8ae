package com.youzan.sdk.hybrid.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Opens a URL as a mall page in a new PageActivity.
 */
public final class UrlOpener {

    static final String EXTRA_URL = "youzan.url";

    static final String EXTRA_AS_WEB_PAGE = "youzan.as_web_page";

    private UrlOpener() {
    }

    public static boolean open(Context context, String url) {
        return open(context, url, false);
    }

    /**
     * @param asWebPage open the URL as a web page even when a native route claims it
     * @return false for an empty URL, which opens nothing
     */
    public static boolean open(Context context, String url, boolean asWebPage) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(context, PageActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_AS_WEB_PAGE, asWebPage);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

}
