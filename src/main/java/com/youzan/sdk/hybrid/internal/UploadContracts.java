/*
 * Interfaces linking an upload view to its uploader: upload and cancel go one way; started,
 * success and failure come back.
 */
package com.youzan.sdk.hybrid.internal;

import android.net.Uri;

interface UploadContracts {

    interface UploadListener extends BaseView {
        void onUploadStarted(String url);
        void onUploadFailed(Exception e);
        void onUploadSuccess(String url);
    }

    interface ImagePickListener extends Startable {
        void upload(Uri uri);
        void cancel();
    }
}
