// Stand-in for the mall SDK core: the event telling the host a page is ready.
package com.youzan.sdk.event;

import android.view.View;

import com.youzan.sdk.web.bridge.Event;

/**
 * "webReady": the page has loaded.
 */
public abstract class AbsStateEvent implements Event {

    @Override
    public String subscribe() {
        return "webReady";
    }

    @Override
    public void call(View view, String data) {
        call(view);
    }

    public abstract void call(View view);
}
