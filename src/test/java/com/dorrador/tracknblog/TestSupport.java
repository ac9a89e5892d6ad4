package com.dorrador.tracknblog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Starts the stand-in backend in this JVM once, on free ports, and points the app's settings at it
 * before the app's own classes read them. Also waits for the app's background requests.
 */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** Call before the app reaches ApiRequest or MessageSender, e.g. from @Before. */
    public static synchronized StubServer startServer() {
        if (server == null && System.getProperty("tracknblog.apiUrl") == null) {
            server = StubServer.start(0, 0);
            System.setProperty("tracknblog.apiUrl", "http://127.0.0.1:" + server.getHttpPort() + "/");
            System.setProperty("tracknblog.protoUrl", "127.0.0.1");
            System.setProperty("tracknblog.protoPort", String.valueOf(server.getTrackingPort()));
        }
        return server;
    }

    /** Runs the main looper until the condition holds; the app answers requests from threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not reached in 15 s");
    }
}
