/*
 * Process-wide singleton from which the library reads game state. init stores the activity, and
 * payInfo is a plain field that is set and read. deviceId and currentUser are fetched anew on each
 * call.
 */
package cn.m4399.operate.provider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.provider.Settings;

import cn.m4399.operate.Env;

import java.lang.ref.WeakReference;

/**
 * What the library knows of the running game: its current activity, the device, the signed-in
 * user and the payment in progress.
 */
public class ProviderManager {

    private static final ProviderManager INSTANCE = new ProviderManager();

    /**
     * A weak reference lets the activity be collected. currentActivity() therefore returns null
     * before init and after the activity is gone.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private PayInfo payInfo;

    private ProviderManager() {
    }

    public static ProviderManager instance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity currentActivity() {
        return activity.get();
    }

    public PayInfo payInfo() {
        return payInfo;
    }

    public void payInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /** The device's ANDROID_ID. */
    @SuppressLint("HardwareIds")
    public String deviceId() {
        return Settings.Secure.getString(Env.appContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public Env.User currentUser() {
        return Env.user();
    }
}
