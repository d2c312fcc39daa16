package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers, which can't be had here: one HTTPS server on loopback that acts
 * as the API server (server list, result upload, log upload, ad priority, ad events, banner
 * images) and as three test servers under /ts1/, /ts2/ and /ts3/ (latency probe, download stream,
 * upload sink). Settings (system properties): netpulse.stub.isp and netpulse.stub.country name the
 * provider and country it reports; its key pair is read from target/stub.p12 (password changeit),
 * which the build makes. What arrives is kept in the public lists below.
 */
public final class StandInServer implements AutoCloseable {

    /** JSON bodies of the uploaded results. */
    public final List<String> results = new CopyOnWriteArrayList<>();
    /** Form parts of the uploaded logs (file parts as their text). */
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    /** Fields of the reported ad events. */
    public final List<Map<String, String>> adEvents = new CopyOnWriteArrayList<>();
    /** How many of the test servers /ts1/../ts3/ answer (the others fail with 503). */
    public volatile int answeringTestServers = 3;
    /** Answer of the log upload; anything but "success" makes the app keep its log. */
    public volatile String logReply = "success";

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StandInServer(HttpsServer server) {
        this.server = server;
    }

    public static StandInServer start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 takes any free port; base() reads back the one chosen.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        StandInServer stub = new StandInServer(https);
        https.setExecutor(stub.executor);
        https.createContext("/", stub::handle);
        https.start();
        return stub;
    }

    /** Base URL, for the netpulse.server setting. */
    public String base() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher testServer = Pattern.compile("/ts(\\d)/(.*)").matcher(path);
            if (testServer.matches()) {
                // With answeringTestServers at 2, /ts1/ and /ts2/ answer and /ts3/ gets 503.
                if (Integer.parseInt(testServer.group(1)) > answeringTestServers) {
                    reply(exchange, 503, "unavailable");
                    return;
                }
                testServer(exchange, testServer.group(2));
            } else if (path.equals("/api/servers")) {
                reply(exchange, 200, serverList(exchange));
            } else if (path.equals("/api/results")) {
                String json = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                boolean row = json.trim().startsWith("{") && json.contains("\"dlSpeed\"");
                if (row) {
                    results.add(json);
                }
                reply(exchange, 200, row ? "success" : "failed");
            } else if (path.equals("/api/log")) {
                Map<String, String> parts = multipart(exchange);
                boolean complete = !parts.getOrDefault("diag_log", "").isEmpty();
                if (complete) {
                    logs.add(parts);
                }
                reply(exchange, 200, complete ? logReply : "failed");
            } else if (path.equals("/api/ad-priority")) {
                String data = new String(Files.readAllBytes(Paths.get("stubs/server/ad_priority.json")),
                        StandardCharsets.UTF_8);
                // Points the {base} placeholders in the priority file at this server.
                reply(exchange, 200, data.replace("{base}", base()));
            } else if (path.equals("/api/ad-event")) {
                Map<String, String> fields = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                boolean known = fields.get("event") != null && fields.get("event").matches("display|click");
                if (known) {
                    adEvents.add(fields);
                }
                reply(exchange, 200, known ? "success" : "failed");
            } else if (path.startsWith("/ads/") && Files.isRegularFile(Paths.get("stubs/server", path))) {
                byte[] image = Files.readAllBytes(Paths.get("stubs/server", path));
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
            } else {
                reply(exchange, 404, "not found");
            }
        } catch (IOException e) {
            // the client went away (a test worker is cancelled mid-transfer)
        } finally {
            exchange.close();
        }
    }

    /** Latency probe (empty name), download of "<n>MB.bin" (n million bytes), or upload sink. */
    private void testServer(HttpExchange exchange, String file) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            long received = 0;
            byte[] buffer = new byte[64 * 1024];
            InputStream in = exchange.getRequestBody();
            for (int n; (n = in.read(buffer)) > 0; ) {
                received += n;
            }
            reply(exchange, 200, Long.toString(received));
        } else if (file.isEmpty()) {
            reply(exchange, 200, "ok");
        } else {
            Matcher size = Pattern.compile("(\\d+)MB\\.bin").matcher(file);
            if (!size.matches()) {
                reply(exchange, 404, "not found");
                return;
            }
            // Decimal megabytes: 50MB.bin sends 50,000,000 bytes.
            long length = Long.parseLong(size.group(1)) * 1000 * 1000;
            exchange.sendResponseHeaders(200, length);
            byte[] buffer = new byte[64 * 1024];
            OutputStream out = exchange.getResponseBody();
            for (long sent = 0; sent < length; sent += buffer.length) {
                // The last write is cut short: 50,000,000 bytes is 762 full 64 KiB buffers plus
                // 61,568.
                out.write(buffer, 0, (int) Math.min(buffer.length, length - sent));
            }
        }
    }

    /** The server list for the app's POST: provider, the caller's address, three test servers. */
    private String serverList(HttpExchange exchange) throws IOException {
        Map<String, String> request = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (!"android".equals(request.get("os"))) {
            return "{}";
        }
        StringBuilder domains = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            domains.append(i > 1 ? "," : "").append("{\"ip\":\"").append(base()).append("/ts").append(i)
                    .append("/\",\"dl\":\"50MB.bin\",\"ul\":\"150MB.bin\"}");
        }
        return "{\"ISP\":\"" + System.getProperty("netpulse.stub.isp", "Loopback") + "\",\"IP\":\""
                + exchange.getRemoteAddress().getAddress().getHostAddress() + "\",\"country\":\""
                + System.getProperty("netpulse.stub.country", "Local") + "\",\"app\":\"" + request.get("app")
                + "\",\"domainList\":[" + domains + "]}";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by name, each as text. */
    private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        Map<String, String> parts = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char, so splitting keeps the bytes, which are later
        // read as UTF-8.
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start >= 0) {
                // Drops the CRLF before the next boundary; max() keeps a short part from ending
                // before it starts.
                String value = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
                parts.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
