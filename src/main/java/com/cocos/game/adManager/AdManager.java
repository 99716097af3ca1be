/*
 * Keeps one int state per ad kind in a single shared instance made on first use. Each setter
 * overwrites the last value for its kind without checking its range.
 */
package com.cocos.game.adManager;

/**
 * Keeps, for each kind of ad, the state the ad flow last set (1 once shown).
 */
public class AdManager {
    private static AdManager instance;

    /**
     * Java starts every field at 0, so a kind whose setter has never run reads as 0.
     */
    private int m_splashState;
    private int m_feedState;
    private int m_bannerState;
    private int m_rewardState;
    private int m_interstitialState;
    private int m_drawState;

    /**
     * The first call makes the instance and later calls return that same one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setSplashState(int state) {
        m_splashState = state;
    }

    public void setFeedState(int state) {
        m_feedState = state;
    }

    public void setBannerState(int state) {
        m_bannerState = state;
    }

    public void setRewardState(int state) {
        m_rewardState = state;
    }

    public void setInterstitialState(int state) {
        m_interstitialState = state;
    }

    public void setDrawState(int state) {
        m_drawState = state;
    }
}
