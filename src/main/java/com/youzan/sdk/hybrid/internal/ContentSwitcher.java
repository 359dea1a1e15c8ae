package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows one of its two children at a time. Pulling up at the bottom of the first switches to the
 * second (open), pulling down at the top of the second switches back.
 */
final class ContentSwitcher extends FrameLayout {

    interface OnSwitchListener {
        void onSwitchChanged(boolean open);
    }

    private final int touchSlop;
    /**
     * How far a pull must go to switch.
     */
    private final int switchDistance = DensityUtil.dpToPx(48f);
    private OnSwitchListener listener;
    private boolean open = false;
    private float downY;

    public ContentSwitcher(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the first child shows until the switcher opens.
        child.setVisibility(getChildCount() == 1 ? VISIBLE : GONE);
    }

    private View current() {
        return getChildAt(open ? 1 : 0);
    }

    /**
     * Takes the gesture when the shown child cannot scroll further in its direction.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                return open ? dy > touchSlop && !ViewUtil.canScrollVertically(current(), -1)
                        : dy < -touchSlop && !ViewUtil.canScrollVertically(current(), 1);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (!open && dy < -switchDistance) {
                switchTo(true);
            } else if (open && dy > switchDistance) {
                switchTo(false);
            }
        }
        return true;
    }

    private void switchTo(boolean open) {
        this.open = open;
        getChildAt(0).setVisibility(open ? GONE : VISIBLE);
        getChildAt(1).setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            listener.onSwitchChanged(open);
        }
    }
}
