// Stand-in for the mall SDK core: an event of the bridge between the page and the host.
package com.youzan.sdk.web.bridge;

import android.view.View;

/**
 * Subscribed by name; called with the view it was subscribed from (or null) and the event's data.
 */
public interface Event {

    String subscribe();

    void call(View view, String data);

    /**
     * Called when another subscriber of the same name replaces this one.
     */
    default void release() {
    }
}
