/*
 * Opens the SDK's cart page from cart URLs and checks how its views respond to the goods
 * StubServer serves: picks and totals, the select-all boxes, edit mode with its own picks, deletes
 * that wait for the server, layout states, checkout and the token sync. Before each page opens, a
 * token issued by StubServer is stored. Helpers find the header bar, the bottom bar and the two
 * lists by type, and read picks from the adapter's models rather than from row views. Bottom-bar
 * children are used by index: 0 select-all, 1 total, 2 pay, 3 delete. Header children are 0
 * select-all, 1 shop name and 2 the edit toggle.
 */
package com.youzan.sdk.hybrid.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.youzan.sdk.hybrid.internal.GoodsTestSupport.find;
import static com.youzan.sdk.hybrid.internal.PageDispatchersTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.trade.TradeCartGoodsModel;
import com.youzan.sdk.tool.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/**
 * The cart page of the stand-in shop 18888: valid goods 2 × 59.00, 1 × 79.00, 1 × 128.00 and one
 * unavailable line; the valid lines arrive picked.
 */
@RunWith(RobolectricTestRunner.class)
public class CartViewTest {

    private static final String CART_URL = "https://h5.youzan.com/v2/cart/18888";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Before
    public void startServer() throws Exception {
        // The API base goes to the started StubServer; the preference store is attached to the
        // application before the issued token is saved into it.
        System.setProperty("youzan.api.base", "http://127.0.0.1:" + StubServer.start(0) + "/api");
        Preference.attach(app);
        Preference.setAccessToken(StubServer.issueToken("buyer"));
        // No host event of an earlier test takes this one's auth event.
        PageDispatchersTest.clearBridge();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static ViewGroup open(String url) {
        // PageDispatchersTest.open gives back the activity showing the URL; its content root holds
        // the page view.
        return PageDispatchersTest.open(url).findViewById(android.R.id.content);
    }

    /**
     * The page in the container, once the shop name shows.
     */
    private static CartView loaded(ViewGroup container) {
        // The page counts as loaded only once the shop name is non-empty, so the lists and totals
        // read after this come from the served cart.
        waitFor(() -> container.getChildAt(0) instanceof CartView
                && !shopName((CartView) container.getChildAt(0)).isEmpty());
        return (CartView) container.getChildAt(0);
    }

    private static ViewGroup header(CartView page) {
        return find(page, HeaderBarView.class).get(0);
    }

    private static ViewGroup bottom(CartView page) {
        return find(page, BottomBarView.class).get(0);
    }

    private static String shopName(CartView page) {
        List<HeaderBarView> bars = find(page, HeaderBarView.class);
        // An empty string while no header bar exists yet lets the wait in loaded keep polling
        // instead of throwing.
        return bars.isEmpty() ? "" : ((TextView) bars.get(0).getChildAt(1)).getText().toString();
    }

    /**
     * The shown list of valid goods (no header) or of unavailable goods (a padding header).
     */
    private static CartListView list(View page, boolean valid) {
        for (CartListView list : find(page, CartListView.class)) {
            // The valid list has no header views and the unavailable list has at least one; when
            // neither matches, for example after the unavailable list has left the page, this
            // throws.
            if ((list.getHeaderViewsCount() == 0) == valid) {
                return list;
            }
        }
        throw new AssertionError("no list");
    }

    private static CartGoodsAdapter adapter(CartListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter; the wrapped CartGoodsAdapter
        // holds the goods models.
        return (CartGoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static CartGoodsAdapter.ItemView row(CartListView list, int position) {
        // Builds a fresh row for the position with no view to recycle, so a click acts on the
        // adapter's item at that position whether or not it is on screen.
        return (CartGoodsAdapter.ItemView) adapter(list).getView(position, null, list);
    }

    private static void pick(CartListView list, int position) {
        row(list, position).pickView.performClick();
    }

    private static boolean picked(CartListView list, int position) {
        return ((TradeCartGoodsModel) adapter(list).getItem(position)).isSelected();
    }

    private static void confirm() {
        // Accepts the newest dialog, which in these tests is the delete prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void assertTotal(CartView page, double total, int count) {
        // Child 1 of the bottom bar shows the total and child 2 the pay button with the picked
        // line count, both from formatted resources.
        assertEquals(res.getString(R.string.yzappsdk_cart_total, total), ((TextView) bottom(page).getChildAt(1)).getText().toString());
        assertEquals(res.getString(R.string.yzappsdk_cart_pay, count), ((TextView) bottom(page).getChildAt(2)).getText().toString());
    }

    @Test
    public void cartUrlLoadsGoodsAndPicksMakeTheTotal() {
        CartView page = loaded(open("https://h5.youzan.com/v2/trade/cart?kdt_id=18888"));
        assertEquals("好物小店", shopName(page));
        CartListView valid = list(page, true);
        assertEquals(3, adapter(valid).getCount());
        assertEquals(1, adapter(list(page, false)).getCount());
        // All three valid lines are picked: 2 × 59 + 79 + 128 = 325 over 3 lines.
        assertTotal(page, 325, 3);
        assertTrue(((CheckBox) header(page).getChildAt(0)).isChecked());
        // Valid rows carry a pick box; unavailable rows do not.
        assertEquals(View.VISIBLE, row(valid, 0).pickView.getVisibility());
        assertEquals(View.GONE, row(list(page, false), 0).pickView.getVisibility());

        // Unpicking one row unchecks both boxes and keeps the other picks.
        pick(valid, 0);
        // Row 0 is the 2 × 59 line, so unpicking it leaves 79 + 128 = 207 over 2.
        assertTotal(page, 207, 2);
        assertFalse(((CheckBox) header(page).getChildAt(0)).isChecked());
        assertFalse(((CheckBox) bottom(page).getChildAt(0)).isChecked());
        assertTrue(picked(valid, 1) && picked(valid, 2));

        // Select-all on the bottom bar picks every row, and the header's box follows.
        bottom(page).getChildAt(0).performClick();
        assertTrue(picked(valid, 0));
        assertTrue(((CheckBox) header(page).getChildAt(0)).isChecked());
        assertTotal(page, 325, 3);

        pick(valid, 1);
        pick(valid, 2);
        // Unpicking rows 1 and 2 leaves only row 0: 2 × 59 = 118 over 1.
        assertTotal(page, 118, 1);
    }

    @Test
    public void statesFollowTheListsAsRowsGo() {
        CartView page = loaded(open(CART_URL));
        // Mixed: both lists below the header bar.
        CartListView valid = list(page, true);
        assertSame(valid.getParent(), list(page, false).getParent());
        // Mixed again after another state: the lists come back to their places.
        page.showState(CartContract.CartView.STATE_EMPTY);
        page.showState(CartContract.CartView.STATE_MIXED);
        assertSame(valid.getParent(), list(page, false).getParent());

        // Edit mode starts unpicked; delete asks first, and rows go on the server's success.
        header(page).getChildAt(2).performClick();
        assertFalse(picked(valid, 0));
        bottom(page).getChildAt(0).performClick();
        bottom(page).getChildAt(3).performClick();
        // The prompt counts the 3 picked lines, and no row leaves until the prompt is confirmed.
        assertEquals(res.getString(R.string.yzappsdk_cart_msg_ask_delete, 3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, adapter(valid).getCount());
        confirm();
        waitFor(() -> adapter(valid).isEmpty());
        // Only the valid goods ran out: the state stays.
        assertSame(valid.getParent(), list(page, false).getParent());

        // The server's cart now holds only the unavailable line: after a reload the list is the
        // page's content.
        page.reload();
        // After the reload the unavailable list is the page's only child, with no header bar.
        waitFor(() -> page.getChildAt(0) instanceof CartListView);
        CartListView unavailable = (CartListView) page.getChildAt(0);
        assertEquals(1, page.getChildCount());
        assertEquals(1, adapter(unavailable).getCount());

        // Cleaning the last unavailable line empties the cart; the empty state's button opens the
        // shop's homepage through UrlOpener.EXTRA_URL.
        find(unavailable, CleanFooterView.class).get(0).performClick();
        confirm();
        waitFor(() -> page.getChildAt(0) instanceof EmptyStateView);
        find(page, android.widget.Button.class).get(0).performClick();
        assertEquals("https://h5.youzan.com/v2/showcase/homepage?kdt_id=18888",
                shadowOf(app).getNextStartedActivity().getStringExtra(UrlOpener.EXTRA_URL));
    }

    @Test
    public void editModeKeepsItsOwnPicks() {
        CartView page = loaded(open(CART_URL));
        CartListView valid = list(page, true);
        // Normal mode: row 0 is unpicked, rows 1 and 2 stay picked.
        pick(valid, 0);

        header(page).getChildAt(2).performClick();
        assertEquals(res.getString(R.string.yzappsdk_cart_done), ((TextView) header(page).getChildAt(2)).getText().toString());
        assertEquals(View.GONE, bottom(page).getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, bottom(page).getChildAt(3).getVisibility());
        // Edit mode keeps a separate set of picks, which starts empty.
        assertFalse(picked(valid, 2));
        pick(valid, 0);

        header(page).getChildAt(2).performClick();
        // Leaving edit mode brings back the normal picks, rows 1 and 2, for 79 + 128 = 207 over 2.
        assertFalse(picked(valid, 0));
        assertTrue(picked(valid, 1) && picked(valid, 2));
        assertTotal(page, 207, 2);
        assertEquals(View.VISIBLE, bottom(page).getChildAt(2).getVisibility());

        header(page).getChildAt(2).performClick();
        // Entering edit mode again brings back its own pick of row 0.
        assertTrue(picked(valid, 0));
        assertFalse(picked(valid, 1));

        // Deleting the first line in edit mode leaves each other line its own saved pick.
        bottom(page).getChildAt(3).performClick();
        confirm();
        waitFor(() -> adapter(valid).getCount() == 2);
        // After row 0 is deleted, the former rows 1 and 2 sit at positions 0 and 1 and keep their
        // normal picks: 79 + 128 = 207 over 2.
        header(page).getChildAt(2).performClick();
        assertTotal(page, 207, 2);
    }

    @Test
    public void longPressDeletesOneRowOnlyWhenTheServerDoes() {
        CartView page = loaded(open(CART_URL));
        CartListView unavailable = list(page, false);
        // The unavailable list has a header at position 0, so position 1 is its only goods line;
        // the valid list below has no header, so its first line is position 0.
        unavailable.getOnItemLongClickListener().onItemLongClick(unavailable, null, 1, 1);
        assertEquals(res.getString(R.string.yzappsdk_cart_msg_ask_delete, 1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Valid only: the empty unavailable list, its clean footer too, leaves the page.
        waitFor(() -> adapter(unavailable).isEmpty());
        // The emptied unavailable list is detached and one header bar remains.
        assertNull(unavailable.getParent());
        assertEquals(1, find(page, HeaderBarView.class).size());

        CartListView valid = list(page, true);
        valid.getOnItemLongClickListener().onItemLongClick(valid, null, 0, 0);
        // Stopping StubServer before the confirm makes the delete request fail: a toast shows and
        // all 3 rows stay.
        StubServer.stop();
        confirm();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(3, adapter(valid).getCount());
    }

    @Test
    public void checkoutOpensTheBillAndARowItsGoods() {
        CartView page = loaded(open(CART_URL));
        CartListView valid = list(page, true);
        // Unpicking row 2 leaves rows 0 and 1 to check out; pay opens the order's pay page through
        // UrlOpener.
        pick(valid, 2);
        bottom(page).getChildAt(2).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(UrlOpener.EXTRA_URL)
                .startsWith("https://wap.shop.example/v2/trade/order/pay?order_no=E"));

        // A row click opens that line's goods page.
        valid.performItemClick(row(valid, 0), 0, 0);
        assertEquals("https://h5.youzan.com/v2/goods/g1shirt",
                shadowOf(app).getNextStartedActivity().getStringExtra(UrlOpener.EXTRA_URL));
    }

    @Test
    public void inactiveTokenGoesToTheDispatcherAndSyncReloads() {
        // With no token, the container shows the authorization error text instead of a CartView.
        Preference.setAccessToken(null);
        ViewGroup container = open(CART_URL);
        String message = res.getString(R.string.yzappsdk_error_in_authorization);
        waitFor(() -> container.getChildAt(0) instanceof TextView
                && message.equals(((TextView) container.getChildAt(0)).getText().toString()));

        YouzanToken token = new YouzanToken();
        token.setAccessToken(StubServer.issueToken("buyer"));
        Preference.setAccessToken(token.getAccessToken());
        // Once a new token is stored, PageActivity.sync reloads the same container into a
        // CartView.
        PageActivity.sync(token);
        assertEquals("好物小店", shopName(loaded(container)));
    }

}
