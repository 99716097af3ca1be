// Stand-in for the ad-mediation host: one native ad as the host hands it to the app (the adapters fill it).
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

public abstract class WMNativeAdData {

    /** Events of a shown ad. */
    public interface NativeAdInteractionListener {

        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    /** The ad was closed or disliked. */
    public interface DislikeInteractionCallback {

        void onSelected(int position, String value, boolean enforce);
    }

    /** Video events of a native ad. */
    public interface NativeADMediaListener {

        void onVideoLoad();

        void onVideoStart();

        void onVideoPause();

        void onVideoCompleted();

        void onVideoError(WindMillError error);
    }

    /** Download events of an app ad. */
    public interface AppDownloadListener {

        void onIdle();

        void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

        void onDownloadFinished(long totalBytes, String fileName, String appName);

        void onInstalled(String fileName, String appName);
    }

    /** The advertised app's compliance info. */
    public interface AppInfo {

        String getAppName();

        String getVersionName();

        long getVersionCode();

        String getPackageName();

        String getDeveloperName();

        String getPrivacyUrl();

        String getPermissionInfo();

        String getPermissionUrl();

        String getFunctionDescUrl();
    }

    public abstract boolean isExpressAd();

    public abstract boolean isNativeDrawAd();

    public abstract View getExpressAdView();

    public abstract int getNetworkId();

    public abstract Object getOriginNativeAdData();

    public abstract int getInteractionType();

    public abstract int getAdPatternType();

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getIconUrl();

    public abstract String getCTAText();

    public abstract List<String> getImageUrlList();

    public abstract List<WMImage> getImageList();

    public abstract Bitmap getAdLogo();

    /** Null when the ad carries no app info. */
    public AppInfo getAppInfo() {
        return null;
    }

    public abstract void render();

    public abstract void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender nativeAdRender);

    public abstract void bindImageViews(Context context, List<ImageView> imageViews, int placeHolderResId);

    public abstract void bindMediaView(Context context, ViewGroup mediaLayout);

    public abstract void bindViewForInteraction(Context context, View containerView, List<View> clickViews, List<View> creativeViews, View dislikeView);

    public abstract void setInteractionListener(NativeAdInteractionListener listener);

    public abstract void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback);

    public abstract void setMediaListener(NativeADMediaListener listener);

    public abstract void setDownloadListener(AppDownloadListener listener);

    /** Does nothing for ads without video. */
    public void pauseVideo() {
    }

    public void startVideo() {
    }

    public abstract void destroy();
}
