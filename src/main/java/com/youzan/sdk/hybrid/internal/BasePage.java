package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A route: the URL patterns of one kind of page, the state it keeps from a matched URL and the
 * page it creates.
 */
public abstract class BasePage {

    /**
     * The key under which the matched URL is saved for every page.
     */
    static final String KEY_PAGE_URL = "youzan-page-url";

    /**
     * Null matches every URL (the fallback route).
     */
    protected abstract Pattern[] getUrlPatterns();

    /**
     * @param matched the captured groups (group 1 first) of the first pattern found in the URL
     */
    protected abstract void saveState(Bundle savedState, ArrayList<String> matched);

    protected abstract Page createView(Context context);

    /**
     * Returns the state saved from the URL, or null when none of the patterns is found in it.
     */
    final Bundle match(String url) {
        ArrayList<String> groups = new ArrayList<>();
        Pattern[] patterns = getUrlPatterns();
        if (patterns != null) {
            Matcher found = null;
            for (Pattern pattern : patterns) {
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    found = matcher;
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            for (int i = 1; i <= found.groupCount(); i++) {
                groups.add(found.group(i));
            }
        }
        Bundle savedState = new Bundle();
        savedState.putString(KEY_PAGE_URL, url);
        saveState(savedState, groups);
        return savedState;
    }

}
