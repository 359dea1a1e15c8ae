package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A cart list. Inside the cart's scroll view it is as tall as all its rows, and the scroll view
 * does the scrolling; on its own it scrolls like any list.
 */
final class CartListView extends ListView {

    CartListView(Context context) {
        super(context);
    }

    /**
     * Fits the height to the rows: a list without rows takes no height, its header and footer
     * included; a list with rows wraps them.
     */
    void updateHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getAdapter().isEmpty() ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A scroll view measures its content without a height bound; AT_MOST with the largest
        // size a spec holds then lets ListView measure every row.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
