package com.dorrador.tracknblog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.proto.MessageSender;

import java.lang.reflect.Field;
import java.util.Map;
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

    /**
     * Call from @Before, before the app reaches ApiRequest or MessageSender. Also drops the app's
     * singletons of the last test, which keep that test's App and data folder.
     */
    public static synchronized StubServer startServer() {
        if (server == null && System.getProperty("tracknblog.apiUrl") == null) {
            server = StubServer.start(0, 0);
            System.setProperty("tracknblog.apiUrl", "http://127.0.0.1:" + server.getHttpPort() + "/");
            System.setProperty("tracknblog.protoUrl", "127.0.0.1");
            System.setProperty("tracknblog.protoPort", String.valueOf(server.getTrackingPort()));
        }
        reset();
        return server;
    }

    private static void reset() {
        if (MessageSender.sender != null) {
            MessageSender.sender.stop();
            MessageSender.sender = null;
        }
        String[][] singletons = {
                {"com.dorrador.tracknblog.db.UserRepo", "instance"},
                {"com.dorrador.tracknblog.db.ContestRepo", "instance"},
                {"com.dorrador.tracknblog.db.TrainingRepo", "instance"},
                {"com.dorrador.tracknblog.db.WidgetRepo", "instance"},
                {"com.dorrador.tracknblog.db.CadrRepo", "instance"},
                {"com.dorrador.tracknblog.db.TrackPointRepo", "instance"},
                {"com.dorrador.tracknblog.db.DevicesRepo", "instance"},
                {"com.dorrador.tracknblog.db.SportsRepo", "instance"},
                {"com.dorrador.tracknblog.db.ContactsRepo", "instance"},
                {"com.dorrador.tracknblog.bluetooth.BLEScanner", "scanner"},
                {"com.dorrador.tracknblog.service.NetworkStatus", "instance"},
                {"com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor", "executor"},
                {"com.dorrador.tracknblog.models.SportManager", "manager"},
                {"com.dorrador.tracknblog.ui.activities.MainActivity", "activity"}};
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                if (field.get(null) instanceof OfflineSyncExecutor) {
                    // It listens on the app-wide bus; the last test's one would sync this test's tracks too.
                    EventBus.getBus().unregister(field.get(null));
                }
                field.set(null, null);
            }
            // FileProvider keeps the folders of the first test's app in a static cache.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            // A request the last test left running would meet this test's settings: sent without
            // its token, the 403 would clear the token this test stores. It is stopped and awaited.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof AsyncRequestExecutor) {
                    thread.interrupt();
                    thread.join(30000);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; the app answers requests from threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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
        throw new AssertionError("condition not reached in 30 s");
    }
}
