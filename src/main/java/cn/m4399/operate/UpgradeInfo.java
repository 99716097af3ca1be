/*
 * An immutable view of one upgrade-check answer, read once in the constructor. Each field uses the
 * opt readers, so a missing key gives "", false or 0 instead of an error.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * What an upgrade check found: the new version and what the player is told about it, read from
 * the check server's answer.
 */
public class UpgradeInfo {
    private final String apkVersionName;
    private final boolean compel;
    private final String upgradeMsg;
    private final long dateline;
    private final long apkSizeByte;

    protected UpgradeInfo(JSONObject json) {
        apkVersionName = json.optString("version_name");
        compel = json.optBoolean("compel");
        upgradeMsg = json.optString("upgrade_msg");
        // The server gives seconds.
        dateline = json.optLong("dateline") * 1000;
        // The size in bytes as the server sent it; 0 when absent.
        apkSizeByte = json.optLong("apk_size");
    }

    public String apkVersionName() {
        return apkVersionName;
    }

    /** A compelled upgrade cannot be put off: the game exits rather than go on without it. */
    public boolean isCompel() {
        return compel;
    }

    /** The release notes, as HTML. */
    public String upgradeMsg() {
        return upgradeMsg;
    }

    /** The release time in milliseconds. */
    public long dateline() {
        return dateline;
    }

    public long apkSizeByte() {
        return apkSizeByte;
    }
}
