/*
 * A chained builder the game fills in before init; OperateCenter passes it to Env and reads the
 * app id from it. Unset fields keep their defaults: an empty game key and app id, not portrait,
 * and reports enabled.
 */
package cn.m4399.operate;

/**
 * What the game tells the library at init: its game key, screen orientation, the app id used by
 * error reports, and whether crash reports are sent.
 */
public class OperateConfig {

    private String gameKey = "";
    private boolean portrait;
    private String appId = "";
    /**
     * False by default, so reports are sent unless the game turns them off.
     */
    private boolean reportDisabled;

    public OperateConfig gameKey(String gameKey) {
        this.gameKey = gameKey;
        return this;
    }

    public OperateConfig portrait(boolean portrait) {
        this.portrait = portrait;
        return this;
    }

    public OperateConfig appId(String appId) {
        this.appId = appId;
        return this;
    }

    public OperateConfig reportDisabled(boolean reportDisabled) {
        this.reportDisabled = reportDisabled;
        return this;
    }

    public String gameKey() {
        return gameKey;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public String appId() {
        return appId;
    }

    public boolean isReportDisabled() {
        return reportDisabled;
    }
}
