/*
 * A vertical page that shows the result of a payment. loadState takes the order number saved by
 * PaidUrlHandler, hands it to its PaidPresenter and starts the request. The presenter answers
 * through onSuccess or onError and then through onDataLoaded, which tells the web side through
 * JsBridge that the page is ready. onSuccess rebuilds the children from the returned model and
 * keeps it for sharePage. reload and sync rerun the request for the order number the presenter
 * already holds.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.trade.TradePaidModel;
import com.youzan.sdk.tool.Preference;

final class PaidView extends LinearLayout implements PaidContract.ActionListener, PaidContract.DataCallback, Page {
    private PaidSummaryView summaryView;
    private PaidPromotionView promotionView;
    private PaidButtonGroup buttonGroup;
    private View failedView;
    private PaidCouponDialog couponDialog;
    private PaidPresenter presenter;
    /**
     * Holds the last model given to onSuccess, which may be null. sharePage reads it, so sharing
     * sends nothing before the first successful load.
     */
    private TradePaidModel paidModel;

    public PaidView(Context context) {
        super(context);
        init(context);
    }

    public PaidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initLayout must run first because it creates the presenter. initViews must come before
     * initLayoutParams, which sets params on the views initViews creates.
     */
    private void init(Context context) {
        initLayout(context);
        initViews(context);
        initLayoutParams(context);
    }

    private void initLayout(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        presenter = new PaidPresenter(this);
    }

    private void initViews(Context context) {
        summaryView = new PaidSummaryView(context);
        promotionView = new PaidPromotionView(context);
        buttonGroup = new PaidButtonGroup(context);
        // Inflated with attachToRoot false, so it stays out of the layout until onSuccess adds it
        // for an unpaid order.
        failedView = LayoutInflater.from(context).inflate(R.layout.yzappsdk_layout_paid_failed, this, false);
        couponDialog = new PaidCouponDialog(context);

    }

    /**
     * Children only get their params here; onSuccess adds them. This leaves a 10 dp gap above the
     * button group and below the promotion view.
     */
    private void initLayoutParams(Context context) {
        int spacing = DensityUtil.dpToPx(10);

        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        summaryView.setLayoutParams(summaryParams);

        LinearLayout.LayoutParams buttonGroupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonGroupParams.setMargins(0, spacing, 0, 0);
        buttonGroup.setLayoutParams(buttonGroupParams);
        buttonGroup.setListener(this);

        LinearLayout.LayoutParams promotionViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        promotionViewParams.setMargins(0, 0, 0, spacing);
        promotionView.setLayoutParams(promotionViewParams);

        LinearLayout.LayoutParams failedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        failedView.setLayoutParams(failedParams);
    }

    @Override
    public int getPageType() {
        return 19;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void sharePage() {
        // The model must allow sharing and have share data; otherwise nothing is sent to the web
        // side.
        if (paidModel != null && paidModel.isAllowShare() && paidModel.getShare() != null) {
            JsBridge.instance.callJs("returnShareData", paidModel.getShare().toJson());
        }
    }

    @Override
    public boolean receiveFile(int requestCode, Intent data) {
        return false;
    }

    @Override
    public String getTitle() {
        // An empty or missing shop name falls back to the paid-title string resource.
        String shopName = Preference.Shop.getShopName();
        if (TextUtils.isEmpty(shopName)) {
            return getContext().getString(R.string.yzappsdk_trade_paid_title);
        } else {
            return shopName;
        }
    }

    @Override
    public void sync(YouzanToken token) {
        reload();
    }

    @Override
    public void reload() {
        // Does nothing until loadState has given the presenter a non-empty order number.
        presenter.start();
    }

    @Override
    public void setOuterDispatcher(PageDispatchers.PageDispatcher dispatcher) {
    }

    @Override
    public void loadState(Bundle params) {
        // A missing or empty order number makes no request. setOrderNo must come before start,
        // because start reads the stored number.
        String orderNo = params.getString(PaidUrlHandler.ORDER_NO_KEY);
        if (!TextUtils.isEmpty(orderNo)) {
            presenter.setOrderNo(orderNo);
            presenter.start();
        }

    }

    // --- PaidContract.DataCallback --- //
    @Override
    public void onDataLoaded() {
        JsBridge.instance.callJs("webReady", null);
    }

    @Override
    public void onSuccess(TradePaidModel model) {
        // Stored before the null checks, so a null model also clears what sharePage can send.
        paidModel = model;
        if (model != null && model.getOrder() != null) {
            // Removes the children of any earlier load so that a reload does not stack views
            // twice.
            removeAllViews();
            if (PaidUrlHandler.isPaid(model)) {
                summaryView.setData(model);
                buttonGroup.setData(model);
                addView(summaryView);
                addView(buttonGroup);
                // The promotion view is added after the summary and buttons, and only when both
                // the flag and its extra data are present.
                if (model.getPaidPromotionExt() != null && model.isPaidPromotion()) {
                    promotionView.setData(model);
                    addView(promotionView);
                }
                if (model.getFissionExt() != null && model.isHasFission()) {
                    couponDialog.setData(model);
                    // Shown on every paid load that has fission data, reloads included.
                    couponDialog.show();
                }
            } else {
                addView(failedView);
                // The listener is set again on each unpaid load. The click opens the order detail
                // URL only when that URL is non-null.
                failedView.findViewById(R.id.yzappsdk_check_order).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null!=model.getOrder().getDetailUrl())
                        UrlOpener.open(getContext(), model.getOrder().getDetailUrl());
                    }
                });
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Only shows a short toast with the message; the children from the previous load stay in
        // place.
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    // --- PaidContract.ActionListener --- //
    @Override
    public void onCouponClick(String route) {
        UrlOpener.open(getContext(), route);
    }

    @Override
    public void onShareClick() {
        sharePage();
    }

    @Override
    public void onDetailClick(String detailUrl) {
        UrlOpener.open(getContext(), detailUrl);
    }
}
