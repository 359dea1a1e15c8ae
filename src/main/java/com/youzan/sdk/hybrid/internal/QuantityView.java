package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.hybrid.internal.util.Drawables;

/**
 * Quantity row: minus, count, plus, then the stock left and the quota. The count stays between 1
 * and the smaller of the stock of the current choice and the quota (0 means no quota).
 */
final class QuantityView extends LinearLayout implements View.OnClickListener {

    private TextView minusView;
    private TextView countView;
    private TextView plusView;
    private TextView stockView;
    private TextView quotaView;

    /** Stock of the whole goods, restored by reset. */
    private int goodsQuantity;
    /** Stock of the current choice: the upper bound of the count. */
    private int skuQuantity;
    private int quotaCount;
    private int count = 1;

    public QuantityView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int padding = DensityUtil.dpToPx(8f);
        setPadding(0, padding, 0, padding);

        TextView label = newText(context, 14, 0xFF666666);
        label.setText(R.string.yzappsdk_sku_quantity);
        label.setPadding(0, 0, padding, 0);

        minusView = newButton(context, "-");
        countView = newText(context, 14, 0xFF333333);
        countView.setMinEms(2);
        countView.setGravity(Gravity.CENTER);
        plusView = newButton(context, "+");

        stockView = newText(context, 12, 0xFF999999);
        stockView.setPadding(padding, 0, 0, 0);
        quotaView = newText(context, 12, 0xFFF44444);
        quotaView.setPadding(padding, 0, 0, 0);
    }

    private TextView newText(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        addView(view);
        return view;
    }

    private TextView newButton(Context context, String text) {
        TextView view = newText(context, 18, 0xFF333333);
        int size = DensityUtil.dpToPx(32f);
        view.setLayoutParams(new LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setClickable(true);
        view.setOnClickListener(this);
        view.setBackgroundDrawable(Drawables
                .borderDrawable(DensityUtil.DIVIDER_HEIGHT, DensityUtil.borderColor));
        return view;
    }

    public void setQuotaCount(int quota) {
        quotaCount = quota;
    }

    /**
     * The goods stock; it is also the bound until a choice narrows it.
     */
    public void setGoodsQuantity(int quantity) {
        goodsQuantity = quantity;
        skuQuantity = quantity;
    }

    /**
     * The stock of the current choice.
     */
    public void setSkuQuantity(int quantity) {
        skuQuantity = quantity;
    }

    /**
     * The count chosen.
     */
    public int getSkuQuantity() {
        return count;
    }

    private int max() {
        return quotaCount > 0 ? Math.min(skuQuantity, quotaCount) : skuQuantity;
    }

    /**
     * Brings the count back into its bounds and shows it with the stock and quota.
     */
    public void refresh() {
        int max = max();
        count = Math.max(1, Math.min(count, max));
        countView.setText(String.valueOf(count));
        minusView.setEnabled(count > 1);
        plusView.setEnabled(count < max);
        stockView.setText(getResources().getString(R.string.yzappsdk_sku_stock, skuQuantity));
        quotaView.setText(quotaCount > 0 ? getResources().getString(R.string.yzappsdk_sku_quota, quotaCount) : "");
    }

    public void reset() {
        skuQuantity = goodsQuantity;
        count = 1;
        refresh();
    }

    @Override
    public void onClick(View v) {
        // refresh brings a count past either bound back.
        count += v == minusView ? -1 : 1;
        refresh();
    }
}
