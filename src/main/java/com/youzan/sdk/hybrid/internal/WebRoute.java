/*
 * Route with no URL patterns and no saved state that creates a WebPageBrowser for its view.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class WebRoute extends BasePage {

    @Override
    protected Pattern[] getUrlPatterns() {
        return null;
    }

    @Override
    protected void saveState(Bundle savedState, ArrayList<String> matched) {
        // do nothing.
    }

    @Override
    protected Page createView(Context context) {
        return new WebPageBrowser(context);
    }

}
