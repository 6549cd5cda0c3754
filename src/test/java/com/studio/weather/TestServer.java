package com.studio.weather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.WeatherServer;

/**
 * Starts the server replacement on a free loopback port, points the app at it, and runs the main
 * looper until an asynchronous answer has arrived.
 */
public final class TestServer {

    public static WeatherServer start() throws IOException {
        WeatherServer server = WeatherServer.start(0);
        System.setProperty("weather.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    public static void stop(WeatherServer server) {
        server.stop();
        System.clearProperty("weather.server");
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
