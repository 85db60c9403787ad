// Stand-in for the StartApp SDK (not available here): never shows an ad; showAd answers "not displayed".
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    /**
     * Loads nothing, whereas StartApp fetches an ad here.
     */
    public void loadAd(AdMode adMode) {
    }

    /** Never shows anything: reports adNotDisplayed on the main looper and returns false. */
    public boolean showAd(AdDisplayListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.adNotDisplayed(this);
            }
        });
        return false;
    }
}
