/*
 * Installs a process-wide uncaught-exception handler that saves crashes whose trace mentions
 * cn.m4399 as text files, then passes the crash to the handler it replaced. install creates
 * '<dataDir>/crash' and registers the handler only if that directory is available. Unless
 * reporting is disabled, it also starts a CrashUploadTask on the AsyncTask pool with that
 * directory and the report URL. Each record holds device, app, SDK and user fields plus the stack
 * trace, serialised through ChainedMap.string. The file is named after the crash time in
 * milliseconds. getAbiList caches the joined ABI list in a static field shared by every crash.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import cn.m4399.operate.provider.ProviderManager;
import cn.m4399.operate.support.ChainedMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static final String PACKAGE_PREFIX = "cn.m4399";

    /**
     * Package-visible suffix given to every crash file written here.
     */
    static final String CRASH_SUFFIX = ".crash";

    private static final String REPORT_URL = "https://api.example/openapiv2/report-index.html";

    private final String crashDir;
    /**
     * The handler that was the default before install; it may be null, in which case handling ends
     * here.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashReporter(String crashDir, Thread.UncaughtExceptionHandler handler) {
        this.crashDir = crashDir;
        this.defaultHandler = handler;
    }

    @SuppressLint("NewApi")
    private static String cachedAbiList;

    @SuppressLint("NewApi")
    private static String getAbiList() {
        // Returns the cached value when it is non-empty; an empty result (no ABIs) is rebuilt on
        // each call.
        if (!TextUtils.isEmpty(cachedAbiList)) {
            return cachedAbiList;
        }
        String[] supported = Build.SUPPORTED_ABIS;

        StringBuilder sb = new StringBuilder();
        // Joins the ABIs with single spaces and no trailing separator, e.g. [arm64-v8a,
        // armeabi-v7a] gives 'arm64-v8a armeabi-v7a'.
        for (int i = 0; i < supported.length; i++) {
            if (i > 0) {
                sb.append(" ").append(supported[i]);
                continue;
            }
            sb.append(supported[i]);
        }

        cachedAbiList = sb.toString();
        return cachedAbiList;
    }

    public static void install() {
        String crashRoot = Env.appInfo().dataDir() + File.separator + "crash";
        // If the directory cannot be made, no handler is registered and no upload is started.
        if (FileUtils.ensureDir(crashRoot)) {
            // The current default handler is read before being replaced, so the new handler can
            // pass every crash on to it.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(crashRoot, Thread.getDefaultUncaughtExceptionHandler()));

            if (!Env.reportDisabled()) {
                new CrashUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, crashRoot, REPORT_URL);
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        String trace = stackTraceOf(exception);

        // Crashes whose trace never mentions the cn.m4399 prefix are not written but still reach
        // the previous handler.
        if (shouldReport(trace)) {
            try {
                // Write crash message to file.

                long now = System.currentTimeMillis();
                Env.User user = Env.user();
                Env.AppInfo appInfo = Env.appInfo();
                // Every field is stored as a string, and the full trace is added last as
                // 'error_msg'.
                ChainedMap crash = new ChainedMap<>()
                        .chain("device_id", ProviderManager.instance().deviceId())
                        .chain("device_model", Build.MODEL)
                        .chain("device_model_version", Build.VERSION.RELEASE)
                        .chain("device_plateform_type", "Android")
                        .chain("device_network_type", NetworkUtils.typeName())
                        .chain("device_abi_list", getAbiList())
                        .chain("app_game_key", appInfo.gameKey)
                        .chain("app_version", AppUtils.versionName() + "+" + AppUtils.versionCode())
                        .chain("app_pkg_name", Env.appContext().getPackageName())
                        .chain("app_runtime", AppUtils.runtime())
                        .chain("sdk_name", appInfo.sdkName)
                        .chain("sdk_version", appInfo.sdkVersion)
                        .chain("user_id", user.id())
                        .chain("user_name", user.name())
                        .chain("user_state", user.state())
                        .chain("error_time", String.valueOf(now))
                        .chain("error_msg", trace);

                // Opened in overwrite mode; try-with-resources closes the writer, and any
                // IOException from opening, writing or closing reaches the outer catch.
                try (Writer writer = new FileWriter(crashFilePath(now), false)) {
                    // Serialised with the '%s=%s' pattern and a newline separator passed to
                    // ChainedMap.string.
                    writer.write(crash.string("%s=%s", "\n"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error("Write trace message failed, %s", e.getMessage());
            }
        }

        // Reached whether the crash was written, skipped, or failed to write.
        if (defaultHandler != null) {
            // Let the previous handler handle the crash.
            defaultHandler.uncaughtException(thread, exception);
        }
    }

    private boolean shouldReport(String trace) {
        // Also re-creates the crash directory if it was removed after install; if that fails,
        // nothing is written.
        return trace.contains(PACKAGE_PREFIX) && FileUtils.ensureDir(crashDir);
    }

    private String crashFilePath(long time) {
        // Example: time 12345 gives '<crashDir>/12345.crash'.
        return crashDir + File.separator + time + CRASH_SUFFIX;
    }

    /**
     * @param t The exceptions.
     * @return String A stringified stack trace.
     */
    private String stackTraceOf(Throwable t) {
        // The trace, including causes, is printed into an in-memory buffer. Closing a
        // ByteArrayOutputStream has no effect, so toString still reads the buffer afterwards.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            t.printStackTrace(new PrintStream(byteArrayOutputStream));
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                Logger.error("Close stream failed: %s", e.getMessage());
            }
        }
        return byteArrayOutputStream.toString();
    }
}
