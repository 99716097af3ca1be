/*
 * Runs the three upgrade steps and reports each one through an UpgradeProgress on the main looper.
 * check builds the query url, sends it with NetRequest and parses the answer into UpgradeData.
 * download streams the apk on Env.executor() into the file UpgradeData names, and install hands
 * that file to the package installer. The file is the state the steps share: download writes it,
 * and install only checks that it exists. Every callback is posted to the main looper, so onStart,
 * onProgress and onFinished arrive in the order they were posted.
 */
package cn.m4399.operate.main.upgrade;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.Env;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OpeFileProvider;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.NetRequest;
import cn.m4399.operate.support.network.NetResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks for an upgrade, downloads its apk and starts the installer. Every step reports on the
 * main thread.
 */
public final class UpgradeManager {
  /** System property that sets the check url (runs and tests point it at a local server). */
  public static final String CHECK_URL_PROPERTY = "cn.m4399.operate.upgrade.check_url";
  static final String DEFAULT_CHECK_URL = "https://api.example/openapiv2/upgrade-check.html";
  /** The check found an upgrade. */
  public static final int CODE_UPGRADE = 200;
  /** A download or install went through. */
  public static final int CODE_OK = 0;
  /** The download was skipped: the apk had already been downloaded in full. */
  public static final int CODE_PREPARED = -1;
  /** The network, the file or the installer failed. */
  public static final int CODE_ERROR = 1;
  /**
   * Sets the least gap between two progress posts during a download, so a fast stream does not
   * flood the main thread with callbacks.
   */
  private static final long PROGRESS_INTERVAL_MS = 200;

  private UpgradeManager() {
  }

  /**
   * GETs the check url with the game's package name and version code. The server answers
   * {"code": .., "message": .., "result": {..}}; code 200 gives the UpgradeData read from "result".
   */
  public static void check(final UpgradeProgress<UpgradeInfo> progress) {
    // This is posted before any work starts. The network answer is posted to the same main looper
    // later, so onStart always runs first.
    post(new Runnable() {
      @Override
      public void run() {
        progress.onStart();
      }
    });
    final Context context = Env.appContext();
    final String url;
    try {
      // Adds package and version_code parameters to the property's url, or to the default url when
      // the property is unset. For example, version 12 adds version_code=12.
      url = Uri.parse(System.getProperty(CHECK_URL_PROPERTY, DEFAULT_CHECK_URL)).buildUpon()
          .appendQueryParameter("package", context.getPackageName())
          .appendQueryParameter("version_code", String.valueOf(
              context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode))
          .build().toString();
    } catch (PackageManager.NameNotFoundException e) {
      // Reported through finish because check may run off the main thread; the request is never
      // sent.
      finish(progress, CODE_ERROR, e.toString(), null);
      return;
    }
    // flag(false) turns off caches so that only the server's fresh answer decides. NetRequest
    // already calls back on the main looper, so the code below calls progress directly.
    NetRequest.create().url(url).flag(false).execute(new ResultCallback<NetResponse>() {
      @Override
      public void onResult(AlResult<NetResponse> result) {
        String networkError = ResUtils.getString(ResUtils.string("m4399_ope_upd_error_network"));
        if (!result.success()) {
          // An HTTP failure passes its status as the code, for example 503. When nothing answered
          // there is no response, so CODE_ERROR is used. The message is always the local
          // network-error string.
          progress.onFinished(result.data() != null ? result.data().code() : CODE_ERROR, networkError, null);
          return;
        }
        try {
          JSONObject answer = new JSONObject(result.data().body());
          int code = answer.optInt("code");
          // Only code 200 builds data. A 200 answer without a result object throws JSONException
          // and ends as CODE_ERROR. Other codes pass on the server's message with null data.
          UpgradeInfo data = code == CODE_UPGRADE ? new UpgradeData(answer.getJSONObject("result")) : null;
          progress.onFinished(code, answer.optString("message"), data);
        } catch (JSONException e) {
          Logger.warn("[Upgrade] check %s failed: %s", url, e);
          progress.onFinished(CODE_ERROR, networkError, null);
        }
      }
    });
  }

