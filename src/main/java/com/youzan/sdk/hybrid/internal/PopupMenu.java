/*
 * Builds a vertical list of text rows inside a focusable PopupWindow and shows it as a dropdown
 * under an anchor view. setData rebuilds the rows and tags each with its index. The menu is every
 * row's click listener, so onClick closes the window and hands the row's index and text to the
 * listener. setData has to run before show, or the window opens with no rows.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small menu of texts shown under an anchor view. A click on an item closes it and tells the
 * listener the item's position and text.
 */
final class PopupMenu implements View.OnClickListener {

    /**
     * Callback for a picked row; its first argument is the row container, not the PopupWindow.
     */
    interface OnItemClickListener {
        void onPopupItemClick(View popupMenu, int position, String text);
    }

    private final PopupWindow window;
    private final LinearLayout content;
    private OnItemClickListener listener;

    /**
     * The content layout is created first because the PopupWindow wraps it; the final true makes
     * the window focusable so it takes key events.
     */
    PopupMenu(Context context) {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xEE333333);
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Outside touches are let through to the window, and a background drawable is set
        // alongside, so a tap outside the menu closes it.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setData(String[] items) {
        // Clearing first makes a repeated call replace the rows instead of appending; an empty
        // array leaves an empty menu.
        content.removeAllViews();
        final int padding = DensityUtil.dpToPx(12f);
        for (int i = 0; i < items.length; i++) {
            TextView item = new TextView(content.getContext());
            item.setText(items[i]);
            // onClick casts this index tag back to Integer and reads the text from the row itself.
            item.setTag(i);
            item.setTextColor(0xFFFFFFFF);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(this);
            content.addView(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // The window closes before the callback; with no listener set, a click only closes the
        // menu.
        window.dismiss();
        if (listener != null) {
            listener.onPopupItemClick(content, (Integer) v.getTag(), ((TextView) v).getText().toString());
        }
    }
}
