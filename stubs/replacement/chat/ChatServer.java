package replacement.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the chat vendor's servers that the chat SDK (com.synevik.library) calls: REST API, auth, knowledge base,
 * upload, GraphQL bot gateway and the WebSocket, on the hosts ServerConfig builds. A stub (replacement), not the
 * project's code: a small HTTPS/1.1 server with the minimal WebSocket handshake and framing, on the JDK only. The work
 * is done in {@link ChatApi}; this class is the transport. Every host is served on one address (the hosts file
 * stubs/hosts points the SDK's host names at it); requests are routed by path.
 *
 * Start: {@code java -cp target/classes:<gson.jar> replacement.chat.ChatServer} or {@code ChatServer.start()} in tests.
 * Settings (system properties): chat.server.address (127.0.0.2), chat.server.port (443), chat.server.keystore
 * (stubs/chat-server.p12, password chat.server.password = "changeit"; "none" serves plain HTTP), chat.server.seed
 * (stubs/replacement/chat/chat-seed.json).
 */
public final class ChatServer {

    private static ChatServer running;

    public final ChatApi api;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "chat-server");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    private ChatServer(ChatApi api, ServerSocket server) {
        this.api = api;
        this.server = server;
        pool.execute(this::acceptLoop);
    }

    /** Starts the server with the settings above, or returns the one already running. */
    public static synchronized ChatServer start() throws Exception {
        if (running != null) return running;
        InetAddress address = InetAddress.getByName(System.getProperty("chat.server.address", "127.0.0.2"));
        int port = Integer.parseInt(System.getProperty("chat.server.port", "443"));
        String keystore = System.getProperty("chat.server.keystore", "stubs/chat-server.p12");
        char[] password = System.getProperty("chat.server.password", "changeit").toCharArray();
        ServerSocket socket;
        if ("none".equals(keystore)) {
            socket = new ServerSocket(port, 50, address);
        } else {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            socket = context.getServerSocketFactory().createServerSocket(port, 50, address);
        }
        ChatApi api = new ChatApi(System.getProperty("chat.server.seed", "stubs/replacement/chat/chat-seed.json"));
        running = new ChatServer(api, socket);
        return running;
    }

    /** Stops the running server, closing its open connections; its state is dropped. */
    public static synchronized void stop() {
        if (running == null) return;
        try {
            running.server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : running.open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        running.pool.shutdownNow();
        running = null;
    }

    public static synchronized ChatServer get() {
        return running;
    }

    public static void main(String[] args) throws Exception {
        ChatServer s = start();
        System.out.println("Chat server on " + s.server.getInetAddress().getHostAddress() + ":" + s.server.getLocalPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                try {
                    pool.execute(() -> serve(s));
                } catch (java.util.concurrent.RejectedExecutionException stopped) {
                    s.close(); // accepted while stop() ran: closed, not left hanging
                }
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    /** One request after another on a kept-alive connection, until it closes or turns into a WebSocket. */
    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] parts = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                ChatApi.Request req = new ChatApi.Request(parts[0], parts.length > 1 ? parts[1] : "/", headers);
                if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                    webSocket(req, in, out);
                    return;
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                req.body = readBody(in, headers);
                ChatApi.Response res;
                try {
                    res = api.handle(req);
                } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException e) {
                    res = ChatApi.Response.error(400, String.valueOf(e));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    res = ChatApi.Response.error(500, String.valueOf(e));
                }
                boolean close = "close".equalsIgnoreCase(headers.get("connection"));
                String head = "HTTP/1.1 " + res.status + " " + (res.status < 400 ? "OK" : "Error") + "\r\n"
                        + (res.body.length > 0 || res.status != 204 ? "Content-Type: " + res.type + "\r\n" : "")
                        + "Content-Length: " + (res.status == 204 ? 0 : res.body.length) + "\r\n"
                        + (close ? "Connection: close\r\n" : "") + "\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (res.status != 204 && !"HEAD".equals(req.method)) out.write(res.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(s);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) throw new IOException("truncated chunk");
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) break;
                body.write(in.readNBytes(n));
                readLine(in);
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                // trailers are ignored
            }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    /** RFC 6455 handshake, then text frames in both directions (ping/pong and close handled, binary ignored). */
    private void webSocket(ChatApi.Request req, InputStream in, OutputStream out) throws IOException {
        String key = req.headers.get("sec-websocket-key");
        if (key == null) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Client client = new Client(out);
        api.socketOpened(client, req);
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) return;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) len = new java.math.BigInteger(1, in.readNBytes(8)).longValue();
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] payload = in.readNBytes((int) len);
                if (mask != null) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    client.frame(0x88, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    return;
                } else if (opcode == 9) {
                    client.frame(0x8a, payload);
                } else if (opcode == 1 || opcode == 0) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        api.socketText(client, message.toString(StandardCharsets.UTF_8));
                        message.reset();
                    }
                }
            }
        } finally {
            api.socketClosed(client);
        }
    }

    /** A connected WebSocket; the API keeps its subscription (customer, application). */
    public static final class Client {
        private final OutputStream out;
        Integer customerId;
        Integer appId;

        Client(OutputStream out) {
            this.out = out;
        }

        public boolean send(String text) {
            return frame(0x81, text.getBytes(StandardCharsets.UTF_8));
        }

        synchronized boolean frame(int first, byte[] payload) {
            try {
                out.write(first);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else if (payload.length < 65536) {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                } else {
                    out.write(127);
                    for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
                out.write(payload);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
