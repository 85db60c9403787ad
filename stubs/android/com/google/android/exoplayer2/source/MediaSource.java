// Stand-in for ExoPlayer 2.7/2.8 (not available here): a piece of media the player can prepare.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
