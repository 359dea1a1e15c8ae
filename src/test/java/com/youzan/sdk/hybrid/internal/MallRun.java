package com.youzan.sdk.hybrid.internal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test (surefire skips the name): starts the mall module on -Durl=... against the stand-in
 * server and prints the view tree of the page it opens.
 * {@code mvn -DbuildDir=target-run test -Dtest=MallRun -Durl=https://h5.youzan.com/v2/cart/18888}
 */
@RunWith(RobolectricTestRunner.class)
public class MallRun {

    @Test
    public void run() throws Exception {
        int port = stubserver.StubServer.start(0);
        System.setProperty("youzan.api.base", "http://127.0.0.1:" + port + "/api");
        // As on a phone, where the screen is touched and a list keeps no selected row.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // A signed-in buyer, as the host would sync one; -Dguest=true runs without.
        com.youzan.sdk.tool.Preference.attach(org.robolectric.RuntimeEnvironment.getApplication());
        if (!Boolean.getBoolean("guest")) {
            com.youzan.sdk.tool.Preference.setAccessToken(stubserver.StubServer.issueToken("reader"));
        }
        try {
            PageActivity activity = PageDispatchersTest.open(
                    System.getProperty("url", "https://h5.youzan.com/v2/showcase/homepage?kdt_id=1"));
            for (int i = 0; i < 300; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print(activity.findViewById(android.R.id.content), "");
        } finally {
            stubserver.StubServer.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
