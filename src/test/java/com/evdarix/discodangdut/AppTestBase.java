package com.evdarix.discodangdut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evdarix.discodangdut.services.ExoPlayerService;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** Every test talks to the app's servers through the one stub server (stubs/server), as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // One stub server serves every test class in the JVM. Each class installs it as the proxy
        // again because an earlier test may have left another in place.
        if (stub == null) stub = StubServer.start();
        stub.installAsJvmProxy();
    }

    /**
     * A second stub server, on a copy of stubs/data whose file is given other content, made the JVM's proxy;
     * the test puts the first one back with stub.installAsJvmProxy().
     */
    protected static StubServer stubWith(String file, String content) throws Exception {
        Path data = Files.createTempDirectory("stubdata");
        Path from = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk also yields directories; only files are copied, with their parent
            // directories created first.
            for (Path source : (Iterable<Path>) files::iterator) {
                if (Files.isDirectory(source)) continue;
                Path target = data.resolve(from.relativize(source).toString());
                Files.createDirectories(target.getParent());
                Files.copy(source, target);
            }
        }
        // The named file is overwritten after the copy, so every other stub file stays as in
        // stubs/data.
        Files.write(data.resolve(file), content.getBytes("UTF-8"));
        StubServer server = new StubServer(data);
        server.installAsJvmProxy();
        return server;
    }

    /** The player service as Android gives it to PlayerActivity's bindService. */
    protected static ExoPlayerService playerService() {
        Application app = RuntimeEnvironment.getApplication();
        ExoPlayerService service = Robolectric.buildService(ExoPlayerService.class).create().get();
        // PlayerActivity's bindService then gets this instance's binder, so a test inspects the
        // same service the screen drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExoPlayerService.class), service.onBind(null));
        return service;
    }

    /** Opens the screen that intent names, as Android does when the app starts it. */
    protected static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** A pull to refresh as the user's swipe ends it, then delayMillis on the clock for the screen's own delay. */
    protected static void pullToRefresh(SwipeRefreshLayout layout, long delayMillis) throws Exception {
        // The listener is only reachable through the private mListener field, so the refresh is
        // fired directly instead of by a simulated swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMillis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds, at most 10 s. */
    protected static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        // 10_000_000_000 ns is 10 s; nanoTime does not follow wall-clock changes.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!cond.getAsBoolean() && System.nanoTime() < deadline) {
            idle();
            // The sleep gives background threads, such as network loads, time between looper runs.
            Thread.sleep(10);
        }
        // A last run delivers callbacks posted as the condition became true. On timeout the
        // caller's assertions report the failure.
        idle();
    }
}
