// Stand-in for ExoPlayer 2.7/2.8 (not available here): builds the HTTP user agent.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** Returns "applicationName/appVersion (Linux;Android release) ExoPlayerLib/stand-in". */
    public static String getUserAgent(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        // The library ends with its own version instead.
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/stand-in";
    }
}
