package com.valrera.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * Starts the server stand-in for a test class and waits for answers that arrive on the SDK's
 * request threads.
 */
public final class TestSupport {

    public static GameServer startServer() throws java.io.IOException {
        GameServer server = GameServer.start(0);
        GameServer.useFor(server);
        return server;
    }

    /**
     * Polls the condition for up to 10 s, running the main looper's due tasks in between.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }
}
