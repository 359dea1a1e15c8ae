package com.youzan.sdk.hybrid.internal;

import static com.youzan.sdk.hybrid.internal.PageDispatchersTest.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youzan.sdk.tool.Preference;
import org.robolectric.RuntimeEnvironment;
import com.youzan.sdk.web.bridge.Event;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server, the goods page opened from its URL, and waiting on the main looper.
 */
abstract class GoodsTestSupport {

    static final String GOODS_URL = "https://h5.youzan.com/v2/goods/";

    int port;

    /**
     * The container of the page last opened.
     */
    PageActivity activity;

    @Before
    public void startServer() throws Exception {
        port = stubserver.StubServer.start(0);
        System.setProperty("youzan.api.base", "http://127.0.0.1:" + port + "/api");
        Preference.attach(RuntimeEnvironment.getApplication());
        Preference.setAccessToken(null);
        // Events of an earlier test must not answer this one's.
        PageDispatchersTest.clearBridge();
    }

    @After
    public void stopServer() {
        stubserver.StubServer.stop();
    }

    /**
     * A signed-in buyer's token, sent with the SDK's later requests.
     */
    static void signIn() {
        Preference.setAccessToken(stubserver.StubServer.issueToken("7"));
    }

    /**
     * The goods page of the URL once its loads ended, or null when it gave way to the web page.
     */
    GoodsDetailView openGoods(String url) throws Exception {
        final Recorder ready = new Recorder("webReady");
        activity = PageDispatchersTest.open(url);
        final View page = PageDispatchersTest.page(activity);
        // The page posts webReady when its loads end, or leaves its container for the web page.
        waitFor(() -> !ready.data.isEmpty() || page.getParent() == null || !(page instanceof GoodsDetailView));
        return page.getParent() == null || !(page instanceof GoodsDetailView) ? null : (GoodsDetailView) page;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The first TextView whose text starts with the prefix.
     */
    static TextView text(View root, String prefix) {
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().startsWith(prefix)) {
                return view;
            }
        }
        throw new AssertionError("no text " + prefix);
    }

    /**
     * Records what the native code posts under one name.
     */
    static final class Recorder implements Event {
        final String name;
        final List<String> data = new ArrayList<>();

        Recorder(String name) {
            this.name = name;
            JsBridge.instance.subscribe(this);
        }

        @Override
        public String subscribe() {
            return name;
        }

        @Override
        public void call(View view, String d) {
            data.add(d);
        }
    }
}
