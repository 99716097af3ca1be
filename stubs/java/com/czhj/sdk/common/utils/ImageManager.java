// Stand-in for the ad-mediation host's common kit: its image loader; it fetches nothing, so a load ends as a failure.
package com.czhj.sdk.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

public final class ImageManager {

    public interface BitmapLoadedListener {

        void onBitmapLoaded(Bitmap bitmap);

        void onBitmapLoadFailed();
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager with(Context context) {
        return new ImageManager(context);
    }

    /** Nothing is fetched here: the listener is told of the failure later, on the main looper. */
    public void getBitmap(String url, final BitmapLoadedListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBitmapLoadFailed();
            }
        });
    }

    public Request load(String url) {
        return new Request();
    }

    public static final class Request {

        private int placeholderResId;
        private int errorResId;

        public Request placeholder(int resId) {
            placeholderResId = resId;
            return this;
        }

        public Request error(int resId) {
            errorResId = resId;
            return this;
        }

        /** The url is not fetched, so the view shows the error image (else the placeholder); with neither it is left as is. */
        public void into(ImageView imageView) {
            int resId = errorResId != 0 ? errorResId : placeholderResId;
            if (imageView != null && resId != 0) {
                imageView.setImageResource(resId);
            }
        }
    }
}
