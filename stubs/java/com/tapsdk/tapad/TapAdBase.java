// Stand-in for TapTap's ad SDK: what its feed, reward video and splash ads share (media extra info
// with the bid price, win/loss notices, dispose, the shown report, the plain views a person acts on).
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public abstract class TapAdBase {

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mediaExtraInfo;
    private Map<String, Object> winNotification;
    private Map<String, Object> lossNotification;
    boolean disposed;

    TapAdBase(Object bidPrice) {
        if (bidPrice != null) {
            mediaExtraInfo = new HashMap<>();
            mediaExtraInfo.put("bid_price", bidPrice);
        } else {
            mediaExtraInfo = null;
        }
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    /**
     * Both notices are only stored, for getWinNotification and getLossNotification to return;
     * nothing reaches an ad server as it does through the SDK's bidding calls.
     */
    public void sendWinNotification(Map<String, Object> ext) {
        winNotification = ext;
    }

    public void sendLossNotification(Map<String, Object> ext) {
        lossNotification = ext;
    }

    /**
     * The last win notice the ad was sent, for a run to read.
     */
    public Map<String, Object> getWinNotification() {
        return winNotification;
    }

    /**
     * The last loss notice the ad was sent, for a run to read.
     */
    public Map<String, Object> getLossNotification() {
        return lossNotification;
    }

    /**
     * Events not yet delivered are dropped.
     */
    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs shown (later, on the main looper) once the view is in a window.
     */
    void whenShown(View view, final Runnable shown) {
        if (view.isAttachedToWindow()) {
            handler.post(shown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                handler.post(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * A plain view of the ad: its picture ("ad" on a solid colour) or one of its buttons.
     */
    static TextView label(Context context, String text, int background, int textColor, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 12, 24, 12);
        view.setBackgroundColor(background);
        view.setTextColor(textColor);
        if (onClick != null) {
            view.setOnClickListener(onClick);
        }
        return view;
    }
}
