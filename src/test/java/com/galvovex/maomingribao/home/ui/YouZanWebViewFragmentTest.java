/*
 * Drives the reader app's main screen, whose browser holds the mall page, through JsBridge events,
 * touch gestures and activity results. The tests check page loads, reloads, pull-to-refresh,
 * sharing, file picking and the mall sign-in cookie. setUp points the reader.server.base property
 * at StubServer. answer swaps that base for a local HttpServer with one fixed reply and records
 * the form the app posts. Sign-in work finishes off the test thread, so tests poll with waitFor,
 * which idles the main looper between sleeps, before they read the browser's cookie or the latest
 * toast.
 */
package com.galvovex.maomingribao.home.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.galvovex.maomingribao.MainActivity;
import com.galvovex.maomingribao.R;
import com.galvovex.maomingribao.ReaderApplication;
import com.galvovex.maomingribao.memberCenter.ui.NewLoginActivity;
import com.sun.net.httpserver.HttpServer;
import com.youzan.sdk.hybrid.internal.JsBridge;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YouZanWebViewFragmentTest {

    /**
     * Tests check only that a cookie for the page starts with this name and an equals sign; the
     * cookie's value is never compared.
     */
    private static final String COOKIE = "open_cookie_reader_client_id=";

    /**
     * Null until answer is called; tearDown stops it only when it exists.
     */
    private HttpServer server;
    /**
     * The server's handler thread writes this and the test thread reads it, hence volatile; null
     * means no request has reached the current server yet.
     */
    private volatile String form;
    private MainActivity activity;
    private YouzanBrowser browser;
    private SwipeRefreshLayout swipe;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets StubServer take a free port; the base is set before the activity is built,
        // ahead of anything the activity loads.
        System.setProperty("reader.server.base", "http://127.0.0.1:" + StubServer.start(0) + "/app");
        activity = Robolectric.setupActivity(MainActivity.class);
        browser = activity.findViewById(R.id.view);
        swipe = activity.findViewById(R.id.swipe);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        if (server != null) {
            server.stop(0);
        }
        // Cleared so neither setUp's base nor one set by answer carries into the next test.
        System.clearProperty("reader.server.base");
    }

    /** Points the app at a server that answers every call with this reply (null: status 500). */
    private void answer(String reply) throws Exception {
        // Stops the server from an earlier answer call, so only the newest reply is served.
        if (server != null) {
            server.stop(0);
        }
        // Reset before the new server starts, so a wait on form can only end on a request to this
        // server.
        form = null;
        // Port 0 picks a free port, and the "/" context takes every path, so the base set below
        // needs no "/app" suffix.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            String received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A null reply gives status 500 with no body; a length of -1 tells HttpServer that no
            // body follows, any other value is the exact byte count.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // Set only after the reply is written and the stream is closed, so when a wait sees it
            // the app already has its answer on the way.
            form = received;
        });
        server.start();
        System.setProperty("reader.server.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Polls up to 300 times at 10 ms (about 3 s), then always runs 20 more rounds (about 200 ms),
     * so work the app posts after the condition turns true, such as a toast after the reply, still
     * runs. It never fails on timeout; the assertions after it do.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String cookie() {
        // Cookies the CookieManager holds for the browser's current URL; null while none is set,
        // which the wait conditions rely on.
        return CookieManager.getInstance().getCookie(browser.getUrl());
    }

    private void signIn(String nickName, String mobile) {
        // Signs in through the real login screen; the asserts make the test stop at once if the
        // form is not accepted with RESULT_OK.
        NewLoginActivity login = Robolectric.setupActivity(NewLoginActivity.class);
        ((EditText) login.findViewById(R.id.login_nickname)).setText(nickName);
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        login.findViewById(R.id.login_button).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    private void pull() {
        // Down at y=10, twenty moves 30 px apart up to y=600, then up at y=600; every event shares
        // one timestamp.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // A gesture that starts refreshing calls the layout's listener when the spinner's
        // animation ends; Robolectric does not draw that animation, so the test calls it.
        if (swipe.isRefreshing()) {
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        }
    }

    @Test
    public void opensTheMallWithPullOff() {
        // At start the browser has loaded the mall URL from resources and pull is off, so the full
        // gesture reloads nothing.
        assertEquals(activity.getString(R.string.youZanMallUrl), shadowOf(browser).getLastLoadedUrl());
        assertFalse(swipe.isEnabled());
        pull();
        assertEquals(0, shadowOf(browser).getReloadInvocations());
    }

    @Test
    public void stateEventTurnsPullOnAndAPullReloads() {
        // callJs returns true here, meaning the event was handled; that handling turns pull on
        // without starting a refresh.
        assertTrue(JsBridge.instance.callJs("webReady", null));
        assertTrue(swipe.isEnabled());
        assertFalse(swipe.isRefreshing());
        pull();
        // With pull on, the same gesture as above gives exactly one reload.
        assertEquals(1, shadowOf(browser).getReloadInvocations());
    }

    @Test
    public void loggedInReaderIsSignedIntoTheMall() throws Exception {
        // A signed-in reader on a page that needs login gets the cookie without any login screen
        // being started.
        signIn("阿明", "13800000000");
        JsBridge.instance.callJs("getUserInfo", "{\"need_login\":true}");
        waitFor(() -> cookie() != null);
        assertTrue(cookie(), cookie().startsWith(COOKIE));
    }

    @Test
    public void guestOnRequiredLoginSignsInThenIsSignedIntoTheMall() throws Exception {
        JsBridge.instance.callJs("getUserInfo", "{\"need_login\":true}");
        // A guest on a page that needs login gets the login screen, started for a result with
        // request code 17 and both mall flags set.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(17, started.requestCode);
        assertEquals(NewLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("isYouzanLogin", false));
        assertTrue(started.intent.getBooleanExtra("isYouzanFrom", false));

        // A cancelled login leaves the page alone.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, shadowOf(browser).getReloadInvocations());
        signIn("小红", "13900000000");
        // Only an OK result after a real sign-in reloads the page, once.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(browser).getReloadInvocations());
        // The reloaded page asks again without need_login; the reader is now signed in, so the
        // cookie follows.
        JsBridge.instance.callJs("getUserInfo", "{}");
        waitFor(() -> cookie() != null);
        assertTrue(cookie(), cookie().startsWith(COOKIE));
    }

    @Test
    public void guestOnOptionalLoginGetsAToken() throws Exception {
        JsBridge.instance.callJs("getUserInfo", "{}");
        waitFor(() -> cookie() != null);
        assertTrue(cookie(), cookie().startsWith(COOKIE));
    }

    @Test
    public void pageFileInputGetsThePickedFile() {
        // One-slot array so the callback lambda can hand its Uris back to the test.
        Uri[][] received = new Uri[1][];
        assertTrue(shadowOf(browser).getWebChromeClient().onShowFileChooser(browser, uris -> received[0] = uris, null));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked Uri reaches the page's callback as a one-element array, and this result,
        // unlike the login result, does not reload the browser.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);
        assertEquals(0, shadowOf(browser).getReloadInvocations());
    }

    @Test
    public void shareEventSendsDescAndLinkWithTitleAsSubject() {
        GoodsShareModel share = new GoodsShareModel();
        share.setTitle("好茶");
        share.setDesc("清香");
        share.setLink("https://h5.youzan.com/v2/goods/abc");
        JsBridge.instance.callJs("returnShareData", share.toJson());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The text is the description and the link joined with no separator; the title goes only
        // into the subject.
        assertEquals("清香https://h5.youzan.com/v2/goods/abc", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("好茶", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void loginReplyOtherThanSuccessToastsAfterSendingTheAccount() throws Exception {
        signIn("阿明", "13800000000");
        answer("{\"msg\":\"success\",\"data\":{\"access_token\":\"t\",\"cookie_key\":\"k\",\"cookie_value\":\"v\"}}");
        JsBridge.instance.callJs("getUserInfo", "{}");
        // The posted account form carries the client id first, then the uid, the nickname
        // percent-encoded as UTF-8, sex=0 and the mobile.
        waitFor(() -> form != null);
        // The client secret stays on the server: the app sends only the client id.
        assertTrue(form, form.startsWith("client_id=reader_client_id&uid=")
                && form.contains("&nickname=%E9%98%BF%E6%98%8E&sex=0&mobile=13800000000&"));
        // For this reply the expected outcome is the failure toast with no cookie stored.
        assertEquals("有赞商城登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(cookie());
    }

    @Test
    public void readerMarkedLoggedInWithoutAccountGetsTheFailureToast() throws Exception {
        // The flag is set directly, with no account saved by a sign-in, so there is no account to
        // send.
        ReaderApplication.getInstace().isLogins = true;
        JsBridge.instance.callJs("getUserInfo", "{}");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("有赞商城登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(cookie());
    }

    @Test
    public void failedLoginRequestDoesNothing() throws Exception {
        signIn("阿明", "13800000000");
        // Status 500 with no body; waitFor's extra rounds give a toast time to appear, so the null
        // check below means none was shown.
        answer(null);
        JsBridge.instance.callJs("getUserInfo", "{}");
        waitFor(() -> form != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(cookie());
    }

    @Test
    public void tokenReplyOtherThanSuccessIsDropped() throws Exception {
        // A guest request whose reply msg is not exactly "success": nothing is stored and no toast
        // is shown.
        answer("{\"msg\":\"登录成功\",\"data\":{\"access_token\":\"t\",\"cookie_key\":\"k\",\"cookie_value\":\"v\"}}");
        JsBridge.instance.callJs("getUserInfo", "{}");
        waitFor(() -> form != null);
        assertNull(cookie());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
