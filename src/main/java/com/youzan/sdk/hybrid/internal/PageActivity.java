package com.youzan.sdk.hybrid.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.youzan.sdk.YouzanToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The container of one mall page: UrlOpener's URL dispatched into its content view.
 */
public final class PageActivity extends Activity {

    private static final List<PageActivity> OPEN = new ArrayList<>();

    private static boolean syncing;

    private PageDispatchers.PageDispatcher dispatcher;

    /**
     * A token the host synced (YouzanBrowser.sync) reaches the page of each open container. A web
     * page syncs the token in turn, which is not handed round again.
     */
    public static void sync(YouzanToken token) {
        if (syncing) {
            return;
        }
        syncing = true;
        try {
            for (PageActivity activity : new ArrayList<>(OPEN)) {
                activity.dispatcher.getDelegate().sync(token);
            }
        } finally {
            syncing = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatcher = new PageDispatchers.PageDispatcher();
        dispatcher.dispatch((ViewGroup) findViewById(android.R.id.content),
                getIntent().getStringExtra(UrlOpener.EXTRA_URL),
                getIntent().getBooleanExtra(UrlOpener.EXTRA_AS_WEB_PAGE, false));
        OPEN.add(this);
    }

    @Override
    protected void onDestroy() {
        OPEN.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            dispatcher.getDelegate().receiveFile(requestCode, data);
        }
    }

}
