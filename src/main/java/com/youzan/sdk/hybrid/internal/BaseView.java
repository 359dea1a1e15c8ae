package com.youzan.sdk.hybrid.internal;

import android.content.Context;

/**
 * The view side of a contract.
 */
public interface BaseView {

    Context getContext();

}
