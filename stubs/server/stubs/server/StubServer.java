/*
 * Stand-in for every outside server the app talks to (scope gateway, OAuth, account server, QR,
 * GRS, analytics collector, ping ...). One HTTPS server on 127.0.0.1:443; the host names reach it
 * through the JVM setting -Djdk.net.hosts.file=stubs/hosts and its key is stubs/stub.keystore.
 * Each stand-in registers its routes (host + path prefix) and computes its answers from the request.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Accepts TLS connections on loopback port 443, using the key in a PKCS12 store, and serves each
 * one on a pooled daemon thread. Each connection carries one HTTP/1.1 request: the request line,
 * the headers, then a body read by Content-Length or chunked encoding. Every request is first
 * recorded in received(), then either dropped unanswered when drop matches it, or handed to the
 * first route whose host and path prefix match. route inserts each new route at the front, so for
 * overlapping routes the latest registration wins. A request that matches no route gets a 404, and
 * every answer closes the connection.
 */
public final class StubServer {
    /** A request as the stand-ins see it. */
    public static final class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, List<String>> headers;
        public byte[] body;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The form fields of a form-encoded body. */
        public Map<String, String> form() {
            return parseQuery(bodyText());
        }
    }

    /** An answer: status, headers and body. */
    public static final class Response {
        public int status = 200;
        public Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public static Response of(int status, String contentType, String body) {
            Response r = new Response();
            r.status = status;
            r.headers.put("Content-Type", contentType);
            r.body = body.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String host;
        final String pathPrefix;
        final Handler handler;

        Route(String host, String pathPrefix, Handler handler) {
            this.host = host;
            this.pathPrefix = pathPrefix;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new CopyOnWriteArrayList<>();
    private static final List<Request> RECEIVED = new CopyOnWriteArrayList<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server-call");
        t.setDaemon(true);
        return t;
    });
    private static ServerSocket server;
    /** Requests the server drops unanswered, as a broken connection does (set by the tests). */
    public static volatile java.util.function.Predicate<Request> drop = request -> false;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String store = System.getProperty("javax.net.ssl.trustStore", "stubs/stub.keystore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    POOL.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Routes requests for a host (null: any host) whose path starts with pathPrefix. */
    public static void route(String host, String pathPrefix, Handler handler) {
        ROUTES.add(0, new Route(host, pathPrefix, handler));
    }

    /** The requests received so far, oldest first. */
    public static List<Request> received() {
        return RECEIVED;
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            Request req = new Request();
            req.method = line[0];
            req.headers = new LinkedHashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                req.headers.computeIfAbsent(h.substring(0, colon).trim(), k -> new ArrayList<>()).add(h.substring(colon + 1).trim());
            }
            String host = req.header("Host");
            req.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            URI uri = URI.create(line[1]);
            req.path = uri.getRawPath();
            req.query = parseQuery(uri.getRawQuery());
            req.body = readBody(in, req);
            RECEIVED.add(req);
            if (drop.test(req)) {
                return;
            }
            Response resp = Response.of(404, "text/plain", "no stand-in for " + req.host + req.path);
            for (Route route : ROUTES) {
                if ((route.host == null || route.host.equalsIgnoreCase(req.host)) && req.path.startsWith(route.pathPrefix)) {
                    resp = route.handler.handle(req);
                    break;
                }
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(resp.status).append(" Stub\r\n");
            for (Map.Entry<String, String> h : resp.headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(resp.body.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(resp.body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] readBody(InputStream in, Request req) throws IOException {
        String length = req.header("Content-Length");
        if (length != null) {
            return in.readNBytes(Integer.parseInt(length));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
                out.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
        }
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
