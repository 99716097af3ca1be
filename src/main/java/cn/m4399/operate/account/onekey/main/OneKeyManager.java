/*
 * Process-wide singleton that holds one app id: init sets it and appId() reads it back. Each later
 * init replaces the earlier value.
 */
package cn.m4399.operate.account.onekey.main;

/**
 * Holds the app id given at init; error reports are filed under it.
 */
public class OneKeyManager {

    private static final OneKeyManager INSTANCE = new OneKeyManager();

    private String appId = "";

    private OneKeyManager() {
    }

    public static OneKeyManager instance() {
        return INSTANCE;
    }

    public void init(String appId) {
        this.appId = appId;
    }

    public String appId() {
        return appId;
    }
}
