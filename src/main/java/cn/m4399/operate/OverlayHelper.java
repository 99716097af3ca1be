/*
 * Lets dialogs and activities draw into the display cutout area and measures the cutout.
 * measureCutoutWidth shows a fully transparent, full-width dialog and waits for its decor view to
 * run a posted task. That task reads the root WindowInsets, sets the static hasDisplayCutout flag,
 * optionally reports the cutout width through the callback, and dismisses the dialog. A
 * main-looper timer dismisses the dialog after one second if that task has not finished.
 * getOverlayType always returns the short-edges cutout mode, which is applied to both the given
 * layout params and the measuring dialog.
 */
package cn.m4399.operate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.AbsDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class OverlayHelper {

    /**
     * Written by measureCutoutWidth once insets are available; false until then.
     */
    static boolean hasDisplayCutout;

    @TargetApi(28)
    void applyLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = getOverlayType();
    }

    void applyActivity(Activity container) {
        ImmersiveUtils.applyToActivity(container);
    }

    void applyDialog(Dialog container) {
        ImmersiveUtils.applyToDialog(container);
    }

    /**
     * The callback runs only when notifyNow is true and insets were obtained; otherwise only
     * hasDisplayCutout may change and the callback never fires.
     */
    void measureCutoutWidth(Activity container, final ResultCallback<Integer> callback, final boolean notifyNow) {
        final AbsDialog dialog = createTransparentDialog(container);
        final View dialogView = dialog.getWindow().getDecorView();
        final AtomicBoolean callbackCalled = new AtomicBoolean(false);
        if (dialogView != null) {
            // Posting defers the read until the dialog's view is attached, because
            // getRootWindowInsets returns null on an unattached view.
            dialogView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInset = dialogView.getRootWindowInsets();
                    if (windowInset != null) {
                        hasDisplayCutout = windowInset.getDisplayCutout() != null;

                        if (notifyNow) {
                            reportCutoutWidth(windowInset.getDisplayCutout(), callback);
                        }
                    }
                    dialog.dismiss();
                    // Marks completion so the timeout runnable skips its own dismiss.
                    callbackCalled.set(true);
                }
            });
        }
        // Dismiss the dialog anyway if the measurement did not run in time.
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!callbackCalled.get()) {
                            dialog.dismiss();
                        }
                    }
                }, 1000);
    }

    private AbsDialog createTransparentDialog(Activity container) {
        // The dialog binds no views; it exists only to attach a window whose insets can be read.
        AbsDialog dialog = new AbsDialog(container, new AbsDialog.Options()
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .theme(ResUtils.style("m4399.Operate.Theme.Dialog.Fullscreen"))
                .layout(ResUtils.layout("m4399_ope_support_dialog_confirm_message"))) {
            @Override
            protected void initView() {
            }

            @Override
            protected void bindData() {
            }
        };
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Alpha 0 keeps the measuring window invisible while it is shown.
        layoutParams.alpha = 0f;
        layoutParams.layoutInDisplayCutoutMode = getOverlayType();
        dialog.getWindow().setAttributes(layoutParams);
        // Shown immediately, so the decor view that measureCutoutWidth posts to belongs to a live
        // window.
        dialog.show();
        return dialog;
    }

    @TargetApi(28)
    private void reportCutoutWidth(DisplayCutout cutout, ResultCallback<Integer> callback) {
        // Uses only the first bounding rect: its horizontal span in portrait, its vertical span
        // otherwise. Example: a portrait rect with left 400 and right 680 gives 280. An empty rect
        // list reports OK with 0, and a null cutout reports BAD with 0.
        int width = 0;
        if (cutout != null) {
            int left, right;
            List<Rect> rects = cutout.getBoundingRects();
            if (rects.size() > 0) {
                if (OperateCenter.getInstance().getConfig().isPortrait()) {
                    right = rects.get(0).right;
                    left = rects.get(0).left;
                } else {
                    right = rects.get(0).bottom;
                    left = rects.get(0).top;
                }
                width = right - left;
            } else {
                width = 0;
            }
            callback.onResult(new AlResult<>(AlResult.OK, width));
        } else {
            callback.onResult(new AlResult<>(AlResult.BAD, 0));
        }
    }

    private int getOverlayType() {
        return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
