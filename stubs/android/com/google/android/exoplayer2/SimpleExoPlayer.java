// Stand-in for ExoPlayer 2.7/2.8 (not available here): decodes nothing; reads the whole source to time it as 128 kbit/s audio, then "plays" on the uptime clock.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Use it from the thread that created it (as ExoPlayer requires); listeners are called on that
 * thread's looper. getDuration() is TIME_UNSET until the source has been read.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /** As ExoPlayer's C.TIME_UNSET. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private interface Event {
        void send(Player.EventListener listener);
    }

    private final Handler handler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = this::onEndOfMedia;

    private volatile int loadGeneration; // bumped to disown a running load
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private boolean released;
    private long durationMs = TIME_UNSET;
    private long positionMs; // the position at anchorUptimeMs
    private long anchorUptimeMs;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reports BUFFERING, reads the whole source on a background thread, then reports READY (or
     * an error and IDLE).
     */
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final int generation = ++loadGeneration;
        durationMs = TIME_UNSET;
        positionMs = 0;
        anchorUptimeMs = SystemClock.uptimeMillis();
        setLoading(true);
        setState(STATE_BUFFERING);
        Thread loader = new Thread(() -> load(source, generation), "SimpleExoPlayer-loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || playWhenReady == this.playWhenReady) {
            return;
        }
        freezePosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        final int currentState = state;
        dispatch(l -> l.onPlayerStateChanged(playWhenReady, currentState));
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /** Clamps to [0, duration] once the duration is known; from ENDED it goes back to READY. */
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        if (durationMs != TIME_UNSET) {
            positionMs = Math.min(positionMs, durationMs);
        }
        this.positionMs = Math.max(0, positionMs);
        anchorUptimeMs = SystemClock.uptimeMillis();
        boolean wasEnded = state == STATE_ENDED;
        if (wasEnded) {
            state = STATE_READY;
        }
        scheduleEnd();
        dispatch(l -> l.onPositionDiscontinuity(1)); // 1: a seek, as ExoPlayer's DISCONTINUITY_REASON_SEEK
        if (wasEnded) {
            final boolean play = playWhenReady;
            dispatch(l -> l.onPlayerStateChanged(play, STATE_READY));
        }
        dispatch(Player.EventListener::onSeekProcessed);
    }

    public long getCurrentPosition() {
        if (state == STATE_READY && playWhenReady) {
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - anchorUptimeMs);
        }
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    /** Goes to IDLE, abandoning any load; the position and duration are kept. */
    public void stop() {
        if (released) {
            return;
        }
        loadGeneration++;
        freezePosition();
        setLoading(false);
        setState(STATE_IDLE);
    }

    /** Like stop(), but silent; afterwards the player does nothing and calls no listener. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        loadGeneration++;
        freezePosition();
        state = STATE_IDLE;
        loading = false;
        handler.removeCallbacks(endOfMedia);
        listeners.clear();
    }

    // Runs on the loader thread.
    private void load(ExtractorMediaSource source, int generation) {
        long bytes = 0;
        IOException error = null;
        try {
            DataSource dataSource = source.dataSourceFactory.createDataSource();
            dataSource.open(new DataSpec(source.uri));
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while (generation == loadGeneration
                        && (n = dataSource.read(buffer, 0, buffer.length)) != -1) {
                    bytes += n;
                }
            } finally {
                dataSource.close();
            }
        } catch (IOException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new IOException(e);
        }
        final long total = bytes;
        final IOException failure = error;
        handler.post(() -> onLoaded(generation, total, failure));
    }

    // Each step re-checks the load is still current: a listener may have stopped, released or re-prepared.
    private void onLoaded(int generation, long bytes, IOException error) {
        if (!isCurrent(generation)) {
            return;
        }
        if (error == null) {
            durationMs = Math.max(1, bytes * 8 / 128); // 128 kbit/s = 128 bits per millisecond
            positionMs = Math.min(positionMs, durationMs);
            anchorUptimeMs = SystemClock.uptimeMillis();
            final Timeline timeline = new Timeline();
            dispatch(l -> l.onTimelineChanged(timeline, null));
        }
        if (isCurrent(generation)) {
            setLoading(false);
        }
        if (error != null && isCurrent(generation)) {
            dispatch(l -> l.onPlayerError(ExoPlaybackException.createForSource(error)));
        }
        if (isCurrent(generation)) {
            setState(error == null ? STATE_READY : STATE_IDLE);
        }
    }

    private boolean isCurrent(int generation) {
        return !released && generation == loadGeneration;
    }

    private void onEndOfMedia() {
        positionMs = durationMs;
        anchorUptimeMs = SystemClock.uptimeMillis();
        setState(STATE_ENDED);
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        scheduleEnd();
        final boolean play = playWhenReady;
        dispatch(l -> l.onPlayerStateChanged(play, newState));
    }

    private void setLoading(boolean isLoading) {
        if (isLoading == loading) {
            return;
        }
        loading = isLoading;
        dispatch(l -> l.onLoadingChanged(isLoading));
    }

    private void freezePosition() {
        positionMs = getCurrentPosition();
        anchorUptimeMs = SystemClock.uptimeMillis();
    }

    /** Posts the end of the media for when the position reaches the duration, if it is advancing. */
    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(endOfMedia, durationMs - getCurrentPosition());
        }
    }

    private void dispatch(Event event) {
        for (Player.EventListener listener : listeners) {
            if (released) {
                return;
            }
            event.send(listener);
        }
    }
}
