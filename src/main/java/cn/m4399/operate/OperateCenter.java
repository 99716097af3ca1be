/*
 * Holds the game's config and starts the library's parts. init stores the config and hands the
 * application context and config to Env. It then passes the app id to OneKeyManager and the
 * activity to ProviderManager. checkManifest reads Env's context, so init must be called before
 * it.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.pm.PackageManager;

import cn.m4399.operate.account.onekey.main.OneKeyManager;
import cn.m4399.operate.provider.ProviderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's start: the game calls {@link #init(Activity, OperateConfig)} once from its activity.
 */
public class OperateCenter {

    private static final OperateCenter INSTANCE = new OperateCenter();

    /**
     * Before init, getConfig returns this default config with empty fields.
     */
    private OperateConfig config = new OperateConfig();

    private OperateCenter() {
    }

    public static OperateCenter getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, OperateConfig config) {
        this.config = config;
        // Env gets the application context, which lives as long as the app, rather than the
        // activity.
        Env.init(activity.getApplicationContext(), config);
        OneKeyManager.instance().init(config.appId());
        ProviderManager.instance().init(activity);
        Logger.debug("Operate init: game key %s, portrait %s", config.gameKey(), config.isPortrait());
    }

    public OperateConfig getConfig() {
        return config;
    }

    /**
     * Measures the display cutout over the activity: the callback gets its width in px (OK), or BAD
     * when the display has none. Main thread only.
     */
    public void measureCutout(Activity activity, ResultCallback<Integer> callback) {
        new OverlayHelper().measureCutoutWidth(activity, callback, true);
    }

    /**
     * Checks the app's manifest for what the library needs. The answer lists the names of the
     * activities, services, permissions and assets that are missing, then a line for each failed
     * rule; an empty list means nothing was found wrong.
     */
    public List<String> checkManifest(String[] activities, String[] services, String[] permissions, String[] assets) {
        PackageManager pm = Env.appContext().getPackageManager();
        String packageName = Env.appContext().getPackageName();
        // Problems are listed in a fixed order: activities, services, permissions and assets, then
        // the rule lines.
        List<String> problems = new ArrayList<>(PackageChecks.getMissingActivities(pm, packageName, activities));
        problems.addAll(PackageChecks.getMissingServices(pm, packageName, services));
        // Copies the wanted names and removes each one the app requests, so only unrequested
        // permissions remain; wanted {A, B} with only A requested leaves [B].
        List<String> missingPermissions = new ArrayList<>(Arrays.asList(permissions));
        missingPermissions.removeAll(PackageChecks.getRequestedPermissions(pm, packageName));
        problems.addAll(missingPermissions);
        problems.addAll(PackageChecks.getMissingAssets(assets));
        if (!PackageChecks.isFileProviderAuthorityValid(pm, packageName)) {
            problems.add("file provider authority is not " + packageName + ".operate.FileProvider");
        }
        if (!PackageChecks.hasNonResizeableActivity(pm, packageName)) {
            problems.add("resizeable launcher activity does not handle all config changes");
        }
        return problems;
    }
}
