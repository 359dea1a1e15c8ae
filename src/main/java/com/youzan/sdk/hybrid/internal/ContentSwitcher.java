package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows its first child, or, once open, the second below the first child's last row. Pulling up
 * at the bottom of the first switches to the second (open), pulling down at the top of the second
 * switches back.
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
        // While open, the first child's last row stays in view at the top, the second below it.
        View first = getChildAt(0);
        View end = first;
        while (end instanceof ViewGroup && ((ViewGroup) end).getChildCount() > 0) {
            end = ((ViewGroup) end).getChildAt(((ViewGroup) end).getChildCount() - 1);
        }
        Rect row = new Rect();
        end.getDrawingRect(row);
        offsetDescendantRectToMyCoords(end, row);
        first.setTranslationY(open ? -row.top : 0);
        ((MarginLayoutParams) getChildAt(1).getLayoutParams()).topMargin = open ? row.height() : 0;
        getChildAt(1).setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            listener.onSwitchChanged(open);
        }
    }
}
