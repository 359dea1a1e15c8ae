/*
 * A ListView whose clickable footer both triggers and reports paging. setState maps each LoadState
 * value to the footer's enabled flag and text, using descriptions the caller supplies through the
 * setters, and STATE_EMPTY also installs the custom or default empty view. A click on the enabled
 * footer switches to STATE_LOADING before calling the OnLoadListener, so the caller must later set
 * STATE_LOAD_MORE, STATE_NO_MORE or STATE_FAILED to leave that state. Over-scroll is turned off in
 * setup.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youzan.sdk.hybrid.internal.util.Drawables;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoadMoreListView extends ListView implements View.OnClickListener {

    /**
     * The LoadState annotation below lets lint check that setState receives only these constants.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_LOAD_MORE = 4;

    @IntDef({STATE_EMPTY, STATE_LOADING, STATE_NO_MORE, STATE_FAILED, STATE_LOAD_MORE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadState {
    }

    public interface OnLoadListener {
        void onLoadMore();
    }

    /**
     * Sits inside the footer FrameLayout; while disabled its clicks do not reach onClick, so its
     * enabled state decides whether loading more is possible.
     */
    private TextView loadButton;
    private TextView emptyView;
    /**
     * Inflated by setCustomEmptyView; when set, STATE_EMPTY prefers it over emptyView.
     */
    private View customEmptyView;

    private OnLoadListener loadListener;

    /**
     * Footer texts per state; until the matching setter runs, the footer shows no text in that
     * state.
     */
    private String noMoreDesc;
    private String loadingDesc;
    private String loadFailedDesc;
    private String loadMoreDesc;

    public LoadMoreListView(Context context) {
        super(context);
        setup(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * Adds the footer at construction, ahead of any setAdapter call, and creates the default empty
     * view, which is shown only once STATE_EMPTY is set.
     */
    private void setup(Context context) {
        setOverScrollMode(OVER_SCROLL_NEVER);
        addFooterView(createFooter(context));
        createEmptyView(context);
    }

    private TextView createEmptyView(Context context) {
        final int hor = DensityUtil.horizontalPadding;
        final int ver = DensityUtil.dpToPx(12);

        emptyView = new TextView(context);
        emptyView.setBackgroundColor(Color.WHITE);
        emptyView.setSingleLine();
        emptyView.setTextColor(0xFF999999);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(hor, ver, hor, ver);

        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);

        return emptyView;
    }

    private FrameLayout createFooter(Context context) {
        final int ver = DensityUtil.dpToPx(8);
        final int hor = DensityUtil.dpToPx(16);
        FrameLayout footer = new FrameLayout(context);
        // AbsListView.LayoutParams because the footer is a direct child of the list.
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        loadButton = new TextView(context);
        loadButton.setClickable(true);
        loadButton.setBackgroundDrawable(Drawables.clickableDrawable());
        loadButton.setSingleLine();
        loadButton.setTextColor(0xFF999999);
        loadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        loadButton.setGravity(Gravity.CENTER);
        loadButton.setPadding(hor, ver, hor, ver);
        loadButton.setOnClickListener(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dpToPx(12), 0, DensityUtil.dpToPx(24));
        layoutParams.gravity = Gravity.CENTER;

        footer.addView(loadButton, layoutParams);
        return footer;
    }

    public void setState(@LoadState int state) {
        // Only STATE_FAILED and STATE_LOAD_MORE leave the footer clickable; a value outside the
        // constants changes nothing.
        switch (state) {
            case STATE_EMPTY:
                // The footer text is cleared and the list's empty view set; the list shows that
                // view while its adapter is null or has no items.
                loadButton.setEnabled(false);
                loadButton.setText("");
                if (customEmptyView != null) {
                    setEmptyView(customEmptyView);
                } else {
                    setEmptyView(emptyView);
                }
                break;
            case STATE_LOADING:
                loadButton.setEnabled(false);
                loadButton.setText(loadingDesc);
                break;
            case STATE_NO_MORE:
                loadButton.setEnabled(false);
                loadButton.setText(noMoreDesc);
                break;
            case STATE_FAILED:
                loadButton.setEnabled(true);
                loadButton.setText(loadFailedDesc);
                break;
            case STATE_LOAD_MORE:
                loadButton.setEnabled(true);
                loadButton.setText(loadMoreDesc);
                break;
        }
    }

    public void setLoadingDesc(String desc) {
        loadingDesc = desc;
    }

    public void setLoadMoreDesc(String desc) {
        loadMoreDesc = desc;
    }

    public void setNoMoreDesc(String desc) {
        noMoreDesc = desc;
    }

    @Override
    public void onClick(View view) {
        if (view == loadButton) {
            // Switching to loading first disables the footer, so further taps cannot fire
            // onLoadMore until the caller sets another state.
            setState(STATE_LOADING);
            if (loadListener != null) {
                loadListener.onLoadMore();
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setEmptyDesc(String desc) {
        // Unlike the other description setters this writes straight to the default empty view.
        emptyView.setText(desc);
    }

    public void setLoadFailedDesc(String desc) {
        loadFailedDesc = desc;
    }

    public void setCustomEmptyView(@LayoutRes int layoutId) {
        // With attachToRoot false the view is not added here; the current parent, if any, only
        // supplies its layout params, and setEmptyView adds it when STATE_EMPTY is set.
        customEmptyView =
                LayoutInflater.from(getContext()).inflate(layoutId, (ViewGroup) getParent(), false);
    }

    @Override
    public void setEmptyView(View empty) {
        // AdapterView only toggles an empty view's visibility, so a detached one is first added to
        // this list's parent; a null argument is ignored and any earlier empty view stays in
        // place.
        if (empty != null) {
            // If the parent is available and is ViewGroup, make sure we attach the empty view.
            if (getParent() instanceof ViewGroup && empty.getParent() == null) {
                ((ViewGroup) getParent()).addView(empty);
            }
            super.setEmptyView(empty);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The direction is not consulted: the result is true only when items exist and the list is
        // scrolled off its top, for example first visible position 3, or position 0 with its top
        // at -10 and padding 0.
        return getChildCount() > 0 &&
                (getFirstVisiblePosition() > 0 || getChildAt(0).getTop() < getPaddingTop());
    }
}
