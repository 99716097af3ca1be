/*
 * Robolectric tests for crash capture and error reporting. Each test starts from an empty crash
 * directory under the app data dir and a never-started request queue swapped into
 * RequestDispatcher, so uploads can be read back without a network. tearDown restores that queue
 * and the default uncaught-exception handler. The crash tests install a recording handler first,
 * so they can check that the installed handler passes each throwable on to it. setUp initialises
 * with reporting disabled, and a test turns it on with init(false) when it needs the install-time
 * upload.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.m4399.operate.support.network.RequestDispatcher;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportsTest {

    /**
     * Captured when the test object is built, before setUp or any install replaces it.
     */
    private final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * The last throwable forwarded to the recording handler that each crash test installs before
     * the reporter.
     */
    private final AtomicReference<Throwable> previous = new AtomicReference<>();
    private Activity activity;
    private File crashDir;
    private Field queueField;
    private Object previousQueue;
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        init(true);
        crashDir = new File(Env.appInfo().dataDir(), "crash");
        FileUtils.ensureDir(crashDir.getPath());
        // Files from earlier tests are removed, so each test counts only its own crash files.
        for (File file : crashDir.listFiles()) {
            file.delete();
        }
        // A queue that is never started keeps each request it is given, so the test can read them.
        queueField = RequestDispatcher.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        previousQueue = queueField.get(null);
        queue = new RequestQueue(new NoCache(), request -> {
            throw new AssertionError("no delivery in tests");
        });
        queueField.set(null, queue);
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        queueField.set(null, previousQueue);
    }

    @Test
    public void crashReporterWritesKeyValueFileOnlyForOwnTracesAndCallsPreviousHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.set(e));
        CrashReporter.install();
        Throwable own = new IllegalStateException("boom");
        crash(own);

        File[] files = crashDir.listFiles();
        assertEquals(1, files.length);
        String text = FileUtils.readText(files[0]);
        // The file holds key=value lines, including the game key given at init.
        assertTrue(text, text.contains("app_game_key=key-1\n"));
        assertTrue(text, text.contains("error_msg=java.lang.IllegalStateException: boom"));
        assertSame(own, previous.get());

        Throwable foreign = new IllegalStateException("elsewhere");
        // A trace whose only frame is in class a.B, outside this package, writes no file but is
        // still passed on.
        foreign.setStackTrace(new StackTraceElement[]{new StackTraceElement("a.B", "run", "B.java", 1)});
        crash(foreign);
        assertEquals(1, crashDir.listFiles().length);
        assertSame(foreign, previous.get());
    }

    @Test
    public void crashUploadPostsEachCrashFileAndDeletesOnlyDelivered() throws Exception {
        // A one-element array lets the handler lambda see the status change between the two
        // uploads.
        final int[] status = {500};
        final List<String> bodies = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            write("1.crash", "a=1");
            write("2.crash", "a=2");
            write("notes.txt", "a=3");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/crash";

            // With every post answered 500, nothing counts as delivered and all three files stay.
            assertEquals(0, (int) new CrashUploadTask().doInBackground(crashDir.getPath(), url));
            assertEquals(3, crashDir.listFiles().length);

            status[0] = 200;
            // With 200, both .crash files count and are deleted; notes.txt is never posted.
            assertEquals(2, (int) new CrashUploadTask().doInBackground(crashDir.getPath(), url));
            assertEquals("notes.txt", crashDir.list()[0]);
            assertEquals(1, crashDir.list().length);
            // The .crash bodies were posted in both runs; notes.txt in neither.
            assertTrue(bodies.toString(), bodies.contains("a=1") && bodies.contains("a=2") && !bodies.contains("a=3"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void crashWriterWritesJsonThatTheNextInstallReportsAndDeletes() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.set(e));
        CrashWriter.install();
        Throwable own = new IllegalStateException("boom");
        crash(own);
        assertSame(own, previous.get());
        File file = crashDir.listFiles()[0];
        JSONObject written = new JSONObject(FileUtils.readText(file));
        assertEquals("crash", written.getString("type"));
        assertTrue(written.getString("stackTrace").contains("boom"));

        // Turns reporting on, so the second install uploads the file the first one wrote.
        init(false);
        CrashWriter.install();
        long end = System.currentTimeMillis() + 10000;
        // The upload and deletion may finish after install returns, so the test polls for up to 10
        // s.
        while (file.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertFalse(file.exists());
        JSONArray errors = reportedErrors(requests().get(0));
        assertEquals(1, errors.length());
        // The uploaded entry must equal the written JSON exactly.
        assertEquals(written.toString(), errors.getJSONObject(0).toString());
    }

    @Test
    public void reportErrorsPostsMessagesUnderTheAppIdAsJson() throws Exception {
        JSONObject first = new JSONObject().put("code", 1);
        JSONObject second = new JSONObject().put("code", 2);
        ErrorReportRequest.reportErrors(first, second);

        Request<?> request = requests().get(0);
        assertEquals(Request.Method.POST, request.getMethod());
        assertEquals("application/json", request.getHeaders().get("Content-Type"));
        assertTrue(request.getHeaders().get("User-Agent").startsWith(activity.getPackageName() + "/"));
        JSONArray errors = reportedErrors(request);
        assertEquals("[{\"code\":1},{\"code\":2}]", errors.toString());

        // Cancelling the first report lets requests() see only the next one.
        queue.cancelAll(r -> true);
        ErrorReportRequest.reportErrors();
        // An empty call still posts, with an empty error array.
        assertEquals(0, reportedErrors(requests().get(0)).length());
    }

    private void init(boolean reportDisabled) {
        OperateCenter.getInstance().init(activity, new OperateConfig().gameKey("key-1").appId("app-1").reportDisabled(reportDisabled));
    }

    private static void crash(Throwable e) {
        // Calls the installed default handler directly, so no thread actually dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }

    private void write(String name, String text) throws Exception {
        try (FileWriter writer = new FileWriter(new File(crashDir, name))) {
            writer.write(text);
        }
    }

    /** The body must be {"Msgs": {<app id>: {"onekey_report_error": [...]}}}. */
    private static JSONArray reportedErrors(Request<?> request) throws Exception {
        JSONObject body = new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8));
        // Exactly one top-level key and one app id are allowed, so extra fields fail the test.
        assertEquals(1, body.length());
        assertEquals(1, body.getJSONObject("Msgs").length());
        return body.getJSONObject("Msgs").getJSONObject("app-1").getJSONArray("onekey_report_error");
    }

    private List<Request<?>> requests() {
        List<Request<?>> requests = new ArrayList<>();
        // Cancelled requests are skipped; the rest are collected and none is cancelled, since the
        // filter returns false.
        queue.cancelAll(request -> !request.isCanceled() && requests.add(request) && false);
        assertEquals(1, requests.size());
        return requests;
    }
}
