/*
 * Static state for the whole library, filled by init() and read everywhere else. Until init runs,
 * appContext() and appInfo() return null and dataDir() cannot be used. The executor and the guest
 * user exist from class load and are shared by all callers.
 */
package cn.m4399.operate;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's environment: the app context, app info, the current user and the shared executor.
 */
public final class Env {

    static final String SDK_NAME = "operate";
    static final String SDK_VERSION = "1.0.0";

    /**
     * Holds the application context, so it outlives the activity passed to init.
     */
    private static Context appContext;
    private static AppInfo appInfo;
    private static boolean reportDisabled;
    private static final User GUEST = new User("", "", 0);
    /**
     * A cached pool creates threads on demand and reuses idle ones; nothing here shuts it down.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Env() {
    }

    static void init(Context context, OperateConfig config) {
        appContext = context.getApplicationContext();
        // Name and version come from the constants above; only the game key comes from the config.
        appInfo = new AppInfo(config.gameKey(), SDK_NAME, SDK_VERSION);
        reportDisabled = config.isReportDisabled();
    }

    public static Context appContext() {
        return appContext;
    }

    public static AppInfo appInfo() {
        return appInfo;
    }

    /** The signed-in user; a guest (empty id and name, state 0) while nobody has signed in. */
    public static User user() {
        // Always the same GUEST instance, so a write to its vipInfo is seen by every caller.
        return GUEST;
    }

    public static boolean reportDisabled() {
        return reportDisabled;
    }

    public static ExecutorService executor() {
        return EXECUTOR;
    }

    public static class AppInfo {
        public final String gameKey;
        public final String sdkName;
        public final String sdkVersion;

        AppInfo(String gameKey, String sdkName, String sdkVersion) {
            this.gameKey = gameKey;
            this.sdkName = sdkName;
            this.sdkVersion = sdkVersion;
        }

        /** The library's folder under the app's files dir. */
        public String dataDir() {
            // Resolved on each call as <files dir>/operate; the folder is not created here.
            return new File(appContext.getFilesDir(), SDK_NAME).getAbsolutePath();
        }
    }

    public static class User {
        private final String id;
        private final String name;
        private final int state;
        /** The VIP level and score as JSON, saved when a VIP card is shown. */
        public String vipInfo;

        User(String id, String name, int state) {
            this.id = id;
            this.name = name;
            this.state = state;
        }

        public String id() {
            return id;
        }

        public String name() {
            return name;
        }

        public int state() {
            return state;
        }
    }
}
