// Stand-in for the HeyTap mobile ad SDK: self-render native ad loader.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.StandInAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one text-only ad per ECPM set for the placement (StandInAd.setECPM; one ad when none is
 * set).
 */
public class NativeAdvanceAd {

    /** Creative type of the stand-in's ads: one large image (none is served here). */
    private static final int CREATIVE_TYPE = 6;

    private final String placementId;
    private final INativeAdvanceLoadListener listener;
    private boolean destroyed;

    public NativeAdvanceAd(Context context, String placementId, INativeAdvanceLoadListener listener) {
        StandInAd.requireContext(context);
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * No request leaves the device here, so only an empty placement id fails; the SDK can also
     * fail for no fill or a network error.
     */
    public void loadAd() {
        Data.answer(this);
    }

    public void destroyAd() {
        destroyed = true;
    }

    /**
     * One loaded ad. It reports the show once the container it is bound to is on screen; a click
     * on a bound click view, or click(), reports a click.
     */
    public static class Data extends StandInAd implements INativeAdvanceData {

        private INativeAdvanceInteractListener interactListener;

        Data(String placementId, int ecpm) {
            super(placementId, ecpm);
        }

        static void answer(final NativeAdvanceAd loader) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (loader.destroyed || loader.listener == null) {
                        return;
                    }
                    if (!hasPlacement(loader.placementId)) {
                        loader.listener.onAdFailed(CODE_NO_PLACEMENT, MSG_NO_PLACEMENT);
                        return;
                    }
                    List<INativeAdvanceData> list = new ArrayList<>();
                    for (int ecpm : ecpmsOf(loader.placementId)) {
                        list.add(new Data(loader.placementId, ecpm));
                    }
                    loader.listener.onAdSuccess(list);
                }
            });
        }

        @Override
        public String getTitle() {
            return "ad " + placementId;
        }

        @Override
        public String getDesc() {
            return "stand-in ad";
        }

        @Override
        public String getClickBnText() {
            return "open";
        }

        @Override
        public int getCreativeType() {
            return CREATIVE_TYPE;
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return null;
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return null;
        }

        @Override
        public INativeAdFile getLogoFile() {
            return null;
        }

        @Override
        public INativeAdvanceComplianceInfo getComplianceInfo() {
            return null;
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) {
            interactListener = listener;
        }

        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
            if (clickViews != null) {
                for (View view : clickViews) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            click();
                        }
                    });
                }
            }
            if (container != null) {
                onAttached(container, new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && interactListener != null) {
                            interactListener.onShow();
                        }
                    }
                });
            }
        }

        /** Not a video ad: nothing plays in the media view. */
        @Override
        public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener) {
        }

        @Override
        public void click() {
            if (!destroyed && interactListener != null) {
                interactListener.onClick();
            }
        }
    }
}
