package com.galvovex.maomingribao.util;

import android.util.Log;

/**
 * Writes to the Android log; a null message is logged as "null".
 */
public final class Logger
{
    private Logger()
    {
    }

    public static void debug(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }
}
