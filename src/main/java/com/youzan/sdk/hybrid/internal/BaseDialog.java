package com.youzan.sdk.hybrid.internal;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A dialog holding one content view, made and bound when the dialog is constructed.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Told which button closed a dialog.
     */
    public interface OnDismissListener {

        void onSkuDialogDismiss(Dialog dialog, int buttonId);

    }

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout parent = new FrameLayout(context);
        View view = createView(context, parent);
        parent.addView(view);
        setContentView(parent);
        bindViews(view);
    }

    /**
     * Makes the content view; parent is the dialog's content frame (for layout params only).
     */
    protected abstract View createView(Context context, ViewGroup parent);

    protected abstract void bindViews(View view);

}
