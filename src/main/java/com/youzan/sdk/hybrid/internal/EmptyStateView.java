/*
 * A centred vertical column: a message in the secondary text colour, with a button 16dp below it.
 * Only the button reacts to taps, through the listener given to setOnButtonListener, which may be
 * set at any time after construction.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;

/**
 * Shown for an empty cart: a message over a button that goes to the shop.
 */
final class EmptyStateView extends LinearLayout {

    /**
     * The button is kept as a field because the listener is attached after the constructor has
     * run.
     */
    private final Button button;

    EmptyStateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        TextView message = new TextView(context);
        message.setText(R.string.yzappsdk_cart_empty);
        message.setTextColor(getResources().getColor(R.color.yzappsdk_cart_text_secondary));
        addView(message);

        button = new Button(context);
        button.setText(R.string.yzappsdk_cart_go_shopping);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(16f);
        addView(button, params);
    }

    /**
     * Each call replaces the button's previous click listener.
     */
    void setOnButtonListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

}
