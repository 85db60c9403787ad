// Stand-in for ExoPlayer 2.7/2.8 (not available here): the URI a DataSource is asked to open.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
