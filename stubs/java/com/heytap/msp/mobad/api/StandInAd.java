// Stand-in for the HeyTap mobile ad SDK: the common part of its ad objects (not part of the SDK's API).
package com.heytap.msp.mobad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * What every stand-in ad shares: its placement, its ECPM (set by a run per placement, default 0),
 * the bid ECPM the adapter sets and the last rank notice it sent. Answers go to the main looper,
 * never inside the call that asked.
 */
public abstract class StandInAd {

    /** Failure code of a load without a placement id. */
    public static final int CODE_NO_PLACEMENT = 10001;
    protected static final String MSG_NO_PLACEMENT = "placement id is empty";
    /** Failure code of a render after the ad or its loader was destroyed. */
    protected static final int CODE_DESTROYED = 10002;
    protected static final String MSG_DESTROYED = "ad destroyed";

    private static final Map<String, int[]> ECPMS = new HashMap<>();

    protected final String placementId;
    private final int ecpm;
    private int bidECPM;
    private String rankNotice;
    /** Set by destroyAd; answers still pending are then dropped. */
    protected boolean destroyed;
    /** The placeholder while it is shown full screen. */
    private View fullScreenView;

    protected StandInAd(String placementId, int ecpm) {
        this.placementId = placementId;
        this.ecpm = ecpm;
    }

    /**
     * Sets the ECPMs a placement answers with: one ad per value for native loads (one ad at 0 when
     * none is set), the first value for single ads. Setting none goes back to that default.
     */
    public static void setECPM(String placementId, int... ecpms) {
        ECPMS.put(placementId, ecpms);
    }

    protected static int[] ecpmsOf(String placementId) {
        int[] ecpms = ECPMS.get(placementId);
        return ecpms == null || ecpms.length == 0 ? new int[]{0} : ecpms;
    }

    protected static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected static boolean hasPlacement(String placementId) {
        return !TextUtils.isEmpty(placementId);
    }

    public static <T extends Context> T requireContext(T context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return context;
    }

    /** The plain placeholder an ad shows: a coloured box saying "ad", tagged with the ad. */
    protected View placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("ad " + placementId);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x60, 0xA8));
        view.setGravity(Gravity.CENTER);
        view.setTag(this);
        return view;
    }

    /** Calls onShow once the view is attached to a window, i.e. once a person can see it. */
    protected static void onAttached(View view, final Runnable onShow) {
        if (view.isAttachedToWindow()) {
            post(onShow);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShow.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * Puts the placeholder over the activity's content and calls onShow once it is on screen.
     * Clicking it calls click().
     */
    protected void showFullScreen(Activity activity, Runnable onShow) {
        fullScreenView = placeholder(activity);
        fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(fullScreenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onAttached(fullScreenView, onShow);
    }

    /** Takes the full-screen placeholder away; false when none is shown. */
    protected boolean hideFullScreen() {
        if (fullScreenView == null) {
            return false;
        }
        if (fullScreenView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fullScreenView.getParent()).removeView(fullScreenView);
        }
        fullScreenView = null;
        return true;
    }

    protected boolean isShowingFullScreen() {
        return fullScreenView != null;
    }

    /** What a person's click on the ad does. */
    public abstract void click();

    public void destroyAd() {
        destroyed = true;
        hideFullScreen();
    }

    /**
     * Here the price is the one setECPM set for the placement when the ad was made (0 when unset),
     * not one the SDK's ad server sent with the ad.
     */
    public int getECPM() {
        return ecpm;
    }

    public void setBidECPM(int bidECPM) {
        this.bidECPM = bidECPM;
    }

    public int getBidECPM() {
        return bidECPM;
    }

    public void notifyRankWin(int winPrice) {
        rankNotice = "win:" + winPrice;
    }

    public void notifyRankLoss(int reason, String winBidder, int winPrice) {
        rankNotice = "loss:" + reason + ":" + winBidder + ":" + winPrice;
    }

    /** The last rank notice, "win:price" or "loss:reason:bidder:price"; null before any. */
    public String getRankNotice() {
        return rankNotice;
    }
}
