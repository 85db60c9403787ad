/*
 * Checks the MP3 LYRICS tab: a category tapped on the main screen opens ActivityServerLiric, which
 * loads that category's songs and lyrics from the stub server. The tests check the request sent,
 * the rows shown, the PlayerActivity intent and displayed lyrics, search filtering, the sharing of
 * one lyric among titles of the same song, and the toasts for an empty category or an unreachable
 * server.
 */
package com.evdarix.discodangdut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.models.Channel;
import com.evdarix.discodangdut.models.DataMp3;
import com.evdarix.discodangdut.services.ExoPlayerService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

public class Mp3LyricsTabTest extends AppTestBase {

    /** The MP3 LYRICS tab of a started app: tapping a category opens its songs. */
    private static ActivityServerLiric openCategory(int row) throws Exception {
        NavigationDrawerMain main = Robolectric.buildActivity(NavigationDrawerMain.class).setup().get();
        idle();
        ListView categories = main.findViewById(R.id.list);
        categories.performItemClick(null, row, row);
        idle();
        ActivityServerLiric songs = open(ActivityServerLiric.class, shadowOf(main).getNextStartedActivity());
        ListView list = songs.findViewById(R.id.lsv_cat_item);
        idleUntil(() -> list.getAdapter() != null);
        return songs;
    }

    /**
     * Taps a song row and returns the intent the screen started.
     */
    private static Intent tap(ActivityServerLiric songs, int row) {
        ListView list = songs.findViewById(R.id.lsv_cat_item);
        list.performItemClick(null, row, row);
        idle();
        return shadowOf(songs).getNextStartedActivity();
    }

    @Test
    public void categoryListsItsSongsAndASongOpensThePlayerWithLyrics() throws Exception {
        ActivityServerLiric songs = openCategory(0);
        // The category screen receives the tapped category's title and id as a two-element "key"
        // array.
        assertArrayEquals(new String[] {"NELLA KHARISMA", "nella"}, songs.getIntent().getStringArrayExtra("key"));
        // The stub records each request as "GET " plus the URL; the songs request must carry
        // cat_id=nella and a cat_ext of at least 32 lowercase hex digits, whatever its exact
        // value.
        assertTrue(stub.requests.stream().anyMatch(r -> r.matches("GET http://apihost.example/sound1/api.php\\?cat_id=nella&cat_ext=[0-9a-f]{32,}")));
        ListView list = songs.findViewById(R.id.lsv_cat_item);
        assertEquals(3, list.getAdapter().getCount());
        // Builds the first row's view fresh from the adapter to read the title and artist it
        // shows.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Jaran Goyang", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Nella Kharisma", ((TextView) row.findViewById(R.id.txt_artist)).getText().toString());

        Intent player = tap(songs, 1);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Songs from this tab open the player with the lyric flag set.
        assertTrue(player.getBooleanExtra(constants.LIRIK_KEY, false));
        assertEquals(1, player.getIntExtra("keypos", -1));
        ArrayList<DataMp3> tracks = (ArrayList<DataMp3>) player.getSerializableExtra(constants.TRACKS_KEY);
        // The full category list goes to the player, so entries besides the tapped one keep their
        // own paths: one streaming URL and one direct file.
        assertEquals("Sayang", tracks.get(1).getTitle());
        assertEquals("https://api.soundcloud.com/tracks/301002/stream?client_id=dd-sc-5c1e0b7a", tracks.get(1).getPath());
        assertEquals("http://media.dangdut.example/audio/tone-a.mp3", tracks.get(0).getPath());
    }

