/*
 * Robolectric tests for payWithAli. Each test starts a payment with a fixed order JSON and records
 * the callback result and its thread through keep. The result arrives through the main looper, so
 * await idles that looper and polls until keep has run. Failure reports are read back from a
 * never-started request queue swapped into RequestDispatcher by reflection, and setUp and tearDown
 * must pair so the real queue returns.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.provider.PayInfo;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.RequestDispatcher;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliPayActionTest {

    private FragmentActivity activity;
    private Field queueField;
    private Object previousQueue;
    private RequestQueue queue;
    /**
     * Holds the latest result; await takes it and clears it, so each payment needs its own await.
     */
    private final AtomicReference<AlResult<PayResult>> answer = new AtomicReference<>();
    /**
     * Thread on which keep last ran, used to check where the callback was delivered.
     */
    private final AtomicReference<Thread> callbackThread = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OperateCenter.getInstance().init(activity, new OperateConfig().gameKey("key-1").appId("app-1"));
        // A queue that is never started keeps each report it is given, so the test can read them.
        queueField = RequestDispatcher.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        previousQueue = queueField.get(null);
        queue = new RequestQueue(new NoCache(), request -> {
            throw new AssertionError("no delivery in tests");
        });
        // This is a static field, so the swap affects every caller of RequestDispatcher until
        // tearDown restores it.
        queueField.set(null, queue);
    }

    @After
    public void tearDown() throws Exception {
        queueField.set(null, previousQueue);
        // Queues 6001 for the next payment, the status the table maps to code 1, which the first
        // test expects without queuing one.
        PayTask.answerNext(6001);
    }

    @Test
    public void payWithAliAnswersOnTheCallersLooperWithTheCommodityAsBody() throws Exception {
        PayInfo payInfo = new PayInfo("60 gems");
        // The commodity name is expected verbatim as the order's body field.
        assertEquals("60 gems", PayChannel.aliOrderFields(payInfo).get("body"));
        PayChannel channel = PayChannel.payWithAli(activity, payInfo, payments(), this::keep);
        AlResult<PayResult> result = await();

        assertEquals(1, result.code());
        assertEquals(1, result.data().code());
        // The worker answers on another thread, yet keep must run on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), callbackThread.get());
        assertEquals(1, channel.status());
        assertTrue(reports().isEmpty());
    }

    @Test
    public void resultStatusesMapToCodesAndOnlyFailuresAreReported() throws Exception {
        // Each row holds a result status, the expected code and whether it counts as success (1);
        // for example, 9000 gives code 0 and success, and 1234 gives code 2 and success.
        int[][] cases = {{9000, 0, 1}, {6001, 1, 0}, {6002, 3, 0}, {4000, 3, 0}, {4001, 3, 0}, {1234, 2, 1}};
        for (int[] c : cases) {
            int reportsBefore = reports().size();
            PayTask.answerNext(c[0]);
            PayChannel.payWithAli(activity, new PayInfo("60 gems"), payments(), this::keep);
            AlResult<PayResult> result = await();
            assertEquals("status " + c[0], c[1], result.code());
            assertEquals("status " + c[0], c[2] == 1, result.success());
            // Only code 3 adds one report, so the three code-3 rows leave three reports.
            assertEquals("status " + c[0], c[1] == 3 ? 1 : 0, reports().size() - reportsBefore);
        }
        // Every queued report came from a code-3 row, so whichever comes first must show code 3.
        JSONObject report = new JSONObject(new String(reports().get(0).getBody(), "UTF-8"));
        assertEquals("pay.third.77.invoke_api", report.getString("event"));
        assertEquals(3, report.getInt("code"));
        // The params and sign are joined, with the sign percent-encoded and quoted, and sign_type
        // RSA appended.
        assertEquals("partner=\"1\"&sign=\"s%2Bg%3D\"&sign_type=\"RSA\"", report.getString("data"));
    }

    @Test
    public void paymentWithoutOrderFailsAtOnceUnreported() throws Exception {
        JSONObject payments = payments();
        payments.remove("order");
        PayChannel channel = PayChannel.payWithAli(activity, new PayInfo("60 gems"), payments, this::keep);

        // There is no await here: the failure must reach keep before payWithAli returns.
        assertNotNull(answer.get());
        assertEquals(3, answer.get().code());
        assertEquals(3, channel.status());
        assertTrue(reports().isEmpty());
    }

    private void keep(AlResult<PayResult> result) {
        callbackThread.set(Thread.currentThread());
        answer.set(result);
    }

    private static JSONObject payments() throws Exception {
        return new JSONObject().put("params", "partner=\"1\"").put("sign", "s+g=").put("order", "o1");
    }

    /** Runs the main looper until the worker's answer has come back (10 s at most). */
    private AlResult<PayResult> await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", answer.get());
        return answer.getAndSet(null);
    }

    private List<Request<?>> reports() {
        List<Request<?>> requests = new ArrayList<>();
        // The filter adds each request and returns false, so all are listed and none is cancelled.
        queue.cancelAll(request -> requests.add(request) && false);
        return requests;
    }
}
