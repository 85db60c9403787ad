// Stand-in for ExoPlayer 2.7/2.8 (not available here): the media structure reported when a source is loaded; it carries nothing.
package com.google.android.exoplayer2;

public class Timeline {
}