  /**
   * Downloads apkUrl into the app's files dir, reporting (current bytes, total bytes). Finishes with
   * CODE_OK, CODE_PREPARED when the apk is already there, or a failure code.
   */
  public static void download(final UpgradeData upgradeInfo, final UpgradeProgress<Void> progress) {
    post(new Runnable() {
      @Override
      public void run() {
        progress.onStart();
      }
    });
    Env.executor().execute(new Runnable() {
      @Override
      public void run() {
        // An apk already finished by an earlier run skips the network entirely.
        if (upgradeInfo.havePreparedFile()) {
          finish(progress, CODE_PREPARED, "", null);
          return;
        }
        File file = upgradeInfo.apkFile();
        file.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
          connection = (HttpURLConnection) new URL(upgradeInfo.apkUrl()).openConnection();
          int status = connection.getResponseCode();
          // Any status other than 200 is passed on as the finish code, for example 404 or 206.
          if (status != HttpURLConnection.HTTP_OK) {
            finish(progress, status, ResUtils.getString(ResUtils.string("m4399_ope_upd_error_network")), null);
            return;
          }
          // Uses the server's Content-Length. When that is absent (-1) or 0, it falls back to the
          // size the check gave.
          long total = connection.getContentLengthLong() > 0
              ? connection.getContentLengthLong() : upgradeInfo.apkSizeByte();
          long current = 0;
          // Starting at 0 makes the first chunk report at once, since now minus 0 far exceeds the
          // interval.
          long reportedAt = 0;
          InputStream in = connection.getInputStream();
          OutputStream out = new FileOutputStream(file);
          try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
              out.write(buffer, 0, n);
              current += n;
              long now = System.currentTimeMillis();
              if (now - reportedAt >= PROGRESS_INTERVAL_MS) {
                reportProgress(progress, current, total);
                reportedAt = now;
              }
            }
          } finally {
            out.close();
            in.close();
          }
          // A final report is needed because the throttle may have skipped the last chunks, for
          // example ones arriving 150 ms after the previous post.
          reportProgress(progress, current, total);
          // With a known size, any other byte count deletes the file and fails; for example,
          // 9,000,000 bytes read of 10,000,000 expected. With size 0, any length is accepted.
          if (upgradeInfo.apkSizeByte() > 0 && current != upgradeInfo.apkSizeByte()) {
            file.delete();
            finish(progress, CODE_ERROR, ResUtils.getString(ResUtils.string("m4399_ope_upd_error_file")), null);
          } else {
            finish(progress, CODE_OK, "", null);
          }
        } catch (IOException e) {
          Logger.warn("[Upgrade] download %s failed: %s", upgradeInfo.apkUrl(), e);
          // The partial file is removed, because install only checks that a file exists and would
          // otherwise get a partial apk.
          file.delete();
          finish(progress, CODE_ERROR, ResUtils.getString(ResUtils.string("m4399_ope_upd_error_network")), null);
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }
      }
    });
  }

  /** Hands the downloaded apk to the package installer; CODE_OK once the installer was started. */
  public static void install(final UpgradeData upgradeInfo, final UpgradeProgress<Void> progress) {
    post(new Runnable() {
      @Override
      public void run() {
        // The whole install step runs on the main thread, including onStart.
        progress.onStart();
        Context context = Env.appContext();
        File file = upgradeInfo.apkFile();
        // Only existence is checked here; the size was checked by download.
        if (!file.isFile()) {
          progress.onFinished(CODE_ERROR, ResUtils.getString(ResUtils.string("m4399_ope_upd_error_file")), null);
          return;
        }
        // NEW_TASK is needed to start an activity from the application context. The read grant
        // lets the installer open the file's uri.
        Intent intent = new Intent(Intent.ACTION_VIEW)
            .setDataAndType(OpeFileProvider.uriFor(context, file), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
          context.startActivity(intent);
          progress.onFinished(CODE_OK, "", null);
        } catch (ActivityNotFoundException | SecurityException e) {
          Logger.warn("[Upgrade] install %s failed: %s", file, e);
          progress.onFinished(CODE_ERROR, ResUtils.getString(ResUtils.string("m4399_ope_upd_error_install")), null);
        }
      }
    });
  }

  private static void reportProgress(final UpgradeProgress<Void> progress, final long current, final long total) {
    post(new Runnable() {
      @Override
      public void run() {
        progress.onProgress(current, total);
      }
    });
  }

  /**
   * Posts onFinished so that callers on worker threads still report on the main thread.
   */
  private static <T> void finish(final UpgradeProgress<T> progress, final int code, final String msg, final T data) {
    post(new Runnable() {
      @Override
      public void run() {
        progress.onFinished(code, msg, data);
      }
    });
  }

  /**
   * Creates a new Handler on the main looper each time. Posts to that looper run in the order they
   * were made.
   */
  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
