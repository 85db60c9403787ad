/*
 * Playback screen that starts and binds ExoPlayerService, hands it the track list from the
 * launching intent and mirrors its state once a second. The list arrives under TRACKS_KEY with the
 * starting index under keypos; it also feeds the playlist fragment and, when LIRIK_KEY is set, a
 * lyrics fragment. Button handlers reach the service only while it is bound, so taps made before
 * onServiceConnected are dropped. The updater polls the service and redraws title, lyrics and
 * bookmark state whenever the current track object changes. Bookmarks are read and written through
 * TrackDal, keyed by the track's download path.
 */
package com.evdarix.discodangdut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.dals.TrackDal;
import com.evdarix.discodangdut.dals.TrackDalLirics;
import com.evdarix.discodangdut.fragments.ContentFragment;
import com.evdarix.discodangdut.fragments.FeedTrackFragment;
import com.evdarix.discodangdut.models.DataMp3;
import com.evdarix.discodangdut.services.AudioDownloaderService;
import com.evdarix.discodangdut.services.Constants;
import com.evdarix.discodangdut.services.ExoPlayerService;

import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Indexed by the repeat mode 0, 1 or 2 held in replaying.
     */
    private static final String[] REPEAT_LABELS = {"Repeat off", "Repeat all", "Repeat one"};
    private ExoPlayerService playerService;
    private ArrayList<DataMp3> tracks;
    private ContentFragment contentFragment;
    /**
     * Last track drawn by showTrack. The updater compares it by reference, so the heavier redraw
     * runs only when the service switches to another object.
     */
    private DataMp3 shownTrack;
    /**
     * Link-error flag seen on the previous tick, used to show one toast per error rather than one
     * every second.
     */
    private boolean errorShown;
    /**
     * True when the activity is rebuilt from saved state; the service then keeps its current
     * playback instead of being told to play the list again.
     */
    private boolean recreated;
    private int replaying = 0;
    private boolean shuffle = false;
    private TextView txtTitle, txtUploader, txtElapsed, txtTotal;
    private SeekBar seekBar;
    private ImageButton btnPlay;
    private Button btnRepeat, btnShuffle, btnBookmark;
    /**
     * Created on the main thread, so the updater runs there and may touch views.
     */
    private final Handler handler = new Handler();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playerService = ((ExoPlayerService.PlayerBinder) binder).getService();
            // Playback of the intent's list starts at keypos only on first creation. The first
            // updater tick is posted at once, so the screen fills without a one-second wait.
            if (!recreated) playerService.play(tracks, getIntent().getIntExtra("keypos", 0));
            handler.post(updater);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The handlers and the updater check this null before calling into the service.
            playerService = null;
        }
    };

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            // Returning here without postDelayed ends the polling loop; onServiceConnected starts
            // it again.
            if (playerService == null) return;
            if (playerService.getTrack() != shownTrack) showTrack(playerService.getTrack());
            int total = playerService.getTotalTime(), elapsed = playerService.getElapsedTime();
            txtElapsed.setText(formatTime(elapsed));
            txtTotal.setText(formatTime(total));
            // A negative total is clamped to 0 for the bar, just as formatTime clamps it for the
            // text.
            seekBar.setMax(Math.max(total, 0));
            seekBar.setProgress(elapsed);
            btnPlay.setImageResource(playerService.isPlay() ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);
            // The toast shows on the false-to-true change only: an error reported on three ticks
            // in a row gives one toast, and a new error after the flag clears gives another.
            if (playerService.getErrorLink() && !errorShown) {
                Toast.makeText(PlayerActivity.this, "Unable to play this track!!", Toast.LENGTH_SHORT).show();
            }
            errorShown = playerService.getErrorLink();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        recreated = savedInstanceState != null;
        // The launching intent must supply this list, because the fragments, the lyrics lookup and
        // the service all use it directly.
        tracks = (ArrayList<DataMp3>) getIntent().getSerializableExtra(constants.TRACKS_KEY);
        txtTitle = findViewById(R.id.txtTitle);
        txtUploader = findViewById(R.id.txtUploader);
        txtElapsed = findViewById(R.id.txtElapsed);
        txtTotal = findViewById(R.id.txtTotal);
        seekBar = findViewById(R.id.seekBar);
        btnPlay = findViewById(R.id.btnPlay);
        btnRepeat = findViewById(R.id.btnRepeat);
        btnShuffle = findViewById(R.id.btnShuffle);
        btnBookmark = findViewById(R.id.btnBookmark);

        Bundle feed = new Bundle();
        feed.putSerializable(constants.FEED_KEY, tracks);
        FeedTrackFragment feedFragment = new FeedTrackFragment();
        feedFragment.setArguments(feed);
        getSupportFragmentManager().beginTransaction().replace(R.id.playlist_container, feedFragment).commit();
        // The lyrics pane exists only when LIRIK_KEY is true. Otherwise contentFragment stays
        // null, and showTrack checks for that before setting lyrics.
        if (getIntent().getBooleanExtra(constants.LIRIK_KEY, false)) {
            Bundle content = new Bundle();
            // Initial lyrics come from the intent's starting track; showTrack fills them for later
            // tracks.
            content.putString(constants.CONTENT_KEY, lirikOf(tracks.get(getIntent().getIntExtra("keypos", 0))));
            contentFragment = new ContentFragment();
            contentFragment.setArguments(content);
            getSupportFragmentManager().beginTransaction().replace(R.id.lyrics_container, contentFragment).commit();
        }

        findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService != null) playerService.prevSong();
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService != null) playerService.playStop();
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService != null) playerService.nextSong();
            }
        });
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the mode 0, 1, 2 and back to 0, with the label taken from REPEAT_LABELS.
                // The local mode and label change even while unbound, but only a bound service
                // receives the mode.
                replaying = (replaying + 1) % 3;
                btnRepeat.setText(REPEAT_LABELS[replaying]);
                if (playerService != null) playerService.setReplaying(replaying);
            }
        });
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shuffle changes locally on each tap and reaches the service only while it is
                // bound.
                shuffle = !shuffle;
                btnShuffle.setText(shuffle ? "Shuffle on" : "Shuffle off");
                if (playerService != null) playerService.setShuffle(shuffle);
            }
        });
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService != null) toggleBookmark(playerService.getTrack());
            }
        });
        findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService == null) return;
                Intent download = new Intent(PlayerActivity.this, AudioDownloaderService.class);
                // The extra under INDEX_KEY is the playing track object itself, not a number.
                download.putExtra(constants.INDEX_KEY, playerService.getTrack());
                startService(download);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, so the updater's own setProgress call each second does not
                // feed back into the service.
                if (fromUser && playerService != null) playerService.seek(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        Intent service = new Intent(this, ExoPlayerService.class);
        service.setAction(Constants.ACTION.MAIN_ACTION);
        // The service is started as well as bound, so it is not torn down when this activity
        // unbinds in onDestroy, as a bind-only service would be once its last client leaves.
        startService(service);
        bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The polling loop stops before the unbind, so no tick runs against the released
        // connection.
        handler.removeCallbacks(updater);
        unbindService(connection);
        super.onDestroy();
    }

    private void showTrack(DataMp3 track) {
        shownTrack = track;
        txtTitle.setText(track.getTitle());
        txtUploader.setText(track.getUploader());
        if (contentFragment != null) {
            String lirik = lirikOf(track);
            // When the track's own lyrics are empty, this falls back to the lyrics of the list
            // entry at the service's getPosindexlagu index.
            contentFragment.setContent(lirik.isEmpty() ? lirikOf(tracks.get(playerService.getPosindexlagu())) : lirik);
        }
        // A short-lived database connection is opened for each redraw and closed after the
        // bookmark lookup.
        TrackDal dal = new TrackDal(this);
        dal.getConnect();
        showBookmark(dal, track);
        dal.close();
    }

    private String lirikOf(DataMp3 track) {
        // A tag of -1 means the lyrics live on the track itself, with null read as empty; any
        // other tag is an id looked up in TrackDalLirics.
        if (track.getTagLirik() == -1) return track.getTextLirik() == null ? "" : track.getTextLirik();
        TrackDalLirics dal = new TrackDalLirics(this);
        dal.getConnect();
        String lirik = dal.getTracksByID(track.getTagLirik()).getLiric();
        dal.close();
        return lirik;
    }

    private void toggleBookmark(DataMp3 track) {
        TrackDal dal = new TrackDal(this);
        dal.getConnect();
        // An unknown track is inserted already bookmarked, and a known one flips between the two
        // flags. Two taps on a new track therefore leave it stored but unbookmarked.
        if (!dal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
            track.setBookmark(TrackDal.FLAG_BOOKMARK);
            dal.insertTrack(track);
        } else {
            boolean bookmarked = dal.checkExisTrackByDownloadPathAndBookmarkFlag(track.getDownloadPath(), TrackDal.FLAG_BOOKMARK);
            dal.updateBookmarkedByDownloadPath(bookmarked ? TrackDal.FLAG_UNBOOKMARK : TrackDal.FLAG_BOOKMARK, track.getDownloadPath());
        }
        // The flag is read back from the database, so the label shows what was actually stored.
        showBookmark(dal, track);
        dal.close();
    }

    private void showBookmark(TrackDal dal, DataMp3 track) {
        boolean bookmarked = dal.checkExisTrackByDownloadPathAndBookmarkFlag(track.getDownloadPath(), TrackDal.FLAG_BOOKMARK);
        btnBookmark.setText(bookmarked ? "Bookmarked" : "Bookmark");
    }

    /**
     * Milliseconds become mm:ss. For example, 125500 gives 125 seconds, shown as 02:05. A negative
     * value shows 00:00, and more than 99 minutes widens past two digits.
     */
    private static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
