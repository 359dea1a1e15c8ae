// Stand-in for the mall SDK core: its helpers.
package com.youzan.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;

public final class Utils {

    /**
     * The error code of a reply to a request that needs a token without a valid one.
     */
    private static final int CODE_TOKEN_INACTIVE = 40010;

    private static final AtomicInteger REQUEST_ID = new AtomicInteger(0x100);

    private Utils() {
    }

    public static boolean isTokenInactive(int code) {
        return code == CODE_TOKEN_INACTIVE;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A new id on every call, small enough to serve as an activity request code (below 0x10000).
     */
    public static int generateRequestId() {
        return REQUEST_ID.getAndIncrement() & 0xFFFF;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager manager =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
