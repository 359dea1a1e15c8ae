package com.youzan.sdk.hybrid.internal;

/**
 * Handle goods status like sold out or to off shelf.
 */
public interface GoodsStatusHandler {

    /**
     * Display goods as available to be bought.
     */
    void showAvailable();

    /**
     * Display a countdown bar.
     * CountDownTimer will be executed and the method refresh in {@link GoodsStatusController} will
     * be called when timer finished.
     *
     * @param millis Specify the countdown milliseconds in future.
     */
    void startCountdown(long millis);

    /**
     * Display goods as sold out.
     */
    void showSoldOut();

    /**
     * Display goods as off shelf.
     */
    void showOffShelf();

    /**
     * Display goods as out of time which is invalid to be bought.
     */
    void showInvalid();

}
