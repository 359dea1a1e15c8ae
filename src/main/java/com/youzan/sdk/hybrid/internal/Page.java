package com.youzan.sdk.hybrid.internal;

import android.content.Intent;
import android.os.Bundle;

import com.youzan.sdk.YouzanToken;

/**
 * A native or web page that a PageDispatcher puts into its container. Implementations are views.
 */
public interface Page {

    /**
     * Called once, right after the page is created and before loadState.
     */
    void setOuterDispatcher(PageDispatchers.PageDispatcher dispatcher);

    /**
     * The state BasePage saved from the matched URL; the URL itself is under BasePage.KEY_PAGE_URL.
     */
    void loadState(Bundle savedState);

    int getPageType();

    void sharePage();

    /**
     * A result the container's activity received; returns whether the page took it.
     */
    boolean receiveFile(int requestCode, Intent data);

    String getTitle();

    /**
     * The host synced a new token.
     */
    void sync(YouzanToken token);

    void reload();

    boolean canScrollVertically(int direction);

}
