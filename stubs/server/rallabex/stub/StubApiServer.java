/*
 * STAND-IN for the maker's web API server, which can't be reached from here. It answers the calls
 * that RallabexApi makes, under /test_folder/mobileapp/api/, from the data files in stubs/data:
 *   GET  banners, menus, news        the files banners.json, menus.json, news.json
 *   GET  news/detail/{id}            that item of news.json, or a status other than success
 *   POST app_details (token, type)   records the device's token and type; no token: error status
 * and serves the images that the data names under /test_folder/mobileapp/images/.
 * The data names the maker's site; the server puts its own address in its place.
 * Run alone: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=rallabex.stub.StubApiServer -Dexec.args=8080
 */
package rallabex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubApiServer {

    private static final String SITE = "https://www.tileapp.example";
    private static final String API = "/test_folder/mobileapp/api/";
    private static final String IMAGES = "/test_folder/mobileapp/images/";

    private final HttpServer server;
    private final Path data;
    /** The devices that app_details registered: token to type. */
    private final Map<String, String> devices = new ConcurrentHashMap<>();

    /** Port 0 takes any free port. */
    public StubApiServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server and returns its address, e.g. http://127.0.0.1:8080. */
    public String start() {
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith(IMAGES)) {
                image(exchange, method, path.substring(IMAGES.length()));
            } else if (path.startsWith(API)) {
                api(exchange, method, path.substring(API.length()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String method, String call) throws IOException {
        boolean post = call.equals("app_details");
        if (!call.equals("banners") && !call.equals("menus") && !call.equals("news")
                && !call.startsWith("news/detail/") && !post) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!method.equals(post ? "POST" : "GET")) {
            send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body;
        if (post) {
            body = appDetails(readForm(exchange.getRequestBody()));
        } else if (call.startsWith("news/detail/")) {
            body = newsDetail(call.substring("news/detail/".length()));
        } else {
            body = dataFile(call + ".json");
        }
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A data file, with this server's address in place of the maker's site. */
    private String dataFile(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8).replace(SITE, baseUrl());
    }

    private String newsDetail(String id) throws IOException {
        JsonArray news = JsonParser.parseString(dataFile("news.json")).getAsJsonObject().getAsJsonArray("result");
        for (JsonElement item : news) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "success");
                answer.add("result", item);
                return answer.toString();
            }
        }
        return error("no news with id " + id);
    }

    private String appDetails(Map<String, String> form) {
        String token = form.get("token");
        if (token == null || token.isEmpty()) {
            return error("token is required");
        }
        devices.put(token, form.getOrDefault("type", ""));
        JsonObject device = new JsonObject();
        device.addProperty("token", token);
        device.addProperty("type", devices.get(token));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("result", device);
        return answer.toString();
    }

    private static String error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("message", message);
        return answer.toString();
    }

    private void image(HttpExchange exchange, String method, String name) throws IOException {
        Path file = data.resolve("images").resolve(name).normalize();
        if (!method.equals("GET") || name.contains("/") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: [port, default 8080] [data folder, default stubs/data]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        System.out.println("stub API server on " + new StubApiServer(port, data).start());
    }
}
