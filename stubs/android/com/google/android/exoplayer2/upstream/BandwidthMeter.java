// Stand-in for ExoPlayer 2.7/2.8 (not available here): estimates bandwidth; unused by the stand-in player.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
