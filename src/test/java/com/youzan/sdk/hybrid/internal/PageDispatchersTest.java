/*
 * Robolectric tests for the URL routes and the container they open. open() hands a URL to
 * UrlOpener, then builds the PageActivity it started, and page() takes the view that activity
 * placed in its content frame. The other test classes reuse open(), page(), waitFor() and
 * clearBridge(). Each test checks one path: how a route reads its key from a URL, which links the
 * web view's client keeps and which it hands back to UrlOpener, how a load error is shown, and how
 * an inactive-token answer reaches the host.
 */
package com.youzan.sdk.hybrid.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.TextView;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.web.bridge.Event;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PageDispatchersTest {

    private static final String SHOP = "https://h5.youzan.com/v2/showcase/homepage?kdt_id=1";

    /**
     * UrlOpener.open must accept the URL, or the test fails here. It starts an activity rather
     * than returning one, so the started intent is read back from the shadow application and
     * driven through setup() (create, start, resume).
     */
    static PageActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(UrlOpener.open(app, url));
        return Robolectric.buildActivity(PageActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    /**
     * The first child of the content frame is the page the activity set. Tests compare it before
     * and after an event to see whether the page was replaced.
     */
    static View page(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Runs the main looper, where Http answers, until the condition holds (3 s at most).
     */
    static void waitFor(BooleanSupplier done) {
        // The condition is checked before each pass, so a condition that already holds costs no
        // sleep. 300 passes of 10 ms give the 3 s limit.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling runs the tasks queued on the main looper, so answers posted there are
            // delivered before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition still fails after the last pass, the test fails here and does not go on
        // with an unmet state.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Drops the events earlier tests subscribed, so none of them answers this test's posts.
     */
    static void clearBridge() throws ReflectiveOperationException {
        // This is reflection on the private field named "events", so renaming that field makes
        // this throw NoSuchFieldException. JsBridge.instance is static, so its subscribers outlive
        // the test that added them.
        Field events = JsBridge.class.getDeclaredField("events");
        events.setAccessible(true);
        ((Map<?, ?>) events.get(JsBridge.instance)).clear();
    }

    /**
     * match returns null when the route does not claim the URL, and saved passes that null
     * through.
     */
    private static String saved(BasePage route, String url, String key) {
        Bundle state = route.match(url);
        return state == null ? null : state.getString(key);
    }

    @Test
    public void routesSaveTheWordOfEachUrlForm() {
        String key = GoodsUrlHandler.KEY_GOODS_ALIAS;
        BasePage goods = new GoodsUrlHandler();
        assertEquals("g1", saved(goods, "https://h5.youzan.com/v2/goods/g1?from=x", key));
        assertEquals("g2", saved(goods, "https://h5.youzan.com/v2/showcase/goods?kdt_id=1&alias=g2", key));
        assertEquals("g3", saved(goods, "https://h5.youzan.com/show/goods?alias=g3", key));
        assertEquals("https://h5.youzan.com/v2/goods/g1", saved(goods, "https://h5.youzan.com/v2/goods/g1", BasePage.KEY_PAGE_URL));
        assertNull(goods.match(SHOP));
        key = CartPage.BUNDLE_KEY_TRADE_CART;
        assertEquals("12", saved(new CartPage(), "https://h5.youzan.com/v2/cart/12", key));
        assertEquals("34", saved(new CartPage(), "https://h5.youzan.com/v2/trade/cart?a=1&kdt_id=34", key));
        assertNull(new CartPage().match("https://h5.youzan.com/v2/cart/abc"));
        key = TradeListRoute.STATE_KEY;
        assertEquals("topay", saved(new TradeListRoute(), "https://h5.youzan.com/v2/orders/topay?a=1", key));
        assertEquals("sign", saved(new TradeListRoute(), "https://h5.youzan.com/v2/orders/sign", key));
        assertNull(new TradeListRoute().match("https://h5.youzan.com/v2/orders/signed"));
        key = PaidUrlHandler.ORDER_NO_KEY;
        assertEquals("E1", saved(new PaidUrlHandler(), "https://h5.youzan.com/v2/trade/order/paid?order_no=E1&x=1", key));
        assertEquals("E2", saved(new PaidUrlHandler(), "https://trade.youzan.com/trade/order/paid?kdt_id=1&order_no=E2", key));
        assertNull(new PaidUrlHandler().match("https://h5.youzan.com/v2/trade/order/paid"));
        assertEquals(SHOP, saved(new WebRoute(), SHOP, BasePage.KEY_PAGE_URL));
    }

    @Test
    public void claimedLinkOpensNativelyOtherLinksLoadInPlace() {
        Application app = RuntimeEnvironment.getApplication();
        WebView web = (WebView) page(open(SHOP));
        String orders = "https://h5.youzan.com/v2/orders/all";
        // true means the web view does not load the link. Instead, UrlOpener starts a new activity
        // whose EXTRA_URL is the claimed link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, orders));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(orders, started.getStringExtra(UrlOpener.EXTRA_URL));
        // The shop URL with an extra parameter has no native route, so the client returns false,
        // the web view loads it itself, and no activity is started.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SHOP + "&p=2"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Opened as a web page, a claimed URL still loads in the browser.
        UrlOpener.open(app, orders, true);
        View page = page(Robolectric.buildActivity(PageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
        assertEquals(orders, shadowOf((WebView) page).getLastLoadedUrl());
    }

    @Test
    public void plainUrlOpensWebPageLoadingIt() {
        View page = page(open(SHOP));
        // No native route claims the shop URL, so the page is a WebPageBrowser that has already
        // loaded it. An empty URL makes open return false.
        assertTrue(page instanceof WebPageBrowser);
        assertEquals(SHOP, shadowOf((WebView) page).getLastLoadedUrl());
        assertFalse(UrlOpener.open(RuntimeEnvironment.getApplication(), ""));
    }

    @Test
    public void loadErrorReachesContainerOnlyOffline() {
        // The same host-lookup error is sent twice. While the emulated network is connected, the
        // page stays the same web view. After the active network info is set to null, the error
        // replaces the page with a TextView that shows the error's description.
        PageActivity activity = open(SHOP);
        WebView web = (WebView) page(activity);
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, null, error);
        assertSame(web, page(activity));

        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(web).getWebViewClient().onReceivedError(web, null, error);
        assertEquals("net::ERR_INTERNET_DISCONNECTED", ((TextView) page(activity)).getText().toString());
    }

    @Test
    public void inactiveTokenAsksHostToSignInAndTokenReachesOpenPage() {
        // A page is opened first so the cookie set by the sync later has an open page to land on.
        open(SHOP);
        final String[] asked = new String[1];
        // This subscriber acts as the host. It records the getUserInfo data and syncs a token with
        // a session cookie through YouzanBrowser.
        JsBridge.instance.subscribe(new Event() {
            @Override
            public String subscribe() {
                return "getUserInfo";
            }

            @Override
            public void call(View view, String data) {
                asked[0] = data;
                YouzanToken token = new YouzanToken();
                token.setAccessToken("t1");
                token.setCookieKey("KDTSESSIONID");
                token.setCookieValue("s1");
                new YouzanBrowser(RuntimeEnvironment.getApplication()).sync(token);
            }
        });
        // A response with no error_response is not intercepted. Code 40010 is intercepted, and it
        // posts getUserInfo with need_login set to true.
        assertFalse(new LoginInterceptor(true).intercept("{\"response\":true}"));
        assertTrue(new LoginInterceptor(true).intercept("{\"error_response\":{\"code\":40010,\"msg\":\"x\"}}"));
        assertEquals("{\"need_login\":true}", asked[0]);
        // The host's browser has no page; the cookie on the shop's host comes from the open page.
        assertTrue(CookieManager.getInstance().getCookie(SHOP).contains("KDTSESSIONID=s1"));
    }
}
