/*
 * Tests the page for a paid order. A paid-order URL routes to a PaidView, which loads the order
 * from the StubServer, builds its child views and posts webReady. open() waits for that post
 * before the test checks the children: the summary, the button group, the promotion view, and a
 * coupon dialog. One server serves every test in the class, and its base URL reaches Http through
 * a system property. Each test records the webReady and returnShareData posts in its own map.
 * clickOpens reports the URL of the activity a click starts. The last two tests build views
 * directly and feed them models parsed from short JSON strings.
 */
package com.youzan.sdk.hybrid.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.loader.http.Http;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.trade.TradePaidModel;
import com.youzan.sdk.web.bridge.Event;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaidViewTest {

    /**
     * The order number is appended to this prefix to form the detail URL that the detail buttons
     * are expected to open.
     */
    private static final String DETAIL = "https://wap.shop.example/v2/trade/order/detail?order_no=";

    /**
     * JUnit makes a new instance for each test, so this map starts empty every time. It keeps only
     * the last data posted under each name.
     */
    private final Map<String, String> posted = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // start(0) returns the port the server listens on, and that port goes into the API base
        // URL.
        System.setProperty(Http.BASE_PROPERTY, "http://127.0.0.1:" + StubServer.start(0) + "/api");
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void listen() {
        // One recorder is subscribed for each event name. Both write into this test's posted map.
        for (final String name : new String[] {"webReady", "returnShareData"}) {
            JsBridge.instance.subscribe(new Event() {
                public String subscribe() {
                    return name;
                }

                public void call(View view, String data) {
                    posted.put(name, data);
                }
            });
        }
    }

    /**
     * The cast requires the path to route to a PaidView. The page posts webReady once its load
     * finishes, including when the load fails, so open() returns in both cases.
     */
    private PaidView open(String path) {
        PaidView page = (PaidView) PageDispatchersTest.page(PageDispatchersTest.open("https://wap.shop.example/" + path));
        PageDispatchersTest.waitFor(() -> posted.containsKey("webReady"));
        return page;
    }

    /**
     * Returns null when the click started no activity. Otherwise it returns the URL handed to
     * UrlOpener.
     */
    private static String clickOpens(View view) {
        view.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra(UrlOpener.EXTRA_URL);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * org.json accepts unquoted keys and single-quoted strings, which is why fragments such as
     * {allow_share:true} parse here.
     */
    private static TradePaidModel model(String json) throws Exception {
        return Json.read(new JSONObject(json), TradePaidModel.class);
    }

    /**
     * Robolectric records the resource id each drawable was created from, so icons are compared by
     * id rather than by pixels.
     */
    private static int iconOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void routeUrlShowsPaidSummary() throws Exception {
        // For order E1001 the server's data yields this label, price, payment method and done
        // icon. The coupon-card button opens the member-card URL.
        PaidView page = open("v2/trade/order/paid?order_no=E1001");
        View summary = page.getChildAt(0);
        assertTrue(summary instanceof PaidSummaryView);
        assertEquals("预订成功", text(summary, R.id.yzappsdk_paid_summary_status_label));
        assertEquals("¥19.99", text(summary, R.id.yzappsdk_paid_cost));
        assertEquals("微信支付", text(summary, R.id.yzappsdk_paid_summary_payment_method));
        assertEquals(R.drawable.yzappsdk_icon_done, iconOf(summary, R.id.yzappsdk_paid_summary_status_icon));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.yzappsdk_layout_check_coupon).getVisibility());
        assertEquals("https://wap.shop.example/v2/membercard",
                clickOpens(summary.findViewById(R.id.yzappsdk_paid_summary_coupon_card_check_button)));
    }

    @Test
    public void paidExtrasButtonsPromotionAndCouponDialog() throws Exception {
        // The shorter path form also routes to a PaidView. Three children means the buttons and
        // the promotion both came back, and with three buttons the group is vertical. The share
        // button posts returnShareData whose link ends with the goods alias.
        PaidView page = open("trade/order/paid?kdt_id=1&order_no=E1001");
        assertEquals(3, page.getChildCount());
        PaidButtonGroup buttons = (PaidButtonGroup) page.getChildAt(1);
        assertEquals(LinearLayout.VERTICAL, buttons.getOrientation());
        assertEquals("https://wap.shop.example/v2/ticket?order_no=E1001", clickOpens(buttons.findViewById(R.id.yzappsdk_check_coupon)));
        assertEquals(DETAIL + "E1001", clickOpens(buttons.findViewById(R.id.yzappsdk_check_detail)));
        buttons.findViewById(R.id.yzappsdk_share_order).performClick();
        assertTrue(new JSONObject(posted.get("returnShareData")).getString("link").endsWith("g2hotel"));

        PaidPromotionView promotion = (PaidPromotionView) page.getChildAt(2);
        assertEquals("下单送好礼", text(promotion, R.id.yzappsdk_dividing));
        assertEquals("https://wap.shop.example/v2/paidpromo", clickOpens(promotion));

        // The coupon dialog is shown during the load without any click. Its go button opens the
        // fission URL and dismisses the dialog.
        PaidCouponDialog dialog = (PaidCouponDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("恭喜获得2张优惠券", text(dialog.getWindow().getDecorView(), R.id.paid_coupon_title));
        assertEquals("https://wap.shop.example/v2/fission?order_no=E1001", clickOpens(dialog.findViewById(R.id.paid_coupon_go)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unpaidOrderShowsFailedViewThatOpensTheOrder() throws Exception {
        // For the unpaid order E1003 the page holds only the failed view, and check_order sits
        // directly in it. sharePage posts nothing for this order.
        PaidView page = open("v2/trade/order/paid?order_no=E1003");
        assertEquals(1, page.getChildCount());
        View check = page.findViewById(R.id.yzappsdk_check_order);
        assertSame(page.getChildAt(0), check.getParent());
        assertEquals(DETAIL + "E1003", clickOpens(check));
        page.sharePage();
        assertFalse(posted.containsKey("returnShareData"));
    }

    @Test
    public void loadErrorToastsAndStillPostsWebReady() throws Exception {
        // An unknown order leaves the page empty and shows the server's message as a toast. open()
        // still returned, so webReady was posted.
        PaidView page = open("v2/trade/order/paid?order_no=NOSUCHORDER");
        assertEquals(0, page.getChildCount());
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonCountsAndStyles() throws Exception {
        // The same three buttons are reused through four setData calls, so each call must reset
        // the visibility and styles left by the previous one. The detail button is always shown,
        // so the count is 1 plus one for each flag. For {allow_share:true} the count is 2: share
        // is green, detail gray with text 0xFF333333, and the layout horizontal. For {} detail
        // alone is green with white text.
        PaidButtonGroup group = new PaidButtonGroup(RuntimeEnvironment.getApplication());
        View coupon = group.findViewById(R.id.yzappsdk_check_coupon);
        TextView share = group.findViewById(R.id.yzappsdk_share_order);
        TextView detail = group.findViewById(R.id.yzappsdk_check_detail);
        String[] flags = {"{}", "{allow_share:true}", "{virtual_ticket:true}", "{allow_share:true,virtual_ticket:true}"};
        int[] counts = {1, 2, 2, 3};
        for (int i = 0; i < flags.length; i++) {
            group.setData(model(flags[i]));
            int shown = 0;
            for (View button : new View[] {coupon, share, detail}) {
                shown += button.getVisibility() == View.VISIBLE ? 1 : 0;
            }
            assertEquals(flags[i], counts[i], shown);
            // Each flag shows its own button.
            assertEquals(flags[i], flags[i].contains("virtual_ticket"), coupon.getVisibility() == View.VISIBLE);
            assertEquals(flags[i], flags[i].contains("allow_share"), share.getVisibility() == View.VISIBLE);
            // the last shown button of a pair is gray, a lone one green; three are all gray but coupon
            int green = R.drawable.yzappsdk_green_round_corner_bg;
            int gray = R.drawable.yzappsdk_gray_round_corner_bg;
            assertEquals(counts[i] == 1 ? green : gray, shadowOf(detail.getBackground()).getCreatedFromResId());
            assertEquals(counts[i] == 1 ? Color.WHITE : 0xFF333333, detail.getCurrentTextColor());
            if (counts[i] > 1) {
                assertEquals(counts[i] == 2 ? green : gray, shadowOf(share.getBackground()).getCreatedFromResId());
            }
            // Only three shown buttons switch the group to vertical, and one or two stay
            // horizontal.
            assertEquals(counts[i] == 3 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, group.getOrientation());
        }
    }

    @Test
    public void statusIconsAndLabels() throws Exception {
        PaidSummaryView summary = new PaidSummaryView(RuntimeEnvironment.getApplication());
        int done = R.drawable.yzappsdk_icon_done;
        int waiting = R.drawable.yzappsdk_icon_waiting;
        int warning = R.drawable.yzappsdk_icon_warning;
        // With order type 35: states 1, 3 and 99 show the warning icon; 4 and 50 show waiting; 5,
        // 6, 7 and 100 show done. The label is order_state_str except for state 5. The divider
        // above is shown only for states above 3.
        int[][] cases = {{1, warning}, {3, warning}, {4, waiting}, {50, waiting}, {5, done}, {6, done},
                {99, warning}, {100, done}, {7, done}};
        for (int[] c : cases) {
            summary.setData(model("{order:{order_type:35,order_state:" + c[0] + ",order_state_str:'S" + c[0] + "'}}"));
            assertEquals("state " + c[0], c[1], iconOf(summary, R.id.yzappsdk_paid_summary_status_icon));
            assertEquals(c[0] == 5 ? "预订成功" : "S" + c[0], text(summary, R.id.yzappsdk_paid_summary_status_label));
            assertEquals(c[0] > 3 ? View.VISIBLE : View.GONE, summary.findViewById(R.id.yzappsdk_dividing_above).getVisibility());
        }
        // For order type 1 with state 5, the label keeps the server's string.
        summary.setData(model("{order:{order_type:1,order_state:5,order_state_str:'已支付'}}"));
        assertEquals("已支付", text(summary, R.id.yzappsdk_paid_summary_status_label));
    }
}
