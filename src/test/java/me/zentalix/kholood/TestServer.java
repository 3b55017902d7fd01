package me.zentalix.kholood;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import kholood.server.StubServer;

/**
 * The server stand-in, started once in this test JVM on the port that kholood.server (set by the
 * pom) names, so the app's own URLs reach it; and a wait that lets the main looper run the
 * replies' handlers.
 */
public final class TestServer {

    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(Integer.parseInt(System.getProperty("kholood.server").replaceAll(".*:(\\d+)/?$", "$1")));
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the server stand-in", e);
            }
        }
        return server;
    }

    /** Runs the main looper until done holds, for at most 15 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for the server's reply");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
