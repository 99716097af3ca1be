/*
 * Wraps vivo's unified native express ad, where vivo renders the view itself, for the mediation
 * layer. loadAd reads an optional view size from localExtra and a video autoplay setting from
 * serverExtra, builds a UnifiedVivoNativeExpressAd, and its listener wraps each ready
 * VivoNativeExpressView in a VivoNativeExpressAdData stored in adDataList. Clicks, exposures and
 * closes are matched back to items by comparing views, then forwarded to the item's own listeners
 * and to loadListener. adDataList is shared state: loadAd clears it, onAdReady fills it, and
 * isReady, getAdData and sendBidNotification read it.
 */
package com.velrilio.vivo;

import android.app.Activity;
import android.text.TextUtils;

import com.czhj.sdk.logger.SigmobLog;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class VivoNativeExpressAdapter extends NativeAdapterBase{
    private Activity activity;
    WMCustomNativeAdapter customAdapter;
    NativeAdLoadListener loadListener;
    /**
     * Holds VivoNativeExpressAdData items only; every callback casts elements back to that type.
     */
    List<WMNativeAdData> adDataList = new ArrayList<>();
    private NativeExpressAD expressAd;

    /**
     * Kept as a field so the request object stays referenced while loading; destroy drops it.
     */
    private UnifiedVivoNativeExpressAd unifiedExpressAd;
    public VivoNativeExpressAdapter(Activity activity, WMCustomNativeAdapter customAdapter, NativeAdLoadListener loadListener) {
        this.activity = activity;
        this.customAdapter = customAdapter;
        this.loadListener = loadListener;
    }

    /**
     * Starts an asynchronous load; results arrive later through the listener, and any exception
     * thrown while building the request is reported as a load failure.
     */
    @Override
    public final void loadAd(final String posId, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // Clears earlier items so the new load starts empty and isReady is false until
            // onAdReady runs.
            adDataList.clear();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + posId);
            // Width defaults to 340 and height to 0, which leaves the height unset on the request.
            int expressViewWidth = 340;
            int expressViewHeight = 0;
            if (localExtra != null) {
                try {
                    // A missing or zero width falls back to 340; for example a width of "360" and
                    // no height give 360 by 0, so only the width is sent.
                    Object widthObj = localExtra.get("ad_key_width");
                    // the parsed width is only applied once the height has been read as well
                    int parsedWidth = widthObj != null && WMBidUtil.parseInt(String.valueOf(widthObj)) != 0
                            ? WMBidUtil.parseInt(String.valueOf(widthObj)) : 340;
                    Object heightObj = localExtra.get("ad_key_height");
                    // Numbers and numeric strings alike are parsed.
                    if (heightObj != null && WMBidUtil.parseInt(String.valueOf(heightObj)) != 0){
                        expressViewHeight = WMBidUtil.parseInt(String.valueOf(heightObj));
                    }
                    expressViewWidth = parsedWidth;

                } catch (Exception e){
                    // If reading the extras throws, the defaults of 340 and 0 remain in effect and
                    // loading continues.
                    WMLogUtil.d(WMLogUtil.TAG,"expressViewWidth:" + e.getMessage());
                }

            }

            WMLogUtil.d(WMLogUtil.TAG,expressViewWidth + "-----expressViewWidth--------expressViewHeight-------:" + expressViewHeight);

            AdParams.Builder builder = new AdParams.Builder(posId);
            if (serverExtra != null){
                // The value is cast to CharSequence, so a non-text value throws ClassCastException
                // and the outer catch reports a load failure; an empty or unrecognized string
                // leaves the video policy unset.
                Object autoPlayPolicy = serverExtra.get("autoPlayPolicy");
                 if (!TextUtils.isEmpty((CharSequence) autoPlayPolicy)){
                     if (autoPlayPolicy.equals("WIFI")){
                         builder.setVideoPolicy(2);
                     } else if (autoPlayPolicy.equals("ALWAYS")){
                         builder.setVideoPolicy(1);
                     } else if (autoPlayPolicy.equals("NEVER")){
                         builder.setVideoPolicy(2);
                     }
                 }
            }


            // only positive sizes are passed on to the ad request
            if (expressViewWidth > 0) builder.setNativeExpressWidth(expressViewWidth);
            if (expressViewHeight > 0) builder.setNativeExpressHegiht(expressViewHeight);

            // The listener is attached before loadAd is called, so no result callback can be
            // missed.
            unifiedExpressAd = new UnifiedVivoNativeExpressAd(activity, builder.build(), new UnifiedVivoNativeExpressAdListener() {
                @Override
                public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
                    WMLogUtil.d(WMLogUtil.TAG,"onAdReady()");
                    // A null view is reported as a load failure carrying the position id, so the
                    // caller always gets success or failure.
                    if (vivoNativeExpressView == null) {
                        if (loadListener != null) {
                            loadListener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "vivoNativeExpressView is null " + posId));
                        }
                        return;
                    }

                    // Each ready view adds one item, and the whole list is then reported with that
                    // view's price.
                    adDataList.add(new VivoNativeExpressAdData(vivoNativeExpressView,customAdapter));

                    int price = vivoNativeExpressView.getPrice();

                    if (loadListener != null) {

                        loadListener.onNativeAdLoadSuccess(adDataList, price);
                    }
                }
                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onAdFailed---------" + vivoAdError.toString());
                    if (loadListener != null){
                                // vivo's own error code and message are forwarded unchanged.
                                loadListener.onNativeAdFailToLoad(new WMAdapterError(vivoAdError.getCode(), vivoAdError.getMsg()));
                    }
                }
                @Override
                public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onADClicked---------" + vivoNativeExpressView.toString());
                    // Finds the item whose express view equals the clicked one; the item listener
                    // needs both its interactionListener and its adapter for AdInfo, while
                    // loadListener is notified on its own.
                    if (adDataList != null && !adDataList.isEmpty()){
                        for (int i = 0; i<adDataList.size();i++){
                            WMNativeAdData adData = adDataList.get(i);
                            VivoNativeExpressAdData vivoNativeExpressAdData = (VivoNativeExpressAdData)adData;
                            VivoNativeExpressView view = (VivoNativeExpressView) vivoNativeExpressAdData.getExpressAdView();
                            if (view != null && view.equals(vivoNativeExpressView)){
                                if (vivoNativeExpressAdData.interactionListener != null && vivoNativeExpressAdData.customNativeAdapter != null){
                                    vivoNativeExpressAdData.interactionListener.onADClicked(vivoNativeExpressAdData.customNativeAdapter.getAdInFo(vivoNativeExpressAdData));
                                }
                                if (loadListener !=null){
                                    loadListener.onADClicked(adData);
                                }

                            }

                        }
                    }
                }
                @Override
                public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onAdShow---------" + vivoNativeExpressView.toString());
                    // Same view match as onAdClick, but reports an exposure for the matching item.
                    if (adDataList != null && !adDataList.isEmpty()){
                        for (int i = 0; i<adDataList.size();i++){
                            WMNativeAdData adData = adDataList.get(i);
                            VivoNativeExpressAdData vivoNativeExpressAdData = (VivoNativeExpressAdData)adData;
                            VivoNativeExpressView view = (VivoNativeExpressView) vivoNativeExpressAdData.getExpressAdView();
                            if (view != null && view.equals(vivoNativeExpressView)){
                                if (vivoNativeExpressAdData.interactionListener != null && vivoNativeExpressAdData.customNativeAdapter != null){
                                    vivoNativeExpressAdData.interactionListener.onADExposed(vivoNativeExpressAdData.customNativeAdapter.getAdInFo(vivoNativeExpressAdData));
                                }
                                if (loadListener !=null){
                                    loadListener.onADExposure(adData);
                                }

                            }

                        }
                    }
                }
                @Override
                public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onAdClose---------" + vivoNativeExpressView.toString());
                    // A close on a matching view is passed to that item's dislike callback with
                    // the fixed arguments shown; loadListener is not told.
                    if (adDataList != null && !adDataList.isEmpty()){
                        for (int i = 0; i<adDataList.size();i++){
                            VivoNativeExpressAdData vivoNativeExpressAdData = (VivoNativeExpressAdData)adDataList.get(i);
                            VivoNativeExpressView view = (VivoNativeExpressView) vivoNativeExpressAdData.getExpressAdView();
                            if (view != null && view.equals(vivoNativeExpressView)){
                                if (vivoNativeExpressAdData.dislikeInteractionCallback != null){
                                    vivoNativeExpressAdData.dislikeInteractionCallback.onSelected(0,"vivo",true);
                                }
                            }

                        }
                    }
                }
            });
            // Sends the request only after the size, policy and listener are all set.
            unifiedExpressAd.loadAd();
        }catch (Throwable throwable){
            // Reports the thrown error's message as a generic adapter load failure.
            SigmobLog.i(getClass().getSimpleName() + " catch throwable " + throwable);
            if (loadListener != null) {
                loadListener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),throwable.getMessage()));
            }
        }

    }

    @Override
    public final boolean isReady() {
        // True once any view has been wrapped; shown or closed ads still count.
        return !adDataList.isEmpty();
    }

    /**
     * Sends the bidding outcome to every loaded view; the price string is truncated to an int, so
     * "8.9" is sent as 8.
     */
    @Override
    public final void sendBidNotification(boolean isWin, String price) {

        try {
            if (adDataList != null && !adDataList.isEmpty())
                for (int i = 0;i < adDataList.size(); i++){
                    VivoNativeExpressView nativeExpress = (VivoNativeExpressView) ((VivoNativeExpressAdData) adDataList.get(i)).getExpressAdView();
                    if (nativeExpress != null){
                        if (isWin){
                            nativeExpress.sendWinNotification((int) Double.parseDouble(price));
                        }else {
                            nativeExpress.sendLossNotification(1, (int) Double.parseDouble(price), 10, "");
                        }

                    }
                }
        }catch (Exception e){
            // A null or non-numeric price makes parseDouble throw, which is caught here, so no
            // notification is sent for any view.
            e.printStackTrace();
        }

    }

    /**
     * Only releases the references; adDataList is kept, so getAdData and isReady still see the
     * last loaded items.
     */
    @Override
    public final void destroy() {
        if (expressAd != null) {
            expressAd = null;
        }
        unifiedExpressAd = null;
    }

    @Override
    public final List<WMNativeAdData> getAdData() {
        // Returns the live list rather than a copy.
        return adDataList;
    }

}
