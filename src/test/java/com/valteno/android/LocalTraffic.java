package com.valteno.android;



import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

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
}
