package com.youzan.sdk.hybrid.internal;

import android.content.res.Resources;

/**
 * Sizes in pixels of the device's screen.
 */
public final class DensityUtil {

    public static final int horizontalPadding = dpToPx(15f);

    public static final int verticalPadding = dpToPx(10f);

    public static final int borderColor = 0xFFE5E5E5;

    /**
     * A hairline: one pixel.
     */
    public static final int DIVIDER_HEIGHT = 1;

    private DensityUtil() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

}
