package com.evdarix.discodangdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.fragments.BookmarkedFragment;
import com.evdarix.discodangdut.fragments.FragmentTabLayout;
import com.evdarix.discodangdut.models.DataMp3;
import com.evdarix.discodangdut.services.Constants;
import com.evdarix.discodangdut.services.ExoPlayerService;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * service and screen are set by play() and read by later steps, so a test must call play() before
 * using them; the first test needs screen to recreate the activity.
 */
public class PlayerTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    private ExoPlayerService service;
    private ActivityController<PlayerActivity> screen;

    /** Tracks as the lists hand them to the player: streams of the media host, with their lyrics. */
    static ArrayList<DataMp3> tracks(String... files) {
        ArrayList<DataMp3> tracks = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            DataMp3 track = new DataMp3();
            track.setId(i);
            track.setTitle("Track " + (i + 1));
            track.setUploader("Disco");
            String url = files[i].contains("://") ? files[i] : "http://media.dangdut.example/audio/" + files[i];
            track.setLink(url);
            track.setPath(url);
            track.setDownloadPath(url);
            track.setTagLirik(-1);
            track.setTextLirik("Lirik " + (i + 1));
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * The service is fetched before the activity starts so that idleUntil can poll it. The
     * activity is then set up with the list, the start index and the lyrics flag, and play()
     * returns only once isPlay() is true, so callers see a loaded track.
     */
    private PlayerActivity play(ArrayList<DataMp3> tracks, int keypos) throws Exception {
        service = playerService();
        Intent intent = new Intent(context, PlayerActivity.class).putExtra(constants.TRACKS_KEY, tracks)
                .putExtra("keypos", keypos).putExtra(constants.LIRIK_KEY, true);
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idleUntil(() -> service.isPlay());
        return screen.get();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The FAVORIT tab's view, shown by a swipe to the third tab. */
    private static View favorit(NavigationDrawerMain main) {
        idle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        FragmentTabLayout tabs = (FragmentTabLayout) main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (fragment instanceof BookmarkedFragment) return fragment.getView();
        }
        return null;
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheTrackAtItsPositionAndMovesNextPreviousAndSeeks() throws Exception {
        // keypos 1 selects the second of the three tracks, so tone-b is the one expected in the
        // stub server's request log.
        PlayerActivity player = play(tracks("tone-a.mp3", "tone-b.mp3", "tone-c.mp3"), 1);
        assertTrue(stub.requests.toString(), stub.requests.contains("GET http://media.dangdut.example/audio/tone-b.mp3"));
        assertEquals("Track 2", text(player, R.id.txtTitle));
        assertEquals("Disco", text(player, R.id.txtUploader));
        assertEquals("Lirik 2", text(player, R.id.content));
        assertEquals(1487, service.getTotalTime());
        ListView playlist = player.findViewById(R.id.list);
        assertEquals("Track 3", ((DataMp3) playlist.getAdapter().getItem(2)).getTitle());

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 700, true);
        // The seek leaves 787 ms to the 1487 ms end. After the 1000 ms advance, getCurrentPosition
        // is capped at the duration, which still formats as 00:01.
        assertEquals(700, service.getElapsedTime());
        advance(1000);
        assertEquals("00:01", text(player, R.id.txtElapsed));
        // recreate() destroys and rebuilds the activity as a rotation would, so the elapsed text
        // must come back from the still-running service.
        player = screen.recreate().get();
        idle();
        assertEquals("turning the phone keeps the song going", "00:01", text(player, R.id.txtElapsed));

        player.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> service.isPlay());
        // The cast unboxes the index so that assertEquals(long, long) is chosen and not the Object
        // overload. Next from 2 wraps to 0, and previous from 0 wraps back to 2.
        assertEquals(2, (int) service.getPosindexlagu());
        player.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> service.isPlay());
        assertEquals(0, (int) service.getPosindexlagu());
        player.findViewById(R.id.btnPrev).performClick();
        idleUntil(() -> service.isPlay());
        assertEquals(2, (int) service.getPosindexlagu());
        // Pause and resume are checked with no idle, so the play button's toggle takes effect at
        // once.
        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(service.isPlay());
        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(service.isPlay());
        advance(1000);
        // Title and lyrics are read only after a second of looper time, which gives the screen's
        // posted updates a chance to run.
        assertEquals("Track 3", text(player, R.id.txtTitle));
        assertEquals("Lirik 3", text(player, R.id.content));
    }

    @Test
    public void theEndOfATrackFollowsRepeatAndShuffleIsHandedOn() throws Exception {
        PlayerActivity player = play(tracks("tone-a.mp3", "tone-b.mp3", "tone-c.mp3"), 0);
        // The button cycles off, all, one and back to off, as its labels show. With repeat all,
        // the end of track 0 moves play on to index 1.
        Button repeat = player.findViewById(R.id.btnRepeat);
        repeat.performClick();
        assertEquals("Repeat all", repeat.getText().toString());
        advance(1000);
        idleUntil(() -> service.isPlay());
        assertEquals(1, (int) service.getPosindexlagu());

        repeat.performClick();
        assertEquals("Repeat one", repeat.getText().toString());
        // The 1500 ms advance is longer than tone-b's whole 1487 ms, so an end falls inside it.
        // Repeat one replays index 1, while repeat off below leaves the service stopped on index
        // 1.
        advance(1500);
        assertTrue(service.isPlay());
        assertEquals(1, (int) service.getPosindexlagu());

        repeat.performClick();
        assertEquals("Repeat off", repeat.getText().toString());
        advance(1500);
        assertFalse(service.isPlay());
        assertEquals(1, (int) service.getPosindexlagu());

        Button shuffle = player.findViewById(R.id.btnShuffle);
        shuffle.performClick();
        assertEquals("Shuffle on", shuffle.getText().toString());
        assertTrue(service.getShuffle());
    }

    @Test
    public void theNotificationsButtonsDriveTheServiceAndStopEndsIt() throws Exception {
        play(tracks("tone-a.mp3", "tone-b.mp3", "tone-c.mp3"), 0);
        // The test depends on the service posting its notification under id 218, with previous,
        // pause and next as actions 0, 1 and 2. The saved intents are fed to onStartCommand by
        // hand, as the system would deliver them.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(218);
        Intent next = shadowOf(notification.actions[2].actionIntent).getSavedIntent();
        assertEquals(Constants.ACTION.NEXT_ACTION, next.getAction());
        service.onStartCommand(next, 0, 1);
        idleUntil(() -> service.isPlay());
        assertEquals(1, (int) service.getPosindexlagu());
        assertFalse("a track change does not stop the service", shadowOf(service).isStoppedBySelf());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is fetched again after the track change because its content intent must
        // reopen the player at the new index 1 with all 3 tracks.
        Intent open = shadowOf(notifications.getNotification(218).contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("keypos", -1));
        assertEquals(3, ((ArrayList<DataMp3>) open.getSerializableExtra(constants.TRACKS_KEY)).size());
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        idleUntil(() -> service.isPlay());
        assertEquals(0, (int) service.getPosindexlagu());
        service.onStartCommand(shadowOf(notification.actions[1].actionIntent).getSavedIntent(), 0, 3);
        assertFalse(service.isPlay());

        // Stopping must call stopSelf and remove the notification. playStop afterwards must not
        // revive the released player.
        service.onStartCommand(new Intent(Constants.ACTION.STOPFOREGROUND_ACTION), 0, 4);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull("stop takes the notification away", notifications.getNotification(218));
        service.playStop();
        assertFalse("the released player is not played again", service.isPlay());
        // Android restarts a sticky service with a null intent, so a fresh service must accept
        // null and ask to be kept sticky.
        assertEquals("a restart by the system", Service.START_STICKY, playerService().onStartCommand(null, 0, 1));
    }

    @Test
    public void anotherAppsSoundPausesTheSongAndItsEndResumesIt() throws Exception {
        play(tracks("tone-a.mp3", "tone-b.mp3"), 0);
        // A transient focus loss pauses the track, and the later gain resumes it without any
        // screen action.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlay());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlay());
    }

    @Test
    public void aBookmarkAppearsInFavoritAndPlaysFromThere() throws Exception {
        PlayerActivity player = play(tracks("tone-a.mp3", "tone-b.mp3"), 1);
        Button bookmark = player.findViewById(R.id.btnBookmark);
        assertEquals("Bookmark", bookmark.getText().toString());
        // The bookmark stores track 2. Moving to track 1 and back then checks that each track's
        // lyrics follow the current index.
        bookmark.performClick();
        assertEquals("Bookmarked", bookmark.getText().toString());
        player.findViewById(R.id.btnPrev).performClick();
        idleUntil(() -> service.isPlay());
        advance(1000);
        assertEquals("Lirik 1", text(player, R.id.content));
        player.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> service.isPlay());
        advance(1000);
        assertEquals("a stored track shows its own lyrics", "Lirik 2", text(player, R.id.content));

        // A fresh main screen must read the stored bookmark: one entry, Track 2. Tapping it starts
        // PlayerActivity with a list whose first track has tone-b's path.
        NavigationDrawerMain main = Robolectric.buildActivity(NavigationDrawerMain.class).setup().get();
        ListView list = favorit(main).findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Track 2", ((DataMp3) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(null, 0, 0);
        idle();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("http://media.dangdut.example/audio/tone-b.mp3",
                ((ArrayList<DataMp3>) again.getSerializableExtra(constants.TRACKS_KEY)).get(0).getPath());

        // By now the player is back on Track 2, so the same button removes that bookmark and its
        // label returns to "Bookmark".
        bookmark.performClick();
        assertEquals("Bookmark", bookmark.getText().toString());
    }

    @Test
    public void aFavoritTabWithoutBookmarksSaysSo() throws Exception {
        View favorit = favorit(Robolectric.buildActivity(NavigationDrawerMain.class).setup().get());
        idle();
        TextView empty = favorit.findViewById(R.id.emptyElementBookmark);
        // With no stored bookmarks, the empty-state text must be both set and visible.
        assertEquals("Belum ada bookmark", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aStreamTheServerDoesNotHaveEndsInTheErrorPath() throws Exception {
        service = playerService();
        Intent intent = new Intent(context, PlayerActivity.class).putExtra(constants.TRACKS_KEY, tracks("missing.mp3")).putExtra("keypos", 0);
        open(PlayerActivity.class, intent);
        idleUntil(() -> service.getErrorLink());
        assertTrue(service.getErrorLink());
        assertFalse(service.isPlay());
        advance(1000);
        assertEquals("Unable to play this track!!", ShadowToast.getTextOfLatestToast());
    }
}
