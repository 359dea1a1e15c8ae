/*
 * Shows the action buttons under a paid order and forwards taps to a PaidContract.ActionListener.
 * A detail button always shows, and a coupon button and a share button show when the model allows
 * them. Construction inflates the layout, looks up the three buttons and makes this view their
 * click handler. setData then sets visibility, colors, orientation and height from how many
 * buttons show. onClick reads both the model and the listener, so setData and setListener must run
 * before any tap.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.trade.TradePaidModel;

public class PaidButtonGroup extends LinearLayout implements View.OnClickListener {

    /**
     * Margin on all four sides of the group, plus the group height for one row of buttons (55) and
     * for three stacked buttons (165, three times 55). All are dp values that go through
     * DensityUtil.dpToPx before use.
     */
    private static final int MARGIN_DP = 10;
    private static final int BUTTON_HEIGHT_SINGLE_DP = 55;
    private static final int BUTTON_HEIGHT_DOUBLE_DP = 165;

    private TextView checkCouponButton;
    private TextView shareOrderButton;
    private TextView checkDetailButton;

    private TradePaidModel paidModel;
    private PaidContract.ActionListener listener;

    public PaidButtonGroup(Context context) {
        super(context);
        init(context);
    }

    public PaidButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating must come first, because initViews finds the buttons among the inflated
        // children and bindClicks needs them non-null.
        inflate(context, R.layout.yzappsdk_layout_button_group, this);
        initViews(context);
        bindClicks();
    }

    private void initViews(Context context) {
        checkCouponButton = findViewById(R.id.yzappsdk_check_coupon);
        shareOrderButton = findViewById(R.id.yzappsdk_share_order);
        checkDetailButton = findViewById(R.id.yzappsdk_check_detail);
    }

    private void bindClicks() {
        checkCouponButton.setOnClickListener(this);
        checkDetailButton.setOnClickListener(this);
        shareOrderButton.setOnClickListener(this);
    }

    public void setData(TradePaidModel paidModel) {
        this.paidModel = paidModel;
        // Starts at 1 for the detail button, which always shows. A shareable virtual ticket gives
        // 3. With neither flag the count is 1, and the detail button is green with white text.
        int buttonAmount = 1;
        if (paidModel.isVirtualTicket()) {
            buttonAmount++;
        }
        if (paidModel.isAllowShare()) {
            buttonAmount++;
        }
        setupButtonLayout(buttonAmount);
    }

    private void setupButtonLayout(int buttonAmount) {
        // Each flag shows its own button; the count sets the styles and the orientation. With
        // either flag alone the detail button is the gray one of a pair.
        boolean twoOrMoreButtons = buttonAmount > 1;
        boolean threeButtons = buttonAmount > 2;
        //显示
        checkCouponButton.setVisibility(paidModel.isVirtualTicket() ? VISIBLE : GONE);
        shareOrderButton.setVisibility(paidModel.isAllowShare() ? VISIBLE : GONE);
        checkDetailButton.setVisibility(VISIBLE);
        //样式
        shareOrderButton.setBackgroundResource(threeButtons ? R.drawable.yzappsdk_gray_round_corner_bg : R.drawable.yzappsdk_green_round_corner_bg);
        shareOrderButton.setTextColor(threeButtons ? getResources().getColor(R.color.yzappsdk_text_normal) : Color.WHITE);
        checkDetailButton.setBackgroundResource(twoOrMoreButtons ? R.drawable.yzappsdk_gray_round_corner_bg : R.drawable.yzappsdk_green_round_corner_bg);
        checkDetailButton.setTextColor(twoOrMoreButtons ? getResources().getColor(R.color.yzappsdk_text_normal) : Color.WHITE);
        //高度
        setOrientation(threeButtons ? VERTICAL : HORIZONTAL);
        // Replaces this view's own layout params with full width, the chosen height and equal
        // margins, so any params a caller set are overwritten on every setData.
        int height = DensityUtil.dpToPx(threeButtons ? BUTTON_HEIGHT_DOUBLE_DP : BUTTON_HEIGHT_SINGLE_DP);
        int margin = DensityUtil.dpToPx(MARGIN_DP);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity. The coupon and detail taps read URLs from the model
        // kept by setData.
        if (v == checkCouponButton) {
            listener.onCouponClick(paidModel.getVirtualTicketExt().getUrl());
        } else if (v == checkDetailButton) {
            listener.onDetailClick(paidModel.getOrder().getDetailUrl());
        } else if (v == shareOrderButton) {
            listener.onShareClick();
        }
    }

    public void setListener(PaidContract.ActionListener listener) {
        this.listener = listener;
    }
}
