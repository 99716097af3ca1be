/*
 * Inspects the host package through PackageManager to find the manifest settings and components
 * the SDK relies on. Every check absorbs failures: the list helpers return empty lists when the
 * package cannot be read, and the two boolean checks fall back to true. hasNonResizeableActivity
 * combines a private application flag read by reflection with the reflected resizeMode and the
 * configChanges of the first launcher activity. The remaining checks compare declared services,
 * activities, assets and the FileProvider authority against expected values.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PackageChecks {

    public static final int PRIVATE_FLAG = 0x00000800;
    /**
     * Static and writable, defaulting to 0; isResizeModeUnresizeable compares the reflected field
     * against its current value.
     */
    public static int resizeMode;

    /**
     * Provider class name whose authority is checked; providers with any other name are ignored.
     */
    private static final String PRIVATE_NAME_PLACEHOLDER = "cn.m4399.operate.OpeFileProvider";

    /**
     * Answers true when the package cannot be read, when the private flag is set, when there is no
     * launcher activity, or when the launcher's resizeMode equals resizeMode. Only in the
     * remaining case does the result depend on hasAllConfigChanges.
     */
    static boolean hasNonResizeableActivity(PackageManager pm, String packageName) {
        boolean appResizeableActivityFalse;
        try {
            appResizeableActivityFalse = hasPrivateFlag(pm.getPackageInfo(packageName,
                    0).applicationInfo);
        } catch (Exception ignored) {
            return true;
        }

        Logger.debug("*************** appResizeableActivityFalse : %s", appResizeableActivityFalse);

        if (!appResizeableActivityFalse) {
            Intent queryActivitiesIntent = new Intent(Intent.ACTION_MAIN, null);
            queryActivitiesIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            queryActivitiesIntent.setPackage(packageName);

            List<ResolveInfo> resolveList = pm.queryIntentActivities(queryActivitiesIntent, 0);
            // Only check the first activity with LAUNCHER; a package without one answers true.
            ResolveInfo ri = resolveList.isEmpty() ? null : resolveList.iterator().next();
            if (ri != null) {
                boolean launcherResizeableActivityFalse = isResizeModeUnresizeable(
                        ri.activityInfo);
                Logger.debug("*************** launcherResizeableActivityFalse: %s",
                        launcherResizeableActivityFalse);
                if (!launcherResizeableActivityFalse) {
                    return hasAllConfigChanges(ri.activityInfo);
                }
            }
        }
        return true;
    }

    static boolean isFileProviderAuthorityValid(PackageManager pm, String expectedKey) {
        // Example: expectedKey 'com.game' requires authority 'com.game.operate.FileProvider'.
        String expected = expectedKey + ".operate.FileProvider";
        // expectedKey is passed as the process name, filtered to this app's uid.
        List<ProviderInfo> providers = pm.queryContentProviders(expectedKey, Process.myUid(), 0);
        try {
            // Returns false only when a provider with the placeholder name has a different
            // authority; no providers, or none with that name, count as valid.
            if (providers != null && providers.size() > 0) {
                for (ProviderInfo pi : providers) {
                    if (PRIVATE_NAME_PLACEHOLDER.equals(pi.name)) {
                        if (!expected.equals(pi.authority)) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return true;
    }

    static List<String> getRequestedPermissions(PackageManager pm, String packageName) {
        try {
            // requestedPermissions is null when the package requests none; Arrays.asList then
            // throws, and the catch turns that into an empty list.
            return Arrays.asList(pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions);
        } catch (Throwable ignored) {
            return new ArrayList<>();
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    private static boolean isResizeModeUnresizeable(ActivityInfo info) {
        try {
            // Reads the hidden resizeMode field of ActivityInfo; any reflection failure yields
            // false.
            Field field = info.getClass().getDeclaredField("resizeMode");
            field.setAccessible(true);
            return field.getInt(info) == resizeMode;
        } catch (Exception ignored) {
        }
        return false;
    }

    static List<String> getMissingServices(PackageManager pm, String packageName, String[] services) {
        try {
            return findMissingNames(pm.getPackageInfo(packageName, PackageManager.GET_SERVICES)
                    .services, services);
        } catch (Throwable ignored) {
            return new ArrayList<>();
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    private static boolean hasPrivateFlag(Object info) {
        try {
            // Reads the hidden privateFlags field and tests the PRIVATE_FLAG bit; any reflection
            // failure yields false.
            Field field = info.getClass().getDeclaredField("privateFlags");
            field.setAccessible(true);
            return (field.getInt(info) & PRIVATE_FLAG) != 0;
        } catch (Exception ignored) {

        }
        return false;
    }

    private static boolean hasAllConfigChanges(ActivityInfo info) {
        int[] configChangesYouWant = new int[]{
                ActivityInfo.CONFIG_ORIENTATION,
                ActivityInfo.CONFIG_SCREEN_SIZE,
                ActivityInfo.CONFIG_KEYBOARD_HIDDEN,
                ActivityInfo.CONFIG_SCREEN_LAYOUT,
                ActivityInfo.CONFIG_NAVIGATION,
                ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE,
                ActivityInfo.CONFIG_FONT_SCALE,
        };
        int configChangesInManifest = info.configChanges;
        for (int want : configChangesYouWant) {
            // A wanted bit is missing when OR-ing it in changes the value. Example: configChanges
            // 5 with a wanted bit of 2 gives 5|2 = 7, which differs from 5, so the result is
            // false.
            if ((configChangesInManifest | want) != configChangesInManifest) {
                return false;
            }
        }
        return true;
    }

    static List<String> getMissingActivities(PackageManager pm, String packageName, String[] activities) {
        try {
            return findMissingNames(pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                    .activities, activities);
        } catch (Throwable ignored) {
            return new ArrayList<>();
        }
    }

    static List<String> getMissingAssets(String[] assets) {
        List<String> missing = new ArrayList<>();
        // Each asset is opened and closed to prove it exists, and an IOException marks it missing.
        // Without an app context nothing is opened and the list stays empty.
        for (String asset : assets) {
            try {
                Context context = Env.appContext();
                if (null != context) {
                    context.getResources().getAssets().open(asset).close();
                }
            } catch (IOException e) {
                missing.add(asset);
            }
        }
        return missing;
    }

    private static List<String> findMissingNames(PackageItemInfo[] host, String[] guest) {
        List<String> missing = new ArrayList<>();

        // A null or empty host array yields an empty list without comparing any names.
        if (host == null || host.length <= 0) {
            return missing;
        }

        // Names must equal a component's name exactly. Missing names keep the order of the guest
        // array, and a repeated guest name that is missing is listed once per occurrence.
        for (String name : guest) {
            boolean exist = false;
            for (PackageItemInfo info : host) {
                if (name.equals(info.name)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                missing.add(name);
            }
        }
        return missing;
    }
}
