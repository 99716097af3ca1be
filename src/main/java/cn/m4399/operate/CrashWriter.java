/*
 * Installs an uncaught-exception handler that stores crashes involving cn.m4399 code as JSON
 * files. Unless reporting is disabled, install also submits a task that uploads and deletes the
 * files already in the directory. Capture and upload share only the '<dataDir>/crash' directory
 * and the '.crash' suffix. uncaughtException writes one TraceJson object per crash, named by its
 * time in milliseconds. ReportTask reads each file back, parses it as JSON and sends it through
 * ErrorReportRequest.reportErrors. After writing, control passes to the handler that was the
 * default before install.
 */
package cn.m4399.operate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当发生 Crash 时，进行数据持久化。
 */
public class CrashWriter implements Thread.UncaughtExceptionHandler {

    private static final String PACKAGE_PREFIX = "cn.m4399";

    static final String CRASH_SUFFIX = ".crash";

    private final String crashDir;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashWriter(String crashDir, Thread.UncaughtExceptionHandler handler) {
        this.crashDir = crashDir;
        this.defaultHandler = handler;
    }

    public static void install() {
        String crashRoot = Env.appInfo().dataDir() + File.separator + "crash";
        if (FileUtils.ensureDir(crashRoot)) {
            // Registration happens only when the directory exists or can be created; the replaced
            // default handler is kept so crashes can be passed on.
            Thread.setDefaultUncaughtExceptionHandler(new CrashWriter(crashRoot, Thread.getDefaultUncaughtExceptionHandler()));

            if (!Env.reportDisabled()) {
                // The upload runs on the shared Env executor, so install returns without waiting
                // on file reads or network calls.
                Env.executor().submit(new CrashWriter.ReportTask(crashRoot));
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // Write crash message to file.
        String trace = stackTraceOf(exception);
        // Traces without the cn.m4399 prefix are skipped; writing also needs the directory to
        // exist or be creatable.
        if (shouldReport(trace)) {
            try {
                long now = System.currentTimeMillis();
                // The stored object has type 'crash' and the trace under 'stackTrace'; ReportTask
                // later parses this same text back into a JSONObject.
                JSONObject crash = new TraceJson()
                        .type("crash")
                        .put("stackTrace", trace)
                        .build();
                // Overwrites any file with the same millisecond name; an IOException from opening,
                // writing or closing lands in the catch below.
                try (Writer writer = new FileWriter(crashFilePath(now), false)) {
                    writer.write(crash.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error("Write trace message failed, %s", e.getMessage());
            }
        }

        // Called even when nothing was written.
        if (defaultHandler != null) {
            // Let the previous handler handle the crash.
            defaultHandler.uncaughtException(thread, exception);
        }
    }

    private boolean shouldReport(String trace) {
        return trace.contains(PACKAGE_PREFIX) && FileUtils.ensureDir(crashDir);
    }

    private String crashFilePath(long time) {
        return crashDir + File.separator + time + CRASH_SUFFIX;
    }

    /**
     * @param t The exceptions.
     * @return String A stringified stack trace.
     */
    private String stackTraceOf(Throwable t) {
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


    /**
     * 异步读取所有异常信息并上报。
     */
    private static class ReportTask implements Runnable {

        private final String dirPath;

        public ReportTask(String dirPath) {
            this.dirPath = dirPath;
        }

        /**
         * @return List of all files with '.crash':
         */
        private File[] listCrashFiles(String dirPath) {
            // Returns an empty array when the directory is missing. listFiles itself returns null
            // if the path is not a readable directory, and reportAll handles that case the same
            // way.
            File dir = new File(dirPath);
            if (!dir.exists()) {
                Logger.debug("Parent of exception files not exists: %s", dirPath);
                return new File[0];
            }
            return dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Only names ending in '.crash' are picked, so other files in the directory
                    // are left untouched.
                    return pathname.getName().endsWith(CRASH_SUFFIX);
                }
            });
        }

        private void reportAll(String dirPath) {
            File[] crashes = listCrashFiles(dirPath);
            if (null == crashes || crashes.length <= 0) {
                return;
            }

            // Each file becomes its own request holding a single report.
            for (File crash : crashes) {
                try {
                    String report = FileUtils.readText(crash);
                    // The file is deleted as soon as reportErrors returns, whatever the server
                    // later answers.
                    ErrorReportRequest.reportErrors(new JSONObject(report));

                    // Once the reporting is over, delete whatever.
                    boolean removed = crash.delete();
                    Logger.debug("Report crash %s, %s", crash.getAbsolutePath(), removed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            reportAll(dirPath);
        }
    }
}
