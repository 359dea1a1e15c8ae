/*
 * Tests the SKU dialog that the goods page opens from its bottom bar. The class extends
 * GoodsTestSupport, so each test starts with a fresh StubServer, no access token and an emptied
 * bridge. openDialog opens the goods page for the shirt, clicks either the buy button or the
 * add-to-cart button, and keeps the resulting dialog. choose() clicks option labels by their text
 * and fills the first message field. The tests then check pricing and stock as options are chosen,
 * the quantity limit, the required message, the time picker, image upload, and what a buy or
 * add-to-cart does on success, on an inactive token and on a network failure.
 */
package com.youzan.sdk.hybrid.internal;

import static com.youzan.sdk.hybrid.internal.PageDispatchersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.maomingribao.MainActivity;
import com.youzan.sdk.loader.image.ImageStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class SkuDialogTest extends GoodsTestSupport {

    /**
     * openDialog sets this field. The waitFor lambdas and the showType calls read it later.
     */
    private SkuDialog dialog;

    /**
     * Opens the shirt's goods page and its SKU dialog from one of the page's buttons.
     */
    private View openDialog(boolean buy) throws Exception {
        // If the goods page gave way to a web page, openGoods returns null. find then returns an
        // empty list, and get(0) throws IndexOutOfBoundsException.
        GoodsDetailView page = openGoods(GOODS_URL + "g1shirt");
        if (buy) {
            find(page, GoodsBottomBar.class).get(0).getBuyGoodsView().performClick();
        } else {
            find(page, GoodsBottomBar.class).get(0).getAddCartView().performClick();
        }
        dialog = (SkuDialog) ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /**
     * text() matches by prefix and takes the first match, so each value must not be the prefix of
     * an earlier label. Options are clicked in the given order before the message is set.
     */
    private static void choose(View panel, String message, String... values) {
        for (String value : values) {
            text(panel, value).performClick();
        }
        ((EditText) find(panel, InputField.class).get(0).getInputView()).setText(message);
    }

    @Test
    public void fullChoiceBuysAndOpensBill() throws Exception {
        signIn();
        View panel = openDialog(true);
        choose(panel, "尽快发货", "蓝", "M");
        TextView buy = text(panel, "下一步");
        // While the order request is pending, the button shows "请求中…". The dialog closes once the
        // server answers, and the payment URL opens as a new activity.
        buy.performClick();
        assertEquals("请求中…", buy.getText().toString());
        waitFor(() -> !dialog.isShowing());
        String bill = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra(UrlOpener.EXTRA_URL);
        assertTrue(bill, bill.startsWith("https://wap.shop.example/v2/trade/order/pay?order_no="));
    }

    @Test
    public void partialChoiceNarrowsPricesStockAndQuantity() throws Exception {
        View panel = openDialog(true);
        // With nothing chosen, the full range shows. Choosing red narrows both ranges and shows
        // red's stock of 10. Choosing S then fixes both prices to single values.
        text(panel, "¥53.10 - 80.10");
        text(panel, "红").performClick();
        text(panel, "¥53.10 - 62.10");
        text(panel, "¥59.00 - 69.00");
        text(panel, "剩余10件");
        // Red M has no stock.
        assertFalse(text(panel, "M").isEnabled());
        text(panel, "S").performClick();
        assertEquals("¥53.10", text(panel, "¥53").getText().toString());
        assertEquals("¥59.00", text(panel, "¥59").getText().toString());

        TextView plus = text(panel, "+");
        // Six clicks from a count of 1 would reach 7, but the quota of 5 stops the count and
        // disables the plus button.
        for (int i = 0; i < 6; i++) {
            plus.performClick();
        }
        QuantityView quantity = find(panel, QuantityView.class).get(0);
        // The quota (5) bounds the count below the stock (10).
        assertEquals(5, quantity.getSkuQuantity());
        assertFalse(plus.isEnabled());
        // Clicking red again changes the stock shown to 22, and the count of 5 is kept.
        text(panel, "红").performClick();
        text(panel, "剩余22件");
        assertEquals(5, quantity.getSkuQuantity());
    }

    @Test
    public void buyChecksRequiredMessageAndTimeFieldPicksOrClears() throws Exception {
        View panel = openDialog(true);
        // An empty message blocks the order with a toast, and the dialog stays open.
        choose(panel, "", "蓝", "S");
        text(panel, "下一步").performClick();
        assertEquals("请填写留言", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        EditText time = (EditText) find(panel, TimeField.class).get(0).getInputView();
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker zero-pads the time, so 9:05 reads "09:05". Its neutral button clears the
        // field, and the change appears only after the main looper is idled.
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:05", time.getText().toString());
        time.performClick();
        picker.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", time.getText().toString());
    }

    @Test
    public void pickedImageUploadsOrFailsWithRetry() throws Exception {
        // The app is up: its mall screen starts the picker, and the picked file comes back through it.
        MainActivity app = Robolectric.setupActivity(MainActivity.class);
        View panel = openDialog(true);
        final ImageUploadView upload = find(panel, ImageUploadView.class).get(0);
        TextView pick = find(upload, TextView.class).get(0);
        pick.performClick();
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("image/*", started.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());

        // A real 2×2 PNG is written so the picked file can be read and uploaded.
        File file = File.createTempFile("pic", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering the result starts the upload at once. The view is in progress, and picking is
        // disabled until the upload ends.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(upload.isInProgress());
        assertFalse(pick.isEnabled());
        waitFor(() -> !upload.isInProgress());
        // The uploaded image's URL is on the StubServer's /files/ path. After that, the pick
        // button offers to upload again, and the preview's drawable arrives later.
        assertTrue(upload.getData().startsWith("http://127.0.0.1:" + port + "/files/"));
        assertEquals("重新上传", pick.getText().toString());
        final ImageStub preview = find(upload, ImageStub.class).get(0);
        waitFor(() -> preview.getDrawable() != null);

        pick.performClick();
        started = shadowOf(app).getNextStartedActivityForResult();
        // A path that does not exist fails the upload. The data is cleared, the failure text
        // shows, and picking is enabled again.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(file.getPath() + ".gone"))));
        assertNull(upload.getData());
        text(upload, "图片上传失败，请重试");
        assertTrue(pick.isEnabled());
    }

    @Test
    public void addToCartUpdatesCountAndCloses() throws Exception {
        signIn();
        View panel = openDialog(false);
        // The recorder counts the updateCartCount posts. A successful add posts exactly one and
        // closes the dialog.
        Recorder update = new Recorder("updateCartCount");
        choose(panel, "礼物", "蓝", "S");
        text(panel, "加入购物车").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, update.data.size());
        // The choice was reset: the dialog opens as new.
        dialog.showType(2);
        text(panel, "剩余30件");
        text(panel, "¥53.10 - 80.10");
        assertEquals(1, find(panel, QuantityView.class).get(0).getSkuQuantity());
        assertEquals("", ((EditText) find(panel, InputField.class).get(0).getInputView()).getText().toString());
    }

    @Test
    public void inactiveTokenAsksHostToSignInOtherErrorsToast() throws Exception {
        // With no token, buying posts getUserInfo with need_login and closes the dialog.
        View panel = openDialog(true);
        Recorder login = new Recorder("getUserInfo");
        choose(panel, "尽快发货", "蓝", "S");
        text(panel, "下一步").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("{\"need_login\":true}", login.data.get(0));

        signIn();
        dialog.showType(1);
        choose(panel, "尽快发货", "蓝", "S");
        // With the server stopped, the signed-in buy fails. A toast shows, the dialog stays open,
        // and the button gets back its label and enabled state.
        stubserver.StubServer.stop();
        TextView buy = text(panel, "下一步");
        buy.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(dialog.isShowing());
        assertEquals("下一步", buy.getText().toString());
        assertTrue(buy.isEnabled());
    }
}
