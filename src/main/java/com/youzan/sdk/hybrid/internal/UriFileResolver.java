/*
 * Produces a local file for a file or content Uri and hands it, or the error, to a callback.
 * resolve runs toFile on the calling thread and calls the callback before returning. A content Uri
 * is streamed into a new temp file in the app's cache folder, so each call creates another file
 * there.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a local file: a file Uri is used as it is, a content Uri is copied into
 * the cache folder.
 */
final class UriFileResolver {

    interface Callback {
        /**
         * Exactly one of file and e is non-null.
         */
        void onResolved(File file, Exception e);
    }

    private final Context context;

    private UriFileResolver(Context context) {
        this.context = context;
    }

    static UriFileResolver with(Context context) {
        return new UriFileResolver(context);
    }

    /**
     * Only IOException is caught and passed on; other exceptions from toFile reach the caller.
     */
    void resolve(Uri uri, Callback callback) {
        try {
            callback.onResolved(toFile(uri), null);
        } catch (IOException e) {
            callback.onResolved(null, e);
        }
    }

    private File toFile(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // isFile is false for a missing path and for a directory, so both are reported as not
            // found.
            if (!file.isFile()) {
                throw new FileNotFoundException(uri.toString());
            }
            return file;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // createTempFile picks a new unique name on every call, so earlier copies are not
            // overwritten.
            File file = File.createTempFile("upload", ".img", context.getCacheDir());
            // Both streams are closed even when read or write throws; the exception then leaves
            // toFile and reaches the callback.
            try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        }
        // Any other scheme, and a Uri with no scheme, is reported as not found.
        throw new FileNotFoundException(uri.toString());
    }
}
