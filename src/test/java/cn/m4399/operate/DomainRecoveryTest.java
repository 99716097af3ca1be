/*
 * Exercises DomainRecovery, which moves a main host to its handy backup after repeated failures
 * and keeps that choice, with an expiry time, in a properties file under a temporary folder. Each
 * test builds a recovery through start, which registers the single main/handy pair, an optional
 * check API, the folder, and a listener that appends "old->new" to changes. The helpers record,
 * records and restoreTime write and read that file directly, so a test can seed an expiry or
 * inspect the one DomainRecovery wrote. The last test serves a local HTTP endpoint and advances
 * the Robolectric main looper so scheduled checks run.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DomainRecoveryTest {

    private static final String MAIN = "main.example.com";
    private static final String HANDY = "handy.example.com";
    private static final String URL = "https://main.example.com/api?x=1";
    private static final String HANDY_URL = "https://handy.example.com/api?x=1";
    /**
     * One hour in milliseconds; the first test allows 60000 ms of slack below now plus HOUR for
     * the time between the switch and its assertion.
     */
    private static final long HOUR = 3600 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Gets one "old->new" entry per switch the listener sees; JUnit makes a new instance for every
     * test, so the list starts empty each time.
     */
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        // Every test runs after OperateCenter has been initialised against a freshly set-up
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCenter.getInstance().init(activity, new OperateConfig());
    }

    @Test
    public void thirdFailureSwitchesToTheHandyDomainAndRecordsIt() throws Exception {
        DomainRecovery recovery = start(null);
        // Two failures (500 and 404) are counted but do not switch yet, so the URL still resolves
        // unchanged.
        recovery.reportHttpStatus(URL, 500);
        recovery.reportHttpStatus(URL, 404);
        assertEquals(URL, recovery.resolveUrl(URL));

        // The third failure switches: the listener gets exactly one entry, main-host URLs are
        // rewritten to the handy host, and hosts outside the pair pass through untouched.
        recovery.reportHttpStatus(URL, 502);
        assertEquals(List.of(MAIN + "->" + HANDY), changes);
        assertEquals(HANDY_URL, recovery.resolveUrl(URL));
        assertEquals("https://other.example.com/", recovery.resolveUrl("https://other.example.com/"));
        // The recorded restore time must lie within a minute below now plus one hour.
        assertTrue(restoreTime() > System.currentTimeMillis() + HOUR - 60000);
    }

    @Test
    public void onlyCountedFailuresOfTheDomainInUseSwitch() throws Exception {
        DomainRecovery recovery = start(null);
        // None of these switch: status 399, error codes -12 and 0, and a 500 on the handy URL,
        // which is not the domain in use; three rounds of each leave changes empty.
        for (int i = 0; i < 3; i++) {
            recovery.reportHttpStatus(URL, 399);
            recovery.reportErrorCode(URL, -12);
            recovery.reportErrorCode(URL, 0);
            recovery.reportHttpStatus(HANDY_URL, 500);
        }
        assertTrue(changes.isEmpty());

        for (int i = 0; i < 3; i++) {
            // Three -13 error codes on the main URL are enough to switch.
            recovery.reportErrorCode(URL, -13);
        }
        assertEquals(List.of(MAIN + "->" + HANDY), changes);
    }

    @Test
    public void recordKeepsTheHandyDomainAcrossRestartsUntilItsTimePasses() throws Exception {
        // A record that expired a second ago is removed during init, and the main host stays in
        // use.
        record(System.currentTimeMillis() - 1000);
        DomainRecovery expired = start(null);
        assertFalse(records().containsKey(HANDY));
        assertEquals(URL, expired.resolveUrl(URL));

        // A record one hour ahead makes a new recovery start on the handy host.
        record(System.currentTimeMillis() + HOUR);
        DomainRecovery recovery = start(null);
        assertEquals(HANDY_URL, recovery.resolveUrl(URL));

        // Moving the pair's restoreAt into the past makes the next resolveUrl return the main URL
        // and drop the record from the file.
        recovery.cycles[0].restoreAt = System.currentTimeMillis() - 1;
        assertEquals(URL, recovery.resolveUrl(URL));
        assertFalse(records().containsKey(HANDY));
    }

    @Test
    public void checkApiFailureExtendsTheHandyDomainAndItsAnswerRestoresTheMain() throws Exception {
        // A one-element array so the handler lambda sees the status the test changes between
        // phases.
        final int[] status = {500};
        // Port 0 lets the system pick a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", exchange -> {
            byte[] body = "ok".getBytes();
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The handy domain is recorded to expire one minute from now.
            long recorded = System.currentTimeMillis() + 60000;
            record(recorded);
            DomainRecovery recovery = start("http://127.0.0.1:" + server.getAddress().getPort() + "/check");
            assertEquals(HANDY_URL, recovery.resolveUrl(URL));

            // Advancing 61 s passes that expiry and starts a check; the server answers 500, so the
            // restore time must move later while the handy URL stays in use.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            // The check's answer arrives off the looper, so idleUntil keeps idling until the file
            // shows a new time.
            idleUntil(() -> restoreTime() != recorded);
            assertTrue(restoreTime() > recorded);
            assertEquals(HANDY_URL, recovery.resolveUrl(URL));

            // With the server now answering 200, advancing past the extended expiry lets the next
            // check bring back the main URL.
            status[0] = 200;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HOUR + 1000));
            idleUntil(() -> URL.equals(recovery.resolveUrl(URL)));
            assertEquals(URL, recovery.resolveUrl(URL));
        } finally {
            server.stop(0);
        }
    }

    /** Runs the main looper until the check's answer has been handled (10 s at most). */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // The loop stops as soon as done is true or 10 s have passed; it never fails by itself, so
        // the caller's next assertion reports a timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private DomainRecovery start(String checkApi) {
        DomainRecovery recovery = new DomainRecovery();
        // No check API means an empty array, not null.
        recovery.init(new String[][]{{MAIN, HANDY}}, checkApi == null ? new String[0] : new String[]{checkApi},
                folder.getRoot().getPath(), (oldDomain, newDomain) -> changes.add(oldDomain + "->" + newDomain));
        return recovery;
    }

    private File recordFile() {
        // The record file lives directly in the temporary folder's root under
        // DomainRecovery.RECORD_FILE_NAME.
        return new File(folder.getRoot(), DomainRecovery.RECORD_FILE_NAME);
    }

    private void record(long restoreAt) throws Exception {
        Properties properties = new Properties();
        // Overwrites the whole file with a single entry: the handy host mapped to its restore time
        // in milliseconds.
        properties.setProperty(HANDY, String.valueOf(restoreAt));
        try (OutputStream out = new FileOutputStream(recordFile())) {
            properties.store(out, null);
        }
    }

    private Properties records() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(recordFile())) {
            properties.load(in);
        }
        return properties;
    }

    private long restoreTime() throws Exception {
        // Long.parseLong throws NumberFormatException when the handy entry is absent.
        return Long.parseLong(records().getProperty(HANDY));
    }
}
