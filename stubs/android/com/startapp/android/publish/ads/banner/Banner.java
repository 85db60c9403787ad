// Stand-in for the StartApp SDK (not available here): an empty view; the first time it is attached to a window it answers "no ad".
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    private BannerListener listener;
    private boolean requested;

    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Answers failure only once, whereas StartApp's banner requests a real ad.
        if (!requested) {
            requested = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onFailedToReceiveAd(this);
                }
            });
        }
    }
}
