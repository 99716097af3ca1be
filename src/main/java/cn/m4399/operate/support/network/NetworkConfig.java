/*
 * Builds the User-Agent text from the host app's package name and version, the Android release and
 * device model, and the SDK name and version in Env's app info.
 */
package cn.m4399.operate.support.network;

import android.os.Build;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Env;

public final class NetworkConfig {

    private NetworkConfig() {
    }

    /** e.g. "com.game/1.0.1 (Android 15; Pixel) operate/1.0.0". */
    public static String userAgent() {
        Env.AppInfo appInfo = Env.appInfo();
        return Env.appContext().getPackageName() + "/" + AppUtils.versionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") "
                + appInfo.sdkName + "/" + appInfo.sdkVersion;
    }
}
