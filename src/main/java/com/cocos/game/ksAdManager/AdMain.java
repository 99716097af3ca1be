/*
 * Routes ad requests from the game script to the KsAdSDK and reports results back through
 * JsbBridgeCallback. An "initAd" event stores the context and a script-notifying listener, then
 * calls SDK_Init. SDK_Init runs in two stages: the init callback calls KsAdSDK.start, and the
 * start callback marks the SDK ready and attaches a full-screen FrameLayout. The other events ask
 * the matching ad singleton to load a unit. loadAdHandler then listens for the render result,
 * shows the ad, flags its state in AdManager and forwards a result string. The context, flags,
 * listener holder and layout live on the lazily created singleton.
 */
package com.cocos.game.ksAdManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson2.JSONObject;
import com.cocos.game.JsbBridgeCallback;
import com.cocos.game.Logger;
import com.cocos.game.adManager.AdManager;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;

public class AdMain {
    /**
     * Created on the first getInstance call with no locking, and shared by every caller that goes
     * through getInstance.
     */
    private static AdMain instance;

    /**
     * Gates DebugPrintE; initAdHandler always turns it on.
     */
    private boolean m_debugLog;

    /**
     * Set true only by the start callback's success and reset to false by either failure, so
     * SDK_Init returns early once started but can be called again after a failed attempt.
     */
    private boolean m_isInit;

    /**
     * Final holder; setAdMainCallBack swaps the listener inside it rather than the holder itself.
     */
    private final AdMainCallBack m_adMainCallBack;
    /**
     * Must be set before SDK_Init, which returns silently otherwise, and must be an Activity for
     * the cast in the start callback.
     */
    private Context m_ctx;

    /**
     * Built once from m_ctx and reused, so every caller shares the same container.
     */
    private FrameLayout m_frameLayout;

    public AdMain() {
        m_adMainCallBack = new AdMainCallBack();
    }

    public static AdMain getInstance() {
        if (instance == null) {
            instance = new AdMain();
        }
        return instance;
    }

    public void setGameCtx(Context ctx) {
        m_ctx = ctx;
    }
    public Context getGameCtx(){
        return m_ctx;
    }

    public void setAdMainCallBack(AdMainCallBack.SDKInitCallBack sdkInitCallBack) {
        m_adMainCallBack.Handler(sdkInitCallBack);
    }

    public void setDebugLogEnable(boolean able) {
        m_debugLog = able;
    }

    /**
     * Formatting happens only when logging is on, so with it off no string is built. For example,
     * ("code:%s", 40001) logs "code:40001" under an empty tag.
     */
    public void DebugPrintE(String format, Object... args) {
        if (m_debugLog) {
            Logger.e("", String.format(format, args));
        }
    }

    /**
     * Requires m_ctx; later calls return the same instance without creating a new one.
     */
    public FrameLayout CreateAndGetFrameLayout() {
        if (m_frameLayout == null) {
            m_frameLayout = new FrameLayout(m_ctx);
        }
        return m_frameLayout;
    }
    /**
     * Null until CreateAndGetFrameLayout has run.
     */
    public FrameLayout getMainView(){return m_frameLayout;}