    @Test
    public void searchListsTheMatchesAndThePlayerShowsTheStoredLyrics() throws Exception {
        ActivityServerLiric songs = openCategory(0);
        SearchView search = (SearchView) ((Toolbar) songs.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("bo", false);
        idle();
        // Two queries in a row, each followed by idle, so the list shows the later one's result.
        search.setQuery("bojo", false);
        idle();
        ListView list = songs.findViewById(R.id.lsv_cat_item);
        assertEquals(1, list.getAdapter().getCount());
        // Items in this list are Channel objects, which carry the stored lyric.
        Channel shown = (Channel) list.getAdapter().getItem(0);
        assertEquals("Bojo Galak", shown.getTitle());

        Intent intent = tap(songs, 0);
        DataMp3 track = ((ArrayList<DataMp3>) intent.getSerializableExtra(constants.TRACKS_KEY)).get(0);
        assertEquals("Bojo Galak", track.getTitle());
        // The player service is registered before the activity binds to it; the lyrics are read
        // once playback has started.
        ExoPlayerService service = playerService();
        PlayerActivity player = open(PlayerActivity.class, intent);
        idleUntil(() -> service.isPlay());
        TextView lyrics = player.findViewById(R.id.content);
        // The lyric is stored as HTML; the view shows the text Html.fromHtml renders from it.
        assertEquals(Html.fromHtml(shown.getLirik()).toString(), lyrics.getText().toString());
        assertTrue(lyrics.getText().toString().contains("Bojo galak, bojo galak"));

        search.setQuery("", false);
        idle();
        assertEquals(3, list.getAdapter().getCount());

        // titles with a bare trailing dash, or "artist - song", find the lyric stored for that song
        String rows = "nella\tNella Kharisma\tJaran Goyang -\thttp://media.dangdut.example/audio/d.mp3\tx\n"
                + "nella\tNella Kharisma\tNella Kharisma - Jaran Goyang\thttp://media.dangdut.example/audio/e.mp3\ty\n";
        // A second stub serves the original lyrics.tsv plus two rows whose titles are "Jaran
        // Goyang -" and "artist - Jaran Goyang"; the category is reopened under it.
        try (StubServer more = stubWith("lyrics.tsv", new String(Files.readAllBytes(Paths.get("stubs/data/lyrics.tsv")), "UTF-8") + rows)) {
            songs = openCategory(0);
        } finally {
            // The main stub is put back even if reopening fails.
            stub.installAsJvmProxy();
        }
        search = (SearchView) ((Toolbar) songs.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("jaran", false);
        idle();
        ArrayList<DataMp3> found = (ArrayList<DataMp3>) tap(songs, 0).getSerializableExtra(constants.TRACKS_KEY);
        // The search for "jaran" matches the original song and both added rows, and tapping passes
        // all three.
        assertEquals(3, found.size());
        // All three share the tag lyric of the first, so each title form finds the same stored
        // lyric.
        assertEquals(found.get(0).getTagLirik(), found.get(1).getTagLirik());
        assertEquals(found.get(0).getTagLirik(), found.get(2).getTagLirik());
    }

    @Test
    public void aCategoryWithoutSongsSaysSo() throws Exception {
        // The main screen is built first, then the category screen is opened directly for "lawas",
        // which has no songs in the stub.
        Robolectric.buildActivity(NavigationDrawerMain.class).setup();
        Intent intent = new Intent().putExtra("key", new String[] {"DANGDUT LAWAS", "lawas"});
        open(ActivityServerLiric.class, intent);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The same toast is expected for no songs and for a network error.
        assertEquals("No data or network error!!", ShadowToast.getTextOfLatestToast());

        try (StubServer down = stubWith("lyrics.tsv", "")) {
            // The second stub is closed straight away while still set as the JVM proxy, so the
            // screen's request fails.
            down.close();
            ActivityServerLiric songs = open(ActivityServerLiric.class, intent);
            // A second toast, one per opened screen, shows the failure was reported.
            idleUntil(() -> ShadowToast.shownToastCount() == 2);
            SearchView search = (SearchView) ((Toolbar) songs.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
            search.setQuery("bojo", false);
            idle();
            // Searching with nothing loaded must not create an adapter.
            assertNull(((ListView) songs.findViewById(R.id.lsv_cat_item)).getAdapter());
        } finally {
            // Puts the main stub back as proxy after the closed one.
            stub.installAsJvmProxy();
        }
    }
}
