/*
 * Finishes the given activity together with those below it in its task that share its affinity,
 * then kills the current process whether or not an activity was given.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Process;

/**
 * Ends the game: finishes its activities and then its process.
 */
public final class AppExit {

    private AppExit() {
    }

    public static void exit(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }
}
