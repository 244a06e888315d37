/*
 * Base class for Robolectric tests that need the HTTP server. It starts one server per test class
 * on a free port and sets its URL as the elearning.host property before any test creates the app.
 * waitFor polls a condition while idling the main looper, so answers that arrive on network
 * threads get handled.
 */
package com.pelnerel.elearning;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Starts the server stand-in on a free loopback port before the app is created and points the app at it through
 * the elearning.host setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system choose a free port; the data directory comes from the stubs.data
        // property, or the default path when that property is unset.
        server = StandInServer.start(0, new File(System.getProperty("stubs.data", "stubs/server/data")));
        System.setProperty("elearning.host", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps a later test class from seeing the URL of a server that has
        // been stopped.
        System.clearProperty("elearning.host");
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured with nanoTime, which is not affected by clock changes; the
        // condition gets 20 seconds.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs whatever the network threads have posted to the main looper, then
            // sleeps 20 ms so that those threads can make progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs the work posted along with the change that made the condition true.
        ShadowLooper.idleMainLooper();
    }
}
