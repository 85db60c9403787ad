// Stand-in for ExoPlayer 2.7/2.8 (not available here): the default extractors; unused by the stand-in player.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
