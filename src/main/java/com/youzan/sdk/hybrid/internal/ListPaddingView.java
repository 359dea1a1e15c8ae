package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;

/**
 * A 10dp band closing or opening a cart list: white under the valid goods, so it continues their
 * rows, and the page's grey over the unavailable goods, so it parts the two lists.
 */
final class ListPaddingView extends View {

    ListPaddingView(Context context, boolean white) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(10f)));
        setBackgroundColor(white ? Color.WHITE : 0xFFFAFAFA);
    }

}
