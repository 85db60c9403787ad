/*
 * Checks the SoundCloud track grids against the stub server: the main screen's albums grid and the
 * search screen. Tests tap an item and inspect the PlayerActivity intent, pull to refresh, page
 * and filter search results, and check the toast shown when the server rejects the client id.
 * stubWith temporarily serves another soundcloud.tsv, and each finally block reinstalls the
 * default stub as the JVM proxy so later steps see the normal data again.
 */
package com.evdarix.discodangdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.models.DataMp3;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

public class SoundCloudTest extends AppTestBase {

    private static NavigationDrawerMain launch() {
        NavigationDrawerMain main = Robolectric.buildActivity(NavigationDrawerMain.class).setup().get();
        idle();
        return main;
    }

    /**
     * The search screen takes its title and query as a two-element String array under "key".
     */
    private static SoundCloudActivity search(String title, String query) {
        return open(SoundCloudActivity.class, new Intent().putExtra("key", new String[] {title, query}));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so callers
     * only read rows already on screen.
     */
    private static String text(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void albumsTabShowsTheKeywordsTracksAndATapPlaysOne() throws Exception {
        NavigationDrawerMain main = launch();
        RecyclerView grid = main.findViewById(R.id.tracks_recycler_view);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(9, grid.getAdapter().getItemCount());
        // Loading the albums grid must also leave data_xml/data10.txt in the app's data directory.
        assertTrue(new File(main.getApplicationInfo().dataDir, "data_xml/data10.txt").exists());
        assertEquals("Dangdut Koplo Jaran Goyang", text(grid, 0, R.id.txt_title));
        assertEquals("NewPallapa Official", text(grid, 0, R.id.txt_uploader));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("keypos", -1));
        DataMp3 track = ((ArrayList<DataMp3>) player.getSerializableExtra(constants.TRACKS_KEY)).get(1);
        assertEquals("Dangdut Koplo Terbaru 2018", track.getTitle());
        // The tapped track must be fully built: its stream URL carries the client id, download
        // path equals path, and it has an artwork link and lyric tag -1.
        assertEquals("https://api.soundcloud.com/tracks/301004/stream?client_id=dd-sc-5c1e0b7a", track.getPath());
        assertEquals(track.getPath(), track.getDownloadPath());
        assertEquals("http://i1.sndcdn.com/artworks-301004-t300x300.jpg", track.getImageLink());
        assertEquals(-1, track.getTagLirik());
    }

    @Test
    public void albumsTabLoadsAgainOnAPullToRefresh() throws Exception {
        NavigationDrawerMain main;
        try (StubServer refusing = stubWith("soundcloud.tsv", "client_id\tsome-other-id\n")) {
            main = launch();
            // The stub serves a client id different from the app's, so loading fails. The test
            // waits for the latest dialog to close before the default data is restored.
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            stub.installAsJvmProxy();
        }
        RecyclerView grid = main.findViewById(R.id.tracks_recycler_view);
        // A null adapter means nothing was loaded. Only the pull to refresh, made after the stub
        // is restored, fills the grid with 9 items.
        assertNull(grid.getAdapter());
        pullToRefresh((SwipeRefreshLayout) grid.getParent(), 1000);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(9, grid.getAdapter().getItemCount());

        // A one-row table checks that a refresh replaces the grid rather than adding to it: the
        // count drops from 9 to 1.
        try (StubServer fewer = stubWith("soundcloud.tsv", "client_id\tdd-sc-5c1e0b7a\n301001\tDangdut Koplo Live\tNella\t1000\t1\ttone-a.mp3\tcover-red.png\n")) {
            pullToRefresh((SwipeRefreshLayout) grid.getParent(), 1000);
            idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        } finally {
            stub.installAsJvmProxy();
        }
        assertEquals("Dangdut Koplo Live", text(grid, 0, R.id.txt_title));
    }

    @Test
    public void searchScreenLoadsTheNextPageNearTheEndAndFilters() throws Exception {
        launch();
        SoundCloudActivity screen = search("Koplo", "koplo");
        RecyclerView grid = screen.findViewById(R.id.tracks_recycler_view);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(15, grid.getAdapter().getItemCount());
        // Scrolling to the last of the first 15 rows must request the next page with offset=15,
        // which adds 4 rows for 19.
        grid.scrollToPosition(14);
        idleUntil(() -> grid.getAdapter().getItemCount() == 19);
        assertEquals(19, grid.getAdapter().getItemCount());
        assertTrue(stub.requests.stream().anyMatch(r -> r.startsWith("GET https://api.soundcloud.com/tracks?") && r.contains("offset=15")));
        grid.scrollToPosition(18);
        // The deadline is two seconds of System.nanoTime, so the wait ends even when no toast ever
        // appears and the null check can run.
        long end = System.nanoTime() + 2_000_000_000L;
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || System.nanoTime() > end);
        assertNull(ShadowToast.getTextOfLatestToast()); // the last page has no next link: nothing more to load

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Filtering is local, over the 19 loaded rows: "goyang" keeps 3, and clearing the query
        // brings back all 19.
        search.setQuery("goyang", false);
        idle();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Jaran Goyang Koplo Live", text(grid, 2, R.id.txt_title));
        search.setQuery("", false);
        idle();
        assertEquals(19, grid.getAdapter().getItemCount());
    }

    @Test
    public void searchScreenSaysSoWhenSoundCloudRefusesTheClientId() throws Exception {
        launch();
        SoundCloudActivity screen;
        // With the client id refused, the search screen must show the load error toast.
        try (StubServer refusing = stubWith("soundcloud.tsv", "client_id\tsome-other-id\n")) {
            screen = search("Koplo", "koplo");
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            stub.installAsJvmProxy();
        }
        assertEquals("Unable to load data!!", ShadowToast.getTextOfLatestToast());

        RecyclerView grid = screen.findViewById(R.id.tracks_recycler_view);
        // After the stub is restored, a pull to refresh must recover fully: the first page of 15
        // and paging to 19 both work again.
        pullToRefresh(screen.findViewById(R.id.swipeRefreshLayout), 1000);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(15, grid.getAdapter().getItemCount());
        grid.scrollToPosition(14);
        idleUntil(() -> grid.getAdapter().getItemCount() == 19);
        assertEquals(19, grid.getAdapter().getItemCount());
    }
}
