package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.widget.CheckBox;

/**
 * A cart pick box whose listener hears the user's taps only: setPick does not call it.
 */
final class PickBox extends CheckBox {

    private OnCheckedChangeListener onPickedListener;

    PickBox(Context context) {
        super(context);
    }

    void setOnPickedListener(OnCheckedChangeListener listener) {
        onPickedListener = listener;
        setOnCheckedChangeListener(listener);
    }

    void setPick(boolean pick) {
        setOnCheckedChangeListener(null);
        setChecked(pick);
        setOnCheckedChangeListener(onPickedListener);
    }
}
