/*
 * Drives the upgrade flow against a local HTTP server: "/check" answers checkAnswer, "/apk"
 * answers the APK bytes with 200, and any other path answers those bytes with 404. The check URL
 * is handed over through the system property UpgradeManager.CHECK_URL_PROPERTY and cleared in
 * tearDown. Checks and downloads complete off the main thread, so await polls while idling the
 * main looper. The tests cover the dialog chosen for each type, download and install through the
 * file provider, the retry counter, and back presses on compelled upgrades.
 */
package cn.m4399.operate.main.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UpgradeProgress;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
  /**
   * Its length, 20000, is also the apk_size in data and the total expected in download progress.
   */
  private static final byte[] APK = new byte[20000];
  private HttpServer server;
  private String base;
  private String checkAnswer;
  /**
   * Query string of the most recent request, so a test can check the parameters the check sent.
   */
  private String lastQuery;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      byte[] body = path.equals("/check") ? checkAnswer.getBytes("UTF-8") : APK;
      lastQuery = exchange.getRequestURI().getQuery();
      // Unknown paths answer 404 but still send the APK bytes as the body.
      exchange.sendResponseHeaders(path.equals("/check") || path.equals("/apk") ? 200 : 404, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    OperateCenter.getInstance().init(activity, new OperateConfig());
  }

  @After
  public void tearDown() {
    server.stop(0);
    // The property is global to the JVM, so it is cleared to keep it from reaching other tests.
    System.clearProperty(UpgradeManager.CHECK_URL_PROPERTY);
  }

  @Test
  public void startEntryShowsUnknownTypeDialogThatDismisses() throws Exception {
    // Type 9 matches no known upgrade type.
    checkAnswer = "{\"code\":200,\"message\":\"\",\"result\":{\"type\":9}}";
    System.setProperty(UpgradeManager.CHECK_URL_PROPERTY, base + "/check");
    AtomicBoolean dismissed = new AtomicBoolean();

    // The listener runs when the dialog is dismissed.
    Upgrade.checkAndShow(dialog -> dismissed.set(true));
    await(() -> ShadowDialog.getLatestDialog() != null);

    // The check request carries the package name and a version_code parameter.
    assertTrue(lastQuery.contains("package=" + activity.getPackageName()) && lastQuery.contains("version_code="));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Unknown upgrade type", shadowOf(dialog).getTitle().toString());
    TextView button = dialog.findViewById(ResUtils.id("m4399_id_tv_positive"));
    assertEquals("OK", button.getText().toString());
    // Clicking OK and idling the looper dismisses the dialog and fires the dismiss listener.
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertTrue(dismissed.get());
  }

  @Test
  public void managerChecksDownloadsAndInstalls() throws Exception {
    // A path the server answers with 404 makes the check show the network-error toast.
    System.setProperty(UpgradeManager.CHECK_URL_PROPERTY, base + "/missing");
    Upgrade.checkAndShow(null);
    await(() -> ShadowToast.getLatestToast() != null);
    assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());

    UpgradeData data = data(1, false);
    Recorder download = new Recorder();
    UpgradeManager.download(data, download);
    await(() -> download.code != null);
    assertEquals(UpgradeManager.CODE_OK, (int) download.code);
    // The last progress report is the full size twice.
    assertArrayEquals(new long[] {APK.length, APK.length}, download.progress);
    assertArrayEquals(APK, Files.readAllBytes(data.apkFile().toPath()));

    Recorder again = new Recorder();
    // Downloading again once the file is already there finishes with CODE_PREPARED.
    UpgradeManager.download(data, again);
    await(() -> again.code != null);
    assertEquals(UpgradeManager.CODE_PREPARED, (int) again.code);

    Recorder install = new Recorder();
    UpgradeManager.install(data, install);
    // Install finishes on the main looper, so it is idled before reading the code.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(UpgradeManager.CODE_OK, (int) install.code);
    Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("application/vnd.android.package-archive", intent.getType());
    // The APK is shared through the package + ".operate.FileProvider" authority under its file
    // name, and reading that URI returns the same bytes.
    assertEquals("content://" + activity.getPackageName() + ".operate.FileProvider/" + data.apkFile().getName(), intent.getDataString());
    try (InputStream apk = activity.getContentResolver().openInputStream(intent.getData())) {
      assertArrayEquals(APK, apk.readAllBytes());
    }
  }

  @Test
  public void showPicksTheDialogByType() throws Exception {
    // Types 1 to 3 map, in order, to these dialog classes.
    Class<?>[] expected = {NativeUpgradeDialog.class, UpgradeDialogs.ExternalUpgradeDialog.class,
        UpgradeDialogs.RedirectUpgradeDialog.class};
    for (int type = 1; type <= 3; type++) {
      try {
        UpgradeDialogs.show(data(type, false), null);
        // show is expected to throw a RuntimeException after creating its dialog; a call that
        // returns fails the test.
        fail("type " + type + " passed its hidden names");
      } catch (RuntimeException stoppedAtHiddenName) {
        // The dialog created before the exception must be of the class expected for this type.
        assertSame(expected[type - 1], ShadowDialog.getLatestDialog().getClass());
      }
    }
  }

  @Test
  public void retryCounterAllowsMaxRetryThenExceeds() throws Exception {
    // RetryCounter is a nested class of NativeUpgradeDialog, reached by reflection.
    Class<?> type = Class.forName(NativeUpgradeDialog.class.getName() + "$RetryCounter");
    Constructor<?> constructor = type.getDeclaredConstructor();
    constructor.setAccessible(true);
    Object counter = constructor.newInstance();
    Method canRetry = type.getMethod("canRetry");
    Method increase = type.getMethod("increase");
    canRetry.setAccessible(true);
    increase.setAccessible(true);
    // After four increases a retry is still allowed; the fifth turns canRetry false.
    for (int i = 0; i < 4; i++) {
      increase.invoke(counter);
    }
    assertTrue((Boolean) canRetry.invoke(counter));
    increase.invoke(counter);
    assertFalse((Boolean) canRetry.invoke(counter));
  }

  @Test
  public void backPressExitsOnlyACompelledUpgradeOnTheSecondPress() throws Exception {
    // Compelled dialogs of types 1 and 3.
    Dialog[] compelled = {new NativeUpgradeDialog(activity, data(1, true)),
        new UpgradeDialogs.RedirectUpgradeDialog(activity, data(3, true))};
    for (Dialog dialog : compelled) {
      // Cleared per dialog so each one's kill is checked on its own.
      ShadowProcess.reset();
      // The first back press does not kill the process; the second kills it and finishes the
      // activity.
      dialog.onBackPressed();
      assertFalse(ShadowProcess.wasKilled(Process.myPid()));
      dialog.onBackPressed();
      assertTrue(ShadowProcess.wasKilled(Process.myPid()));
      assertTrue(activity.isFinishing());
    }

    ShadowProcess.reset();
    AtomicBoolean cancelled = new AtomicBoolean();
    Dialog dialog = new NativeUpgradeDialog(activity, data(1, false));
    dialog.setOnCancelListener(d -> cancelled.set(true));
    dialog.onBackPressed();
    // A non-compelled dialog cancels on back, delivered after idling, and the process is not
    // killed.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(cancelled.get());
    assertFalse(ShadowProcess.wasKilled(Process.myPid()));
  }

  private UpgradeData data(int type, boolean compel) throws Exception {
    // Only type and compel vary; the APK URL and size always point at the test server's "/apk".
    return new UpgradeData(new JSONObject().put("type", type).put("compel", compel)
        .put("apk_url", base + "/apk").put("apk_size", APK.length).put("upgrade_msg", "m"));
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Up to 1000 rounds of 10 ms, about 10 s, idling the main looper each round, then failing with
    // "timed out" if done is still false.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  /**
   * Keeps the last progress values and the finish code; code stays null until onFinished runs,
   * which await uses to wait.
   */
  private static class Recorder extends UpgradeProgress<Void> {
    Integer code;
    long[] progress;

    @Override
    public void onProgress(long... data) {
      progress = data;
    }

    @Override
    public void onFinished(int code, String msg, Void data) {
      this.code = code;
    }
  }
}
