/*
 * Holds one answered request as a fixed pair of status code and body text. Only this package can
 * create one, and both values are read back unchanged through code() and body().
 */
package cn.m4399.operate.support.network;

/**
 * The status code and body text of an answered request.
 */
public class NetResponse {

    private final int code;
    private final String body;

    NetResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }

    @Override
    public String toString() {
        return "NetResponse{code=" + code + ", body=" + body + '}';
    }
}
