// Stand-in for ExoPlayer 2.7/2.8 (not available here): the default track selector; unused by the stand-in player.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
