package com.youzan.sdk.hybrid.internal;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * The routes, and the dispatcher that opens a URL as a page in a container.
 */
final class PageDispatchers {

    /**
     * The native routes, asked in this order; a URL none of them claims opens as a web page.
     */
    private static final BasePage[] ROUTES = {
            new GoodsUrlHandler(),
            new CartPage(),
            new TradeListRoute(),
            new PaidUrlHandler(),
    };

    private static final BasePage WEB_ROUTE = new WebRoute();

    private PageDispatchers() {
    }

    static final class PageDispatcher {

        private ViewGroup container;

        private Page delegate;

        /**
         * Opens the URL in the container, in place of what it holds: the page of the first native
         * route that claims it, or (and always when asWebPage is set) a web page loading it.
         */
        void dispatch(ViewGroup container, String url, boolean asWebPage) {
            this.container = container;
            BasePage route = WEB_ROUTE;
            Bundle savedState = null;
            if (!asWebPage) {
                for (BasePage candidate : ROUTES) {
                    savedState = candidate.match(url);
                    if (savedState != null) {
                        route = candidate;
                        break;
                    }
                }
            }
            if (savedState == null) {
                savedState = WEB_ROUTE.match(url);
            }
            Page page = route.createView(container.getContext());
            delegate = page;
            attach(page);
            page.setOuterDispatcher(this);
            page.loadState(savedState);
            if (page instanceof WebView) {
                ((WebView) page).loadUrl(url);
            }
        }

        /**
         * Whether a native route claims the URL.
         */
        boolean shouldHandleUrl(String url) {
            for (BasePage route : ROUTES) {
                if (route.match(url) != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The page that the container hands results and tokens to.
         */
        void setDelegate(Page page) {
            delegate = page;
        }

        Page getDelegate() {
            return delegate;
        }

        /**
         * Shows the page in the container, in place of what it holds (another page or an error).
         */
        void attach(Page page) {
            View view = (View) page;
            if (view.getParent() != container) {
                container.removeAllViews();
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Shows the error's message in the container, in place of the page; attach brings the
         * page back.
         */
        void reportError(Throwable error) {
            TextView errorView = new TextView(container.getContext());
            errorView.setGravity(Gravity.CENTER);
            errorView.setText(error.getMessage());
            container.removeAllViews();
            container.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

}
