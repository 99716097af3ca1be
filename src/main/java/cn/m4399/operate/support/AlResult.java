/*
 * Immutable result value. Every public constructor funnels into the private one and leaves the
 * unused message form as null or 0.
 */
package cn.m4399.operate.support;

import cn.m4399.operate.ResUtils;

/**
 * The result of an operation: a code, whether it succeeded, a message and the data it produced.
 */
public class AlResult<T> {

    public static final int OK = 0;
    public static final int BAD = -1;

    private final int code;
    private final boolean success;
    private final int messageResId;
    private final String message;
    private final T data;

    public AlResult(int code, boolean success, int messageResId) {
        this(code, success, messageResId, null, null);
    }

    /** Succeeds when the code is {@link #OK}. */
    public AlResult(int code, T data) {
        // For example, (0, data) succeeds and (-1, data) fails; neither sets a message.
        this(code, code == OK, 0, null, data);
    }

    public AlResult(int code, boolean success, String message, T data) {
        this(code, success, 0, message, data);
    }

    private AlResult(int code, boolean success, int messageResId, String message, T data) {
        this.code = code;
        this.success = success;
        this.messageResId = messageResId;
        this.message = message;
        this.data = data;
    }

    public int code() {
        return code;
    }

    public boolean success() {
        return success;
    }

    /** The message text; a message resource is read when asked for, an unknown one (id 0) is "". */
    public String message() {
        // A text message wins over a resource id. toString calls this too, so printing a result
        // may read a resource.
        if (message != null) {
            return message;
        }
        return messageResId == 0 ? "" : ResUtils.getString(messageResId);
    }

    public T data() {
        return data;
    }

    @Override
    public String toString() {
        return "AlResult{code=" + code + ", success=" + success + ", message=" + message()
                + ", data=" + data + '}';
    }
}
