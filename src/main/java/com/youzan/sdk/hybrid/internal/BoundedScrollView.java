/*
 * A ScrollView that never over-scrolls and caps its own height against the display height read
 * once at construction. Every constructor funnels into the four-argument one, which stores the
 * pixel height; onMeasure lets the superclass measure first and then replaces only the height,
 * leaving the measured width as it is.
 */
package com.youzan.sdk.hybrid.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ScrollView;

public class BoundedScrollView extends ScrollView {

    /**
     * Screen heights at or below this many pixels take the fixed-fraction branch in onMeasure.
     */
    private static final int SMALL_SCREEN_HEIGHT = 480;
    private int screenHeight = 0;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BoundedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        // One of OVER_SCROLL_IF_CONTENT_SCROLLS, OVER_SCROLL_ALWAYS, OVER_SCROLL_NEVER
        setOverScrollMode(OVER_SCROLL_NEVER);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Read only here, so onMeasure keeps using the display height from construction time.
        screenHeight = metrics.heightPixels;
    }

    public BoundedScrollView(Context context) {
        this(context, null);
    }

    public BoundedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public BoundedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // small screens get a fixed 40% of the screen height, others at most half of it
        int h;
        // For example a 480 px screen gives 192 whatever the content; on a 1920 px screen content
        // measured at 1200 is cut to 960, while content measured at 600 stays 600.
        if (screenHeight <= SMALL_SCREEN_HEIGHT) {
            h = (int) (screenHeight * 0.4);
        } else {
            if (getMeasuredHeight() > screenHeight / 2) {
                h = screenHeight / 2;
            } else {
                h = getMeasuredHeight();
            }
        }

        setMeasuredDimension(getMeasuredWidth(), h);
    }
}
