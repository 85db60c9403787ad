// Stand-in for the AdMob SDK (not available here): an empty view that never shows an ad; every load answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
