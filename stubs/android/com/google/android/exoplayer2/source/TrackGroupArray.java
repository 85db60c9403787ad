// Stand-in for ExoPlayer 2.7/2.8 (not available here): the tracks of a source; never reported by the stand-in player.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
