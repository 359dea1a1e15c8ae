// Stand-in for the mall SDK core: the error a request reports (code and message of the reply).
package com.youzan.sdk;

/**
 * A failed request: the code of the error reply (0 when the failure is not a reply, e.g. an IO
 * error) and its message.
 */
public class YouzanException extends Exception {

    private final int code;

    public YouzanException(String message) {
        this(0, message);
    }

    public YouzanException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return getMessage();
    }
}
