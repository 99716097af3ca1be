// Stand-in for the vivo ad SDK's rendered express native ad view.
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.AdParams;

/**
 * A placeholder ad: a coloured box saying "ad", sized to the requested width and height in dp
 * (full width / wrapped height when not set). It reports its exposure when first attached to a
 * window, a click when clicked, and a close only through close().
 */
public class VivoNativeExpressView extends FrameLayout {
    private final AdParams adParams;
    private final int price;
    private final UnifiedVivoNativeExpressAdListener listener;
    private boolean shown;
    private Integer winPrice;
    private Integer lossPrice;

    public VivoNativeExpressView(Context context, AdParams adParams, int price, UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        this.adParams = adParams;
        this.price = price;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        int width = adParams != null && adParams.getNativeExpressWidth() > 0
                ? (int) (adParams.getNativeExpressWidth() * density + 0.5f) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = adParams != null && adParams.getNativeExpressHeight() > 0
                ? (int) (adParams.getNativeExpressHeight() * density + 0.5f) : ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        TextView label = new TextView(context);
        label.setText("ad");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.rgb(0x41, 0x5F, 0xFF));
        label.setGravity(Gravity.CENTER);
        label.setMinHeight((int) (60 * density));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VivoNativeExpressView.this.listener != null) {
                    VivoNativeExpressView.this.listener.onAdClick(VivoNativeExpressView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            if (listener != null) {
                listener.onAdShow(this);
            }
        }
    }

    /**
     * What a person's tap on the ad's close mark does.
     */
    public void close() {
        if (listener != null) {
            listener.onAdClose(this);
        }
    }

    public AdParams getAdParams() {
        return adParams;
    }

    public int getPrice() {
        return price;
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
