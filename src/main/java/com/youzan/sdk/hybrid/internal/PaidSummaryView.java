/*
 * Fills the white summary card at the top of a paid order page: status icon and label, amount
 * paid, payment method, a member card entry and a pickup hint. Each constructor inflates the
 * summary layout into this vertical view and looks up its children. setData takes the success
 * layout when PaidUrlHandler.isPaid accepts the model, and the failure layout otherwise. The
 * success layout shows the dividers and fills every field; the failure layout hides the dividers
 * and sets only the label and a warning icon.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.trade.TradePaidModel;

public class PaidSummaryView extends LinearLayout {

    private TextView statusLabel;
    private TextView costText;
    private TextView suggestionText;
    private TextView paymentMethodText;
    private TextView paymentMethodLabel;
    private ImageView statusIcon;
    private View couponCardCheckButton;
    private View checkCouponLayout;
    private View dividingAbove;
    private View dividingBelow;

    public PaidSummaryView(Context context) {
        super(context);
        init(context);
    }

    public PaidSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaidSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initBackground(context);
        initViews(context);
    }

    private void initBackground(Context context) {
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOrientation(VERTICAL);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.yzappsdk_layout_paid_summary, this);
        statusIcon = findViewById(R.id.yzappsdk_paid_summary_status_icon);
        statusLabel = findViewById(R.id.yzappsdk_paid_summary_status_label);
        costText = findViewById(R.id.yzappsdk_paid_cost);
        suggestionText = findViewById(R.id.yzappsdk_paid_summary_status_suggestion);
        paymentMethodText = findViewById(R.id.yzappsdk_paid_summary_payment_method);
        paymentMethodLabel = findViewById(R.id.yzappsdk_payment_method_label);
        couponCardCheckButton = findViewById(R.id.yzappsdk_paid_summary_coupon_card_check_button);
        checkCouponLayout = findViewById(R.id.yzappsdk_layout_check_coupon);
        dividingAbove = findViewById(R.id.yzappsdk_dividing_above);
        dividingBelow = findViewById(R.id.yzappsdk_dividing_below);
    }

    public void setData(final TradePaidModel model) {
        if (PaidUrlHandler.isPaid(model)) {
            setupSucceedLayout(model);
        } else {
            setupFailedLayout(model);
        }
    }

    /**
     * Cost, payment method, the member card entry and the pickup hint are left alone here, so they
     * keep whatever an earlier setData put in them.
     */
    public void setupFailedLayout(final TradePaidModel model) {
        dividingAbove.setVisibility(GONE);
        dividingBelow.setVisibility(GONE); //隐藏分割线
        statusLabel.setText(model.getOrder().getOrderStateStr());
        statusIcon.setImageResource(R.drawable.yzappsdk_icon_warning);
    }

    public void setupSucceedLayout(final TradePaidModel model) {
        dividingAbove.setVisibility(VISIBLE);
        dividingBelow.setVisibility(VISIBLE);// 显示分割线
        //支付状态
        statusIcon.setImageResource(getStatusIcon(model.getOrder().getOrderState()));
        paymentMethodLabel.setText(R.string.yzappsdk_trade_paid_payment_method);
        //优惠卡券
        if (model.getMemberCardExt() != null && model.isHaveMemberCard()) {
            checkCouponLayout.setVisibility(VISIBLE);
            couponCardCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlOpener.open(getContext(), model.getMemberCardExt().getUrl());
                }
            });
        } else {
            checkCouponLayout.setVisibility(GONE);
        }
        // A hotel order (type 35) in the success state (5) gets a fixed string in place of the
        // server's state text. Every other combination uses getOrderStateStr.
        if (model.getOrder().getOrderType() == PaidContract.ORDER_TYPE_HOTEL
                && model.getOrder().getOrderState() == PaidContract.STATE_SUCCESS) {
            statusLabel.setText(R.string.yzappsdk_trade_paid_hotel_success);
        } else {
            statusLabel.setText(model.getOrder().getOrderStateStr());
        }

        suggestionText.setVisibility(model.isSelfFetch() ? VISIBLE : GONE);
        // realPay is in cents: 1999 divided by 100.0 and formatted to two decimals gives 19.99,
        // which then fills the currency prefix string. String.format here uses the default locale.
        costText.setText(getContext().getResources().getString(R.string.yzappsdk_basic_prefix_rmb, String.format("%.2f", model.getOrder().getRealPay() / 100.0)));
        paymentMethodText.setText(model.getOrder().getBuyWay());
    }

    /**
     * Failed, created, paying and closed show the warning icon. Waiting and waiting-confirm show
     * the waiting icon. Success, done, finished and any unknown state show the done icon.
     */
    private int getStatusIcon(int orderStatus) {
        switch (orderStatus) {
            case PaidContract.STATE_FAILED:
            case PaidContract.STATE_CREATED:
            case PaidContract.STATE_PAYING:
            case PaidContract.STATE_CLOSED:
                return R.drawable.yzappsdk_icon_warning;
            case PaidContract.STATE_WAITING:
            case PaidContract.STATE_WAITING_CONFIRM:
                return R.drawable.yzappsdk_icon_waiting;
            case PaidContract.STATE_SUCCESS:
            case PaidContract.STATE_DONE:
            case PaidContract.STATE_FINISHED:
                return R.drawable.yzappsdk_icon_done;
            default:
                return R.drawable.yzappsdk_icon_done;
        }
    }
}