    /**
     * 获取全屏的 LayoutParams
     */
    public FrameLayout.LayoutParams getLayoutFull() {
        // Fills the parent in both directions, so centre gravity only matters for children smaller
        // than the parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * 获取全面屏屏幕
     */
    public Point getScreen() {
        //获取屏幕分辨率
        WindowManager wm = (WindowManager) m_ctx.getSystemService(Context.WINDOW_SERVICE);
        // Returns null instead of throwing when the service or display is missing, so callers must
        // null-check.
        if (wm == null) {
            DebugPrintE("getSystemService wm = null");
            return null;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            DebugPrintE("getSystemService display = null");
            return null;
        }
        Point outSize = new Point();
        // getRealSize reports the full display size without subtracting system decorations.
        display.getRealSize(outSize);
        DebugPrintE("getscreenSize xy：" + outSize.x + " " + outSize.y);
        return outSize;
    }

    /**
     * Silently ignores a call if the SDK is already started, there is no context, or the appId is
     * null or empty; no error listener is called in those cases.
     */
    public void SDK_Init(String appId) {
        if (m_isInit) {
            return;
        }
        if (m_ctx == null) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        SdkConfig config = new SdkConfig.Builder()
                .appId(appId)
                .setInitCallback(new KsInitCallback() {
                    @Override
                    public void onSuccess() {
                        AdMain.this.DebugPrintE("Android: ks SDK 加载成功");
                        // Start is requested only after init succeeds; its outcome arrives in the
                        // start callback below.
                        KsAdSDK.start();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        AdMain.this.DebugPrintE("Android: ks SDK 加载错误 code:%s, msg: %s", code, msg);
                        // Clears the flag so a later SDK_Init call is not blocked.
                        AdMain.this.m_isInit = false;
                        if (AdMain.this.m_adMainCallBack.sdkInitCallBack != null) {
                            AdMain.this.m_adMainCallBack.sdkInitCallBack.onError(code, msg);
                        }
                    }
                })
                .setStartCallback(new KsInitCallback() {
                    @Override
                    public void onSuccess() {
                        // Ignores a repeated start success so the listener and the layout
                        // insertion run at most once per successful start.
                        if (AdMain.this.m_isInit) {
                            return;
                        }
                        AdMain.this.DebugPrintE("Android: ks SDK start成功");
                        // The flag is set before anything is notified, so a nested SDK_Init call
                        // made from the listener returns early.
                        AdMain.this.m_isInit = true;
                        AdMain.this.SDK_StartLoad();
                        if (AdMain.this.m_adMainCallBack.sdkInitCallBack != null) {
                            AdMain.this.m_adMainCallBack.sdkInitCallBack.onSuccess();
                        }
                        // Throws ClassCastException if the context given to initAd is not an
                        // Activity.
                        Activity activity = (Activity) AdMain.this.m_ctx;
                        // Posts the view insertion to the activity's UI thread rather than
                        // touching views from the callback's thread.
                        activity.runOnUiThread(() -> {
                            activity.addContentView(AdMain.this.CreateAndGetFrameLayout(), AdMain.this.getLayoutFull());
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        AdMain.this.DebugPrintE("Android: ks SDK start错误 code:%s, msg: %s", code, msg);
                        AdMain.this.m_isInit = false;
                        if (AdMain.this.m_adMainCallBack.sdkInitCallBack != null) {
                            AdMain.this.m_adMainCallBack.sdkInitCallBack.onError(code, msg);
                        }
                    }
                })
                .build();
        KsAdSDK.init(m_ctx, config);
    }

    /**
     * Has no body; it is invoked right after a successful start.
     */
    public void SDK_StartLoad() {

    }

    /**
     * Lets each branch of handlerAd pass its own show call to loadAdHandler without loadAdHandler
     * knowing the ad type.
     */
    public interface ShowAd {
        public void showAd(String key);
    }


    /**
     * Dispatches on the exact event name, and unmatched events are ignored. Each ad branch reads
     * "unitId", starts loading, then registers the result listener on the returned callback
     * holder.
     */
    public void handlerAd(Context ctx, String event, JSONObject jsonObj) {
        if (TextUtils.equals(event, "initAd")) {
            initAdHandler(ctx, event, jsonObj.getString("appId"));
        } else if (TextUtils.equals(event, "splashAd")) {
            String adKey = jsonObj.getString("unitId");
            AdMainCallBack adMainCallBack = AdSplash.getInstance().LoadAd(adKey);
            ShowAd showAd = (String key) -> {
                AdSplash.getInstance().ShowAd(key);
            };
            loadAdHandler(adMainCallBack, event, showAd);
        } else if (TextUtils.equals(event, "bannerAd")) {
            String adKey = jsonObj.getString("unitId");
            // Both values stay 0 when "style" or a key is absent. For example, style {"top":100}
            // gives top 100 and height 0.
            int top = 0;
            int height = 0;
            if (jsonObj.containsKey("style")) {
                JSONObject style = jsonObj.getJSONObject("style");
                if (style.containsKey("top")) {
                    top = style.getIntValue("top");
                }

                if (style.containsKey("height")) {
                    height = style.getIntValue("height");
                }
            }
            // Note the argument order: height comes before top.
            AdMainCallBack adMainCallBack = AdBanner.getInstance().LoadAd(adKey, height, top);
            ShowAd showAd = (String key) -> {
                AdBanner.getInstance().ShowAd(key);
            };
            loadAdHandler(adMainCallBack, event, showAd);
        } else if (TextUtils.equals(event, "interstitialAd")) {
            String adKey = jsonObj.getString("unitId");
            AdMainCallBack adMainCallBack = AdInterstitial.getInstance().LoadAd(adKey);
            ShowAd showAd = (String key) -> {
                AdInterstitial.getInstance().ShowAd(key);
            };
            loadAdHandler(adMainCallBack, event, showAd);
        } else if (TextUtils.equals(event, "rewardedVideoAd")) {
            String adKey = jsonObj.getString("unitId");
            AdMainCallBack adMainCallBack = AdReward.getInstance().LoadAd(adKey);
            ShowAd showAd = (String key) -> {
                AdReward.getInstance().ShowAd(key);
            };
            loadAdHandler(adMainCallBack, event, showAd);
        } else if (TextUtils.equals(event, "feedAd")) {
            String adKey = jsonObj.getString("unitId");
            int left = 0;
            int bottom = 0;
            if (jsonObj.containsKey("style")) {
                JSONObject style = jsonObj.getJSONObject("style");
                if (style.containsKey("left")) {
                    left = style.getIntValue("left");
                }
                if (style.containsKey("bottom")) {
                    bottom = style.getIntValue("bottom");
                }
            }

            // Missing style keys default to 0, so {"left":20} loads with left 20 and bottom 0.
            AdMainCallBack adMainCallBack = AdFeed.getInstance().LoadAd(adKey, left, bottom);
            ShowAd showAd = (String key) -> {
                AdFeed.getInstance().ShowAd(key);
            };
            loadAdHandler(adMainCallBack, event, showAd);
        } else if (TextUtils.equals(event, "drawAd")) {
            String adKey = jsonObj.getString("unitId");
            int bottom = 0;
            if (jsonObj.containsKey("style")) {
                JSONObject style = jsonObj.getJSONObject("style");
                if (style.containsKey("bottom")) {
                    bottom = style.getIntValue("bottom");
                }
            }
            // Only "bottom" is read from style for this type.
            AdMainCallBack adMainCallBack = AdDraw.getInstance().LoadAd(adKey, bottom);
            ShowAd showAd = (String key) -> {
                AdDraw.getInstance().ShowAd(key);
            };
            loadAdHandler(adMainCallBack, event, showAd);
        }
    }


    /**
     * Works on the singleton rather than this, so the settings persist for later calls.
     */
    private void initAdHandler(Context ctx, String event, String appID) {
        AdMain adMain = AdMain.getInstance();
        adMain.setDebugLogEnable(true);

        adMain.setGameCtx(ctx);

        adMain.setAdMainCallBack(new AdMainCallBack.SDKInitCallBack() {
            @Override
            public void onSuccess() {
                // The script receives "1" on success and an empty string on any init or start
                // failure.
                JsbBridgeCallback.getInstance().sendToScript(event, "1");
            }

            @Override
            public void onError(int errorCode, String msg) {
                JsbBridgeCallback.getInstance().sendToScript(event, "");
            }
        });

        adMain.SDK_Init(appID);
    }

    private void loadAdHandler(AdMainCallBack adMainCallBack, String event, ShowAd showAd) {
        // Replaces any listener previously held by this ad type's callback holder.
        adMainCallBack.Handler(new AdMainCallBack.AdLoadStatusCallBack() {
            @Override
            public void onSuccess(AdMainCallBack.LoadStatusType loadStatusType, Object information) {
                // Only a RENDER success triggers showing; other success stages send nothing to the
                // script.
                if (loadStatusType == AdMainCallBack.LoadStatusType.RENDER) {
                    // String.valueOf turns a null information into "null", so with null the ad is
                    // shown with key "null" while the script still gets "1".
                    String adKey = String.valueOf(information);
                    // When information is "2", showing and the AdManager flag are skipped, but "2"
                    // is still forwarded to the script.
                    if (!TextUtils.equals("2", adKey)) {
                        showAd.showAd(adKey);
                        if (TextUtils.equals(event, "splashAd")) {
                            AdManager.getInstance().setSplashState(1);
                        }
                        if (TextUtils.equals(event, "feedAd")) {
                            AdManager.getInstance().setFeedState(1);
                        }
                        if (TextUtils.equals(event, "bannerAd")) {
                            AdManager.getInstance().setBannerState(1);
                        }
                        if (TextUtils.equals(event, "rewardedVideoAd")) {
                            AdManager.getInstance().setRewardState(1);
                        }
                        if (TextUtils.equals(event, "interstitialAd")) {
                            AdManager.getInstance().setInterstitialState(1);
                        }
                        if (TextUtils.equals(event, "drawAd")) {
                            AdManager.getInstance().setDrawState(1);
                        }
                    }
                    JsbBridgeCallback.getInstance().sendToScript(event, information == null ? "1" : String.valueOf(information));
                }
            }

            @Override
            public void onError(AdMainCallBack.LoadStatusType loadStatusType, Object information, int errorCode, String msg) {
                // Failures at the LOAD or RENDER stage send an empty string; failures at other
                // stages are not reported.
                if (loadStatusType == AdMainCallBack.LoadStatusType.LOAD || loadStatusType == AdMainCallBack.LoadStatusType.RENDER) {
                    JsbBridgeCallback.getInstance().sendToScript(event, "");
                }
            }
        });
    }
}
