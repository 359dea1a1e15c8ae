// Stand-in for the mall SDK core: its HTTP client for the mall's open API.
package com.youzan.sdk.loader.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youzan.sdk.YouzanException;
import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.loader.http.interfaces.HttpCall;
import com.youzan.sdk.loader.http.interfaces.HttpInterceptor;
import com.youzan.sdk.tool.Preference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request: {@code POST {base}/{api}} with the put parameters as form fields, and the synced
 * access token. The base is the system property {@code youzan.api.base}, read per request. The
 * request runs on a background thread; the interceptor and the query hear the reply on the main
 * thread.
 */
public final class Http {

    public static final String BASE_PROPERTY = "youzan.api.base";

    public static final String DEFAULT_BASE = "https://open.youzan.com/api/oauthentry";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "yz-http");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, Object> params = new LinkedHashMap<>();

    private final boolean log;

    private HttpInterceptor interceptor;

    private Http(Context context, boolean log) {
        Preference.attach(context);
        this.log = log;
    }

    public static Http attach(Context context) {
        return new Http(context, false);
    }

    /**
     * @param log whether the request and its reply are written to the SDK log
     */
    public static Http attach(Context context, boolean log) {
        return new Http(context, log);
    }

    public Http put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Puts the value only when the condition holds.
     */
    public Http put(String key, Object value, boolean condition) {
        return condition ? put(key, value) : this;
    }

    public Http intercept(HttpInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public <MODEL> HttpCall with(final Query<MODEL> query) {
        final Call call = new Call();
        final HttpInterceptor interceptor = this.interceptor;
        final String api = query.getApi();
        final Map<String, Object> form = new LinkedHashMap<>(params);
        final String token = Preference.getAccessToken();
        if (token != null) {
            form.put("access_token", token);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String raw = null;
                MODEL model = null;
                YouzanException error = null;
                try {
                    raw = post(api, form);
                    model = query.parseReply(raw);
                } catch (IOException e) {
                    error = new YouzanException(e.toString());
                } catch (YouzanException e) {
                    error = e;
                }
                if (log) {
                    YouzanLog.i(api + " " + form.keySet() + " -> " + (raw != null ? raw : error.getMessage()));
                }
                final String reply = raw;
                final MODEL result = model;
                final YouzanException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.cancelled) {
                            return;
                        }
                        if (reply != null && interceptor != null && interceptor.intercept(reply)) {
                            return;
                        }
                        if (failure != null) {
                            query.onFailure(failure);
                        } else {
                            query.onSuccess(result);
                        }
                    }
                });
            }
        });
        return call;
    }

    private static String post(String api, Map<String, Object> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : form.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                append(body, entry.getKey(),
                        Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
                append(body, entry.getKey() + "_name", file.getName());
            } else {
                append(body, entry.getKey(), String.valueOf(value));
            }
        }
        String base = System.getProperty(BASE_PROPERTY, DEFAULT_BASE);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + api).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " from " + api);
            }
            try (InputStream input = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void append(StringBuilder body, String key, String value) throws IOException {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                .append(URLEncoder.encode(value, "UTF-8"));
    }

    private static final class Call implements HttpCall {

        volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
