/*
 * Checks the album screen, ActivityMp3Channel, against the stub server's archive data. The screen
 * is opened with a "key" extra holding a title and an item name, and the tests check the listed
 * files, the PlayerActivity intent a tap starts, a file size above 2 GB, filtering by search, the
 * toast for an unknown item, and a Last.fm lookup that finds nothing.
 */
package com.evdarix.discodangdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.evdarix.discodangdut.business.JsonUtils;
import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.loader.lastfm.LastFMApi;
import com.evdarix.discodangdut.models.DataMp3;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

public class AlbumScreenTest extends AppTestBase {

    /**
     * Opens the album for one item, then runs the looper for up to 10 s until either the list has
     * an adapter (data arrived) or a toast was shown (the failure path), so callers can test both
     * outcomes.
     */
    private static ActivityMp3Channel album(String item) throws Exception {
        ActivityMp3Channel screen = open(ActivityMp3Channel.class, new Intent().putExtra("key", new String[] {"Nella Kharisma - Best Of", item}));
        ListView list = screen.findViewById(R.id.lsv_cat_item);
        idleUntil(() -> list.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    /**
     * Rows of the album list are DataMp3 objects; this reads the title of one.
     */
    private static String title(ListView list, int row) {
        return ((DataMp3) list.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void listsTheItemsMp3sAndATapPlaysThemWithTheArtistsImage() throws Exception {
        ActivityMp3Channel screen = album("NellaKharismaBest");
        ListView list = screen.findViewById(R.id.lsv_cat_item);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Jaran Goyang", title(list, 0));
        assertEquals("03 Konco Mesra", title(list, 2));

        // Taps row 1 (position 1, id 1); the started PlayerActivity must then carry keypos 1 and
        // the whole list.
        list.performItemClick(null, 1, 1);
        idle();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("keypos", -1));
        // The whole track list is passed as a serializable extra, so index 1 is the tapped row and
        // carries its stream URL, uploader and Last.fm image.
        DataMp3 track = ((ArrayList<DataMp3>) player.getSerializableExtra(constants.TRACKS_KEY)).get(1);
        assertEquals("http://ia800300.us.archive.org/12/items/NellaKharismaBest/02%20Bojo%20Galak.mp3", track.getPath());
        assertEquals("Nella Kharisma", track.getUploader());
        assertEquals("http://lastfm.freetls.fastly.net/i/u/34s/cover-red.png", track.getImageLink());

        // a file above 2 GB is listed with its size
        Path big = Files.createTempFile("big", ".mp3");
        try (RandomAccessFile file = new RandomAccessFile(big.toFile(), "rw")) {
            // 3L << 30 is 3 × 2^30 = 3,221,225,472 bytes, a length past the range of a signed
            // 32-bit int, set without writing any data.
            file.setLength(3L << 30);
        }
        // A second stub serves a one-row listing for the same item whose row names the temporary
        // big file, and it becomes the JVM proxy while the album loads.
        try (StubServer large = stubWith("archive/NellaKharismaBest.tsv", "ia800300.us.archive.org\t/12/items/NellaKharismaBest\n"
                + "04 Goyang.mp3\tGoyang\tVBR MP3\t" + big + "\t200.00\t1514764980\n")) {
            list = album("NellaKharismaBest").findViewById(R.id.lsv_cat_item);
        } finally {
            // The main stub goes back in as proxy even if loading fails, before the big file is
            // deleted.
            stub.installAsJvmProxy();
            Files.delete(big);
        }
        // The 3 × 2^30-byte file must be shown as "3 GB", not as a wrapped or negative size.
        assertEquals("3 GB", ((DataMp3) list.getAdapter().getItem(0)).getSize());
    }

    @Test
    public void searchFiltersByFileName() throws Exception {
        ActivityMp3Channel screen = album("NellaKharismaBest");
        // The search box is the action view of the toolbar's search menu item.
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("konco", false);
        idle();
        ListView list = screen.findViewById(R.id.lsv_cat_item);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("03 Konco Mesra", title(list, 0));
        // Clearing the query brings back all three rows.
        search.setQuery("", false);
        idle();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void anUnknownItemSaysTheNetworkFailed() throws Exception {
        // No data exists for this item in the stub, so album() returns once the toast appears.
        album("NoSuchItem");
        assertEquals("Failed Connect to Network!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastFmGivesNoImageForAnArtistItDoesNotKnow() {
        // A JsonUtils is built on the application before the static lookup runs; the stub has no
        // info for this artist, so the result is null.
        new JsonUtils(RuntimeEnvironment.getApplication());
        assertNull(LastFMApi.getSmallCoverUrlArtist("Nobody Known"));
    }
}
