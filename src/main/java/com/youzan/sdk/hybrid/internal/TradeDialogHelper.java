/*
 * Turns order-list card actions into confirmation dialogs and presenter calls. Each dialog
 * inflates its own layout. Its positive button dismisses the dialog and then calls the matching
 * TradeListContract.Presenter method with the order number and kdtId; its negative button only
 * dismisses. After show, setDialogWidth fixes the width. onOpenUrl and onCheckAll open a URL
 * directly, with no dialog.
 */
package com.youzan.sdk.hybrid.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.trade.TradeDetailModel;

public class TradeDialogHelper implements TradeListItemView.ActionListener {
    /**
     * The width in dp; setDialogWidth turns it into pixels with DensityUtil.
     */
    private static final float DIALOG_WIDTH_DP = 315;

    private Context mContext;
    private TradeListContract.Presenter presenter;

    public TradeDialogHelper(Context context, TradeListContract.Presenter presenter) {
        this.mContext = context;
        this.presenter = presenter;
    }

    /**
     * Every caller runs this after dialog.show(). Only the width is set; the height is copied
     * unchanged from the window attributes. A dialog with no window keeps its default size.
     */
    private void setDialogWidth(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            ViewGroup.LayoutParams layoutParams = window.getAttributes();
            window.setLayout(DensityUtil.dpToPx(DIALOG_WIDTH_DP), layoutParams.height);
        }
    }

    @Override
    public void onConfirmReceive(View trigger, final TradeDetailModel detail) {
        // Inflated with a null root, so the layout's root params are dropped and the dialog window
        // decides the size.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.yzappsdk_dialog_confirm_receive, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setView(dialogView)
                .create();
        dialogView.findViewById(R.id.dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then calls the presenter. A null detail only closes the
                // dialog and sends no request.
                dialog.dismiss();
                if (detail != null) {
                    presenter.confirmReceive(detail.getOrderNo(), detail.getKdtId());
                }
            }
        });
        dialogView.findViewById(R.id.dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        setDialogWidth(dialog);
    }

    @Override
    public void onCancelOrder(View trigger, final TradeDetailModel detail) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.yzappsdk_dialog_cancel_order, null);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setView(dialogView)
                .create();
        // Same flow as confirm receive, but it calls cancelOrder with the same two keys.
        dialogView.findViewById(R.id.dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (detail != null) {
                    presenter.cancelOrder(detail.getOrderNo(), detail.getKdtId());
                }
            }
        });
        dialogView.findViewById(R.id.dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        setDialogWidth(dialog);
    }

    @Override
    public void onDelayReceive(View trigger, final TradeDetailModel detail) {
        // A null detail shows nothing. When getIsAllowLaterReceive is false, only a notice with a
        // single dismiss button appears and no request is made. Otherwise a confirm dialog sends
        // delayConfirmReceive.
        if (detail != null) {
            if (!detail.getIsAllowLaterReceive()) {
                View dialogView = LayoutInflater.from(mContext).inflate(R.layout.yzappsdk_dialog_delay_receive_remind, null);
                final AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setCancelable(true)
                        .setView(dialogView)
                        .create();
                dialogView.findViewById(R.id.dialog_iknow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                setDialogWidth(dialog);
            } else {
                View dialogView = LayoutInflater.from(mContext).inflate(R.layout.yzappsdk_dialog_delay_receive, null);
                final AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setCancelable(true)
                        .setView(dialogView)
                        .create();
                dialogView.findViewById(R.id.dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // No null check is needed here, because the enclosing branch already ruled
                        // out a null detail.
                        presenter.delayConfirmReceive(detail.getOrderNo(), detail.getKdtId());
                    }
                });
                dialogView.findViewById(R.id.dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                setDialogWidth(dialog);
            }
        }
    }

    @Override
    public void onOpenUrl(Context context, String route) {
        UrlOpener.open(context, route);
    }

    @Override
    public void onCheckAll(View trigger, TradeDetailModel detail) {
        // detail is not checked for null; TradeListItemView only calls this with a non-null order.
        // It uses the trigger view's context, not mContext.
        UrlOpener.open(trigger.getContext(), detail.getBuyerDetailUrl());
    }
}
