/*
 * Route for order list URLs of the form v2/orders/ followed by one status word, then a query or
 * the end; it saves the match for the tab view it creates.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 交易单列表
 * v2/orders/:status
 * status=all|totuan|tosend|topay|send|sign
 */
public class TradeListRoute extends BasePage {

    static final String STATE_KEY = "tradelist.state";
    private static final Pattern URL_PATTERN = Pattern.compile("v2/orders/(all|totuan|tosend|topay|send|sign)(\\?|$)");

    @Override
    protected Pattern[] getUrlPatterns() {
        return new Pattern[]{URL_PATTERN};
    }

    @Override
    protected void saveState(Bundle savedState, ArrayList<String> regMatch) {
        // This first match entry is what TradeListTabs.loadState reads back under STATE_KEY to
        // pick the starting tab.
        savedState.putString(STATE_KEY, regMatch.get(0));
    }

    @Override
    protected Page createView(Context context) {
        return new TradeListTabs(context);
    }
}
