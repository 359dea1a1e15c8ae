/*
 * Checks the SDK's goods detail page and its parts against goods served by StubServer. It covers
 * the bottom bar's status rules, the texts bound from loads, hand-over to a WebView page, failed
 * loads with token sync, price and promotion rules, the cart badge, the SKU dialog's modes, the
 * pull between form and reviews, and the title menu. Most tests open a page through
 * GoodsTestSupport's openGoods and find views in it by type or text. barFor instead builds a
 * GoodsBottomBar on its own and lets a GoodsStatusController set it from a goods JSON. Where a
 * test waits on timers, it moves the main looper's clock by idling.
 */
package com.youzan.sdk.hybrid.internal;

import static com.youzan.sdk.hybrid.internal.PageDispatchersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.model.ump.PromotionModel;
import com.youzan.sdk.tool.Preference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailViewTest extends GoodsTestSupport {

    private static GoodsBottomBar barFor(String goodsJson, boolean hideCart) throws Exception {
        // A bare activity gives the bar a context; refresh applies the status rules once, with no
        // page around the bar.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoodsBottomBar bar = new GoodsBottomBar(activity);
        GoodsDetailModel goods = Json.read(new JSONObject(goodsJson), GoodsDetailModel.class);
        new GoodsStatusController(bar, hideCart, goods).refresh();
        return bar;
    }

    private static String hint(GoodsBottomBar bar) {
        // Child 0 is the hint line; null when it is hidden, so tests can assert that no hint
        // shows.
        View hint = bar.getChildAt(0);
        return hint.getVisibility() == View.VISIBLE ? ((TextView) hint).getText().toString() : null;
    }

    @Test
    public void statusRulesPickOneBarState() throws Exception {
        // Epoch seconds, the unit the goods JSON's time fields use here.
        long now = System.currentTimeMillis() / 1000;
        // Not listed and no stock: the off-shelf hint wins, the buy button is hidden and the
        // status button takes its place.
        GoodsBottomBar bar = barFor("{\"listing\":false,\"num\":0}", false);
        assertEquals("商品已下架", hint(bar));
        assertEquals(View.GONE, bar.getBuyGoodsView().getVisibility());
        assertEquals("看看别的", bar.getStatusView().getText().toString());

        assertEquals("商品已售罄", hint(barFor("{\"listing\":true,\"num\":0}", false)));
        // Listed with stock, but the validity window ended 50 s ago.
        assertEquals("商品不在有效购买时间内", hint(barFor("{\"listing\":true,\"num\":3,\"item_validity_start\":"
                + (now - 100) + ",\"item_validity_end\":" + (now - 50) + "}", false)));

        // With hideCart set, goods in stock show only the buy button, with no status button and no
        // hint.
        bar = barFor("{\"listing\":true,\"num\":3}", true);
        assertEquals(View.VISIBLE, bar.getBuyGoodsView().getVisibility());
        assertEquals(View.GONE, bar.getAddCartView().getVisibility());
        assertEquals(View.GONE, bar.getStatusView().getVisibility());
        assertEquals(null, hint(bar));

        // Listing in at most two seconds: the countdown ticks, then the bar turns available.
        bar = barFor("{\"listing\":true,\"num\":3,\"auto_listing_time\":" + (System.currentTimeMillis() / 1000 + 2) + "}", false);
        // Before listing time the status button is disabled and the buy button hidden.
        assertFalse(bar.getStatusView().isEnabled());
        assertEquals("即将开售", bar.getStatusView().getText().toString());
        assertEquals(View.GONE, bar.getBuyGoodsView().getVisibility());
        // The first 10 ms tick fills the countdown hint; at most 2 s remain, so it starts with
        // zero hours, zero minutes and a single-digit second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(hint(bar).startsWith("距开售还剩 00:00:0"));
        // The sleep moves the real clock past the listing time and idleFor moves the looper's
        // clock, so the countdown's next tick sees the time passed and the bar shows buy and
        // add-to-cart with no hint.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, bar.getBuyGoodsView().getVisibility());
        assertEquals(View.VISIBLE, bar.getAddCartView().getVisibility());
        assertEquals(null, hint(bar));
    }

    @Test
    public void goodsUrlOpensPageBoundFromItsLoads() throws Exception {
        // Texts bound from the goods, price ranges, freight and promotion loads; the selection row
        // lists every spec not yet chosen.
        GoodsDetailView page = openGoods(GOODS_URL + "g1shirt");
        assertEquals("纯棉短袖衬衫", page.getTitle());
        text(page, "纯棉短袖衬衫");
        text(page, "¥53.10 - 80.10");
        text(page, "¥59.00 - 89.00");
        text(page, "运费: 5 - 10");
        text(page, "满减");
        text(page, "包邮");
        text(page, "限时折扣  限时九折");
        assertEquals("请选择 颜色 尺码", text(page, "请选择").getText().toString());
        assertEquals(View.VISIBLE, find(page, GoodsBottomBar.class).get(0).getBuyGoodsView().getVisibility());
        // Opening the goods stores its shop id in Preference.Shop.
        assertEquals("18888", Preference.Shop.getSid());
    }

    @Test
    public void itemType35AndClickablePromotionHandOverToWebPage() throws Exception {
        for (String alias : new String[]{"g2hotel", "g3gift"}) {
            // Each alias replaces the native page with a WebView that loads the goods' web link.
            openGoods(GOODS_URL + alias);
            WebView web = (WebView) PageDispatchersTest.page(activity);
            assertEquals("https://wap.shop.example/v2/goods/" + alias, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void failedLoadFallsBackToWebPageOrToastsInactiveToken() throws Exception {
        // An unknown alias falls back to a WebView that loads the requested URL itself.
        openGoods(GOODS_URL + "nosuch");
        assertEquals(GOODS_URL + "nosuch", shadowOf((WebView) PageDispatchersTest.page(activity)).getLastLoadedUrl());

        // With an expired token the page shows the token toast, stays attached and keeps an empty
        // title.
        Preference.setAccessToken("expired");
        GoodsDetailView page = openGoods(GOODS_URL + "g1shirt");
        assertEquals("access_token无效", ShadowToast.getTextOfLatestToast());
        assertTrue(page.getParent() != null);
        assertEquals("", page.getTitle());

        // The goods arrive, the requests after them meet an inactive token; a sync loads it all.
        signIn();
        synchronized (StubServer.class) {
            // The stand-in answers nothing while the test holds it.
            activity = PageDispatchersTest.open(GOODS_URL + "g1shirt");
            // The token is switched while StubServer is held, so the server cannot answer any
            // request before the change.
            Preference.setAccessToken("expired");
        }
        // Clears the toast from the earlier page, so the wait ends only on the second page's
        // toast.
        ShadowToast.reset();
        waitFor(() -> "access_token无效".equals(ShadowToast.getTextOfLatestToast()));
        GoodsDetailView second = (GoodsDetailView) PageDispatchersTest.page(activity);
        signIn();
        // signIn restores a valid token; sync, even with an empty YouzanToken, reloads the page
        // until the title arrives.
        second.sync(new YouzanToken());
        waitFor(() -> "纯棉短袖衬衫".equals(second.getTitle()));
    }

    @Test
    public void promotionRulesHoldOnUnreadablePriceAndNoonTimes() throws Exception {
        // A promotion whose first price is no number leaves the SKU prices as they were.
        PriceCalculator prices = new PriceCalculator();
        // The first promotion price cannot be parsed as a number, so both SKUs keep 59 and 89,
        // shown with two decimals.
        prices.calculate(Json.read(new JSONObject("{\"skus\":[{\"sku_id\":\"1\",\"price\":59},"
                        + "{\"sku_id\":\"2\",\"price\":89}]}"), GoodsDetailModel.class),
                Json.read(new JSONObject("{\"item_promotion\":{\"sku_id_list\":\"1,2\",\"sku_price_list\":\"free,80\"}}"),
                        PromotionModel.class));
        assertEquals("59.00 - 89.00", prices.getSkuPriceRange());

        // In the morning a timed promotion from today's noon has not begun (local time 06:xx).
        TimeZone zone = TimeZone.getDefault();
        // Picks an offset so the local hour is 6: UTC hour + offset ≡ 30 ≡ 6 (mod 24). For
        // example, UTC 10 gives 20, moved to -4, so GMT-04:00 and local 06. Offsets above 12 drop
        // by 24, keeping the zone within -11 to +12.
        int offset = (30 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        try {
            // The date is formatted in the shifted default zone, so today's noon is about six
            // hours ahead; promotion type 4 starting then has not begun and the summary stays
            // empty.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            PromotionSummary summary = new PromotionSummary();
            summary.applyPromotions(Json.read(new JSONObject("{\"item_promotion\":{\"promotion_type_id\":4,\"start_date\":\""
                    + today + " 12:00:00\",\"end_date\":\"2099-01-01 00:00:00\"}}"), PromotionModel.class), GOODS_URL);
            assertTrue(summary.isPromotionEmpty());
        } finally {
            // Restored in finally so later tests never run in the shifted zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void cartBadgeFollowsCountAndUpdateEvent() throws Exception {
        GoodsDetailView page = openGoods(GOODS_URL + "g1shirt");
        // The cart button's parent; a badge, when shown, is added as its second child.
        final ViewGroup cart = (ViewGroup) find(page, GoodsBottomBar.class).get(0).getGoCartView().getParent();
        // A guest's count fails: no badge, but the labels are set.
        waitFor(() -> find(page, TextView.class).stream().anyMatch(v -> v.getText().toString().startsWith("购物车")));
        assertEquals(1, cart.getChildCount());
        signIn();
        // After sign-in, the updateCartCount event fetches the count again and the badge appears.
        JsBridge.instance.callJs("updateCartCount", null);
        waitFor(() -> cart.getChildCount() == 2);
        assertEquals(View.VISIBLE, cart.getChildAt(1).getVisibility());
    }

    @Test
    public void skuDialogOpensInThreeModesAndWritesBackToSelectionRow() throws Exception {
        GoodsDetailView page = openGoods(GOODS_URL + "g1shirt");
        SkuForm form = find(page, SkuForm.class).get(0);
        GoodsBottomBar bar = find(page, GoodsBottomBar.class).get(0);

        // The selection row opens the dialog in its selection mode, where add-to-cart is visible.
        form.getSelectionForm().performClick();
        SkuDialog dialog = (SkuDialog) ShadowDialog.getLatestDialog();
        View panel = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, text(panel, "加入购物车").getVisibility());
        text(panel, "红").performClick();
        text(panel, "\u00d7").performClick();
        // Idling runs the dismissal; the row then names only the spec still unchosen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("请选择 尺码", text(form, "请选择").getText().toString());

        form.getSelectionForm().performClick();
        // The panel found on the first opening is clicked again, so the same dialog is reused
        // across openings and keeps the colour already picked.
        text(panel, "S").performClick();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选: 红 S", text(form, "已选").getText().toString());

        bar.getAddCartView().performClick();
        // Add-to-cart mode shows only the add button; buy mode shows the next-step button and
        // hides add.
        assertEquals(View.GONE, text(panel, "立即购买").getVisibility());
        assertEquals(View.VISIBLE, text(panel, "加入购物车").getVisibility());
        bar.getBuyGoodsView().performClick();
        assertEquals(View.VISIBLE, text(panel, "下一步").getVisibility());
        assertEquals(View.GONE, text(panel, "加入购物车").getVisibility());
    }

    private static void pull(View view, float from, float to) {
        // Down at from, a move halfway, a move to the target, then up, 10 ms apart with x fixed at
        // 10.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void pullShowsReviewsAndTitleMenuCopiesAndShares() throws Exception {
        GoodsDetailView page = openGoods(GOODS_URL + "g1shirt");
        ContentSwitcher switcher = find(page, ContentSwitcher.class).get(0);
        ScrollView scroller = find(page, ScrollView.class).get(0);
        // Scrolling far past the end clamps the scroller to its bottom, where an upward pull
        // switches to the reviews.
        scroller.scrollTo(0, 100000);
        pull(switcher, 400, 100);
        ReviewPanel reviews = find(page, ReviewPanel.class).get(0);
        assertEquals(View.VISIBLE, reviews.getVisibility());
        // The form's last row, with the pull-back hint, stays in view with the reviews below it.
        TextView hint = text(page, "下拉返回商品信息");
        shadowOf(Looper.getMainLooper()).idle();
        // Window positions: the hint's top must equal the switcher's top, with the reviews
        // directly below the hint.
        int[] at = new int[2];
        switcher.getLocationInWindow(at);
        int top = at[1];
        hint.getLocationInWindow(at);
        assertTrue(hint.isShown());
        assertEquals(top, at[1]);
        reviews.getLocationInWindow(at);
        assertEquals(top + hint.getHeight(), at[1]);
        // The reviews' web view is loaded with data holding the goods' detail text.
        assertTrue(shadowOf(find(reviews, WebView.class).get(0)).getLastLoadDataWithBaseURL().data.contains("纯棉面料"));
        // A downward pull goes back to the form.
        pull(switcher, 100, 400);
        assertEquals(View.VISIBLE, scroller.getVisibility());
        text(page, "继续拖动，查看图文详情");

        // Recorder collects the returnShareData events that the share item sends.
        Recorder share = new Recorder("returnShareData");
        TextView title = find(page, SkuForm.class).get(0).getGoodsTitleView();
        // A long click on the title opens a popup; each copy item replaces the primary clip, first
        // with the title and then with the web link.
        assertTrue(title.performLongClick());
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        text(menu, "复制商品标题").performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("纯棉短袖衬衫", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        text(menu, "复制商品链接").performClick();
        assertEquals("https://wap.shop.example/v2/goods/g1shirt", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        text(menu, "分享").performClick();
        JSONObject shared = new JSONObject(share.data.get(0));
        assertEquals("纯棉短袖衬衫", shared.getString("title"));
        assertEquals("https://wap.shop.example/v2/goods/g1shirt", shared.getString("link"));
    }
}
