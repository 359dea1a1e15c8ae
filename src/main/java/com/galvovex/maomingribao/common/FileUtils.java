package com.galvovex.maomingribao.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files kept under the app's files directory: root/folder/name.
 */
final class FileUtils
{
    /** Root of the custom column files. */
    static final String customRoot = "custom";

    /** Root of the downloaded caches. */
    private static final String ROOT = "cache";

    private FileUtils()
    {
    }

    static String getRoot()
    {
        return ROOT;
    }

    /**
     * The file name in folder under root; nothing is created.
     */
    static File getFile(Context context, String folder, String name, String root)
    {
        return new File(new File(new File(context.getFilesDir(), root), folder), name);
    }

    /**
     * The file's text as UTF-8, or null when it cannot be read.
     */
    static String readFile(File file)
    {
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            return readStream(in);
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * The rest of the stream as UTF-8 text, or null on a read error; the stream stays open.
     */
    static String readStream(InputStream in)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
