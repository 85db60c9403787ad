// Stand-in for ExoPlayer 2.7/2.8 (not available here): a track selection and its factory; unused by the stand-in player.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
