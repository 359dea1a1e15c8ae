package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;

/**
 * Bottom bar of the cart: the select-all box, the total and the checkout button; in edit mode a
 * delete button stands in for the total and the checkout button.
 */
final class BottomBarView extends LinearLayout {

    private final PickBox pickView;
    private final TextView summaryView;
    private final TextView payView;
    private final TextView deleteView;


    BottomBarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(DensityUtil.dpToPx(10f), 0, 0, 0);

        pickView = new PickBox(context);
        pickView.setText(R.string.yzappsdk_cart_select_all);
        addView(pickView);

        summaryView = new TextView(context);
        summaryView.setGravity(Gravity.END);
        summaryView.setTextColor(getResources().getColor(R.color.yzappsdk_cart_red));
        addView(summaryView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        int buttonWidth = DensityUtil.dpToPx(100f);
        payView = createButton(context);
        addView(payView, new LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));

        deleteView = createButton(context);
        deleteView.setText(R.string.yzappsdk_cart_delete);
        deleteView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
        params.leftMargin = DensityUtil.dpToPx(10f);
        addView(deleteView, params);
    }

    private static TextView createButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(context.getResources().getColor(R.color.yzappsdk_cart_red));
        return button;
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

    void setOnDeleteListener(OnClickListener listener) {
        deleteView.setOnClickListener(listener);
    }

    void setOnPayListener(OnClickListener listener) {
        payView.setOnClickListener(listener);
    }

    /**
     * An inactive bar's buttons take no taps: nothing is picked.
     */
    void setActive(boolean active) {
        payView.setEnabled(active);
        deleteView.setEnabled(active);
        int color = getResources().getColor(active ? R.color.yzappsdk_cart_red : R.color.yzappsdk_cart_text_secondary);
        payView.setBackgroundColor(color);
        deleteView.setBackgroundColor(color);
    }

    /**
     * Shows the picked count on the checkout button and the total, in yuan, beside it.
     */
    void setSummary(int count, double total) {
        summaryView.setText(getResources().getString(R.string.yzappsdk_cart_total, total));
        payView.setText(getResources().getString(R.string.yzappsdk_cart_pay, count));
    }

    void showEditMode() {
        summaryView.setVisibility(INVISIBLE);
        payView.setVisibility(GONE);
        deleteView.setVisibility(VISIBLE);
    }

    void hideEditMode() {
        summaryView.setVisibility(VISIBLE);
        payView.setVisibility(VISIBLE);
        deleteView.setVisibility(GONE);
    }

}
