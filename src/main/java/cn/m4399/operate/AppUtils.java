/*
 * Static helpers that read the app's own PackageInfo through Env.appContext() and the VM's system
 * properties. A missing package falls back to an empty version name and a version code of 0.
 */
package cn.m4399.operate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the running app, read from its package info and the VM.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String versionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static long versionCode() {
        PackageInfo info = packageInfo();
        if (info == null) {
            return 0;
        }
        // From API 28 this is the long code, whose high 32 bits hold versionCodeMajor; before that
        // it is the deprecated int field.
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    /** The VM the app runs on, e.g. "Dalvik/2.1.0" (ART reports a 2.x version). */
    public static String runtime() {
        return System.getProperty("java.vm.name") + "/" + System.getProperty("java.vm.version");
    }

    private static PackageInfo packageInfo() {
        try {
            return Env.appContext().getPackageManager().getPackageInfo(Env.appContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("Package info not found: %s", e.getMessage());
            return null;
        }
    }
}
