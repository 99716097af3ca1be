/*
 * Wraps one vivo NativeResponse as a self-render ad. The getters read title, description, icon and
 * image URLs from the response, getAdPatternType picks a layout from the image count, and
 * connectAdToView builds the host render's view for that layout and swaps it into the container.
 * bindViewForInteraction registers the views with the response and wires the dislike tap to the
 * stored callback. All reads go through nativeResponse, so after destroy they fall back to "" or
 * null.
 */
package com.velrilio.vivo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.czhj.sdk.common.utils.ImageManager;
import com.vivo.ad.nativead.NativeResponse;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts one vivo NativeResponse to a self-render WMNativeAdData. Exposure and click come from the
 * SDK's load listener in VivoNativeAdapter, which tells interactionListener; a tap on the dislike
 * view is reported here.
 */
public final class VivoNativeAdData extends WMNativeAdData {

    /**
     * Source of the network id; may be null, which gives id 0.
     */
    private WMCustomNativeAdapter adapter;
    private NativeResponse nativeResponse;
    /**
     * Package-private and set only by setInteractionListener, so it stays null until the host
     * supplies a listener.
     */
    NativeAdInteractionListener interactionListener;
    /**
     * Read at tap time by the dislike click listener, so a callback set after binding is still
     * used.
     */
    private DislikeInteractionCallback dislikeCallback;

    /**
     * Only the adapter and the response are kept.
     */
    public VivoNativeAdData(Activity activity, WMCustomNativeAdapter customAdapter, NativeResponse nativeResponse) {
        this.adapter = customAdapter;
        this.nativeResponse = nativeResponse;
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public int getNetworkId() {
        return adapter != null ? adapter.getChannelId() : 0;
    }

    /**
     * The adapter casts this back to NativeResponse for click, exposure and bid notices.
     */
    @Override
    public Object getOriginNativeAdData() {
        return nativeResponse;
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    /**
     * Three or more images give 3, one or two give 2; no images, or no response, give 0.
     */
    @Override
    public int getAdPatternType() {
        // For example, four URLs with one empty leave three, giving 3; a response whose URLs are
        // all empty yields an empty list, giving 0.
        List<String> urls = getImageUrlList();
        if (urls != null && urls.size() >= 3) {
            return 3;
        } else if (urls != null && !urls.isEmpty()) {
            return 2;
        }
        return 0;
    }

    @Override
    public String getTitle() {
        // Falls back to "" once destroy has dropped the response.
        return nativeResponse != null ? nativeResponse.getTitle() : "";
    }

    @Override
    public String getDesc() {
        return nativeResponse != null ? nativeResponse.getDesc() : "";
    }

    @Override
    public String getIconUrl() {
        return nativeResponse != null ? nativeResponse.getIconUrl() : "";
    }

    @Override
    public String getCTAText() {
        // A fixed string, the same for every ad and not taken from the response.
        return "查看详情";
    }

    /**
     * Empty URLs are skipped. Null when there is no response or it has no images.
     */
    @Override
    public List<String> getImageUrlList() {
        if (nativeResponse != null) {
            List<String> imgUrls = nativeResponse.getImgUrl();
            // A null or empty list from the response gives null; a list of only empty strings
            // gives an empty list instead.
            if (imgUrls != null && imgUrls.size() > 0) {
                List<String> urls = new ArrayList<>();
                for (String url : imgUrls) {
                    if (!TextUtils.isEmpty(url)) {
                        urls.add(url);
                    }
                }
                return urls;
            }
        }
        return null;
    }

    /**
     * One entry per image URL; the response gives no sizes, so width and height are 0.
     */
    @Override
    public List<WMImage> getImageList() {
        // Mirrors getImageUrlList: null stays null and an empty list gives an empty list.
        List<String> urls = getImageUrlList();
        if (urls == null) {
            return null;
        }
        List<WMImage> wmImages = new ArrayList<>();
        for (final String url : urls) {
            wmImages.add(new WMImage() {
                @Override
                public int getWidth() {
                    return 0;
                }

                @Override
                public int getHeight() {
                    return 0;
                }

                @Override
                public boolean isValid() {
                    // Every entry reports itself valid, since only its URL is known.
                    return true;
                }

                @Override
                public String getImageUrl() {
                    return url;
                }
            });
        }
        return wmImages;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    /**
     * Nothing to render here: the view comes from the host's render in connectAdToView.
     */
    @Override
    public void render() {

    }

    /**
     * The render's view replaces the container's contents; it is bound (and so registered with
     * the response) by renderAdView.
     */
    @Override
    public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender nativeAdRender) {
        if (nativeAdRender != null) {
            // The pattern type is passed so the render can choose a layout for 0, 2 or 3 images.
            View view = nativeAdRender.createView(activity, getAdPatternType());
            // The view is filled before it is added; a null container leaves the filled view
            // unattached.
            nativeAdRender.renderAdView(view, this);
            if (container != null) {
                container.removeAllViews();
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Binds one image per view, up to the shorter of the two lists.
     */
    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int placeHolderResId) {
        List<String> urls = getImageUrlList();
        if (urls != null && imageViews != null) {
            // For example, three image views and five URLs bind three; with two URLs, the third
            // view is left as it was.
            int size = Math.min(imageViews.size(), urls.size());
            for (int i = 0; i < size; i++) {
                // The placeholder shows while loading and also stays when loading fails.
                ImageManager.with(context).load(urls.get(i))
                        .placeholder(placeHolderResId).error(placeHolderResId).into(imageViews.get(i));
            }
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaLayout) {

    }

    /**
     * Registers the ad view with the response, with clickViews and creativeViews as its click
     * targets. A tap on dislikeView is reported as a dislike with index 0 and the "vivo" label.
     */
    @Override
    public void bindViewForInteraction(Context context, View containerView, List<View> clickViews, List<View> creativeViews, View dislikeView) {
        // After destroy the response is gone, so nothing is registered and the dislike view gets
        // no listener.
        if (nativeResponse != null) {
            // Click and creative views go into one list for registerView; a view in both lists
            // appears twice.
            List<View> views = new ArrayList<>();
            if (clickViews != null) {
                views.addAll(clickViews);
            }
            if (creativeViews != null) {
                views.addAll(creativeViews);
            }
            nativeResponse.registerView(containerView, views);
            if (dislikeView != null) {
                // Setting this listener replaces any earlier click listener on the dislike view.
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dislikeCallback != null) {
                            dislikeCallback.onSelected(0, "vivo", true);
                        }
                    }
                });
            }
        }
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
            dislikeCallback = callback;
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener listener) {

    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {

    }

    /**
     * Only the reference is dropped; afterwards the getters return "" or null and binding does
     * nothing.
     */
    @Override
    public void destroy() {
        nativeResponse = null;
    }
}
