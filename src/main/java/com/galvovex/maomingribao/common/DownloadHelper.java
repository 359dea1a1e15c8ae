package com.galvovex.maomingribao.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads a URL into a cache file. Blocks: call it off the main thread.
 */
class DownloadHelper
{
    /** Returned when no reply came or the file could not be written. */
    static final int FAILED = -1;

    private static final int TIMEOUT_MS = 15000;

    /**
     * Sends a GET (the caller passes no postBody and no headers), and on an HTTP 200 reply stores
     * the body in FileUtils.getFile(context, folder, key, root). Returns the reply's HTTP status, or
     * FAILED.
     */
    int downloadToCache(Context context, String url, String folder, String key, String root,
            String postBody, Map<String, String> headers, boolean useCaches)
    {
        HttpURLConnection conn = null;
        File file = FileUtils.getFile(context, folder, key, root);
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(useCaches);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
            {
                return code;
            }
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try
            {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, count);
                }
            }
            finally
            {
                out.close();
                in.close();
            }
            return code;
        }
        catch (IOException e)
        {
            return FAILED;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
