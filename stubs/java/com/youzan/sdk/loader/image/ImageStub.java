// Stand-in for the mall SDK core: its image view that loads an image from a URL.
package com.youzan.sdk.loader.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youzan.sdk.YouzanLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the image at a URL: http(s) images are downloaded off the main thread, files are decoded,
 * other URIs (content) are opened by ImageView; an empty URL clears the image.
 */
public class ImageStub extends ImageView {

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "yz-image");
        thread.setDaemon(true);
        return thread;
    });

    private String url;

    public ImageStub(Context context) {
        super(context);
    }

    public ImageStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view that shows the image.
     */
    public ImageView getImageView() {
        return this;
    }

    public void setImageURI(final String url) {
        this.url = url;
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            setImageDrawable(null);
            LOADER.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap;
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        YouzanLog.e("image " + url + ": " + e.getMessage());
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A later URL replaces this one.
                            if (url.equals(ImageStub.this.url)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        } else if (url.startsWith("file:")) {
            // A local file (e.g. a picked image) is decoded here, as the download is.
            setImageBitmap(BitmapFactory.decodeFile(Uri.parse(url).getPath()));
        } else {
            setImageURI(Uri.parse(url));
        }
    }
}
