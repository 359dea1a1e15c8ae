package com.galvovex.maomingribao.home.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.galvovex.maomingribao.home.view.YouzanLoginCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the app server for a mall token: login for a logged-in reader, requestToken for a guest.
 * The mall's client secret stays on the app server; the app sends only the client id.
 * The request runs off the main thread; the reply text, or null when the request fails, reaches
 * the callback on the main thread.
 */
public class YouzanLoginRequest {

    /** The app server's base URL; a run or test points it elsewhere. */
    private static final String SERVER_BASE_PROPERTY = "reader.server.base";
    private static final String DEFAULT_SERVER_BASE = "https://app.example.com/api";

    private final Handler handler;
    private final YouzanLoginCallback callback;

    /**
     * @param tag the caller that asked; the request itself does not need it
     */
    public YouzanLoginRequest(Context context, Object tag, YouzanLoginCallback callback) {
        this.handler = new Handler(context.getMainLooper());
        this.callback = callback;
    }

    public void login(String clientId, String uid, String nickName, int sex,
                      String mobile, String faceUrl, String extra, String pushClientId) {
        final String form = new Uri.Builder().appendQueryParameter("client_id", clientId)
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("nickname", nickName).appendQueryParameter("sex", String.valueOf(sex))
                .appendQueryParameter("mobile", mobile).appendQueryParameter("face_url", faceUrl)
                .appendQueryParameter("extra", extra).appendQueryParameter("push_client_id", pushClientId)
                .build().getEncodedQuery();
        send("youzanLogin", form, true);
    }

    public void requestToken(String clientId) {
        final String form = new Uri.Builder().appendQueryParameter("client_id", clientId)
                .build().getEncodedQuery();
        send("youzanToken", form, false);
    }

    /** Posts off the main thread and hands the reply to the login or the token result. */
    private void send(final String path, final String form, final boolean login) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = post(path, form);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (login) {
                            callback.onLoginResult(reply);
                        } else {
                            callback.onTokenResult(reply);
                        }
                    }
                });
            }
        }).start();
    }

    /** Posts the form to the app server; the reply text, or null on a failure or an error status. */
    private static String post(String path, String form) {
        String base = System.getProperty(SERVER_BASE_PROPERTY, DEFAULT_SERVER_BASE);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + "/" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
