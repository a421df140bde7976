/*
 * Stand-in for the SDK's ad server, which can't be had here: NetworkUtils.URL_SOLO_* name the fixed host
 * api.promo-host.example:17209, and the JVM's proxy properties (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=17209) point it at this machine, where this server listens on 127.0.0.1:17209.
 * GET /apps answers the page and size asked for from the data file stubs/apps.json (gzip when the request
 * accepts it); POST /ad_impression, /ad_click and /ad_install answer 200. Every request it gets is kept and printed.
 * By hand, from the project's root: java stubs/promo/PromoServer.java
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public final class PromoServer {

    public static final int PORT = 17209;
    private static final List<String> TRACK_PATHS = Arrays.asList("/ad_impression", "/ad_click", "/ad_install");

    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new PromoServer().start();
        System.out.println("promo stand-in listening on 127.0.0.1:" + PORT);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request received, in order: "METHOD /path?query body". */
    public List<String> received() {
        return received;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + uri.getRawPath() + (query.isEmpty() ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body);
        received.add(request);
        System.out.println("promo stand-in received: " + request);

        int status = 200;
        byte[] answer;
        if (exchange.getRequestMethod().equals("GET") && uri.getPath().equals("/apps")) {
            answer = apps(query).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            String accepts = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accepts != null && accepts.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(answer);
                }
                answer = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
        } else if (exchange.getRequestMethod().equals("POST") && TRACK_PATHS.contains(uri.getPath())) {
            answer = "ok".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            answer = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The page of the data file's apps that the query asks for (page from 1, size apps a page). */
    private static String apps(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int size = Integer.parseInt(params.getOrDefault("size", "10"));
        List<String> apps = objects(new String(Files.readAllBytes(Paths.get("stubs", "apps.json")), StandardCharsets.UTF_8));
        int from = Math.min(Math.max(page - 1, 0) * size, apps.size());
        return "[" + String.join(",", apps.subList(from, Math.min(from + size, apps.size()))) + "]";
    }

    /** The top-level objects of a JSON array, each as its text. */
    private static List<String> objects(String json) {
        List<String> objects = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                objects.add(json.substring(start, i + 1));
            }
        }
        return objects;
    }
}
