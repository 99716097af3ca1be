/*
 * Base of the payment channels and the game's entry point for Alipay. payWithAli stores the pay
 * info on ProviderManager and checks the signed payment with validate. It then either answers a
 * failed result at once or runs pay. In both paths the channel's status is set to the result code
 * before the game's callback runs. Subclasses supply validate, extraParams and pay, and beforePay
 * resets the status when a new payment starts.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.provider.PayInfo;
import cn.m4399.operate.provider.ProviderManager;
import cn.m4399.operate.support.AlResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * A way to pay. A channel checks the payment the server signed, then pays it and answers a
 * {@link PayResult}; its status follows the payment (-1 before any, then the result codes).
 */
public abstract class PayChannel {

    static final int STATUS_NONE = -1;
    private static final int CODE_FAILED = 3;

    /**
     * Volatile, so a status written on one thread is seen by status() calls on another.
     */
    private volatile int status = STATUS_NONE;

    /**
     * The game's entry: pays {@code payments} (the signed "params", "sign" and "order") for
     * {@code payInfo} through the Alipay channel. Must be called on a thread with a Looper; the
     * result comes back on it. An invalid payment answers a failed result (code 3) at once.
     */
    public static PayChannel payWithAli(@NonNull FragmentActivity activity, PayInfo payInfo, JSONObject payments,
            final ResultCallback<PayResult> callback) {
        final PayChannel channel = new AliPayAction();
        // Stored before the check, so ProviderManager has the pay info even when validation fails.
        ProviderManager.instance().payInfo(payInfo);
        if (!channel.validate(payments)) {
            AlResult<PayResult> result = channel.toPayResult(new AlResult<>(CODE_FAILED, false,
                    ResUtils.string("m4399_ope_pay_status_failed_details_e_params")));
            // Set before the callback, so a callback that reads status() sees this payment's code,
            // here 3.
            channel.updateStatus(result.code());
            callback.onResult(result);
            return channel;
        }
        channel.pay(activity, payments, new ResultCallback<PayResult>() {
            @Override
            public void onResult(AlResult<PayResult> result) {
                // Same order as the failed path: the status first, then the game's callback.
                channel.updateStatus(result.code());
                callback.onResult(result);
            }
        });
        return channel;
    }

    /**
     * The Alipay channel's fields for the order request of {@code payInfo} ("body" is its commodity
     * name), which the game puts into the order before its server signs it.
     */
    public static Map<String, String> aliOrderFields(PayInfo payInfo) {
        ProviderManager.instance().payInfo(payInfo);
        // A fresh channel is made only to read its fields; it is never paid.
        return new AliPayAction().extraParams();
    }

    protected abstract boolean validate(JSONObject payments);

    /** Fields this channel adds to the order request. */
    protected abstract Map<String, String> extraParams();

    protected abstract void pay(@NonNull FragmentActivity activity, JSONObject payments, ResultCallback<PayResult> callback);

    /** A new payment starts: the status of the last one is cleared. */
    protected void beforePay() {
        Logger.debug("%s pay starts", getClass().getSimpleName());
        updateStatus(STATUS_NONE);
    }

    protected void updateStatus(int status) {
        this.status = status;
    }

    public int status() {
        return status;
    }

    protected AlResult<PayResult> toPayResult(AlResult<?> result) {
        // Copies the code, success flag and message, and wraps the code and message again as the
        // PayResult payload. So code 3 with a params message gives a PayResult with code 3 and
        // that message.
        return new AlResult<>(result.code(), result.success(), result.message(),
                new PayResult(result.code(), result.message()));
    }
}
