// Stand-in for the vivo ad SDK's self-render native ad response.
package com.vivo.ad.nativead;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeResponse {
    private final String positionId;
    private final int index;
    private final int price;
    private final NativeAdListener listener;
    private boolean shown;
    private Integer winPrice;
    private Integer lossPrice;

    public NativeResponse(String positionId, int index, int price, NativeAdListener listener) {
        this.positionId = positionId;
        this.index = index;
        this.price = price;
        this.listener = listener;
    }

    public String getTitle() {
        return "ad " + (index + 1);
    }

    public String getDesc() {
        return "placeholder ad for " + positionId;
    }

    /**
     * The stand-in carries no icon.
     */
    public String getIconUrl() {
        return "";
    }

    /**
     * The stand-in carries no images.
     */
    public List<String> getImgUrl() {
        return new ArrayList<>();
    }

    public int getPrice() {
        return price;
    }

    /**
     * Registers the shown ad view. Its exposure is reported once the view is on screen (attached
     * to a window); a click on any of clickViews (or on adView when none are given) is reported as
     * a click.
     */
    public void registerView(final View adView, List<View> clickViews) {
        if (adView == null) {
            return;
        }
        List<View> targets = new ArrayList<>();
        if (clickViews != null) {
            targets.addAll(clickViews);
        }
        if (targets.isEmpty()) {
            targets.add(adView);
        }
        for (View view : targets) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(NativeResponse.this);
                        }
                    }
                });
            }
        }
        if (adView.isAttachedToWindow()) {
            adView.post(new Runnable() {
                @Override
                public void run() {
                    reportShown();
                }
            });
        } else {
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    reportShown();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void reportShown() {
        if (!shown) {
            shown = true;
            if (listener != null) {
                listener.onAdShow(this);
            }
        }
    }

    public void sendWinNotification(int price) {
        // This and sendLossNotification only record the price for the getNotified methods; the
        // vivo SDK passes bidding results on to its ad server.
        winPrice = price;
    }

    public void sendLossNotification(int reason, int winPrice, int winBidder, String extra) {
        lossPrice = winPrice;
    }

    /**
     * The price last sent with a win notification, null if none was sent.
     */
    public Integer getNotifiedWinPrice() {
        return winPrice;
    }

    /**
     * The winner's price last sent with a loss notification, null if none was sent.
     */
    public Integer getNotifiedLossPrice() {
        return lossPrice;
    }
}
