/*
 * Starts an endless rotation on an image view; it stops only when the view's animation is cleared.
 */
package cn.m4399.operate;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Spins a loading image around its centre until its animation is cleared.
 */
public final class LoadingAnimation {
    private static final long TURN_MS = 1000;

    private LoadingAnimation() {
    }

    public static void start(ImageView view) {
        // RELATIVE_TO_SELF with 0.5f puts the pivot at the view's centre.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(TURN_MS);
        rotate.setRepeatCount(Animation.INFINITE);
        // Linear timing keeps the speed steady, so each turn of TURN_MS flows into the next
        // without slowing.
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }
}
