/*
 * Wraps one vivo express view, which arrives already rendered, as an express ad. There are no text
 * or image assets, so the asset getters return "" or null and the binding methods do nothing.
 * render reports the view as rendered to the host's listener, getExpressAdView and
 * getOriginNativeAdData both hand out the view, and destroy detaches it from its parent and drops
 * it.
 */
package com.velrilio.vivo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.List;

/**
 * Express native ad backed by one vivo VivoNativeExpressView, which the SDK hands over already
 * rendered. Exposure, click and close come from the SDK's listener in VivoNativeExpressAdapter,
 * which reads interactionListener, customNativeAdapter and dislikeInteractionCallback.
 */
public final class VivoNativeExpressAdData extends WMNativeAdData {

    /**
     * The only content of the ad; null after destroy.
     */
    private VivoNativeExpressView expressView;
    /**
     * Supplies the network id and the ad info passed with the render success; may be null, which
     * gives id 0 and no render report.
     */
    WMCustomNativeAdapter customNativeAdapter;
    NativeAdInteractionListener interactionListener;
    /**
     * Set only through setDislikeInteractionCallback; null until the host gives one.
     */
    DislikeInteractionCallback dislikeInteractionCallback;

    public VivoNativeExpressAdData(VivoNativeExpressView expressView, WMCustomNativeAdapter customAdapter) {
        this.expressView = expressView;
        this.customNativeAdapter = customAdapter;
    }

    @Override
    public boolean isExpressAd() {
        return true;
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    /**
     * The adapter casts this back to VivoNativeExpressView for click, exposure, close and bid
     * notices.
     */
    @Override
    public View getExpressAdView() {
        return expressView;
    }

    @Override
    public int getNetworkId() {
        return customNativeAdapter != null ? customNativeAdapter.getChannelId() : 0;
    }

    @Override
    public Object getOriginNativeAdData() {
        // The same object as getExpressAdView, returned as Object for the adapter.
        return expressView;
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public int getAdPatternType() {
        // Always 0, as there are no image assets to count.
        return 0;
    }

    @Override
    public String getTitle() {
        // Title, description, icon and CTA are all empty, as the express view carries its own
        // content.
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
     * The view arrives rendered, so render only reports it as rendered, with its current size
     * (0 before it is laid out). Nothing is reported without the listener or the adapter.
     */
    @Override
    public void render() {
        if (expressView != null && interactionListener != null && customNativeAdapter != null) {
            // The report carries the adapter's ad info for this entry alongside the view.
            interactionListener.onADRenderSuccess(customNativeAdapter.getAdInFo(this), expressView, expressView.getWidth(), expressView.getHeight());
        }
    }

    /**
     * No render is used, since the ad's content is the ready view from getExpressAdView.
     */
    @Override
    public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender nativeAdRender) {
        // do nothing
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int placeHolderResId) {
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaLayout) {
    }

    /**
     * No views are registered here; interaction comes from the SDK's listener on the express view.
     */
    @Override
    public void bindViewForInteraction(Context context, View containerView, List<View> clickViews, List<View> creativeViews, View dislikeView) {
    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener listener) {
        // Null is ignored, so an earlier listener stays in place.
        if (listener != null) {
            interactionListener = listener;
        }
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        // Null is ignored, so an earlier callback stays in place.
        if (callback != null) {
            dislikeInteractionCallback = callback;
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener listener) {
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
    }

    /**
     * Takes the view off the screen and drops it; afterwards the adapter skips this entry.
     */
    @Override
    public void destroy() {
        // Only a parent that is a ViewGroup is asked to remove the view; an unattached view is
        // just dropped.
        if (expressView != null && expressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) expressView.getParent()).removeView(expressView);
        }
        expressView = null;
    }
}
