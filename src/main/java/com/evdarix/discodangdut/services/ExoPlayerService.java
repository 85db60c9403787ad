/*
 * Plays a list of DataMp3 tracks through one SimpleExoPlayer, streaming from a URL or reading a
 * local file, as a service that clients can both start and bind to. play, playTrack, nextSong and
 * prevSong choose an index into the shared tracks list and swap the entry for a stored copy that
 * TrackDal finds by download path. They release the old player through stopPlayer and pass the
 * track path to sendTrackToPlayer, which calls startExoPlayer to gain audio focus, take a wifi
 * lock and build the player. The player listener and the public controls update the shared flags
 * isPlaying, buffering and isOnerrorLink, then redraw the notification through showNotification.
 * Notification buttons reach onStartCommand as intent actions, and phone-state broadcasts and
 * audio focus changes pause and resume playback.
 */
package com.evdarix.discodangdut.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.evdarix.discodangdut.PlayerActivity;
import com.evdarix.discodangdut.R;
import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.dals.TrackDal;
import com.evdarix.discodangdut.models.DataMp3;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Stored by setRepeat and returned by getRepeat; what happens when a track ends is decided by
     * replaying instead.
     */
    boolean repeat;
    boolean shuffle;
    boolean buffering = false;
    boolean playAfterBuffering = true;
    /**
     * Static, so its value is shared by every instance and can be read without binding; set true
     * only in playStop or on STATE_READY, and cleared on pause, stop, buffering, track end,
     * timeline change and error.
     */
    public static boolean isPlaying;
    /**
     * Static copy of the last path handed to sendTrackToPlayer.
     */
    private static String streamURL = "";
    /**
     * Chooses what STATE_ENDED does: 2 restarts the current track, 1 advances with nextSong, and
     * any other value leaves playback ended.
     */
    private int replaying;
    /**
     * Reset to 0 in startExoPlayer whenever focus is granted and returned by getBufferingDownload;
     * no other line in this class writes it.
     */
    private int buffer;
    /**
     * Index into tracks of the current track; it is unboxed in arithmetic and comparisons, so it
     * must be set by play or playTrack before any skip.
     */
    private Integer indexLagu;
    /**
     * Set by onPlayerError and by a failed sendTrackToPlayer; cleared when a new track is chosen
     * or the player reaches STATE_READY. showNotification reads it to suppress the buffering icon.
     */
    private boolean isOnerrorLink;
    private ArrayList<DataMp3> tracks;
    private DataMp3 track;
    private SimpleExoPlayer exoPlayer;
    private WifiManager.WifiLock wifiLock;
    private AudioManager mAudioManager;
    /**
     * Only pause sets this to true, and resume acts only while it is true, so a focus gain or an
     * idle phone state restarts playback only after an automatic pause.
     */
    private boolean shouldResumeAfterInterruption;
    private final IBinder mBinder = new PlayerBinder();
    /**
     * Notification id for the API 26+ path, posted with notify and cancelled on the stop action;
     * the older path uses the foreground service id instead.
     */
    private static final int NOTIFICATION_TAG = 218;

    private MediaSession mSession;
    private MediaController mController;

    Notification notification;
    NotificationManager notificationManager;
    Intent initIntent;
    private final String LOG_TAG = "NotificationService";

    /**
     * Creates a media session and a controller bound to its token; onStartCommand forwards
     * notification actions to the controller's transport controls, which arrive at these
     * callbacks, and each callback defers to the base class.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSessions() {
        mSession = new MediaSession(getApplicationContext(), "Player Session");
        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());

        mSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPause() {
                super.onPause();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();

            }

            @Override
            public void onPlay() {
                super.onPlay();

            }
        });
    }

    /**
     * Builds a media source for a local file by opening one FileDataSource up front; the factory
     * hands back that same instance on every request. An open failure is only printed, and the
     * source is still returned.
     */
    private MediaSource prepareExoPlayerFromFileUri(Uri uri) {

        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };
        // The two nulls are the event handler and listener, so load events from this source are
        // not reported.
        return new ExtractorMediaSource(uri, factory, new DefaultExtractorsFactory(), null, null);
    }


    /**
     * Rebuilds the whole notification from current state on each call, with collapsed and expanded
     * custom layouts whose buttons send intents back to this service. Both branches and the final
     * log read track, so a track must be chosen before this runs, and notificationManager must
     * already be set by onCreate.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification() {

        RemoteViews mNotificationTemplate = new RemoteViews(getPackageName(), R.layout.status_bar);
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);

        mNotificationTemplate.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        mNotificationTemplate.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        expandedView.setImageViewBitmap(R.id.status_bar_album_art, Constants.getDefaultAlbumArt(this));

        // Tapping the notification reopens PlayerActivity with the full track list and current
        // index; FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so the
        // latest index is delivered.
        Intent startIntent = new Intent(this, PlayerActivity.class);
        startIntent.putExtra(constants.TRACKS_KEY, this.tracks);
        startIntent.putExtra("keypos", this.indexLagu);

        startIntent.setAction(Constants.ACTION.MAIN_ACTION);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent startPendingIntent = PendingIntent.getActivity(this, 0,
                startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The button intents differ only in action, which is enough for the system to treat them
        // as separate PendingIntents despite the shared request code 0.
        Intent previousIntent = new Intent(this, ExoPlayerService.class);
        previousIntent.setAction(Constants.ACTION.PREV_ACTION);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction(Constants.ACTION.PLAY_ACTION);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        mNotificationTemplate.setOnClickPendingIntent(R.id.status_bar_play,
                pplayIntent);


        expandedView.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        mNotificationTemplate.setOnClickPendingIntent(R.id.status_bar_next,
                pnextIntent);

        expandedView.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        mNotificationTemplate.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        expandedView.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        mNotificationTemplate.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        expandedView.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);


        // A buffering player with no link error shows circle_bg_white; otherwise a live player
        // shows play when paused and pause when playing. With no player and no buffering, the
        // button keeps its layout image.
        if (this.buffering && !this.getErrorLink()) {
            mNotificationTemplate.setImageViewResource(R.id.status_bar_play, R.drawable.circle_bg_white);
            expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.circle_bg_white);
        } else if (this.exoPlayer != null && !this.buffering) {
            if (!this.isPlay()) {
                mNotificationTemplate.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            } else {
                mNotificationTemplate.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            }
        }


        // On API 26 and up the standard template with three actions is posted through notify under
        // NOTIFICATION_TAG, and the custom RemoteViews built above go unused; the PLAY action
        // always shows the play icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.example.simpleapp")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(track.getTitle())
                    .setContentText(track.getName())
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentIntent(startPendingIntent);


            builder.addAction(R.drawable.apollo_holo_dark_prev, "PREV", ppreviousIntent);
            builder.addAction(R.drawable.apollo_holo_dark_play, "PLAY", pplayIntent);
            builder.addAction(R.drawable.apollo_holo_dark_next, "NEXT", pnextIntent);

            Notification notification = builder.build();
            notificationManager.notify(NOTIFICATION_TAG, notification);

        }else {

            // Before API 26 the custom views are attached directly, and startForeground turns the
            // service into a foreground service carrying this notification.
            notification = new Notification.Builder(this).build();
            notification.contentView = mNotificationTemplate;
            notification.bigContentView = expandedView;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.ic_launcher;
            notification.contentIntent = startPendingIntent;
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,notification);

        }
        Log.d("debugging", track.getPath());

    }

    /**
     * Leaves the foreground state and removes the notification that startForeground attached.
     */
    public void cancelNotification() {
        this.stopForeground(true);
    }

    public boolean getBuffering() {
        return this.buffering;
    }

    public int getBufferingDownload(){
        return this.buffer;
    }

    /**
     * Current position in milliseconds truncated to int, or 0 with no player.
     */
    public int getElapsedTime() {
        if (exoPlayer != null){
            return (int) exoPlayer.getCurrentPosition();
        }
        return 0;
    }


    public boolean getErrorLink() {
        return this.isOnerrorLink;
    }

    public boolean getPlayAfterBuffering() {
        return this.playAfterBuffering;
    }

    public Integer getPosindexlagu() {
        return this.indexLagu;
    }

    public boolean getRepeat() {
        return this.repeat;
    }

    public boolean getShuffle() {
        return this.shuffle;
    }

    /**
     * Duration in milliseconds truncated to int, or 0 with no player; before the duration is known
     * ExoPlayer reports C.TIME_UNSET, and the int cast keeps only its low 32 bits, giving 1.
     */
    public int getTotalTime() {
        if (exoPlayer != null) {
            return   (int) exoPlayer.getDuration();
        }
        return 0;
    }

    public DataMp3 getTrack() {
        return this.track;
    }

    /**
     * Returns the same flag as getBuffering, boxed.
     */
    public Boolean isBuffering() {
        return this.buffering;
    }

    public boolean isPlay() {
        return isPlaying;
    }

    /**
     * Tears down the player first, so the notification drawn by stopPlayer still shows the old
     * track. In shuffle mode it draws again while the pick equals the current index and the list
     * holds more than 2 tracks: with 3 tracks at index 1, a draw of 1 repeats and a 0 is kept.
     * With 2 tracks the same one may replay. An empty list makes nextInt throw. The shuffle path
     * leaves isOnerrorLink as it was.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void nextSong() {
        this.stopPlayer();
        if (this.shuffle) {
            Random rand = new Random();
            int n;
            do {
                n = rand.nextInt(this.tracks.size());
            } while (n == this.indexLagu && this.tracks.size() > 2);
            this.indexLagu = n;
        } else {
            // Sequential mode wraps past the end: with 5 tracks, index 4 becomes 5 and then 0.
            this.indexLagu = this.indexLagu + 1;
            this.isOnerrorLink = false;
            if (this.indexLagu >= this.tracks.size()) {
                this.indexLagu = 0;
            }
        }

        // When TrackDal holds a record with the same download path, that stored DataMp3 replaces
        // the list entry for this play, so its path is what gets played; the list itself is
        // unchanged.
        this.track = this.tracks.get(this.indexLagu);

        TrackDal db = new TrackDal(this);
        db.getConnect();

        if (db.checkExistTrackByDownloadPath(this.track.getDownloadPath())) {
            this.track = db.getTrackByDownloadPath(this.track.getDownloadPath());
        }

        db.close();
        streamURL = this.track.getPath();
        this.sendTrackToPlayer(streamURL);
    }


    /**
     * Loss constants are negative (-1, -2, -3), so every loss, including a duckable one, pauses;
     * any gain calls resume, which only restarts after an automatic pause.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            try {
                if (this.exoPlayer != null) {
                    this.pause();
                } else {
                    this.shouldResumeAfterInterruption = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.resume();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    /**
     * The player is created lazily by startExoPlayer. The phone-state receiver registered here
     * must stay paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.exoPlayer = null;
        initIntent = new Intent(Constants.ACTION.INIT_ACTION);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, filter);
    }

    /**
     * Gives up audio focus and frees the player and the wifi lock if they are still held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mAudioManager != null) {
            this.mAudioManager.abandonAudioFocus(this);
        }
        if (this.exoPlayer != null) {
            this.exoPlayer.release();
        }
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }

        unregisterReceiver(phoneStateReceiver);
        Log.i("DESTROY SERVICE", "destroy");
    }

    /**
     * A null intent arrives when the system recreates the sticky service, and it returns before
     * any action is read; other intents must carry an action, because each branch calls equals on
     * it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_STICKY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mSession == null) initMediaSessions();
        }

        if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
            showNotification();

        } else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
            Log.i(LOG_TAG, "Clicked Previous");
            this.prevSong();
        } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
            Log.i(LOG_TAG, "Clicked Play");
            this.playStop();
        } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
            Log.i(LOG_TAG, "Clicked Next");
            this.nextSong();
        } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            // Releasing and nulling the player here means a later sendTrackToPlayer builds a fresh
            // one.
            if (this.exoPlayer != null) {
                this.exoPlayer.stop();
                this.exoPlayer.seekTo(1);
                isPlaying = false;
                this.exoPlayer.release();
                this.exoPlayer = null;
            }
            if (this.wifiLock != null && this.wifiLock.isHeld()) {
                this.wifiLock.release();
            }
            stopForeground(true);
            stopSelf();
        }

        // On Lollipop and up the same actions are also sent to the media session's transport
        // controls. The stop action cancels NOTIFICATION_TAG, because the API 26+ notification is
        // posted with notify and stopForeground does not remove it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)){
                if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
                    mController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
                    mController.getTransportControls().play();
                } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
                    mController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(NOTIFICATION_TAG);
                }

            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, delivering the
        // null intent handled at the top.
        return START_STICKY;
    }

    /**
     * Releases the media session when all clients unbind; the superclass returns false, so
     * onRebind is not requested.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            if (mSession != null) mSession.release();
        }

        return super.onUnbind(intent);
    }

    /**
     * Acts only while playing, and records that playback was interrupted so resume may restart it.
     * It drops the foreground notification but keeps the player prepared.
     */
    public void pause() {
        if (this.exoPlayer != null) {
            try {
                if (isPlaying) {
                    this.exoPlayer.setPlayWhenReady(false);
                    isPlaying = false;
                    this.shouldResumeAfterInterruption = true;
                    this.cancelNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for bound clients: replaces the list, then resolves the stored copy before
     * stopPlayer, so the notification that stopPlayer draws already shows the new track. An index
     * outside the list makes get throw.
     */
    public void play(ArrayList<DataMp3> tracks, Integer indexLagu) {
        this.indexLagu = indexLagu;
        this.tracks = tracks;
        this.isOnerrorLink = false;
        this.track = this.tracks.get(this.indexLagu);

        TrackDal db = new TrackDal(this);
        db.getConnect();

        if (db.checkExistTrackByDownloadPath(this.track.getDownloadPath())) {
            this.track = db.getTrackByDownloadPath(this.track.getDownloadPath());
        }

        db.close();
        this.stopPlayer();
        streamURL = this.track.getPath();
        this.sendTrackToPlayer(streamURL);
    }

    /**
     * Toggles play and pause on a live player and redraws the notification; pausing also releases
     * the wifi lock. With no player it does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void playStop() {
        if (this.exoPlayer != null) {
            if (isPlaying == true) {
                this.exoPlayer.setPlayWhenReady(false);
                isPlaying = false;
                if (this.wifiLock != null && this.wifiLock.isHeld()) {
                    this.wifiLock.release();
                }
            } else {
                this.exoPlayer.setPlayWhenReady(true);
                isPlaying = true;
            }
            this.showNotification();
        }
    }

    /**
     * Same as play but reuses the list given earlier, so play must have run first.
     */
    public void playTrack(Integer indexLagu) {
        this.indexLagu = indexLagu;
        this.isOnerrorLink = false;
        this.track = this.tracks.get(this.indexLagu);

        TrackDal db = new TrackDal(this);
        db.getConnect();

        if (db.checkExistTrackByDownloadPath(this.track.getDownloadPath())) {
            this.track = db.getTrackByDownloadPath(this.track.getDownloadPath());
        }

        db.close();
        this.stopPlayer();
        streamURL = this.track.getPath();
        this.sendTrackToPlayer(streamURL);
    }

    /**
     * Steps back with wraparound and ignores shuffle: index 0 in 5 tracks becomes 4.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void prevSong() {
        this.stopPlayer();
        this.isOnerrorLink = false;
        this.indexLagu = this.indexLagu - 1 ;
        if (this.indexLagu < 0) {
            this.indexLagu = this.tracks.size() - 1;
        }
        this.track = this.tracks.get(this.indexLagu);

        TrackDal db = new TrackDal(this);
        db.getConnect();

        if (db.checkExistTrackByDownloadPath(this.track.getDownloadPath())) {
            this.track = db.getTrackByDownloadPath(this.track.getDownloadPath());
        }

        db.close();
        streamURL = this.track.getPath();
        this.sendTrackToPlayer(streamURL);
    }

    /**
     * Clears the flag before restarting, so repeated gains do not fire twice; isPlaying is set
     * later by the listener's STATE_READY case.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void resume() {
        if(this.exoPlayer != null && this.shouldResumeAfterInterruption) {
            try {
                this.shouldResumeAfterInterruption = false;
                this.exoPlayer.setPlayWhenReady(true);
                this.showNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Time is in milliseconds; a live player is required, since exoPlayer is not null-checked
     * here.
     */
    public void seek(int time) {
        this.exoPlayer.seekTo(time);
    }

    /**
     * Only a player created by this call gets a new media source; an existing one is just set to
     * play. Callers run stopPlayer first, so newPlayer is normally true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void sendTrackToPlayer(String url) {

        boolean newPlayer = this.exoPlayer == null;
        this.startExoPlayer();
        Log.d("texxxnya",url);
        if (newPlayer) {
            try {
                // A valid URL such as an http address is streamed through
                // DefaultDataSourceFactory, while anything else, such as a bare path like
                // /sdcard/a.mp3, is treated as a file path.
                if (URLUtil.isValidUrl(url)) {
                    Log.d("texxxnyasssss",url);
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "GeekBoyApp"), bandwidthMeter);
                    // This is the MediaSource representing the media to be played.
                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource audioSource = new ExtractorMediaSource(Uri.parse(url),
                            dataSourceFactory, extractorsFactory, null, null);

                    // Prepare the player with the source.
                    this.exoPlayer.prepare(audioSource);
                    this.exoPlayer.setPlayWhenReady(true);
                }else {
                    File file = new File(url);
                    if (file.exists()) {



                        Log.d("texxxnyasssss","play from file");
                        this.exoPlayer.prepare(prepareExoPlayerFromFileUri(Uri.parse(url)));
                        this.exoPlayer.setPlayWhenReady(true);
                    }else{
                        // A missing file is only logged, and the new player stays unprepared.
                        Log.d("texxxnyasssss","not found file");
                    }
                }

            } catch (Exception e) {
                    // If focus was denied, startExoPlayer left exoPlayer null and prepare throws
                    // into this block. The block marks a link error, so the notification skips the
                    // buffering icon, then drops the player reference and stops the service.
                    e.printStackTrace();
                    this.showNotification();
                    this.exoPlayer = null;
                    this.isOnerrorLink = true;
                    stopSelf();
            }
        } else {
            this.exoPlayer.setPlayWhenReady(true);
        }
    }


    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    /**
     * false removes the foreground notification and true redraws it, before the flag is stored.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void setPlayAfterBuffering(boolean playAfterBuffering) {
        if (!playAfterBuffering) {
            this.cancelNotification();
        } else {
            this.showNotification();
        }
        this.playAfterBuffering = playAfterBuffering;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setReplaying(int replaying) {
        this.replaying = replaying;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * Requests music-stream focus; only when it is granted does it create and acquire a new full
     * wifi lock, reset buffer and build the player if none exists.
     */
    public void startExoPlayer() {
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (this.mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
            this.wifiLock.acquire();
            this.buffer = 0;
            if (this.exoPlayer == null) {
                TrackSelection.Factory trackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
                TrackSelector trackSelector =
                        new DefaultTrackSelector(trackSelectionFactory);

                // Create the player.
                LoadControl loadControl = new DefaultLoadControl();
                this.exoPlayer = ExoPlayerFactory.newSimpleInstance(this,trackSelector, loadControl);
                this.exoPlayer.addListener(new ExoPlayer.EventListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest) {
                        // A new timeline follows each prepare, so the state is shown as not
                        // playing until STATE_READY arrives.
                        isPlaying = false;
                        Log.d("LOG", "onTimelineChanged()");
                        showNotification();
                    }


                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                        isOnerrorLink = true;
                        buffering = false;
                        exoPlayer.release();
                        exoPlayer = null;
                        isPlaying = false;
                        showNotification();
                        stopSelf();
                    }


                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // BUFFERING shows the buffering icon. ENDED applies the replaying rule: 2
                        // seeks to 1 ms and plays again, and 1 calls nextSong from inside this
                        // listener. READY sets isPlaying to true whatever playWhenReady is, and
                        // IDLE is ignored.
                        switch (playbackState) {
                            case Player.STATE_BUFFERING:
                                isPlaying = false;
                                buffering = true;
                                showNotification();
                                break;
                            case Player.STATE_ENDED:
                                isPlaying = false;
                                if (replaying == 2) {
                                    isOnerrorLink = false;
                                    exoPlayer.seekTo(1);
                                    exoPlayer.setPlayWhenReady(true);
                                } else if (replaying == 1) {
                                    nextSong();
                                }
                                showNotification();
                                return;
                            case Player.STATE_READY:
                                isPlaying = true;
                                buffering = false;
                                isOnerrorLink = false;
                                showNotification();
                                return;
                            default:
                                return;
                        }
                    }

                    // The remaining callbacks are empty and exist only to satisfy the listener
                    // interface.
                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onPositionDiscontinuity(int i) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }


                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }


                    @Override
                    public void onSeekProcessed() {

                    }


                });

            }
        }
    }

    /**
     * Stops, releases and nulls the player so the next sendTrackToPlayer builds a new one, frees
     * the wifi lock, and redraws the notification, which reads track.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopPlayer() {
        if (this.exoPlayer != null) {
            this.exoPlayer.stop();
            this.exoPlayer.seekTo(1);
            isPlaying = false;
            this.exoPlayer.release();
            this.exoPlayer = null;
        }
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
        this.showNotification();
    }

    /**
     * Idle phone state calls resume, which only restarts after an automatic pause; ringing or
     * off-hook pauses. The broadcast must carry EXTRA_STATE, because equals is called on it.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                resume();
            } else {
                pause();
            }
        }
    };
    /**
     * Hands bound clients this service instance, so they call its methods directly in the same
     * process.
     */
    public class PlayerBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

}
