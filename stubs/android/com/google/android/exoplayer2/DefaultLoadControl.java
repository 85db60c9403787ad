// Stand-in for ExoPlayer 2.7/2.8 (not available here): default buffering policy; unused by the stand-in player.
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
