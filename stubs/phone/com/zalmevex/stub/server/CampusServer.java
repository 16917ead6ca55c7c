/*
 * Stand-in for the campus server (maps.campus.example and the app's other hosts) and for the location
 * data server: one JDK HttpServer on this machine. The JVM's proxy setting (http.proxyHost/Port)
 * points the app's URLs, which keep their hosts, at it. Each area of the app has its own class of
 * answers (an Api per path's last segment), working over plain data files under stubs/server/;
 * any other path is served as a file from stubs/server/files/.
 */
package com.zalmevex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class CampusServer {

    /** The data files beside the server. */
    public static final File DATA = new File("stubs/server");

    /** One answer: a String (JSON), a byte[] or a File; null answers 404. */
    public interface Api {
        Object answer(Map<String, String> params) throws Exception;
    }

    /** How long each answer takes, as a mobile network's round trip does: the phone sets it, tests leave it 0. */
    public static volatile long latencyMs;

    private static final Map<String, Api> APIS = new HashMap<>();
    private static HttpServer server;

    private CampusServer() {
    }

    public static void register(String name, Api api) {
        APIS.put(name, api);
    }

    /** Starts the server once (fresh data each start) and points the JVM's HTTP proxy at it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            APIS.clear();
            registerAll();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", CampusServer::handle);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Stops the server: the app's requests then fail as with no network. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void registerAll() {
        MapApi.register();
        LocationApi.register();
        UserApi.register();
        Map3dApi.register();
        SearchApi.register();
        DormApi.register();
        UserCenterApi.register();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(latencyMs);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Api api = APIS.get(path.substring(path.lastIndexOf('/') + 1));
            Object answer = api != null ? api.answer(params) : new File(DATA, "files" + path);
            byte[] body;
            if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            } else if (answer instanceof File && ((File) answer).isFile()) {
                body = Files.readAllBytes(((File) answer).toPath());
            } else if (answer instanceof byte[]) {
                body = (byte[]) answer;
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A data file under stubs/server/ as text. */
    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }
}
