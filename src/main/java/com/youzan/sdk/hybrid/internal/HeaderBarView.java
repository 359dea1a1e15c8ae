package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;

/**
 * Top bar of the cart: the select-all box, the shop name and the edit button. The bar is picked
 * while it is in edit mode.
 */
final class HeaderBarView extends LinearLayout {

    private final PickBox pickView;
    private final TextView shopNameView;
    private final TextView editView;

    private boolean picked = false;

    HeaderBarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = DensityUtil.dpToPx(10f);
        setPadding(padding, 0, padding, 0);

        pickView = new PickBox(context);
        addView(pickView);

        shopNameView = new TextView(context);
        shopNameView.setSingleLine(true);
        shopNameView.setTextColor(getResources().getColor(R.color.yzappsdk_cart_text));
        addView(shopNameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        editView = new TextView(context);
        editView.setText(R.string.yzappsdk_cart_edit);
        editView.setTextColor(getResources().getColor(R.color.yzappsdk_cart_text));
        addView(editView);
    }

    void setShopName(String shopName) {
        shopNameView.setText(shopName);
    }

    /**
     * The listener hears the user's taps on the box only; setPick does not call it.
     */
    void setOnPickedListener(CompoundButton.OnCheckedChangeListener listener) {
        pickView.setOnPickedListener(listener);
    }

    void setPick(boolean pick) {
        pickView.setPick(pick);
    }

    void setOnEditListener(OnClickListener listener) {
        editView.setOnClickListener(listener);
    }

    boolean isPicked() {
        return picked;
    }

    void showEditMode() {
        picked = true;
        editView.setText(R.string.yzappsdk_cart_done);
    }

    void hideEditMode() {
        picked = false;
        editView.setText(R.string.yzappsdk_cart_edit);
    }

}
