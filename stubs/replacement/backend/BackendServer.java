package replacement.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Working replacement of the rewards/ads backend the app calls (torvito.backend.Link, moo.locker.backend.Link,
 * the sample hosts). JDK only: an HttpsServer on 127.0.0.1:443 and an HttpServer on 127.0.0.1:80 answer for every
 * host named in stubs/hosts; a JVM started with -Djdk.net.hosts.file=stubs/hosts
 * and the trust store stubs/truststore.p12 reaches it under the app's own URLs. The work is done in Backend, seeded
 * from backend-data.json; state lives in memory while it runs.
 * Start: {@code java -cp target/classes replacement.backend.BackendServer [httpsPort httpPort]}; tests call
 * {@link #start()} and {@link #stop()}.
 */
public final class BackendServer {
    public static final String PASSWORD = "changeit";
    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService executor;
    private static Backend backend;

    private BackendServer() {
    }

    /** The folder of the data file and key store: -Dreplacement.backend.dir, else stubs/replacement/backend. */
    static Path dir() {
        return Paths.get(System.getProperty("replacement.backend.dir", "stubs/replacement/backend"));
    }

    public static synchronized void start() throws Exception {
        start(443, 80);
    }

    /** Starts once; a second call while it runs does nothing. State starts fresh from the data file. */
    public static synchronized void start(int httpsPort, int httpPort) throws Exception {
        if (backend != null) return;
        Backend.passed = 0;
        Backend b = new Backend(Files.readString(dir().resolve("backend-data.json")));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir().resolve("backend-server.p12").toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-replacement");
            t.setDaemon(true);
            return t;
        });
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", BackendServer::handle);
            s.setExecutor(executor);
            s.start();
        }
        backend = b;
    }

    /** Lets the given seconds pass on the backend's clock (watch times, gem resets) without waiting. */
    public static void passTime(long seconds) {
        Backend.passed += seconds;
    }

    public static synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        https = null;
        http = null;
        executor = null;
        backend = null;
        Backend.passed = 0;
    }

    public static synchronized boolean isRunning() {
        return backend != null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Backend b = backend;
            Backend.Req req = new Backend.Req();
            req.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            req.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            req.path = ex.getRequestURI().getRawPath();
            req.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            req.agent = String.valueOf(ex.getRequestHeaders().getFirst("User-Agent"));
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            req.body = new String(body, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(req.body, req.params);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
            Backend.Reply reply = b == null ? new Backend.Reply(503, "text/plain", "stopped") : b.handle(req);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
            byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
            boolean head = req.method.equals("HEAD");
            ex.sendResponseHeaders(reply.status, head ? -1 : out.length == 0 ? -1 : out.length);
            if (!head && out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = (eq < 0 ? pair : pair.substring(0, eq)).replaceFirst("^\\?+", "");
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        int httpsPort = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(httpsPort, httpPort);
        System.out.println("Backend replacement listening on 127.0.0.1:" + httpsPort + " (https) and :" + httpPort
                + " (http); hosts: " + dir().resolve("hosts"));
        Thread.currentThread().join();
    }
}
