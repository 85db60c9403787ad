// Stand-in for ExoPlayer 2.7/2.8 (not available here): playback speed and pitch; never reported by the stand-in player.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
