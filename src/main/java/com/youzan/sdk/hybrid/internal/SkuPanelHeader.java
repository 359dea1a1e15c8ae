/*
 * Lays out the top of the SKU panel in a RelativeLayout: a fixed-size thumbnail at the left, a
 * close button at the top right, and a text column stretched between them. Every price line goes
 * through showPrice, which hides a line when its text is empty. setSkuPriceText and
 * setOriginPriceText remember their text, while setPriceRange and setOriginPriceRange only display
 * a formatted range. reset() therefore puts back the remembered texts over any range shown since.
 * showPrice and formatRange are static and package-visible so the goods page's form can reuse
 * them.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.loader.image.ImageStub;

import java.util.Locale;

/**
 * Top of the SKU panel: thumbnail, title, price, original price, delivery text and the close
 * button. reset() brings back the price texts given by bind.
 */
final class SkuPanelHeader extends RelativeLayout {

    private ImageStub imageView;
    private TextView titleView;
    private TextView priceView;
    private TextView originPriceView;
    private TextView deliveryView;
    private TextView closeView;

    private String skuPriceText;
    private String originPriceText;

    public SkuPanelHeader(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        final int padding = DensityUtil.dpToPx(8f);
        final int imageSize = DensityUtil.dpToPx(64f);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageStub(context);
        // The ids are generated because the text column's RIGHT_OF and LEFT_OF rules refer to the
        // image and close views by id, so the column has to be added after both exist.
        imageView.setId(ViewUtil.generateId());
        LayoutParams imageParams = new LayoutParams(imageSize, imageSize);
        imageParams.addRule(ALIGN_PARENT_LEFT);
        addView(imageView, imageParams);

        closeView = new TextView(context);
        closeView.setId(ViewUtil.generateId());
        // The close glyph is the multiplication sign, U+00D7.
        closeView.setText("\u00d7");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        closeView.setTextColor(0xFF999999);
        closeView.setGravity(Gravity.CENTER);
        closeView.setClickable(true);
        // A 32dp square touch target, pinned to the top-right corner.
        LayoutParams closeParams = new LayoutParams(DensityUtil.dpToPx(32f), DensityUtil.dpToPx(32f));
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeParams.addRule(ALIGN_PARENT_TOP);
        addView(closeView, closeParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        LayoutParams textsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The column is MATCH_PARENT but bounded by the image and the close button, so a long
        // title never runs under either one.
        textsParams.addRule(RIGHT_OF, imageView.getId());
        textsParams.addRule(LEFT_OF, closeView.getId());
        textsParams.setMargins(padding, 0, padding, 0);
        addView(texts, textsParams);

        titleView = newText(context, texts, 14, 0xFF333333);
        // The title is capped at two lines and ends with an ellipsis when cut.
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        priceView = newText(context, texts, 16, 0xFFF44444);
        originPriceView = newText(context, texts, 12, 0xFF999999);
        deliveryView = newText(context, texts, 12, 0xFF999999);
    }

    private static TextView newText(Context context, LinearLayout parent, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        parent.addView(view);
        return view;
    }

    /**
     * With a promotion the original price is struck through, since the price shown is lower.
     */
    public void setPromotion(boolean promotion) {
        // The current flags are read first so that only the strike-through bit changes; false
        // clears it, true sets it.
        int flags = originPriceView.getPaintFlags();
        originPriceView.setPaintFlags(promotion ? flags | Paint.STRIKE_THRU_TEXT_FLAG
                : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setSkuPriceText(String text) {
        // Stored so that reset can show this text again after a range has replaced it.
        skuPriceText = text;
        showPrice(priceView, text);
    }

    public void setOriginPriceText(String text) {
        originPriceText = text;
        showPrice(originPriceView, text);
    }

    /**
     * An empty text hides the line. The goods page's SkuForm shows its prices the same way.
     */
    static void showPrice(TextView view, String text) {
        // TextUtils.isEmpty treats null and "" the same way: the line is cleared and its space
        // released.
        if (TextUtils.isEmpty(text)) {
            view.setText("");
            view.setVisibility(GONE);
        } else {
            // The non-empty text is inserted into the price format resource.
            view.setText(view.getResources().getString(R.string.yzappsdk_basic_prefix_price, text));
            view.setVisibility(VISIBLE);
        }
    }

    public void setPriceRange(double min, double max) {
        // Nothing is stored here, so a later reset swaps this range back for the text last given
        // to setSkuPriceText.
        showPrice(priceView, formatRange(min, max));
    }

    public void setOriginPriceRange(double min, double max) {
        showPrice(originPriceView, formatRange(min, max));
    }

    /**
     * Shown only while it has a text.
     */
    public void setOriginPriceVisible(boolean visible) {
        // Visibility follows whether the view currently holds any text, checked by its length.
        originPriceView.setVisibility(originPriceView.length() > 0 ? VISIBLE : GONE);
    }

    /**
     * Equal bounds give one price, e.g. "9.90"; others "9.90 - 19.90".
     */
    static String formatRange(double min, double max) {
        // The bounds are compared exactly, and %.2f rounds afterwards, so 9.9 and 9.901 print as
        // "9.90 - 9.90". The default locale sets the decimal separator.
        return min == max ? String.format(Locale.getDefault(), "%.2f", min)
                : String.format(Locale.getDefault(), "%.2f - %.2f", min, max);
    }

    public void setImageUrl(String url) {
        imageView.setImageURI(url);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDeliveryText(String text) {
        deliveryView.setText(text);
        // A null or empty text hides the delivery line.
        deliveryView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setPanelBackground(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        // The listener receives the close view as its argument.
        closeView.setOnClickListener(listener);
    }

    public void reset() {
        // Before either price setter has run, both stored texts are null, so reset hides both
        // price lines.
        setSkuPriceText(skuPriceText);
        setOriginPriceText(originPriceText);
    }

}
