// Stand-in for the mall SDK core: its log.
package com.youzan.sdk;

import android.util.Log;

/**
 * Logs under one tag. A null message is logged as "null".
 */
public final class YouzanLog {

    private static final String TAG = "YouzanSDK";

    private YouzanLog() {
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
