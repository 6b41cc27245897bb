/*
 * Stand-in for the CMS and marketplace servers of the MEA app (cms-server.example,
 * market-server.example, staging-marketplace.example), which cannot be had here. One JDK-only
 * HTTPS server on 127.0.0.1 that keeps real state in memory, seeded from stubs/data.
 *
 *   java -cp <classes> stubserver.StubServer --data stubs/data --port 443 --keystore <dir>/stub.p12
 *
 * A missing keystore is created with the JDK's keytool (certificate for the three host names),
 * together with truststore.p12 and hosts beside it; the app's JVM then runs with
 * -Djdk.net.hosts.file=<dir>/hosts -Djavax.net.ssl.trustStore=<dir>/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public final class StubServer {
    static final String PASS = "changeit";
    static final String[] HOSTS = {"cms-server.example", "market-server.example", "staging-marketplace.example"};
    /** The loopback address it listens on and the hosts file names (-Dmea.stubServer.address; 127.0.0.1 unless set). */
    static final String ADDRESS = System.getProperty("mea.stubServer.address", "127.0.0.1");

    /** What start() hands back: the running server, to stop it. */
    public static final class Handle {
        private final HttpsServer server;
        public final Cms cms;
        Handle(HttpsServer server, Cms cms) { this.server = server; this.cms = cms; }
        public int port() { return server.getAddress().getPort(); }
        public void stop() { server.stop(0); ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow(); }
    }

    public static void main(String[] args) throws Exception {
        String data = "stubs/data", ks = "target/stub-server/stub.p12";
        int port = 443;
        boolean keysOnly = false;
        for (int k = 0; k + 1 < args.length; k += 2) {
            switch (args[k]) {
                case "--data": data = args[k + 1]; break;
                case "--port": port = Integer.parseInt(args[k + 1]); break;
                case "--keystore": ks = args[k + 1]; break;
                case "--keys-only": keysOnly = Boolean.parseBoolean(args[k + 1]); break;  // the build's step before the tests
                default: throw new IllegalArgumentException("unknown option " + args[k]);
            }
        }
        if (keysOnly) {
            ensureKeys(new File(ks));
            return;
        }
        Handle h = start(new File(data), port, new File(ks));
        System.out.println("stub server listening on " + ADDRESS + ":" + h.port() + " for " + String.join(", ", HOSTS));
    }

    /** Starts the server in this JVM; a port of 0 picks a free one. */
    public static Handle start(File dataDir, int port, File keystore) throws Exception {
        ensureKeys(keystore);
        Cms cms = new Cms(dataDir);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { store.load(in, PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(ADDRESS, port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters p) {
                SSLParameters sp = ssl.getDefaultSSLParameters();
                sp.setProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
                p.setSSLParameters(sp);
            }
        });
        server.createContext("/", ex -> handle(cms, ex));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return new Handle(server, cms);
    }

    private static void handle(Cms cms, HttpExchange ex) throws IOException {
        Cms.Res res;
        try {
            Cms.Req req = new Cms.Req();
            req.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            // All three host names share this one listener, so the Host header is all the request
            // carries to tell them apart; it is lowercased and any ":port" is cut off, e.g.
            // "Market-Server.example:443" becomes "market-server.example".
            req.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            req.path = ex.getRequestURI().getRawPath();
            req.query = form(ex.getRequestURI().getRawQuery());
            req.language = ex.getRequestHeaders().getFirst("X-LANGUAGE");
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            req.body = ex.getRequestBody().readAllBytes();
            res = cms.dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            res = Cms.Res.error(500, "server error", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        byte[] b = res.bytes;
        ex.sendResponseHeaders(res.status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        ex.close();
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Creates keystore and truststore.p12 with keytool when the keystore is missing, and the hosts file beside them. */
    static synchronized void ensureKeys(File ks) throws IOException, InterruptedException {
        File dir = ks.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        File cert = new File(dir, "stub.crt"), trust = new File(dir, "truststore.p12"), hosts = new File(dir, "hosts");
        if (!ks.exists()) {
            StringBuilder san = new StringBuilder("SAN=IP:" + ADDRESS);
            for (String h : HOSTS) san.append(",DNS:").append(h);
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=cms-server.example", "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", PASS, "-keypass", PASS);
            cert.delete();
            trust.delete();
        }
        if (!cert.exists()) keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.getPath(), "-storepass", PASS, "-file", cert.getPath());
        if (!trust.exists()) keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
                "-storetype", "PKCS12", "-keystore", trust.getPath(), "-storepass", PASS);
        Files.writeString(hosts.toPath(), ADDRESS + " " + String.join(" ", HOSTS) + "\n");
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }
}
