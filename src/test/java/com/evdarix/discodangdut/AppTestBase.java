package com.evdarix.discodangdut;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** Every test talks to the app's servers through the one stub server (stubs/server), as the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        if (stub == null) stub = StubServer.start();
        stub.installAsJvmProxy();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds, at most 10 s. */
    protected static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!cond.getAsBoolean() && System.nanoTime() < deadline) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }
}
