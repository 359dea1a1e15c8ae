/*
 * Drives one image upload in three asynchronous steps: resolve the picked URI to a local file,
 * fetch an upload token, then send the token and file with UploadQiniuQuery. Each step's result
 * starts the next, and the listener hears onUploadStarted once the file is known, onUploadSuccess
 * with the returned URL, or onUploadFailed from whichever step fails. The file and the two
 * HttpCall handles live in fields so the upload step can read the file and cancel can stop
 * whichever request is pending.
 */
package com.youzan.sdk.hybrid.internal;

import android.net.Uri;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.loader.http.Http;
import com.youzan.sdk.loader.http.interfaces.HttpCall;
import com.youzan.sdk.query.UploadQiniuQuery;
import com.youzan.sdk.query.UploadTokenQuery;

import java.io.File;

final class ImageUploader implements UploadContracts.ImagePickListener {

    private HttpCall tokenCall, uploadCall;
    private UploadContracts.UploadListener listener;
    /**
     * Set before the token request starts, since uploadWithToken reads it when the token arrives.
     */
    private File file;

    public ImageUploader(UploadContracts.UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void upload(Uri uri) {
        UriFileResolver.with(listener.getContext()).resolve(uri,
                new UriFileResolver.Callback() {
                    @Override
                    public void onResolved(File file, Exception e) {
                        if (file != null) {
                            listener.onUploadStarted(Uri.fromFile(file).toString());
                            ImageUploader.this.file = file;
                            requestUploadToken();
                        } else {
                            listener.onUploadFailed(e);
                        }
                    }
                });
    }

    @Override
    public void cancel() {
        // Checking and clearing each handle makes cancel a no-op when nothing is pending or when
        // it is called twice.
        if (tokenCall != null) {
            tokenCall.cancel();
            tokenCall = null;
        }
        if (uploadCall != null) {
            uploadCall.cancel();
            uploadCall = null;
        }
    }

    @Override
    public void start() {

    }

    private void requestUploadToken() {
        tokenCall = Http.attach(listener.getContext()).with(new UploadTokenQuery() {
            @Override
            public void onSuccess(Object result) {
                // The token string from this query feeds the upload step.
                uploadWithToken((String) result);
            }

            @Override
            public void onFailure(YouzanException ex) {
                listener.onUploadFailed(ex);
                YouzanLog.i(ex.getMessage());
            }
        });
    }

    private void uploadToQiniu(String token, File file) {
        uploadCall = Http.attach(listener.getContext()).put("token", token).put("file", file).with(new UploadQiniuQuery() {
            @Override
            public void onSuccess(Object result) {
                // The result string of the upload query is the image URL passed on to the
                // listener.
                onUrlReceived((String) result);
            }

            @Override
            public void onFailure(YouzanException ex) {
                listener.onUploadFailed(ex);
                YouzanLog.i(ex.getMessage());
            }
        });
    }

    private void uploadWithToken(String token) {
        uploadToQiniu(token, file);
    }

    private void onUrlReceived(String url) {
        listener.onUploadSuccess(url);
    }
}
