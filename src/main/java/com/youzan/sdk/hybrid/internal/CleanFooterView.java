/*
 * A white, full-width list row 44dp tall with centred red text; a tap on it runs the listener
 * given to setOnCleanListener.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;

/**
 * Footer of the unavailable goods: a button that cleans them all out.
 */
final class CleanFooterView extends TextView {

    CleanFooterView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(44f)));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(getResources().getColor(R.color.yzappsdk_cart_red));
        setText(R.string.yzappsdk_cart_clean);
    }

    /**
     * This sets the view's own click listener, so a later setOnClickListener call replaces it.
     */
    void setOnCleanListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

}
