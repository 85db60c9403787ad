// Stand-in for ExoPlayer 2.7/2.8 (not available here): media at a URI, read through a DataSource.Factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {

    /** Load error listener; never called by the stand-in. */
    public interface EventListener {
    }

    /** Read by SimpleExoPlayer.prepare. */
    public final Uri uri;
    /** Read by SimpleExoPlayer.prepare. */
    public final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
