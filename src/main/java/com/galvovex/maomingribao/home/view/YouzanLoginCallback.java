package com.galvovex.maomingribao.home.view;

/**
 * Receives the app server's reply text (null when the request failed) on the main thread.
 */
public interface YouzanLoginCallback {

    void onTokenResult(String msg);

    void onLoginResult(String msg);
}
