package com.galvovex.maomingribao.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The app server's reply to the mall login and token calls: a message and the mall token.
 */
public class YouZanBean {

    private String msg;
    private DataBean data;

    /**
     * Parses a reply; null when the text is empty or not such a reply.
     */
    public static YouZanBean objectFromData(String str) {
        try {
            return new Gson().fromJson(str, YouZanBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String access_token;
        private String cookie_key;
        private String cookie_value;

        public String getAccess_token() {
            return access_token;
        }

        public String getCookie_key() {
            return cookie_key;
        }

        public String getCookie_value() {
            return cookie_value;
        }
    }
}
