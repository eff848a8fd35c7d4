package com.valteno.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

/**
 * Test helper beside LocalServer: sends the app's https requests (their host names unchanged) as
 * plain http through the JVM's proxy, and runs the main looper until the app's background work
 * has shown its result.
 */
public final class LocalTraffic {

    private static boolean sHttpsInstalled;

    private LocalTraffic() {
    }

    /** Call before the first https URL of the test JVM is made. */
    public static synchronized void httpsThroughProxy() {
        if (!sHttpsInstalled) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                }
            });
            sHttpsInstalled = true;
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
