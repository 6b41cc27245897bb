package net.caldetra.mea.testing;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * Starts the stand-in CMS and marketplace servers (stubs/server) once in this JVM, on port 443 of this
 * test JVM's own loopback address, where its hosts file (-Djdk.net.hosts.file, set in pom.xml) sends
 * the app's host names.
 */
public final class StubServers {
    private static StubServer.Handle handle;

    private StubServers() {
    }

    public static synchronized StubServer.Handle ensureStarted() throws Exception {
        if (handle == null) {
            File base = new File(System.getProperty("mea.basedir", "."));
            File dir = new File(System.getProperty("mea.stubServer.dir", "target/stub-server"));
            try {
                handle = StubServer.start(new File(base, "stubs/data"), 443, new File(dir, "stub.p12"));
            } catch (BindException alreadyRunning) {
                // started by another class loader of this JVM (a second Robolectric sandbox), or by hand
                return null;
            }
        }
        return handle;
    }

    /** The CMS editor's side of the stand-in (README, "Stand-in servers"): e.g. editor("POST", "fail/500/configuration/2", null). */
    public static String editor(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://cms-server.example/stub/" + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
