// Stand-in for TapTap's ad SDK: the loader of feed, reward video and splash ads. A load answers
// later on the main looper: ads for a space id above 0, else an error.
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TapAdNative {

    private static final int ERROR_NO_AD = 400;

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TapFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TapSplashAd ad);
    }

    private final Context context;
    private final TapAdManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean paused;

    TapAdNative(Context context, TapAdManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public void loadFeedAd(final AdRequest request, final FeedAdListener listener) {
        handler.post(() -> {
            if (request.spaceId <= 0) {
                listener.onError(ERROR_NO_AD, "no ad for space id " + request.spaceId);
                return;
            }
            List<TapFeedAd> ads = new ArrayList<>();
            for (Object price : manager.bidPrices(request.spaceId)) {
                ads.add(new TapFeedAd(context, price, manager.downloadApp(request.spaceId)));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(final AdRequest request, final RewardVideoAdListener listener) {
        handler.post(() -> {
            if (request.spaceId <= 0) {
                listener.onError(ERROR_NO_AD, "no ad for space id " + request.spaceId);
                return;
            }
            TapRewardVideoAd ad = new TapRewardVideoAd(manager.bidPrices(request.spaceId)[0]);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadSplashAd(final AdRequest request, final SplashAdListener listener) {
        handler.post(() -> {
            if (request.spaceId <= 0) {
                listener.onError(ERROR_NO_AD, "no ad for space id " + request.spaceId);
                return;
            }
            listener.onSplashAdLoad(new TapSplashAd(manager.bidPrices(request.spaceId)[0]));
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Loads not yet answered are dropped.
     */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
