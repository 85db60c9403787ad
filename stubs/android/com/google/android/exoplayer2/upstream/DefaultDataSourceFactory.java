// Stand-in for ExoPlayer 2.7/2.8 (not available here): makes DataSources reading http(s) URIs with HttpURLConnection and anything else as a local file.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new UriDataSource();
    }

    private final class UriDataSource implements DataSource {

        private final FileDataSource file = new FileDataSource();
        private InputStream in;
        private Uri uri;

        /** An http(s) answer other than 2xx is an IOException; any other URI is read as a file. */
        @Override
        public long open(DataSpec dataSpec) throws IOException {
            close();
            uri = dataSpec.uri;
            String scheme = uri.getScheme();
            // Schemes other than http(s) are read as file paths here, while ExoPlayer's
            // DefaultDataSource also opens asset and content URIs.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return file.open(dataSpec);
            }
            // The spec's start position is ignored here; ExoPlayer requests that byte range.
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " from " + uri);
            }
            in = connection.getInputStream();
            return connection.getContentLength();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return in != null ? in.read(buffer, offset, readLength) : file.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            file.close();
            if (in != null) {
                in.close();
                in = null;
            }
        }
    }
}
