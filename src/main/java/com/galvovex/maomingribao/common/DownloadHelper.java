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
     * Sends a GET (a POST of postBody when it is not null) with the given headers, and on an HTTP
     * 200 reply stores the body in FileUtils.getFile(context, folder, key, root), replacing the
     * file only once the whole body is read. Returns the reply's HTTP status, or FAILED.
     */
    int downloadToCache(Context context, String url, String folder, String key, String root,
            String postBody, Map<String, String> headers, boolean useCaches)
    {
        HttpURLConnection conn = null;
        File file = FileUtils.getFile(context, folder, key, root);
        File tmp = new File(file.getPath() + ".tmp");
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(useCaches);
            if (headers != null)
            {
                for (Map.Entry<String, String> header : headers.entrySet())
                {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (postBody != null)
            {
                conn.setDoOutput(true);
                OutputStream body = conn.getOutputStream();
                body.write(postBody.getBytes("UTF-8"));
                body.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
            {
                return code;
            }
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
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
            return tmp.renameTo(file) ? code : FAILED;
        }
        catch (IOException e)
        {
            tmp.delete();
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
