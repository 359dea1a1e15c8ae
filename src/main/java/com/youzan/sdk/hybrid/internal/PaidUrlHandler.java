/*
 * Recognises paid-order URLs with two regular expressions and saves the captured order number in a
 * Bundle under ORDER_NO_KEY. It then creates the PaidView page, which reads that number back in
 * loadState. isPaid decides from the order state whether that page shows the paid summary or the
 * failure layout.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.os.Bundle;

import com.youzan.sdk.model.trade.TradePaidModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PaidUrlHandler extends BasePage {
    static final String ORDER_NO_KEY = "paid.order_no";

    /**
     * Example: ".../v2/trade/order/paid?kdt_id=1&order_no=E123" captures "E123", because \w+ stops
     * at the next '&'. Any URL this pattern matches is matched by the next one too, since this
     * lookbehind text ends with the other's.
     */
    private static final Pattern PAID_V2_PATTERN = Pattern.compile("(?<=v2\\/trade\\/order\\/paid\\?).*order_no=(\\w+)");
    private static final Pattern PAID_PATTERN = Pattern.compile("(?<=trade\\/order\\/paid\\?).*order_no=(\\w+)");

    @Override
    protected Pattern[] getUrlPatterns() {
        return new Pattern[] {
                PAID_V2_PATTERN,
                PAID_PATTERN
        };
    }

    @Override
    protected void saveState(Bundle bundle, ArrayList<String> groups) {
        bundle.putString(ORDER_NO_KEY, groups.get(0));
    }

    @Override
    protected Page createView(Context context) {
        return new PaidView(context);
    }

    /**
     * A missing order counts as unpaid. Otherwise a state of 4 returns true and a state of 3
     * returns false.
     */
    public static boolean isPaid(TradePaidModel model) {
        if (model.getOrder() != null) {
            return model.getOrder().getOrderState() > 3;
        }
        return false;
    }
}
