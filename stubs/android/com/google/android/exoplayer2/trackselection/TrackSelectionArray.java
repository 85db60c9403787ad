// Stand-in for ExoPlayer 2.7/2.8 (not available here): the selected tracks; never reported by the stand-in player.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
