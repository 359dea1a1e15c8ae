package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.youzan.sdk.model.goods.GoodsDetailModel;

/**
 * The goods page's SKU dialog: a SkuPanelView at the bottom of the screen. On dismissal the
 * listener hears BUTTON_POSITIVE when the panel closed itself after a request (the choice is
 * reset then), BUTTON_NEGATIVE when the user closed it.
 */
final class SkuDialog extends BaseDialog implements DialogInterface.OnDismissListener {

    private SkuPanelView panel;
    private BaseDialog.OnDismissListener listener;
    private int buttonId = DialogInterface.BUTTON_NEGATIVE;

    SkuDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        return new SkuPanelView(context);
    }

    @Override
    protected void bindViews(View view) {
        panel = (SkuPanelView) view;
        panel.setPanelColor(0xFFFFFFFF);
        // The panel calls back with no view when it closes itself after a request.
        panel.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonId = v == null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                dismiss();
            }
        });
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(this);
    }

    public void bind(GoodsDetailModel goodsDetail, SkuMatcher skuMatcher, PromotionSummary activityInfo,
                     PriceCalculator goodsStatus, boolean hideAddCart) {
        panel.bind(goodsDetail, skuMatcher, activityInfo, goodsStatus, hideAddCart);
        // Starts from nothing chosen: every dimension unselected.
        panel.reset();
    }

    /**
     * @param type 1 buy only, 2 add to cart only, 3 both (SkuPanelContract's STATE_ values)
     */
    public void showType(int type) {
        panel.setButtonState(type);
        show();
    }

    public String[] getUnselectedDimen() {
        return panel.getUnselectedDimen();
    }

    public String getSelectedDesc() {
        return panel.getSelectedDesc();
    }

    public SkuItem getMatchSkuItem() {
        return panel.getMatchSkuItem();
    }

    public void setListener(BaseDialog.OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        int button = buttonId;
        buttonId = DialogInterface.BUTTON_NEGATIVE;
        if (listener != null) {
            listener.onSkuDialogDismiss(this, button);
        }
    }
}
