/*
 * Connects the WindMill custom-adapter framework to the MobAdManager ad SDK. initializeADN reads
 * the app id from the server parameters, builds InitParams and starts SDK initialization, then
 * reports the result through callInitSuccess or callInitFail. The SDK asks privacy questions
 * through an anonymous MobCustomController. That controller forwards each question to the
 * WMCustomController taken from the shared WindMill config, and falls back to the SDK's own
 * default when no such controller was found. Locations from that controller are wrapped in
 * LocationAdapter so they fit the SDK's LocationProvider interface.
 */
package com.velrilio.oppo;

import android.content.Context;
import android.location.Location;

import com.czhj.sdk.logger.SigmobLog;
import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.MobCustomController;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;

import java.util.Map;

public class OpAdapterProxy extends WMCustomAdapterProxy {

    /**
     * Set in initializeADN from the shared WindMill config. Every override in the anonymous
     * MobCustomController reads it when called, so each privacy query sees its value at the time
     * the SDK asks. It stays null, and the SDK defaults apply, until a config with a controller is
     * found. If a later call finds none, the earlier value is kept.
     */
    private WMCustomController customController;

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public int getAdapterSdkVersion() {
        return 39000;
    }

    @Override
    public String getNetworkSdkVersion() {
        // 广告渠道的 SDK版本号
        return MobAdManager.getInstance().getSdkVerName();
    }

    @Override
    public void notifyPrivacyStatusChange() {

    }

    @Override
    public void initializeADN(final Context context, Map<String, Object> serverParams) {
        try {

            // A missing key yields null, which is passed to init as is. A non-String value throws
            // ClassCastException, and so does nothing else here; that exception and a null
            // serverParams map are both caught below and turned into callInitFail.
            final String appId = (String) serverParams.get("appId");

            SigmobLog.i(getClass().getSimpleName() + " initializeADN:" + appId);
            WMAdConfig mWMConfig = WindMillAd.sharedAds().getAdConfig();
            if (mWMConfig != null && mWMConfig.getCustomController() != null) {
                customController = mWMConfig.getCustomController();
            }

            // Debug logging follows WMLogUtil.isEnableLog, and setAppOUIDStatus follows the
            // personalized-advertising switch read from WindMillAd.
            InitParams.Builder builder = new InitParams.Builder()
                    .setDebug(WMLogUtil.isEnableLog)
                    .setAppOUIDStatus(WindMillAd.sharedAds().isPersonalizedAdvertisingOn())
                    .setMobCustomController(new MobCustomController() {

                        // Every override below has the same shape: if customController is set, its
                        // answer is returned; otherwise super supplies the SDK default. A host
                        // that configures no controller therefore gets the SDK's behaviour
                        // unchanged.
                        @Override
                        public boolean alist() {
                            if (customController != null) {
                                return customController.isCanUseAppList();
                            } else {
                                return super.alist();
                            }
                        }

                        @Override
                        public boolean isCanUseLocation() {
                            if (customController != null) {
                                return customController.isCanUseLocation();
                            } else {
                                return super.isCanUseLocation();
                            }
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            if (customController != null) {
                                return customController.isCanUsePhoneState();
                            } else {
                                return super.isCanUsePhoneState();
                            }
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            if (customController != null) {
                                return customController.isCanUseWifiState();
                            } else {
                                return super.isCanUseWifiState();
                            }
                        }

                        @Override
                        public boolean isCanUseWriteExternal() {
                            if (customController != null) {
                                return customController.isCanUseWriteExternal();
                            } else {
                                return super.isCanUseWriteExternal();
                            }
                        }

                        @Override
                        public String getDevImei() {
                            if (customController != null) {
                                return customController.getDevImei();
                            } else {
                                return super.getDevImei();
                            }
                        }

                        @Override
                        public String getMacAddress() {
                            if (customController != null) {
                                return customController.getMacAddress();
                            } else {
                                return super.getMacAddress();
                            }
                        }

                        @Override
                        public LocationProvider getLocation() {
                            // Wraps only when the controller exists and returns a non-null
                            // Location, so LocationAdapter never holds null. The controller's
                            // getLocation is called twice, once to test and once to wrap.
                            if (customController != null && customController.getLocation() != null) {
                                return new LocationAdapter(customController.getLocation());
                            }
                            return super.getLocation();
                        }

                        @Override
                        public boolean isCanUseAndroidId() {
                            if (customController != null) {
                                return customController.isCanUseAndroidId();
                            } else {
                                return super.isCanUseAndroidId();
                            }
                        }


                        @Override
                        public String getAndroidId() {
                            if (customController != null) {
                                return customController.getAndroidId();
                            } else {
                                return super.getAndroidId();
                            }
                        }


                    });

            // Called on the builder before build(), so any setting it applies to the builder ends
            // up in params.
            callInitBefore(builder);

            InitParams params = builder.build();

            // Only onFailed reports back to the framework; onSuccess just logs.
            MobAdManager.getInstance().init(context, appId, params, new IInitListener() {

                @Override
                public void onSuccess() {
                    SigmobLog.i(getClass().getName() + " IInitListener onSuccess");

                }

                @Override
                public void onFailed(final String msg) {
                    SigmobLog.i(getClass().getName() + " IInitListener onFailed");
                    callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), msg);
                }
            });

            // Success is reported as soon as init returns without throwing, without waiting for
            // onSuccess. A later onFailed may still report a failure.
            callInitSuccess();
        } catch (Throwable e) {
            // Any Throwable, including the cast or null-map failures above, is reported as
            // ERROR_AD_ADAPTER_LOAD with the throwable's message, which may be null.
            e.printStackTrace();
            callInitFail(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage());
        }
    }


    /**
     * Exposes one android Location as the SDK's LocationProvider. Latitude and longitude are read
     * from the held object on each call, so they reflect that object's current values.
     */
    final class LocationAdapter implements MobCustomController.LocationProvider {
        private Location location;

        public LocationAdapter(Location location) {
            this.location = location;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

    }
}
