/*
 * Maps cart URLs to the native CartView, passing the shop id taken from the URL through a bundle.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CartPage extends BasePage {

    static final String BUNDLE_KEY_TRADE_CART = "trade.cart";

    /** Matches a path like v2/cart/{kdt_id}. */
    private static final Pattern CART_ID_PATTERN = Pattern.compile("(?<=v2\\/cart\\/)(\\d+)");
    /** Matches a URL like v2/trade/cart?kdt_id={kdt_id}. */
    private static final Pattern CART_URL_PATTERN = Pattern.compile("(?<=v2\\/trade\\/cart\\?).*kdt_id=(\\d+)");

    @Override
    protected Pattern[] getUrlPatterns() {
        // In both patterns the digits are group 1, e.g. v2/cart/123 yields 123.
        return new Pattern[] { CART_ID_PATTERN, CART_URL_PATTERN };
    }

    @Override
    protected void saveState(Bundle bundle, ArrayList<String> params) {
        // The first extracted parameter is stored under the key CartView.loadState reads back as
        // kdtId; an empty params list would throw here.
        bundle.putString(BUNDLE_KEY_TRADE_CART, params.get(0));
    }

    @Override
    protected Page createView(Context context) {
        return new CartView(context);
    }

}
