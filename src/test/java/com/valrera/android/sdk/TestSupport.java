package com.valrera.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import server.GameServer;

/**
 * Base of the test classes: starts the server stand-in before the Application is made (so the
 * SDK's URLs point at it) and waits for answers that arrive on the SDK's request threads. A
 * subclass may change server.data() in a @BeforeClass of its own, which runs after this one.
 */
public abstract class TestSupport {
    protected static GameServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = GameServer.start(0);
        GameServer.useFor(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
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
