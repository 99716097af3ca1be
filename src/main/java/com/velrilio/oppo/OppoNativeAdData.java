/*
 * Wraps one mobad native advance ad as a WMNativeAdData so the mediation layer can render it with
 * its own views. The constructor hooks the SDK's click, show and error callbacks and starts an
 * asynchronous logo download, while the getters map title, text, icon, images, CTA text and
 * compliance data to the framework's types with empty or null defaults. Rendering expects
 * connectAdToView first, which creates the NativeAdvanceContainer, then bindViewForInteraction,
 * which binds clicks through that container; image and media binding follow the creative type.
 * Listener fields are read when events fire, so they may be set after construction.
 */
package com.velrilio.oppo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.czhj.sdk.common.utils.ImageManager;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;

import java.util.ArrayList;
import java.util.List;

public final class OppoNativeAdData extends WMNativeAdData {

    /**
     * Only stored by setDislikeInteractionCallback; while it is null, bindViewForInteraction
     * attaches no dislike click handler.
     */
    private Activity activity;
    private WMCustomNativeAdapter adapter;
    private DislikeInteractionCallback dislikeCallback;
    private INativeAdvanceData originData;
    private NativeAdInteractionListener interactionListener;
    private NativeADMediaListener mediaListener;
    /**
     * Created in connectAdToView and later handed to the SDK in bindViewForInteraction, so the
     * connect step has to happen first.
     */
    private NativeAdvanceContainer adContainer;
    /**
     * Passed to the adapter and listeners from inside the anonymous SDK callbacks, where this
     * would refer to the callback object.
     */
    private WMNativeAdData nativeAdData = this;
    /**
     * Filled asynchronously by the image loader; stays null until the download finishes and for
     * good if it fails.
     */
    private Bitmap logoBitmap;

