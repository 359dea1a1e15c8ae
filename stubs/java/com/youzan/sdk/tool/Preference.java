// Stand-in for the mall SDK core: the settings it keeps (here, the last loaded shop).
package com.youzan.sdk.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Values kept in SharedPreferences: the synced access token and the last loaded shop. The SDK
 * learns the application context from {@link #attach(Context)} (Http.attach and YouzanBrowser call
 * it); before that, getters read nothing and setters store nothing.
 */
public final class Preference {

    private static final String FILE = "yzappsdk_preference";

    private static volatile Context appContext;

    private Preference() {
    }

    public static void attach(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    private static SharedPreferences preferences() {
        Context context = appContext;
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        SharedPreferences preferences = preferences();
        return preferences == null ? null : preferences.getString(key, null);
    }

    private static void putString(String key, String value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * The access token of the last YouzanBrowser.sync, sent with every request; null if none.
     */
    public static String getAccessToken() {
        return getString("access_token");
    }

    public static void setAccessToken(String token) {
        putString("access_token", token);
    }

    /**
     * The basic info of the shop last loaded; its sid is the shop's kdt_id.
     */
    public static final class Shop {

        private static final String CERT_TYPE = "shop_cert_type";
        private static final String NAME = "shop_name";
        private static final String LOGO = "shop_logo";
        private static final String URL = "shop_url";
        private static final String SID = "shop_sid";

        private Shop() {
        }

        /**
         * True when the stored info belongs to the shop with this kdt_id.
         */
        public static boolean isValid(String kdtId) {
            return !TextUtils.isEmpty(kdtId) && kdtId.equals(getSid());
        }

        public static void clear(Context context) {
            attach(context);
            SharedPreferences preferences = preferences();
            if (preferences != null) {
                preferences.edit().remove(CERT_TYPE).remove(NAME).remove(LOGO).remove(URL)
                        .remove(SID).apply();
            }
        }

        public static int getShopCertType() {
            SharedPreferences preferences = preferences();
            return preferences == null ? 0 : preferences.getInt(CERT_TYPE, 0);
        }

        public static void setShopCertType(int certType) {
            SharedPreferences preferences = preferences();
            if (preferences != null) {
                preferences.edit().putInt(CERT_TYPE, certType).apply();
            }
        }

        public static String getShopName() {
            return getString(NAME);
        }

        public static void setShopName(String name) {
            putString(NAME, name);
        }

        public static String getShopLogo() {
            return getString(LOGO);
        }

        public static void setShopLogo(String logo) {
            putString(LOGO, logo);
        }

        public static String getShopUrl() {
            return getString(URL);
        }

        public static void setShopUrl(String url) {
            putString(URL, url);
        }

        public static String getSid() {
            return getString(SID);
        }

        public static void setSid(String sid) {
            putString(SID, sid);
        }
    }
}
