/*
 * Robolectric tests for the order list pages, driven against a local StubServer that each test
 * starts and stops. A route URL is opened through PageDispatchersTest. The helpers then walk from
 * the TradeListTabs to its ViewPager, to the current TradeListPage's LoadMoreListView, and to its
 * footer text or adapter data. `loaded` waits until the footer stops showing LOADING. `row` lays
 * the list out so its rows exist as children. `act` clicks a row button, then a dialog button, and
 * waits for a new toast. Together they check tab selection, paging, retry after a failed load,
 * dialog-driven actions with their toasts, and opened URLs.
 */
package com.youzan.sdk.hybrid.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.youzan.sdk.hybrid.internal.PageDispatchersTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.Json;
import com.youzan.sdk.model.trade.TradeDetailModel;
import com.youzan.sdk.tool.Preference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TradeListTest {

    private static final String LOADING = "加载中…";

    @Before
    public void startServer() throws Exception {
        // The port the stub server returns goes into the youzan.api.base property, which Http
        // reads on every request, so all list and action calls reach this server.
        System.setProperty("youzan.api.base", "http://127.0.0.1:" + StubServer.start(0) + "/api");
        // Preference must be attached before the token is set; Http sends the stored token as the
        // access_token form field.
        Preference.attach(RuntimeEnvironment.getApplication());
        Preference.setAccessToken(StubServer.issueToken("uid1"));
        // As on a phone, where the list is touched and keeps no selected row.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void stopServer() {
        // Stopping here lets the next test's @Before start a server again.
        StubServer.stop();
    }

    /**
     * The order status is the last path segment. The cast fails with ClassCastException if the
     * route opens any other page.
     */
    private static TradeListTabs open(String status) {
        return (TradeListTabs) PageDispatchersTest.page(PageDispatchersTest.open("https://h5.youzan.com/v2/orders/" + status));
    }

    private static ViewPager pager(TradeListTabs tabs) {
        // Child 1 is the pager and child 0 is the tab strip, whose children the status test
        // clicks.
        return (ViewPager) tabs.getChildAt(1);
    }

    private static LoadMoreListView list(TradeListTabs tabs) {
        ViewPager pager = pager(tabs);
        // Only the current item's cached view is read, so this returns the list of the tab that is
        // selected right now.
        TradeListPage page = (TradeListPage) ((TabPagerAdapter) pager.getAdapter())
                .getCachedView(pager.getCurrentItem());
        return (LoadMoreListView) page.getChildAt(0);
    }

    private static TextView footer(LoadMoreListView list) {
        // The footer is the adapter's last position, a ViewGroup whose first child is the
        // TextView. It is built fresh with a null convertView on every call.
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    /**
     * The opened tab's list once its first load ended.
     */
    private static LoadMoreListView loaded(TradeListTabs tabs) {
        LoadMoreListView list = list(tabs);
        // The footer leaves the loading text on success, on an empty result and on failure alike;
        // the error test expects the retry text at this point.
        waitFor(() -> !LOADING.equals(footer(list).getText().toString()));
        return list;
    }

    private static List<TradeDetailModel> data(LoadMoreListView list) {
        // The list's adapter is a HeaderViewListAdapter around the TradeListAdapter, so it must be
        // unwrapped to reach the orders.
        return ((TradeListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }

    /**
     * The shown row of the order; lays the list out first.
     */
    private static TradeListItemView row(LoadMoreListView list, String orderNo) {
        // Without a measure and layout pass the ListView has no child rows. The 5000-pixel height
        // lets many rows exist at once; an order laid out below it would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows carry their TradeDetailModel as tag; the footer fails the instanceof check and
            // is skipped.
            if (row.getTag() instanceof TradeDetailModel && orderNo.equals(((TradeDetailModel) row.getTag()).getOrderNo())) {
                return (TradeListItemView) row;
            }
        }
        throw new AssertionError("no row " + orderNo);
    }

    private static View button(TradeListItemView row, String title) {
        // Buttons are matched by their shown text, so a renamed tool_title breaks the lookup.
        for (int i = 0; i < row.buttonsLayout.getChildCount(); i++) {
            if (title.equals(((TextView) row.buttonsLayout.getChildAt(i)).getText().toString())) {
                return row.buttonsLayout.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + title);
    }

    /**
     * Clicks the row's button, then the dialog's button; returns the toast that follows.
     */
    private static String act(LoadMoreListView list, String orderNo, String title, int dialogButton) {
        // The count is taken before clicking so that a new toast is noticed even when its text
        // equals the previous one.
        int toasts = ShadowToast.shownToastCount();
        button(row(list, orderNo), title).performClick();
        // The latest dialog is the one the row button just opened; its button is found by the
        // given id.
        ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
        // The dialog must close on click, before the request's toast arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String openedUrl() {
        // getNextStartedActivity takes the next intent off the queue, so each call returns the
        // next activity started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(UrlOpener.EXTRA_URL);
    }

    @Test
    public void routeUrlShowsTheOrdersOnScreen() {
        // This waits only for the first row to appear, not for the footer to settle.
        LoadMoreListView list = list(open("all"));
        waitFor(() -> list.getChildAt(0) instanceof TradeListItemView);
        TradeListItemView row = (TradeListItemView) list.getChildAt(0);
        // Shop, goods title, total and status of the stub server's first order, joined by spaces.
        assertEquals("好物小店 海景酒店大床房 ¥19.99 已发货", row.shopNameView.getText() + " "
                + row.goodsTitleView.getText() + " " + row.totalView.getText() + " " + row.statusView.getText());
        assertEquals("酒店|含早|可退款|", texts(row.tagsLayout));
        assertEquals("确认收货|延长收货|查看物流|", texts(row.buttonsLayout));
    }

    @Test
    public void eachStatusSelectsItsTabWhichListsItsOrdersOrTheEmptyState() {
        // Each case gives the status segment, the expected tab index and the state every listed
        // order must show. "totuan" shares tab 2 with "tosend", and null for "sign" means the tab
        // must show the empty state.
        String[][] cases = {{"topay", "1", "待付款"}, {"tosend", "2", "待发货"}, {"totuan", "2", "待发货"},
                {"send", "3", "已发货"}, {"sign", "4", null}};
        TradeListTabs tabs = null;
        for (String[] c : cases) {
            tabs = open(c[0]);
            // The status is the assertion message, so a failure names its case.
            assertEquals(c[0], Integer.parseInt(c[1]), pager(tabs).getCurrentItem());
            LoadMoreListView list = loaded(tabs);
            if (c[2] == null) {
                assertEquals(0, data(list).size());
                assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
                assertEquals("暂无订单", ((TextView) list.getEmptyView()).getText().toString());
            } else {
                assertFalse(data(list).isEmpty());
                for (TradeDetailModel trade : data(list)) {
                    assertEquals(c[0], c[2], trade.getStateStr());
                }
            }
        }
        // A tab clicked in the strip selects and loads its page.
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // Strip child 1 is the tab for pager index 1, whose orders are all in the first state of
        // the cases.
        assertEquals(1, pager(tabs).getCurrentItem());
        assertEquals("待付款", data(loaded(tabs)).get(0).getStateStr());
    }

    @Test
    public void pagingAppendsTwentyAtATimeUntilNoMore() {
        LoadMoreListView list = loaded(open("all"));
        // A first load of 20 with the "load more" footer means the server has more orders.
        assertEquals(20, data(list).size());
        assertEquals("加载更多", footer(list).getText().toString());
        footer(list).performClick();
        waitFor(() -> !LOADING.equals(footer(list).getText().toString()));
        // 20 + 3 = 23, so the second page holds the last three orders. E1021 at index 20 after
        // E1001 at index 0 shows the page was appended, not swapped in.
        assertEquals(23, data(list).size());
        assertEquals("E1001 E1021", data(list).get(0).getOrderNo() + " " + data(list).get(20).getOrderNo());
        assertEquals("没有更多了", footer(list).getText().toString());
        // Once nothing is left, the footer is disabled as well as relabelled.
        assertFalse(footer(list).isEnabled());
    }

    @Test
    public void loadErrorShowsToastAndRetryFooterThatReloads() {
        String base = System.getProperty("youzan.api.base");
        // The base now points at port 1 rather than the stub server, so the first load fails.
        System.setProperty("youzan.api.base", "http://127.0.0.1:1/api");
        LoadMoreListView list = loaded(open("send"));
        // Only that some toast appeared is checked, not its text.
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败，点击重试", footer(list).getText().toString());
        // The base is restored before the retry click so that the reload reaches the stub server,
        // whose "send" list holds 2 orders.
        System.setProperty("youzan.api.base", base);
        footer(list).performClick();
        waitFor(() -> data(list).size() == 2);
    }

    @Test
    public void receiveActionsGoThroughDialogsToastAndReload() {
        LoadMoreListView list = loaded(open("send"));
        // A second page opened before any action keeps the old data. Its actions later hit orders
        // the first list already changed, giving the server's error toasts at 203 and 207.
        LoadMoreListView stale = loaded(open("send"));
        // E1004 may not be delayed: only the notice shows, and nothing is asked.
        int toasts = ShadowToast.shownToastCount();
        button(row(list, "E1004"), "延长收货").performClick();
        // This dialog has only the dismiss button and sends no request, so it adds no toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_iknow).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals("已延长收货时间", act(list, "E1001", "延长收货", R.id.dialog_positive_btn));
        // After a delay the list reloads, and E1001 no longer allows another delay.
        waitFor(() -> !data(list).get(0).getIsAllowLaterReceive());
        assertEquals("该订单不能延长收货", act(stale, "E1001", "延长收货", R.id.dialog_positive_btn));

        assertEquals("确认收货成功", act(list, "E1001", "确认收货", R.id.dialog_positive_btn));
        // A confirmed order leaves the "send" list: 2 orders become 1.
        waitFor(() -> data(list).size() == 1);
        assertEquals("订单状态已改变", act(stale, "E1001", "确认收货", R.id.dialog_positive_btn));
        // Four toasts: two successes and two stale-order errors, none from the E1004 notice.
        assertEquals(toasts + 4, ShadowToast.shownToastCount());
    }

    @Test
    public void cancelAndTheRowsLinksOpenTheirUrls() {
        LoadMoreListView list = loaded(open("topay"));
        LoadMoreListView stale = loaded(open("topay"));
        TradeListItemView row = row(list, "E1003");
        // The "check all" link, the pay button and a click on the row each start one activity,
        // read back in order.
        row.checkAllView.performClick();
        assertEquals("https://wap.shop.example/v2/trade/order/detail?order_no=E1003", openedUrl());
        button(row, "去支付").performClick();
        assertEquals("https://wap.shop.example/v2/trade/order/pay?order_no=E1003", openedUrl());
        list.performItemClick(row, 0, 0);
        assertEquals("https://wap.shop.example/v2/trade/order/detail?order_no=E1003", openedUrl());

        // A dismissed dialog asks nothing.
        button(row, "取消订单").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
        // The negative button sent no cancel, so the order is still listed.
        assertEquals(1, data(list).size());

        assertEquals("订单已取消", act(list, "E1003", "取消订单", R.id.dialog_positive_btn));
        // The empty view is waited for too, since the stale cancel below must not run before the
        // reload finishes.
        waitFor(() -> data(list).isEmpty() && list.getEmptyView() != null);
        assertEquals("订单状态已改变", act(stale, "E1003", "取消订单", R.id.dialog_positive_btn));
    }

    /**
     * Each child's text is followed by '|'. An empty group gives "" and three children give
     * "a|b|c|".
     */
    private static String texts(ViewGroup group) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            all.append(((TextView) group.getChildAt(i)).getText()).append('|');
        }
        return all.toString();
    }

    @Test
    public void rowShowsGoodsThreeTagsCheckAllAndButtonsFromPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter is built directly with a null argument, outside any page, to test one row's
        // binding.
        TradeListAdapter adapter = new TradeListAdapter(null);
        // The first order carries four tags, two items and six permissions. The second has only an
        // order number, a total and one item.
        adapter.setData(java.util.Arrays.asList(
                Json.read(new JSONObject("{order_no: 'E1', real_pay: '12.50', state_str: '待收货',"
                        + " order_tags: ['a', 'b', 'c', 'd'], items: [{}, {}], main_goods: {title: 'T',"
                        + " price: '6.25', num: 2, sku_value: '红', image_url: 'android.resource://com.galvovex.maomingribao/drawable/yzappsdk_red_round_corner_bg',"
                        + " shop_info: {shop_name: 'S'}}, buyer_permissions: ["
                        + "{action_name: 'cancel_order', tool_title: '取消订单'},"
                        + "{action_name: 'confirm_receive', tool_title: '确认收货', action_type: 'goto_webview'},"
                        + "{action_name: 'delay_confirm_receive', tool_title: '延长收货'},"
                        + "{action_name: 'pay', tool_title: '去支付'},"
                        + "{action_type: 'goto_webview', tool_title: '物流'}, {action_type: 'x', tool_title: 'X'}]}"),
                        TradeDetailModel.class),
                Json.read(new JSONObject("{order_no: 'E2', real_pay: '1', items: [{}]}"), TradeDetailModel.class)));
        FrameLayout parent = new FrameLayout(app);
        TradeListItemView row = (TradeListItemView) adapter.getView(0, null, parent);
        // Shop, title, SKU, unit price with ¥, quantity as "X2", prefixed order number, total and
        // state, joined by '|'.
        assertEquals("S|T|红|¥6.25|X2|订单号：E1|¥12.50|待收货", row.shopNameView.getText() + "|"
                + row.goodsTitleView.getText() + "|" + row.goodsSkuView.getText() + "|"
                + row.goodsPriceView.getText() + "|" + row.goodsQuantityView.getText() + "|"
                + row.orderNoView.getText() + "|" + row.totalView.getText() + "|" + row.statusView.getText());
        // Only the first three of the four tags are shown.
        assertEquals("a|b|c|", texts(row.tagsLayout));
        assertEquals(View.VISIBLE, row.checkAllView.getVisibility());
        // The link names the item count, here 2 from the two entries in items.
        assertEquals("查看全部2件商品", row.checkAllView.getText().toString());
        // Five of the six permissions become buttons. The one with action_type 'x' is dropped,
        // while 'goto_webview' shows even without an action_name.
        assertEquals("取消订单|确认收货|延长收货|去支付|物流|", texts(row.buttonsLayout));
        // Button 1 (the goto_webview confirm) has green text, and button 3 (pay) has white text.
        assertEquals(app.getColor(R.color.yzappsdk_text_green),
                ((TextView) row.buttonsLayout.getChildAt(1)).getCurrentTextColor());
        assertEquals(app.getColor(android.R.color.white),
                ((TextView) row.buttonsLayout.getChildAt(3)).getCurrentTextColor());

        // The same row reused for an order without goods, tags or permissions keeps nothing.
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals("||", row.shopNameView.getText() + "|" + row.goodsTitleView.getText() + "|"
                + row.goodsQuantityView.getText());
        assertEquals(0, row.tagsLayout.getChildCount());
        assertEquals(View.GONE, row.checkAllView.getVisibility());
        assertEquals(0, row.buttonsLayout.getChildCount());
        // Without permissions the buttons layout is hidden as well as emptied.
        assertEquals(View.GONE, row.buttonsLayout.getVisibility());
    }
}
