/*
 * Matches goods page urls, keeps the first captured alias in the page arguments under
 * KEY_GOODS_ALIAS, and creates the native GoodsDetailView, whose loadState reads that alias back.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class GoodsUrlHandler extends BasePage {

    /**
     * Each pattern captures the word characters of the alias: for example abc123 after v2/goods/,
     * or the alias query value after showcase/goods? or show/goods?.
     */
    private static final Pattern GOODS_PATTERN = Pattern.compile("(?<=v2\\/goods\\/)(\\w+)");

    private static final Pattern SHOWCASE_PATTERN = Pattern.compile("(?<=v2\\/showcase\\/goods\\?)" +
            ".*alias=(\\w+)");

    private static final Pattern SHOW_PATTERN = Pattern.compile("(?<=show\\/goods\\?)" +
            ".*alias=(\\w+)");

    static final String KEY_GOODS_ALIAS = "goods.alias";

    @Override
    protected Pattern[] getUrlPatterns() {
        return new Pattern[]{GOODS_PATTERN, SHOWCASE_PATTERN, SHOW_PATTERN};
    }

    @Override
    protected void saveState(Bundle args, ArrayList<String> aliases) {
        args.putString(KEY_GOODS_ALIAS, aliases.get(0));
    }

    @Override
    protected Page createView(Context context) {
        return new GoodsDetailView(context);
    }
}
