/*
 * Puts an activity's or a dialog's window into sticky immersive full screen by setting one set of
 * system UI flags on its decor view.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Full-screen immersive mode: the status and navigation bars are hidden and come back only for a
 * while when swiped in.
 */
final class ImmersiveUtils {

    /**
     * The LAYOUT flags lay content out as if the bars were gone, so it doesn't jump when they
     * appear; IMMERSIVE_STICKY lets a swipe show them briefly.
     */
    @SuppressWarnings("deprecation")
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ImmersiveUtils() {
    }

    static void applyToActivity(Activity activity) {
        apply(activity.getWindow());
    }

    static void applyToDialog(Dialog dialog) {
        apply(dialog.getWindow());
    }

    @SuppressWarnings("deprecation")
    private static void apply(Window window) {
        // A dialog's window can be null; nothing is done then.
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }
}
