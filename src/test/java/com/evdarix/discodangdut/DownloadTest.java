/*
 * Checks AudioDownloaderService as the player's download button, the progress screen and the local
 * MP3 screen use it. Downloads go through the stub server acting as the JVM proxy, or through
 * heldMediaHost, which sends 16 KiB, holds the rest on a latch and so keeps a download running.
 * The outcome is read from the DOWNLOAD_STATE broadcasts and from the DiscoDangdut folder on
 * external storage.
 */
package com.evdarix.discodangdut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarix.discodangdut.confs.constants;
import com.evdarix.discodangdut.models.DataMp3;
import com.evdarix.discodangdut.services.AudioDownloaderService;
import com.evdarix.discodangdut.services.ExoPlayerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DownloadTest extends AppTestBase {
    /**
     * Shared by the helpers: started services and broadcasts are read from this application's
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The download folder: each test reads its listing to see what a download left behind.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "DiscoDangdut");
    /** An archive.org file whose name has spaces, as the album screen hands it on (stubs/data/archive). */
    private static final String SPACED = "http://ia800300.us.archive.org/12/items/NellaKharismaBest/03%20Konco%20Mesra.mp3";

    /** The player's download button: the service started with the track playing. */
    private AudioDownloaderService downloadFromThePlayer(String file) throws Exception {
        // The player service is registered for bindService before PlayerActivity opens, so the
        // activity binds to it.
        ExoPlayerService player = playerService();
        // A one-track list for the given file, played at position 0; the progress test expects its
        // title to read "Track 1".
        Intent intent = new Intent(app, PlayerActivity.class).putExtra(constants.TRACKS_KEY, PlayerTest.tracks(file)).putExtra("keypos", 0);
        open(PlayerActivity.class, intent).findViewById(R.id.btnDownload).performClick();
        Intent download = startedService(AudioDownloaderService.class);
        // Robolectric only records startService calls, so the recorded intent is run by building
        // the service, creating it and calling onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(AudioDownloaderService.class, download).create().startCommand(0, 1).get();
    }

    /** The JVM's http proxy: a host whose files are long, sent in part, the rest held until released. */
    private static ServerSocket heldMediaHost(CountDownLatch release, String length) throws IOException {
        // Port 0 picks a free port; the socket listens only on loopback, with a backlog of 50.
        ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Accepts until the socket is closed; closing it makes accept throw, the catch
            // swallows that, and the loop then sees isClosed and ends.
            while (!host.isClosed()) {
                try {
                    Socket accepted = host.accept();
                    // Each connection gets its own thread, so a response held on the latch does
                    // not block the next accept.
                    new Thread(() -> {
                        try (Socket s = accepted) {
                            BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                            // Reads and drops request lines up to the blank line that ends the
                            // headers; the request itself is ignored.
                            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
                            OutputStream out = s.getOutputStream();
                            // length is either a whole Content-Length header line with its CRLF or
                            // empty, giving a response of unknown length; Connection: close makes
                            // the body end when the socket closes.
                            out.write(("HTTP/1.1 200 OK\r\n" + length + "Connection: close\r\n\r\n").getBytes());
                            // 16 << 10 = 16,384 zero bytes, flushed so the client sees the
                            // download start.
                            out.write(new byte[16 << 10]);
                            out.flush();
                            // Waits for release; with a count of 0 it goes straight on. Only
                            // 32,768 bytes are ever sent, so a 1,048,576-byte Content-Length never
                            // completes.
                            release.await();
                            out.write(new byte[16 << 10]);
                        } catch (Exception ended) {
                        }
                    }).start();
                } catch (IOException closed) {
                }
            }
        }).start();
        // Only http.proxyPort is switched to this socket; each test puts the stub back with
        // stub.installAsJvmProxy() in its finally block.
        System.setProperty("http.proxyPort", String.valueOf(host.getLocalPort()));
        return host;
    }

    /** The next start of that service the app asked Android for. */
    private Intent startedService(Class<?> service) {
        Intent started;
        do {
            // Starts of other services are passed over until one for the wanted class comes up.
            started = shadowOf(app).getNextStartedService();
        } while (!service.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /** The state of the download that ended, from the service's broadcasts. */
    private Integer endState() {
        // Works on a copy of the recorded broadcasts, so ones added meanwhile do not change the
        // list being iterated. The first broadcast with a state wins.
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (sent.hasExtra(AudioDownloaderService.DOWNLOAD_STATE)) return sent.getIntExtra(AudioDownloaderService.DOWNLOAD_STATE, -1);
        }
        return null;
    }

    /** The local MP3 screen, opened by fab3 on the tabs. */
    private static LocalMP3ShowActivity local() {
        NavigationDrawerMain main = Robolectric.buildActivity(NavigationDrawerMain.class).setup().get();
        idle();
        // The menu_item3 button asks for LocalMP3ShowActivity, which is then opened from the
        // recorded intent.
        main.findViewById(R.id.menu_item3).performClick();
        return open(LocalMP3ShowActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aDownloadLandsInTheFolderAndTheLocalListAndPlaysFromTheFile() throws Exception {
        ListView empty = local().findViewById(R.id.list);
        // Before any download the local list has no adapter and shows only its empty view.
        assertEquals("Belum ada terdownload", ((TextView) empty.getEmptyView()).getText().toString());
        assertEquals(null, empty.getAdapter());
        DownloadProgressActivity progress = open(DownloadProgressActivity.class, new Intent(app, DownloadProgressActivity.class));
        // Opening the progress screen starts the download service; running that start with nothing
        // queued must leave the queue empty.
        Robolectric.buildService(AudioDownloaderService.class, startedService(AudioDownloaderService.class)).create().startCommand(0, 1);
        idle();
        assertEquals("the progress screen opened before any download", 0, ((ListView) progress.findViewById(R.id.list)).getAdapter().getCount());

        AudioDownloaderService service = downloadFromThePlayer(SPACED);
        idleUntil(() -> endState() != null);
        assertEquals(AudioDownloaderService.OK_CODE, (int) endState());
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The %20 escapes are decoded, so the saved file is named with spaces, and its bytes match
        // the media file the stub serves for that URL.
        assertTrue(files[0].getName(), files[0].getName().endsWith("03 Konco Mesra.mp3"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media/tone-c.mp3")), Files.readAllBytes(files[0].toPath()));
        // A second command, startId 2, for a file the server lacks; the test waits until two
        // DOWNLOAD_STATE broadcasts exist.
        service.onStartCommand(new Intent(app, AudioDownloaderService.class).putExtra(constants.INDEX_KEY, PlayerTest.tracks("missing.mp3").get(0)), 0, 2);
        idleUntil(() -> new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().filter(i -> i.hasExtra(AudioDownloaderService.DOWNLOAD_STATE)).count() == 2);
        assertTrue("a failed download keeps the file of the one before", files[0].exists());
        AudioDownloaderService again = downloadFromThePlayer(SPACED);
        // Asking again for an already downloaded URL makes the service stop itself with no new
        // file.
        idleUntil(() -> shadowOf(again).isStoppedBySelf());
        assertEquals("a downloaded track is not fetched again", 1, folder.listFiles().length);

        LocalMP3ShowActivity local = local();
        ListView list = local.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idle();
        Intent intent = shadowOf(local).getNextStartedActivity();
        DataMp3 track = ((ArrayList<DataMp3>) intent.getSerializableExtra(constants.TRACKS_KEY)).get(0);
        // The local list hands the player the file's path, not the URL.
        assertEquals(files[0].getPath(), track.getPath());
        // Stream requests for the URL are counted before playback, so an unchanged count
        // afterwards shows the player read the local file.
        long streamed = stub.requests.stream().filter(r -> r.endsWith(SPACED)).count();
        ExoPlayerService player = playerService();
        open(PlayerActivity.class, intent);
        idleUntil(player::isPlay);
        assertTrue(player.isPlay());
        assertEquals(files[0].getPath(), player.getTrack().getPath());
        assertEquals(streamed, stub.requests.stream().filter(r -> r.endsWith(SPACED)).count());
    }

    @Test
    public void theProgressScreenShowsTheRunningDownloadAndItsCancelRemovesThePartialFile() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // A held body with a 1 MiB length keeps the download running and the partial file on disk.
        try (ServerSocket held = heldMediaHost(release, "Content-Length: 1048576\r\n")) {
            AudioDownloaderService service = downloadFromThePlayer("big.mp3");
            // Waits until the partial file exists, which means the download is under way.
            idleUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1);
            DownloadProgressActivity progress = open(DownloadProgressActivity.class, new Intent(app, DownloadProgressActivity.class));
            // The progress screen starts the service again; that start is delivered to the running
            // service as startId 2.
            service.onStartCommand(startedService(AudioDownloaderService.class), 0, 2);
            idle();
            ListView queue = progress.findViewById(R.id.list);
            assertEquals(1, queue.getAdapter().getCount());
            android.view.View row = queue.getAdapter().getView(0, null, queue);
            assertEquals("Track 1", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
            // The percent cell shows digits, a space and "%".
            assertTrue(((TextView) row.findViewById(R.id.txt_percent)).getText().toString().matches("\\d+ %"));

            row.findViewById(R.id.btn_cancel).performClick();
            Intent cancel = startedService(AudioDownloaderService.class);
            // The cancel button starts the service with STOP_ID_KEY 0, the queue index of the row.
            assertEquals(0, cancel.getIntExtra(AudioDownloaderService.STOP_ID_KEY, -1));
            service.onStartCommand(cancel, 0, 3);
            row.findViewById(R.id.btn_cancel).performClick();
            // A second tap on the same cancel button is delivered too, as startId 4.
            service.onStartCommand(startedService(AudioDownloaderService.class), 0, 4);
        } finally {
            // The latch is released so the held connection thread can finish, after the socket is
            // closed by the try block.
            release.countDown();
            stub.installAsJvmProxy();
        }
        idleUntil(() -> endState() != null);
        assertEquals(AudioDownloaderService.CANCEL_DOWNLOAD_CODE, (int) endState());
        // A cancelled download must delete its partial file, leaving the folder empty.
        assertEquals(0, folder.listFiles().length);
    }

    @Test
    public void aFileTheServerDoesNotHaveEndsNotFoundWithNoFileLeft() throws Exception {
        downloadFromThePlayer("missing.mp3");
        idleUntil(() -> endState() != null);
        assertEquals(AudioDownloaderService.FILE_NOT_FOUND_CODE, (int) endState());
        // The folder may not even exist; either way no file is left.
        assertFalse(folder.exists() && folder.listFiles().length > 0);
    }

    @Test
    public void aFileOfUnknownLengthDownloadsWithNoNegativePercent() throws Exception {
        // A latch of 0 never holds, and an empty length string sends no Content-Length, so the
        // body simply ends after 32,768 bytes.
        try (ServerSocket unsized = heldMediaHost(new CountDownLatch(0), "")) {
            downloadFromThePlayer("unsized.mp3");
            idleUntil(() -> endState() != null);
        } finally {
            stub.installAsJvmProxy();
        }
        assertEquals(AudioDownloaderService.OK_CODE, (int) endState());
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts without a percent default to 0 here; any that carries one must not be
            // negative, even though the total size was unknown.
            assertTrue(sent.getIntExtra(AudioDownloaderService.PERCENT_KEY, 0) >= 0);
        }
    }
}
