/*
 * Holds optional launch extras and copies the ones that are set onto the intent when
 * GameBoxLauncher starts the game box.
 */
package cn.m4399.operate;

import android.content.Intent;

/**
 * Extras handed to the game box when it is launched.
 */
public class GameBoxExtras {
    static final String EXTRA_TRACE = "trace";
    private String trace;

    /** Tells the game box where the launch came from. */
    public GameBoxExtras trace(String trace) {
        this.trace = trace;
        return this;
    }

    void putInto(Intent intent) {
        // An unset trace adds no extra at all.
        if (trace != null) {
            intent.putExtra(EXTRA_TRACE, trace);
        }
    }
}
