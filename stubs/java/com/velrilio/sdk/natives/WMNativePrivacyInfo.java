// Stand-in for the ad-mediation host: the app/compliance info of a native ad.
package com.velrilio.sdk.natives;

public class WMNativePrivacyInfo implements WMNativeAdData.AppInfo {

    private final String appName;
    private final String versionName;
    private final long versionCode;
    private final String packageName;
    private final String developerName;
    private final String privacyUrl;
    private final String permissionInfo;
    private final String permissionUrl;
    private final String functionDescUrl;

    public WMNativePrivacyInfo(String appName, String versionName, long versionCode, String packageName,
                               String developerName, String privacyUrl, String permissionInfo,
                               String permissionUrl, String functionDescUrl) {
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.developerName = developerName;
        this.privacyUrl = privacyUrl;
        this.permissionInfo = permissionInfo;
        this.permissionUrl = permissionUrl;
        this.functionDescUrl = functionDescUrl;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public long getVersionCode() {
        return versionCode;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getDeveloperName() {
        return developerName;
    }

    @Override
    public String getPrivacyUrl() {
        return privacyUrl;
    }

    @Override
    public String getPermissionInfo() {
        return permissionInfo;
    }

    @Override
    public String getPermissionUrl() {
        return permissionUrl;
    }

    @Override
    public String getFunctionDescUrl() {
        return functionDescUrl;
    }
}
