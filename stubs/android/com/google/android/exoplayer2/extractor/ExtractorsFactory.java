// Stand-in for ExoPlayer 2.7/2.8 (not available here): makes media extractors; unused by the stand-in player.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
