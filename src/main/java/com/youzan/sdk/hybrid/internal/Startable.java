/*
 * Defines a component that can be told to begin its work.
 */
package com.youzan.sdk.hybrid.internal;

public interface Startable {

    /**
     * 开始执行.
     */
    void start();

}
