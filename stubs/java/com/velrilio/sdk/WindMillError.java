// Stand-in for the ad-mediation host: the host's error constants (code plus a message callers may replace).
package com.velrilio.sdk;

public enum WindMillError {

    ERROR_AD_ADAPTER_LOAD(1001, "adapter load error"),
    ERROR_AD_ADAPTER_PLAY(1002, "adapter play error"),
    ERROR_AD_PLAY(1003, "ad play error");

    private final int errorCode;
    private String message;

    WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return name() + "[" + errorCode + "]: " + message;
    }
}
