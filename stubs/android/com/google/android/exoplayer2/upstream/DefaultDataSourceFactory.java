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
        return new UriDataSource(userAgent);
    }

    private static final class UriDataSource implements DataSource {

        private static final int MAX_REDIRECTS = 20;
        private static final int TIMEOUT_MS = 8000;

        private final String userAgent;
        private final FileDataSource file = new FileDataSource();
        private HttpURLConnection connection;
        private InputStream in;
        private boolean fileOpen;
        private Uri uri;

        UriDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            close();
            String scheme = dataSpec.uri == null ? null : dataSpec.uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                long length = openHttp(new URL(dataSpec.uri.toString()));
                uri = dataSpec.uri;
                return length;
            }
            long length = file.open(dataSpec);
            fileOpen = true;
            uri = dataSpec.uri;
            return length;
        }

        /** Connects, following redirects (also http <-> https); a non-2xx answer is an IOException. */
        private long openHttp(URL url) throws IOException {
            for (int redirects = 0; ; redirects++) {
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                c.setRequestProperty("User-Agent", userAgent);
                int code = c.getResponseCode();
                String location = c.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
                    c.disconnect();
                    url = new URL(url, location);
                    continue;
                }
                if (code < 200 || code > 299) {
                    c.disconnect();
                    throw new IOException("HTTP " + code + " from " + url);
                }
                connection = c;
                in = c.getInputStream();
                return c.getContentLength();
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (fileOpen) {
                return file.read(buffer, offset, readLength);
            }
            if (in == null) {
                throw new IOException("not open");
            }
            return readLength == 0 ? 0 : in.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            try {
                if (fileOpen) {
                    fileOpen = false;
                    file.close();
                }
                if (in != null) {
                    in.close();
                }
            } finally {
                in = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}
