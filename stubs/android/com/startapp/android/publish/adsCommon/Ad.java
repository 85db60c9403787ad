// Stand-in for the StartApp SDK (not available here): the ad object handed to listeners.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
