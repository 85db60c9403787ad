// Stand-in for ExoPlayer 2.7/2.8 (not available here): a DataSource over a local file (file:// URI or plain path).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class FileDataSource implements DataSource {

    public static final class FileDataSourceException extends IOException {

        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private Uri uri;
    private InputStream in;

    /** Opens (or reopens) the file; returns its length in bytes. */
    @Override
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        close();
        try {
            if (dataSpec.uri == null || dataSpec.uri.getPath() == null) {
                throw new FileNotFoundException("no file path in " + dataSpec.uri);
            }
            // The spec's position and length are ignored, so the whole file is read from its
            // start, whereas ExoPlayer's FileDataSource seeks to the position and returns the
            // remaining length.
            FileInputStream file = new FileInputStream(dataSpec.uri.getPath());
            in = file;
            uri = dataSpec.uri;
            return file.getChannel().size();
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws FileDataSourceException {
        if (in == null) {
            throw new FileDataSourceException(new IOException("not open"));
        }
        if (readLength == 0) {
            return 0;
        }
        try {
            return in.read(buffer, offset, readLength);
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    /** The URI of the last successful open. */
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws FileDataSourceException {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                throw new FileDataSourceException(e);
            } finally {
                in = null;
            }
        }
    }
}
