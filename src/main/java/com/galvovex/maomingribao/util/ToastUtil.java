/*
 * Shows a message as a short toast in one call; call it from a thread that has a looper.
 */
package com.galvovex.maomingribao.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
