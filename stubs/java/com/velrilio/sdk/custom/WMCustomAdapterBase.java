// Stand-in for the ad-mediation host: what every custom ad adapter shares (host values, load events, event hand-off).
package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public abstract class WMCustomAdapterBase {

    private WMCustomEventListener eventListener;
    private int biddingType;
    private String userId;
    private int channelId;
    private int adCount = 1;
    private BidPrice bidPrice;

    public void setEventListener(WMCustomEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** 1 means the placement is bid on: the adapter reports its price before load success. */
    public int getBiddingType() {
        return biddingType;
    }

    public void setBiddingType(int biddingType) {
        this.biddingType = biddingType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    /** The price of the last callLoadBiddingSuccess, or null before one. */
    public BidPrice getBidPrice() {
        return bidPrice;
    }

    public abstract boolean isReady();

    public abstract void destroyAd();

    public void notifyBiddingResult(boolean isWinBidding, String winBiddingPrice, Map<String, Object> serverExtra) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void callLoadSuccess() {
        emit("loadSuccess");
    }

    public void callLoadFail(WMAdapterError error) {
        emit("loadFail", error);
    }

    public void callLoadBiddingSuccess(BidPrice price) {
        bidPrice = price;
        emit("loadBiddingSuccess", price);
    }

    protected void emit(String event, Object... args) {
        if (eventListener != null) {
            eventListener.onEvent(event, args);
        }
    }
}
