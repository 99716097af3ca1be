/*
 * An immutable pair of result code and message; only this package builds it, because the
 * constructor is package-private.
 */
package cn.m4399.operate;

/**
 * The outcome of a payment as the game sees it: 0 success, 1 cancelled, 2 processing, 3 failed.
 */
public class PayResult {

    private final int code;
    private final String message;

    PayResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        // Text for logs, for example PayResult{code=0, message=null}.
        return "PayResult{code=" + code + ", message=" + message + '}';
    }
}
