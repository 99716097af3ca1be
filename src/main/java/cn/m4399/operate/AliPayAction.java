/*
 * Runs an Alipay payment with PayTask on a worker thread and turns the returned status string into
 * a PayResult. pay builds the signed order string from the payment JSON, calls beforePay and
 * updateStatus(2), and blocks in PayTask.pay off the calling thread. It then posts the raw result
 * to a Handler bound to the calling thread's Looper. That Handler parses the resultStatus value,
 * sends an invoke event for code 3 outcomes, and hands the result to the callback. extraParams
 * adds the commodity name as 'body' to the order request.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.provider.PayInfo;
import cn.m4399.operate.provider.ProviderManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

class AliPayAction extends PayChannel {

    /**
     * Tags the worker's result message; the Handler callback acts on no other message.
     */
    private static final int MSG_PAY_RESULT = 1;

    /**
     * Scans the semicolon-separated pairs for one starting with 'resultStatus' and parses the text
     * between its first '{' and last '}'. Example: 'resultStatus={6001};memo={}' gives 6001, which
     * maps to code 1, not successful. If no pair matches, the status stays 0 and falls to the
     * default branch. Text between the braces that is not a number throws NumberFormatException.
     */
    private AlResult<PayResult> parseResultStatus(String result) {
        String[] resultParams = result.split(";");
        int resultStatus = 0;
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = Integer.parseInt(resultParam.substring(resultParam.indexOf("{") + 1,
                        resultParam.lastIndexOf("}")));
            }
        }
        // 4000, 4001 and 6002 all map to code 3, the only code the Handler reports as an invoke
        // event. Any other value gets code 2, flagged true, with the processing message.
        switch (resultStatus) {
            case 9000:
                return toPayResult(new AlResult<>(0, true, ResUtils.string("m4399_ope_pay_status_success_details")));
            case 6001:
                return toPayResult(new AlResult<>(1, false, ResUtils.string("m4399_ope_pay_status_cancelled_details")));
            case 6002:
                return toPayResult(new AlResult<>(3, false, ResUtils.string("m4399_ope_pay_impl_ali_pay_network_error")));
            case 4000:
                return toPayResult(new AlResult<>(3, false, ResUtils.string("m4399_ope_pay_impl_ali_pay_system_abnormal")));
            case 4001:
                return toPayResult(new AlResult<>(3, false, ResUtils.string("m4399_ope_pay_status_failed_details_e_data")));
            default:
                return toPayResult(new AlResult<>(2, true, ResUtils.string("m4399_ope_pay_status_processing_details")));
        }
    }

    @Override
    protected boolean validate(JSONObject payments) {
        // Both 'params' and 'order' must be present in the payment JSON.
        return new JsonValidator().require("params").require("order").validate(payments);
    }

    @Override
    protected Map<String, String> extraParams() {
        // Reads the current PayInfo from ProviderManager; its commodity name becomes the 'body'
        // parameter.
        PayInfo pi = ProviderManager.instance().payInfo();
        return new ChainedMap<String, String>().chain("body", pi.commodity.name);
    }

    @Override
    protected void pay(@NonNull final FragmentActivity activity, JSONObject payments, final ResultCallback<PayResult> callback) {
        beforePay();
        // The server params are followed by the encoded sign in double quotes and a fixed RSA
        // sign_type, giving params&sign="<encoded>"&sign_type="RSA".
        final String payParams = payments.optString("params") + "&sign=\"" + StringCodec.encode(payments.optString("sign")) + "\"&sign_type=\"RSA\"";
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_PAY_RESULT) {
                    AlResult<PayResult> result = parseResultStatus((String) msg.obj);
                    if (result.code() == 3) {
                        reportPayInvoke(result.code(), payParams, result.message());
                    }
                    callback.onResult(result);
                }
                // Returning false leaves the message unconsumed by this callback.
                return false;
            }
        });
        // PayTask.pay blocks until the Alipay flow returns, so it runs on a fresh thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask task = new PayTask(activity);
                Logger.debug("AliPay pay will start: %s", task.getVersion());
                // Status 2 is pushed through updateStatus before the blocking call starts.
                int sdkPayRet = 2;
                updateStatus(sdkPayRet);
                String result = task.pay(payParams, true);
                Logger.debug("AliPay(%s) result: %s", task.getVersion(), result);
                handler.obtainMessage(MSG_PAY_RESULT, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Sends a 'pay.third.77.invoke_api' event that carries the full order string, the result
     * message and the code.
     */
    private void reportPayInvoke(int code, String payParams, String message) {
        new EventReport().event(String.format("pay.third.%s.invoke_api", "77"))
                .data(payParams)
                .message(message)
                .code(code)
                .commit();
    }
}
