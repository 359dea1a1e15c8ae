package com.galvovex.maomingribao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.youzan.sdk.hybrid.internal.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test (surefire skips the name): starts the app's launcher activity against the stand-in
 * server, raises the page's ready and (guest) auth events as the page does, and prints the view
 * tree of the screen and the mall cookie the browser got.
 * {@code mvn -DbuildDir=target-run test -Dtest=AppRun}
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        int port = stubserver.StubServer.start(0);
        System.setProperty("reader.server.base", "http://127.0.0.1:" + port + "/app");
        System.setProperty("youzan.api.base", "http://127.0.0.1:" + port + "/api");
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            JsBridge.instance.callJs("webReady", null);
            JsBridge.instance.callJs("getUserInfo", "{}");
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print(activity.findViewById(android.R.id.content), "");
            WebView browser = activity.findViewById(R.id.view);
            System.out.println("cookie: " + CookieManager.getInstance().getCookie(browser.getUrl()));
        } finally {
            stubserver.StubServer.stop();
        }
    }

    private static void print(View view, String indent) {
        String state = view instanceof WebView ? " " + ((WebView) view).getUrl()
                : " enabled=" + view.isEnabled() + (view.getVisibility() == View.VISIBLE ? "" : " hidden");
        System.out.println(indent + view.getClass().getSimpleName() + state);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
