/*
 * Initialises OperateCenter first, then runs each feature in turn on the test thread and prints
 * its result. Answers that come from worker threads are caught in AtomicReferences and awaited
 * with waitFor, which idles the main looper so callbacks posted there can run. The upgrade section
 * points the library at a local HttpServer through a system property, then chains check, download
 * and install, each started from the previous callback.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.CouponInfo;
import cn.m4399.operate.CrashReporter;
import cn.m4399.operate.CrashWriter;
import cn.m4399.operate.DomainRecovery;
import cn.m4399.operate.Env;
import cn.m4399.operate.ErrorReportRequest;
import cn.m4399.operate.IdRegistry;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.PayResult;
import cn.m4399.operate.PayViewBinder;
import cn.m4399.operate.PayVipConfig;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.main.upgrade.Upgrade;
import cn.m4399.operate.main.upgrade.UpgradeData;
import cn.m4399.operate.main.upgrade.UpgradeManager;
import cn.m4399.operate.provider.PayInfo;
import cn.m4399.operate.recharge.status.vip.VipCard;
import cn.m4399.operate.support.AlResult;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The operating library called the way the game calls it: init, then each use below once. The
 * upgrade check goes to a plain stand-in upgrade server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateExample {

    @Test
    public void run() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Runs before the crash folder path is built, because Env.appInfo() is null until Env.init
        // has run.
        OperateCenter.getInstance().init(activity, new OperateConfig().gameKey("example-key").portrait(true).appId("example-app"));
        // The folder whose listing shows the files the crash handlers leave, under the library's
        // data folder.
        File crashDir = new File(Env.appInfo().dataDir(), "crash");

        // Pay through the Alipay channel (the stand-in answers "cancelled"): the channel's order
        // fields go into the order that the game's server signs.
        PayInfo payInfo = new PayInfo("60 gems");
        Map<String, String> fields = PayChannel.aliOrderFields(payInfo);
        // Each channel field is appended as &key="value" after the fixed partner and out_trade_no
        // pairs; for example, a field k with value v adds &k="v".
        StringBuilder order = new StringBuilder("partner=\"1\"&out_trade_no=\"o1\"");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            order.append('&').append(field.getKey()).append("=\"").append(field.getValue()).append('"');
        }
        System.out.println("order fields " + fields + ", order " + order);
        final AtomicReference<AlResult<PayResult>> paid = new AtomicReference<>();
        // The order string goes in params, with the signature and the order id beside it.
        JSONObject payments = new JSONObject().put("params", order.toString()).put("sign", "s+g=").put("order", "o1");
        PayChannel channel = PayChannel.payWithAli(activity, payInfo, payments, new ResultCallback<PayResult>() {
            @Override
            public void onResult(AlResult<PayResult> result) {
                paid.set(result);
            }
        });
        // The result arrives on the callback; waitFor idles the main looper for up to ten seconds
        // until it is set.
        waitFor(paid);
        System.out.println("pay: " + paid.get() + ", channel status " + channel.status());

        // CrashReporter: a crash mentioning cn.m4399 leaves a key=value file; the previous handler still runs.
        final AtomicReference<Throwable> previous = new AtomicReference<>();
        // Records the Throwable passed on by the handler ahead of it in the chain.
        Thread.UncaughtExceptionHandler recorder = (t, e) -> previous.set(e);
        // Set as the default before install, so the installed handler has it as its predecessor.
        Thread.setDefaultUncaughtExceptionHandler(recorder);
        CrashReporter.install();
        // Calling the default handler directly stands in for a crash without ending the test
        // thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in cn.m4399.operate"));
        System.out.println("CrashReporter files " + Arrays.toString(crashDir.list()) + ", previous handler got: " + previous.get());

        // CrashWriter: a JSON crash file; the next install reports it through ErrorReportRequest and deletes it.
        // A game installs one of the two handlers, so CrashReporter's file goes first.
        for (File file : crashDir.listFiles()) {
            // Empties the folder so the CrashWriter listing below shows only its own file; delete
            // results are ignored.
            file.delete();
        }
        // Reset before each install, so the next handler chains to the recorder rather than to the
        // handler installed before it.
        Thread.setDefaultUncaughtExceptionHandler(recorder);
        CrashWriter.install();
        Thread.sleep(300);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom again in cn.m4399.operate"));
        // Listed between the crash and the second install, so it holds what the crash wrote before
        // the report removed it.
        String[] written = crashDir.list();
        Thread.setDefaultUncaughtExceptionHandler(recorder);
        // This second install is the one that finds the file and reports it.
        CrashWriter.install();
        Thread.sleep(500);
        System.out.println("CrashWriter files " + Arrays.toString(written) + " -> after report " + Arrays.toString(crashDir.list()));

        // Error report: a JSON POST queued on Volley (its url reaches nothing here).
        ErrorReportRequest.reportErrors(new JSONObject().put("code", 1).put("message", "example error"));
        System.out.println("error report queued");

        // Domain recovery: the third failure switches to the handy domain.
        DomainRecovery recovery = new DomainRecovery();
        recovery.init(new String[][]{{"main.example.com", "handy.example.com"}}, new String[0], Env.appInfo().dataDir(),
                (oldDomain, newDomain) -> System.out.println("domain changed " + oldDomain + " -> " + newDomain));
        for (int i = 0; i < 3; i++) {
            recovery.reportHttpStatus("https://main.example.com/api", 502);
        }
        System.out.println("resolved: " + recovery.resolveUrl("https://main.example.com/api?x=1"));

        // Id registry.
        System.out.println("ids " + IdRegistry.idFor(OperateExample.class) + ", " + IdRegistry.idFor(String.class) + ", sequence " + IdRegistry.nextSequence());

        // Display cutout (none on this display, so the answer may be BAD, or none at all without insets).
        final AtomicReference<AlResult<Integer>> cutout = new AtomicReference<>();
        OperateCenter.getInstance().measureCutout(activity, new ResultCallback<Integer>() {
            @Override
            public void onResult(AlResult<Integer> result) {
                cutout.set(result);
            }
        });
        // Runs looper tasks due within 1.1 seconds; cutout stays null if no answer was posted in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        System.out.println("cutout: " + cutout.get());

        // Manifest checks.
        System.out.println("manifest problems: " + OperateCenter.getInstance().checkManifest(
                new String[]{OperateActivity.class.getName()}, new String[]{"a.MissingService"},
                new String[]{"android.permission.INTERNET"}, new String[]{"missing.dat"}));

        // Pay views: coupon, VIP offer and VIP card.
        ViewGroup views = (ViewGroup) LayoutInflater.from(activity).inflate(ResUtils.layout("m4399_ope_pay_views"), null);
        // Values chosen so the bound text can be checked: money 5 with a minimum recharge of 30.
        CouponInfo coupon = new CouponInfo();
        coupon.type = 1;
        coupon.typeText = "Exclusive";
        coupon.money = 5;
        coupon.minRecharge = 30;
        coupon.name = "<b>Welcome coupon</b>";
        coupon.period = "2026-12-31";
        PayVipConfig.Offer offer = new PayVipConfig.Offer();
        offer.enabled = true;
        offer.level = "2";
        offer.levelName = "VIP2";
        offer.score = 5;
        offer.scoreRate = 2;
        offer.levelScores = new JSONObject();
        // Each level gets score level*10-10 and discount 10-level: level 1 is 0/9, level 2 is
        // 10/8, level 3 is 20/7 and level 4 is 30/6.
        for (int level = 1; level <= 4; level++) {
            offer.levelScores.put(String.valueOf(level), new JSONObject().put("score", level * 10 - 10).put("discount", 10 - level));
        }
        offer.offerKeys = new JSONArray().put("discount");
        // %d0%% prints the discount digit followed by 0 and a percent sign, so discount 8 reads
        // "80%".
        offer.offerFormat = "This order lifts you to %d0%% of the price";
        OperateContext.getInstance().currentOrder().money = 10;
        VipCard card = new VipCard();
        card.levelName = "VIP2";
        card.state = 2;
        card.score = 150;
        card.nextScore = 400;
        card.currentDesc = "Current level";
        // bindVipCard takes only the views, so the card, the order money and the user level are
        // placed in OperateContext beforehand.
        OperateContext.getInstance().payStatus().vipStatus().current = card;
        OperateContext.getInstance().userInfo().vip().level = "2";
        PayViewBinder binder = new PayViewBinder();
        binder.bindCoupon(views, coupon);
        binder.bindVipLevels(views, offer);
        binder.bindVipCard(views);
        // vipInfo is read after bindVipCard, which per its field comment saves the level and score
        // there.
        System.out.println("coupon " + text(views, "m4399_ope_pay_retain_coupon_tv_money") + " / " + text(views, "m4399_ope_pay_retain_coupon_tv_min_recharge")
                + "; offer " + text(views, "m4399_ope_pay_vip_desc") + "; card " + text(views, "m4399_ope_pay_vip_level")
                + text(views, "m4399_ope_pay_vip_level_integral_score") + text(views, "m4399_ope_pay_vip_level_integral_need_score")
                + "; saved " + Env.user().vipInfo);

        // Upgrade: check and show the dialog the answer's type picks (type 9 is none of native,
        // external or redirect), then download and install the apk through UpgradeManager.
        HttpServer server = upgradeServer();
        // Set before checkAndShow, so its check goes to the local server's /check path.
        System.setProperty(UpgradeManager.CHECK_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/check");
        // The latest dialog before the check; the loop below waits until a different one is
        // showing.
        android.app.Dialog measuring = ShadowDialog.getLatestDialog();
        Upgrade.checkAndShow(dialog -> System.out.println("dialog dismissed"));
        // Up to 500 rounds of a 20 ms sleep plus a looper run, about ten seconds in all, waiting
        // for the dialog the type-9 answer brings.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == measuring; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("dialog shown: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        final AtomicReference<UpgradeInfo> checked = new AtomicReference<>();
        // A second, direct check yields the UpgradeInfo that download and install need; it is cast
        // to UpgradeData.
        UpgradeManager.check(new UpgradeProgress<UpgradeInfo>() {
            @Override
            public void onFinished(int code, String msg, UpgradeInfo data) {
                checked.set(data);
            }
        });
        waitFor(checked);
        final AtomicReference<String> steps = new AtomicReference<>();
        final UpgradeData data = (UpgradeData) checked.get();
        UpgradeManager.download(data, new UpgradeProgress<Void>() {
            @Override
            public void onProgress(long... bytes) {
                // bytes[0] is the amount received so far and bytes[1] the total.
                System.out.println("downloaded " + bytes[0] + " of " + bytes[1]);
            }

            @Override
            public void onFinished(int code, String msg, Void ignored) {
                // Install starts only inside the download's finish callback, so it runs after the
                // download has ended.
                UpgradeManager.install(data, new UpgradeProgress<Void>() {
                    @Override
                    public void onFinished(int installCode, String installMsg, Void none) {
                        // The started activity is read from the application's shadow, where
                        // install's intent is recorded.
                        steps.set("download " + code + ", install " + installCode + ": "
                                + shadowOf(activity.getApplication()).getNextStartedActivity());
                    }
                });
            }
        });
        waitFor(steps);
        System.out.println(steps.get());
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** A plain stand-in for the upgrade server: a check answer and a 4 KB apk. */
    private static HttpServer upgradeServer() throws Exception {
        // Port 0 lets the system choose a free port; the apk url is then built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        server.createContext("/", exchange -> {
            // Only /check gets the JSON answer; any other path, including /game.apk, gets 4096
            // zero bytes, matching apk_size.
            byte[] body = exchange.getRequestURI().getPath().equals("/check")
                    ? ("{\"code\":200,\"message\":\"\",\"result\":{\"type\":9,\"version_name\":\"1.0.2\","
                    + "\"apk_size\":4096,\"apk_url\":\"" + apkUrl + "\"}}").getBytes("UTF-8")
                    : new byte[4096];
            // The fixed length sets Content-Length; try-with-resources closes the body stream,
            // which ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String text(ViewGroup parent, String id) {
        // Ids are looked up by resource name through ResUtils; a name with no matching view gives
        // null, and getText then throws.
        return ((TextView) parent.findViewById(ResUtils.id(id))).getText().toString();
    }

    /** Runs the main looper until a worker thread's answer has arrived (10 s at most). */
    private static void waitFor(AtomicReference<?> answer) throws InterruptedException {
        // Returns quietly once the limit is reached, and callers then print whatever the reference
        // holds, possibly null.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
