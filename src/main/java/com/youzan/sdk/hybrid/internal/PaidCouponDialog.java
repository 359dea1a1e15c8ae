/*
 * A dialog that tells how many coupons a paid order earned. Its close button dismisses it, and its
 * go button opens the coupon url and then dismisses. setData fills the title that bindViews looks
 * up, so bindViews must run first, and the go button reads the stored model, so setData must come
 * before that tap.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.trade.TradePaidModel;

public class PaidCouponDialog extends BaseDialog {

    private TextView titleText; //赠券数量标题

    private TradePaidModel paidModel;

    public PaidCouponDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        // attachToRoot is false, so the view comes back without being added to parent; parent only
        // supplies the layout params.
        return LayoutInflater.from(context).inflate(R.layout.yzappsdk_layout_paid_coupon, parent, false);
    }

    @Override
    protected void bindViews(View view) {
        titleText = view.findViewById(R.id.paid_coupon_title);
        //关闭
        view.findViewById(R.id.paid_coupon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //去使用
        view.findViewById(R.id.paid_coupon_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no fission data, the tap only closes the dialog.
                if (paidModel.getFissionExt() != null) {
                    UrlOpener.open(v.getContext(), paidModel.getFissionExt().getUrl());
                }
                dismiss();
            }
        });
    }

    public void setData(TradePaidModel paidModel) {
        this.paidModel = paidModel;
        // Without fission data, the title keeps the text it already had.
        if (paidModel.getFissionExt() != null) {
            titleText.setText(getContext().getResources().getString(R.string.yzappsdk_trade_paid_coupon_title, paidModel.getFissionExt().getNum()));
        }
    }

}
