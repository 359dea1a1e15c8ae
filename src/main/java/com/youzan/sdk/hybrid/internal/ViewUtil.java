package com.youzan.sdk.hybrid.internal;

import android.view.View;
import android.view.ViewGroup;

/**
 * View ids and scrolling.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static int generateId() {
        return View.generateViewId();
    }

    /**
     * Whether the view, or one of its shown descendants, can scroll in the direction (negative:
     * up, positive: down). A page asks about itself, so a page is not asked again, only its
     * children.
     */
    public static boolean canScrollVertically(View view, int direction) {
        if (!(view instanceof Page) && view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, n = group.getChildCount(); i < n; i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScrollVertically(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

}