    public OppoNativeAdData(Context context, INativeAdvanceData data, final WMCustomNativeAdapter customAdapter) {
        originData = data;
        adapter = customAdapter;
        if (originData != null) {
            // Each SDK event is sent twice: to the app's interaction listener when one is set, and
            // to the custom adapter's matching callNative method.
            originData.setInteractListener(new INativeAdvanceInteractListener() {
                @Override
                public void onClick() {
                    WMLogUtil.d(WMLogUtil.TAG, "onClick()");
                    if (interactionListener != null && customAdapter != null) {
                        interactionListener.onADClicked(customAdapter.getAdInFo(nativeAdData));
                    }
                    if (customAdapter != null) {
                        customAdapter.callNativeAdClick(nativeAdData);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    WMLogUtil.d(WMLogUtil.TAG, "onError:" + code + ":" + msg);
                    if (interactionListener != null && customAdapter != null) {
                        WindMillError error = WindMillError.ERROR_AD_ADAPTER_PLAY;
                        // The error reaches the listener with a message in the form "code : 5 msg
                        // : x" for code 5 and message "x"; the adapter instead gets a
                        // WMAdapterError with the raw code and message.
                        error.setMessage("code : " + code + " msg : " + msg);
                        interactionListener.onADError(customAdapter.getAdInFo(nativeAdData), error);
                    }
                    if (customAdapter != null) {
                        customAdapter.callNativeAdShowError(nativeAdData, new WMAdapterError(code, msg));
                    }
                }

                @Override
                public void onShow() {
                    WMLogUtil.d(WMLogUtil.TAG, "onAdShown()");
                    if (interactionListener != null && customAdapter != null) {
                        interactionListener.onADExposed(customAdapter.getAdInFo(nativeAdData));
                    }
                    if (customAdapter != null) {
                        customAdapter.callNativeAdShow(nativeAdData);
                    }
                }
            });
        }

        // The logo is fetched only when both a context and ad data exist; otherwise getAdLogo
        // returns null.
        if (context != null && originData != null) {
            if (originData.getLogoFile() != null) {
                ImageManager.with(context).getBitmap(originData.getLogoFile().getUrl(), new ImageManager.BitmapLoadedListener() {
                    @Override
                    public void onBitmapLoadFailed() {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        logoBitmap = bitmap;
                    }
                });
            }
        }
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> list, int placeHolder) {
        if (originData != null) {
            // An empty view list returns at once, which also guards the list.get(0) calls below.
            if (list.isEmpty()) {
                return;
            }
            int creativeType = originData.getCreativeType();
            // Types 6 and 7 put the first image file into the first view; type 3 uses the first
            // icon file instead; the other views get nothing.
            if (creativeType == 6 || creativeType == 7) {
                if (originData.getImgFiles() != null && !originData.getImgFiles().isEmpty()) {
                    INativeAdFile file = originData.getImgFiles().get(0);
                    if (file != null) {
                        ImageManager.with(context).load(file.getUrl())
                                .placeholder(placeHolder).error(placeHolder).into(list.get(0));
                    }
                }
            } else if (creativeType == 3) {
                if (originData.getIconFiles() != null && !originData.getIconFiles().isEmpty()) {
                    INativeAdFile file = originData.getIconFiles().get(0);
                    if (file != null) {
                        ImageManager.with(context).load(file.getUrl())
                                .placeholder(placeHolder).error(placeHolder).into(list.get(0));
                    }
                }
            } else if (creativeType == 8) {
                if (originData.getImgFiles() != null) {
                    // Type 8 binds as many images as there are both views and files; three views
                    // and two images bind the first two views only. Creative types not listed here
                    // bind nothing.
                    int size = Math.min(list.size(), originData.getImgFiles().size());
                    for (int i = 0; i < size; i++) {
                        INativeAdFile file = originData.getImgFiles().get(i);
                        if (file != null) {
                            ImageManager.with(context).load(file.getUrl())
                                    .placeholder(placeHolder).error(placeHolder).into(list.get(i));
                        }
                    }
                }
            }
        }


    }

    @Override
    public void bindMediaView(Context context, ViewGroup viewGroup) {
        if (originData != null && viewGroup != null) {
            MediaView mediaView = new MediaView(context);

            // The group is cleared so a fresh MediaView fills it alone at full size before the SDK
            // binds video playback to it.
            viewGroup.removeAllViews();
            viewGroup.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            originData.bindMediaView(context, mediaView, new INativeAdvanceMediaListener() {
                @Override
                public void onVideoPlayComplete() {
                    WMLogUtil.d(WMLogUtil.TAG, "onVideoCompleted");
                    if (mediaListener != null) {
                        mediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoPlayError(int code, String msg) {
                    WMLogUtil.d(WMLogUtil.TAG, "onVideoError:" + code + ":" + msg);
                    if (mediaListener != null) {
                        WindMillError error = WindMillError.ERROR_AD_PLAY;
                        // The SDK code and message are joined with a dash, so code 2 and message
                        // "x" become "2-x".
                        error.setMessage(code + "-" + msg);
                        mediaListener.onVideoError(error);
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    WMLogUtil.d(WMLogUtil.TAG, "onVideoPlayStart()");
                    if (mediaListener != null) {
                        mediaListener.onVideoStart();
                    }
                }
            });

        }


    }

    @Override
    public void bindViewForInteraction(Context context, View currentView, List<View> clickViews, List<View> creativeViews, View dislikeView) {

        if (originData != null) {
            if (clickViews != null && creativeViews != null) {
                // Creative views are appended to the caller's clickViews list itself, so the SDK
                // treats both sets as clickable.
                clickViews.addAll(creativeViews);
            }
            // adContainer comes from connectAdToView; binding uses whatever container that call
            // created.
            originData.bindToView(context, adContainer, clickViews);
            if (dislikeView != null && activity != null) {
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dislikeCallback != null) {
                            // 回调关闭
                            dislikeCallback.onSelected(0, "oppo", true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener listener) {
        // Null listeners are ignored, so an already set listener cannot be cleared through this
        // method.
        if (listener != null) {
            interactionListener = listener;
        }
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {

        // Null arguments leave the stored activity and callback unchanged.
        if (activity != null) {
            this.activity = activity;
        }
        if (callback != null) {
            dislikeCallback = callback;
        }
    }

    @Override
    public void render() {

    }

    @Override
    public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender nativeAdRender) {
        if (container != null) {
            // A new SDK container replaces everything in the framework container, and the rendered
            // view is then placed inside it, so the SDK container wraps the whole ad layout.
            adContainer = new NativeAdvanceContainer(activity);
            adContainer.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (nativeAdRender != null) {
            // The renderer gets the pattern type from getAdPatternType to choose its layout, then
            // fills the view from this object's getters.
            View view = nativeAdRender.createView(activity, getAdPatternType());
            adContainer.removeAllViews();
            adContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            nativeAdRender.renderAdView(view, this);
        }

    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    /**
     * 非模板广告返回false
     */
    @Override
    public boolean isNativeDrawAd() {
        return false;
    }


    @Override
    public int getNetworkId() {

        if (adapter != null) {
            // Uses the custom adapter's channel id; 0 when no adapter was given.
            return adapter.getChannelId();
        }
        return 0;
    }

    @Override
    public Object getOriginNativeAdData() {
        return originData;
    }

    @Override
    public int getInteractionType() {
        // Always 0, whatever the ad data holds.
        return 0;
    }

    @Override
    public int getAdPatternType() {

        if (originData != null) {
            // Creative types map as follows: 3 gives 1, 6, 7 and 15 give 2, 8 gives 3, 13 and 16
            // give 4; anything else, or no data, gives 0. For example creative type 7 returns 2.
            int creativeType = originData.getCreativeType();
            if (creativeType == 3) {
                return 1;
            } else if (creativeType == 6
                    || creativeType == 7
                    || creativeType == 15) {
                return 2;

            } else if (creativeType == 8) {
                return 3;
            } else if (creativeType == 13
                    || creativeType == 16) {
                return 4;
            }
        }

        return 0;
    }

    @Override
    public String getTitle() {
        if (originData != null) {
            return originData.getTitle();
        }
        return "";
    }

    @Override
    public String getDesc() {

        if (originData != null) {
            return originData.getDesc();
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        if (originData != null) {
            List<INativeAdFile> files = originData.getIconFiles();
            if (files != null && files.size() > 0) {
                // Returns the URL of the first icon file, or "" when there are no icons or no
                // data.
                return files.get(0).getUrl();
            }
        }
        return "";
    }

    @Override
    public List<String> getImageUrlList() {
        if (originData != null) {
            List<INativeAdFile> files = originData.getImgFiles();
            if (files != null && files.size() > 0) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    INativeAdFile file = files.get(i);

                    // Files with an empty URL are skipped, so the list can be shorter than the
                    // file list; null is returned when there are no files at all.
                    if (!TextUtils.isEmpty(file.getUrl())) {
                        urls.add(file.getUrl());
                    }
                }
                return urls;
            }
        }

        return null;
    }

    @Override
    public List<WMImage> getImageList() {
        if (originData != null) {
            List<WMImage> wmImages = new ArrayList<>();
            List<INativeAdFile> files = originData.getImgFiles();
            if (files != null && files.size() > 0) {

                for (int i = 0; i < files.size(); i++) {
                    INativeAdFile file = files.get(i);
                    if (file != null) {
                        // Each non-null file becomes an image that reports width and height 0, is
                        // always valid and exposes only its URL; null is returned when there is no
                        // image file.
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
                                return true;
                            }

                            @Override
                            public String getImageUrl() {
                                return file.getUrl();
                            }
                        });
                    }

                }

                return wmImages;
            }
        }
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        // Null until the asynchronous logo download started in the constructor has finished.
        return logoBitmap;
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
    }

    @Override
    public String getCTAText() {
        if (originData != null) {
            return originData.getClickBnText();
        }
        return "";
    }

    @Override
    public AppInfo getAppInfo() {

        if (originData != null) {
            INativeAdvanceComplianceInfo complianceInfo = originData.getComplianceInfo();
            if (complianceInfo != null) {

                // Only the app version and developer name come from the compliance info; the other
                // text fields are "" and the numeric field is 0L. Null is returned when there is
                // no compliance info.
                return new WMNativePrivacyInfo(
                        "",
                        complianceInfo.getAppVersion(),
                        0L,
                        "",
                        complianceInfo.getDeveloperName(),
                        "",
                        "",
                        "",
                        "");
            }
        }

        return null;
    }

    @Override
    public void destroy() {
        if (originData != null) {
            // With the data cleared, the getters fall back to their defaults ("" or null, pattern
            // type 0), and the bind methods do nothing.
            originData = null;
        }
    }



    @Override
    public void setMediaListener(NativeADMediaListener listener) {
        // A null listener leaves the current one in place.
        if (listener != null) {
            mediaListener = listener;
        }
    }

    @Override
    public View getExpressAdView() {
        // Null, since this wrapper is not an express ad and has no SDK-rendered view.
        return null;
    }

}
