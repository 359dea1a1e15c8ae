package com.youzan.sdk.hybrid.internal.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.youzan.sdk.hybrid.internal.DensityUtil;

/**
 * The plain backgrounds and dividers the mall pages draw in code.
 */
public final class Drawables {

    private static final int PRIMARY_COLOR = 0xFFF44444;

    private static final int PRIMARY_PRESSED_COLOR = 0xFFD83B3B;

    private static final int SECONDARY_COLOR = 0xFFFF9900;

    private static final int SECONDARY_PRESSED_COLOR = 0xFFE08600;

    private static final int PRESSED_COLOR = 0xFFE5E5E5;

    private static final int PROMOTION_COLOR = 0xFFFF6600;

    private static final int TAG_COLOR = 0xFF999999;

    private Drawables() {
    }

    /**
     * The primary (buy) button.
     */
    public static Drawable buttonBackground() {
        return pressable(solid(PRIMARY_COLOR), solid(PRIMARY_PRESSED_COLOR));
    }

    /**
     * The secondary (add to cart, status) button.
     */
    public static Drawable secondaryBackground() {
        return pressable(solid(SECONDARY_COLOR), solid(SECONDARY_PRESSED_COLOR));
    }

    /**
     * A SKU value tag: grey border, a coloured border when selected, orange under a promotion.
     */
    public static Drawable tagBackground(boolean promotion) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected},
                borderDrawable(DensityUtil.DIVIDER_HEIGHT, promotion ? PROMOTION_COLOR : PRIMARY_COLOR));
        drawable.addState(new int[0], borderDrawable(DensityUtil.DIVIDER_HEIGHT, TAG_COLOR));
        return drawable;
    }

    /**
     * A round badge filled with the color.
     */
    public static Drawable roundedBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * An icon button: clear, grey while pressed.
     */
    public static Drawable iconButtonBackground() {
        return clickableDrawable();
    }

    /**
     * A clickable area: clear, grey while pressed.
     */
    public static Drawable clickableDrawable() {
        return pressable(new ColorDrawable(0), new ColorDrawable(PRESSED_COLOR));
    }

    /**
     * A clear rectangle with a border of the width (pixels) and color.
     */
    public static Drawable borderDrawable(int stroke, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0);
        drawable.setStroke(stroke, color);
        return drawable;
    }

    /**
     * A new divider line (not added to the parent) of the color and thickness in dp; horizontal
     * spans the parent's width, vertical its height.
     */
    public static View divider(View parent, int color, float dp, boolean horizontal) {
        View divider = new View(parent.getContext());
        divider.setBackgroundColor(color);
        int size = Math.max(1, DensityUtil.dpToPx(dp));
        divider.setLayoutParams(horizontal
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
                : new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        return divider;
    }

    private static Drawable solid(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }

    private static Drawable pressable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }

}
