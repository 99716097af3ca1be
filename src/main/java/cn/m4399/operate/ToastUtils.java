/*
 * Shows short toasts from any thread by posting to the main looper. The string is resolved on the
 * caller's thread and the toast is built on the main thread.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts shown on the main thread with the app context.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /** A blank (0) string id shows nothing. */
    public static void show(int stringResId) {
        if (stringResId != 0) {
            show(ResUtils.getString(stringResId));
        }
    }

    public static void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Env's context is read when the post runs, not when show was called.
                Toast.makeText(Env.appContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
