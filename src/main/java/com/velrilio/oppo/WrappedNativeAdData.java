/*
 * isExpressAd returning true and isNativeDrawAd returning false mark this as a ready-made view ad.
 * render, getExpressAdView and destroy act on the wrapped template, and getNetworkId asks the
 * adapter for its channel id. Listeners given to the setters are kept in package fields for
 * TempletNativeAdapter to call. After destroy the template is gone, and every method that used it
 * returns null or does nothing.
 */
package com.velrilio.oppo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.List;

/**
 * Adapts a heytap INativeTempletAdView to WMNativeAdData. The template renders its own view, so
 * the text, image and binding methods here return empty values or do nothing. The SDK events reach
 * listener and biddingListener through TempletNativeAdapter, which matches them to this wrapper.
 */
public final class WrappedNativeAdData extends WMNativeAdData {

    /**
     * Set to null by destroy, and every method that uses it checks for null first.
     */
    private INativeTempletAdView originData;
    /**
     * Read only by getNetworkId.
     */
    private WMCustomNativeAdapter adapter;

    /** Told of exposure, click, render success and render failure. */
    NativeAdInteractionListener listener;
    /** Told when the ad is closed. */
    DislikeInteractionCallback biddingListener;

    public WrappedNativeAdData(INativeTempletAdView data, WMCustomNativeAdapter customAdapter) {
        originData = data;
        adapter = customAdapter;
    }

    /**
     * Always true, because this wrapper offers only the template's own view.
     */
    @Override
    public boolean isExpressAd() {
        return true;
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    /**
     * The template's view, null until render() has succeeded.
     */
    @Override
    public View getExpressAdView() {
        // Also null after destroy, since the template is dropped then.
        if (originData != null) {
            return originData.getAdView();
        }
        return null;
    }

    @Override
    public void render() {
        // The result arrives later as onRenderSuccess or onRenderFailed of TempletNativeAdapter.
        if (originData != null) {
            originData.render();
        }
    }

    /**
     * Returns 0 when no adapter was given.
     */
    @Override
    public int getNetworkId() {
        if (adapter != null) {
            return adapter.getChannelId();
        }
        return 0;
    }

    /**
     * Returns the wrapped template object itself, or null after destroy.
     */
    @Override
    public Object getOriginNativeAdData() {
        return originData;
    }

    /**
     * The template gives no interaction type or pattern type, so both getters answer 0.
     */
    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public int getAdPatternType() {
        return 0;
    }

    /**
     * Every text getter returns an empty string rather than null.
     */
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getCTAText() {
        return "";
    }

    /**
     * The list and bitmap getters return null, not empty lists.
     */
    @Override
    public List<String> getImageUrlList() {
        return null;
    }

    @Override
    public List<WMImage> getImageList() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    /**
     * Nothing is bound here, because the template view already holds its own content.
     */
    @Override
    public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender nativeAdRender) {
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> list, int placeHolder) {
    }

    @Override
    public void bindMediaView(Context context, ViewGroup viewGroup) {
    }

    @Override
    public void bindViewForInteraction(Context context, View currentView, List<View> clickViews, List<View> creativeViews, View dislikeView) {
    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener listener) {
        // Null is ignored, so an earlier listener stays in place.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        // Null is ignored, so an earlier callback stays in place.
        if (callback != null) {
            biddingListener = callback;
        }
    }

    /**
     * Media and download listeners are not stored, so they never receive events from this wrapper.
     */
    @Override
    public void setMediaListener(NativeADMediaListener listener) {
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
    }

    @Override
    public void destroy() {
        if (originData != null) {
            // Setting the field to null afterwards makes a second destroy do nothing and makes
            // getExpressAdView answer null.
            originData.destroy();
            originData = null;
        }
    }
}
