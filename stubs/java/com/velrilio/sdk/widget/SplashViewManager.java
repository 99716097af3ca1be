// Stand-in for the ad-mediation host: a plain splash view that draws one self-render native ad.
package com.velrilio.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Puts the ad into the container at the given size (title, image or video, description and a close
 * button) and reports the ad's exposure as show, its clicks as click, its close button (the ad's
 * dislike) as close and its errors as show error.
 */
public class SplashViewManager {

    private final Activity activity;
    private final int width;
    private final int height;
    private final WMNativeAdData adData;
    private final ViewInteractionListener listener;
    private WMNativeAdContainer adContainer;
    private boolean closed;

    /** options are the show's extras; this plain view does not read them. */
    public SplashViewManager(Activity activity, int width, int height, WMNativeAdData adData, Map<String, Object> options, ViewInteractionListener listener) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.adData = adData;
        this.listener = listener;
    }

    public void show(ViewGroup container) {
        if (activity == null || container == null || adData == null) {
            listener.onAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "activity, container or ad is null"));
            return;
        }
        adData.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo adInfo) {
                listener.onAdShow();
            }

            @Override
            public void onADClicked(AdInfo adInfo) {
                listener.onAdClick();
            }

            @Override
            public void onADRenderSuccess(AdInfo adInfo, View view, float width, float height) {
            }

            @Override
            public void onADError(AdInfo adInfo, WindMillError error) {
                listener.onAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        });
        adData.setDislikeInteractionCallback(activity, new WMNativeAdData.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                close();
            }
        });
        adContainer = new WMNativeAdContainer(activity);
        container.removeAllViews();
        container.addView(adContainer, new ViewGroup.LayoutParams(width, height));
        adData.connectAdToView(activity, adContainer, new SplashRender());
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (adContainer != null && adContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) adContainer.getParent()).removeView(adContainer);
        }
        listener.onAdClose();
    }

    private final class SplashRender implements WMNativeAdRender<WMNativeAdData> {

        @Override
        public View createView(Context context, int adPatternType) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            return root;
        }

        @Override
        public void renderAdView(View view, WMNativeAdData ad) {
            LinearLayout root = (LinearLayout) view;
            Context context = root.getContext();

            TextView closeView = new TextView(context);
            closeView.setText("\u00d7");
            closeView.setTextSize(20);
            closeView.setTextColor(Color.BLACK);
            closeView.setPadding(24, 12, 24, 12);
            root.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleView = new TextView(context);
            titleView.setText(ad.getTitle());
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            FrameLayout mediaLayout = new FrameLayout(context);
            mediaLayout.setBackgroundColor(Color.LTGRAY);
            root.addView(mediaLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

            TextView descView = new TextView(context);
            descView.setText(ad.getDesc());
            descView.setTextColor(Color.DKGRAY);
            root.addView(descView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Pattern 4 is a video ad; every other pattern shows its first image.
            if (ad.getAdPatternType() == 4) {
                ad.bindMediaView(context, mediaLayout);
            } else {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mediaLayout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                List<ImageView> imageViews = new ArrayList<>();
                imageViews.add(imageView);
                ad.bindImageViews(context, imageViews, 0);
            }

            List<View> clickViews = new ArrayList<>();
            clickViews.add(titleView);
            clickViews.add(descView);
            List<View> creativeViews = new ArrayList<>();
            creativeViews.add(mediaLayout);
            ad.bindViewForInteraction(activity, root, clickViews, creativeViews, closeView);
        }
    }
}
