/*
 * Wraps the vivo native ad request for the mediation layer. loadAd builds a VivoNativeAd for the
 * placement, and its anonymous NativeAdListener turns each returned NativeResponse into a
 * VivoNativeAdData kept in adDataList. Load results, clicks and exposures are forwarded to
 * loadListener; clicks and exposures also go to the matching item's own interactionListener.
 * adDataList is the shared state: loadAd clears it, the load callback fills it, and isReady,
 * getAdData and sendBidNotification read it, so those three only see data after a successful load.
 */
package com.velrilio.vivo;

import android.app.Activity;

import com.czhj.sdk.logger.SigmobLog;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final  class VivoNativeAdapter extends NativeAdapterBase {
    Activity activity;
    WMCustomNativeAdapter customAdapter;
    NativeAdLoadListener loadListener;
    /**
     * Filled only by onADLoaded; holds VivoNativeAdData items, and the callbacks and
     * sendBidNotification cast every element back to that type.
     */
    List<WMNativeAdData> adDataList = new ArrayList<>();

    /**
     * Kept as a field so the request object stays referenced while the ad loads; destroy drops it.
     */
    private VivoNativeAd vivoNativeAd;

    public VivoNativeAdapter(Activity activity, WMCustomNativeAdapter customAdapter, NativeAdLoadListener loadListener) {
        this.activity = activity;
        this.customAdapter = customAdapter;
        this.loadListener = loadListener;
    }

    /**
     * Starts an asynchronous load; the result arrives later through the listener callbacks, and
     * any exception thrown while building the request is reported as a load failure instead.
     */
    @Override
    public final void loadAd(final String placementId, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // Clears the previous load's items so a reload never mixes old and new responses and
            // isReady is false until the new callback arrives.
            adDataList.clear();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);

            NativeAdParams.Builder builder = new NativeAdParams.Builder(placementId);
            // Asks vivo for as many ads as the mediation layer requested, so one callback can
            // deliver several responses.
            builder.setAdCount(customAdapter.getAdCount());

            vivoNativeAd = new VivoNativeAd(activity, builder.build(), new NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeResponse> list) {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onADLoaded---------");
                    // An empty or null result is reported as a failure carrying the placement id,
                    // so the caller always gets either a success or a failure.
                    if (list == null || list.isEmpty()) {
                        if (loadListener != null) {
                            loadListener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "list is null or size be 0 " + placementId));
                        }
                        return;
                    }
                    // Keeps the first nonzero price across the responses: for prices 0, 50, 80 the
                    // loop stores 50 and ignores 80; if all are 0 the reported price stays 0.
                    int price = 0;
                    for (int i = 0; i < list.size(); i++) {
                        NativeResponse nativeResponse = list.get(i);
                        if (price == 0){
                            price = nativeResponse.getPrice();
                        }

                        adDataList.add(new VivoNativeAdData( activity,customAdapter, nativeResponse));
                    }

                    if (loadListener != null){
                        // Passes the same list object the adapter keeps, so later changes to
                        // adDataList are visible to the receiver.
                        loadListener.onNativeAdLoadSuccess(adDataList,price);
                    }

                }
                @Override
                public void onNoAD(AdError adError) {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onNoAD---------" + adError.toString());
                    if (loadListener != null){
                            // vivo's own error code and message are forwarded unchanged, unlike
                            // the adapter's generic load error code.
                            loadListener.onNativeAdFailToLoad(new WMAdapterError(adError.getErrorCode(), adError.getErrorMsg()));
                    }
                }
                @Override
                public void onClick(NativeResponse nativeResponse) {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onClick---------" + nativeResponse.hashCode());
                    // Finds the item whose wrapped NativeResponse equals the clicked one and
                    // notifies both its interactionListener and loadListener; nothing is sent when
                    // no item matches.
                    if (adDataList != null && !adDataList.isEmpty()){
                        for (int i = 0; i<adDataList.size();i++){
                            WMNativeAdData adData = adDataList.get(i);
                            VivoNativeAdData nativeAdData = (VivoNativeAdData)adData;
                            NativeResponse data = (NativeResponse) nativeAdData.getOriginNativeAdData();
                            if (data != null && data.equals(nativeResponse)){
                                // Both notifications depend on customAdapter, since it supplies
                                // the AdInfo passed to the item listener.
                                if (customAdapter != null){
                                    AdInfo adInfo = customAdapter.getAdInFo(nativeAdData);
                                    if (nativeAdData.interactionListener != null){
                                        nativeAdData.interactionListener.onADClicked(adInfo);
                                    }
                                    if (loadListener !=null){
                                        loadListener.onADClicked(adData);
                                    }
                                }

                            }

                        }
                    }
                }
                @Override
                public void onAdShow(NativeResponse nativeResponse) {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onAdShow---------" + nativeResponse.hashCode());
                    // Same lookup as onClick, but reports an exposure for the matching item.
                    if (adDataList != null && !adDataList.isEmpty()){
                        for (int i = 0; i<adDataList.size();i++){
                            WMNativeAdData adData = adDataList.get(i);
                            VivoNativeAdData nativeAdData = (VivoNativeAdData)adData;
                            NativeResponse data = (NativeResponse) nativeAdData.getOriginNativeAdData();
                            if (data != null && data.equals(nativeResponse)){
                                if (customAdapter!= null){
                                    AdInfo adInfo = customAdapter.getAdInFo(nativeAdData);
                                    if (nativeAdData.interactionListener != null){
                                       nativeAdData.interactionListener.onADExposed(adInfo);
                                    }
                                    if (loadListener !=null){
                                        loadListener.onADExposure(adData);
                                    }
                                }

                            }

                        }
                    }
                }
                @Override
                public void onAdClose() {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onAdClose---------");
                }
            });
            // The request is only sent here, after the listener is attached, so no callback can be
            // missed.
            vivoNativeAd.loadAd();

        } catch (Throwable throwable){
            // Reports the thrown error's message as a generic adapter load failure.
            SigmobLog.i(getClass().getSimpleName() + " catch throwable " + throwable);
            if (loadListener != null) {
                loadListener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),throwable.getMessage()));
            }
        }


    }

    @Override
    public final boolean isReady() {
        // True once any response has been wrapped; it does not check whether those ads were
        // already shown.
        return !adDataList.isEmpty();
    }

    /**
     * Sends the bidding outcome to every loaded response; price is a decimal string truncated to
     * an int, so "12.7" is sent as 12.
     */
    @Override
    public final void sendBidNotification(boolean isWin, String price) {

        try {
            if (adDataList != null && !adDataList.isEmpty())
                for (int i = 0;i < adDataList.size(); i++){
                    NativeResponse nativeResponse = (NativeResponse) ((VivoNativeAdData) adDataList.get(i)).getOriginNativeAdData();
                    if (nativeResponse != null){
                        if (isWin){
                            nativeResponse.sendWinNotification((int) Double.parseDouble(price));
                        }else {
                            nativeResponse.sendLossNotification(1, (int) Double.parseDouble(price), 10, "");
                        }

                    }
                }
        }catch (Exception e){
            // A null or non-numeric price makes parseDouble throw, which is caught here, so no
            // notification is sent for any item.
            e.printStackTrace();
        }

    }

    @Override
    public final void destroy() {
        // Only releases the reference; adDataList is not cleared, so getAdData and isReady still
        // see the last loaded items.
        if (vivoNativeAd != null) {
            vivoNativeAd = null;
        }
    }

    @Override
    public final List<WMNativeAdData> getAdData() {
        // Returns the live list rather than a copy.
        return adDataList;
    }

}
