// Stand-in for ExoPlayer 2.7/2.8 (not available here): chooses tracks; unused by the stand-in player.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
