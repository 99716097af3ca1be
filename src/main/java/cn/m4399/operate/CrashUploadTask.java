/*
 * Runs on AsyncTask's background thread: it lists the folder's files ending in
 * CrashReporter.CRASH_SUFFIX and sends each with post(), counting and deleting those accepted.
 * Files whose post fails stay in the folder for a later run.
 */
package cn.m4399.operate;

import android.os.AsyncTask;

import cn.m4399.operate.support.network.NetworkConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the crash files of a folder: params are the folder and the url. Each file's text is
 * POSTed on its own; a file is deleted only once the server answered 2xx. The result is the count
 * of files delivered.
 */
@SuppressWarnings("deprecation")
class CrashUploadTask extends AsyncTask<String, Void, Integer> {

    /**
     * Used for both connect and read, so a single upload may wait up to about 30 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    protected Integer doInBackground(String... params) {
        String dirPath = params[0];
        String url = params[1];
        File[] crashes = new File(dirPath).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(CrashReporter.CRASH_SUFFIX);
            }
        });
        // listFiles gives null when the path is not a readable folder, for example when it is
        // missing, and that counts as nothing delivered.
        if (crashes == null) {
            return 0;
        }

        int delivered = 0;
        for (File crash : crashes) {
            if (post(url, FileUtils.readText(crash))) {
                delivered++;
                // The count rises even if the delete fails; only the log shows the delete result.
                Logger.debug("Crash %s uploaded, removed: %s", crash.getName(), crash.delete());
            }
        }
        return delivered;
    }

    private boolean post(String url, String text) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body is the file text encoded as UTF-8, matching the charset declared here.
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setRequestProperty("User-Agent", NetworkConfig.userAgent());
            OutputStream out = connection.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Any 1xx, 3xx, 4xx or 5xx answer counts as undelivered, so the file is kept.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            // Timeouts and connection errors are IOExceptions, so they also leave the file in
            // place.
            Logger.warn("Upload crash to %s failed: %s", url, e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                // Disconnect runs on success and failure alike.
                connection.disconnect();
            }
        }
    }
}
