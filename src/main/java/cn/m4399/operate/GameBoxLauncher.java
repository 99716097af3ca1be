/*
 * Builds a launch of the game box app with chained setters and starts it from an activity. launch
 * gets the package's launch intent, adds the upgrade action if asked, always adds this app's
 * package name, then the extras. When there is no launch intent it shows a toast instead.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

/**
 * Launches the game box app, for example to upgrade the game through it. When the game box is not
 * installed the player is told so.
 */
public class GameBoxLauncher {
    static final String GAME_BOX_PACKAGE = "com.example.gamebox";
    static final String EXTRA_ACTION = "action";
    static final String EXTRA_PACKAGE = "package";
    private GameBoxExtras extras = new GameBoxExtras();
    private boolean forUpgrade;

    public GameBoxLauncher trace(int traceRes) {
        // The text is resolved now; a later extras(...) call replaces this object and drops the
        // trace.
        extras.trace(ResUtils.getString(traceRes));
        return this;
    }

    /** Asks the game box to upgrade this game. */
    public GameBoxLauncher forUpgrade() {
        forUpgrade = true;
        return this;
    }

    public GameBoxLauncher extras(GameBoxExtras extras) {
        this.extras = extras;
        return this;
    }

    public void launch(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(GAME_BOX_PACKAGE);
        // Null when that package has no launch intent on this device.
        if (intent == null) {
            ToastUtils.show(ResUtils.string("m4399_ope_gamebox_not_installed"));
            return;
        }
        if (forUpgrade) {
            intent.putExtra(EXTRA_ACTION, "upgrade");
        }
        intent.putExtra(EXTRA_PACKAGE, activity.getPackageName());
        extras.putInto(intent);
        activity.startActivity(intent);
    }
}
