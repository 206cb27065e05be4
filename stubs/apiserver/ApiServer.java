/*
 * Stand-in for the app's own API server (index.php behind AnsynHttpRequest.BASE_URL): a small working
 * replacement on 127.0.0.1 that keeps what it is told in memory.
 * Run alone: java -cp target/classes apiserver.ApiServer PORT
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    /** Seconds from an open to the device's next check. */
    public static final long CHECK_INTERVAL = 24 * 60 * 60;

    /** The last open of each device, by uuid. */
    public final Map<String, Map<String, String>> opens = new ConcurrentHashMap<>();
    /** The user each push channel is bound to, by channel_id. */
    public final Map<String, String> bindings = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        byte[] body = answer(parse(query)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(Map<String, String> p) {
        String route = p.get("m") + "&a=" + p.get("a");
        if ("app&a=open".equals(route)) {
            long nextcheck = System.currentTimeMillis() / 1000 + CHECK_INTERVAL;
            opens.put(p.getOrDefault("uuid", ""), p);
            System.out.println("api: m=app&a=open " + p + " -> nextcheck " + nextcheck);
            return "{\"success\":1,\"nextcheck\":" + nextcheck + "}";
        }
        if ("user&a=push_bind".equals(route)) {
            String channel = p.getOrDefault("channel_id", "");
            System.out.println("api: m=user&a=push_bind " + p);
            if (!channel.isEmpty()) {
                bindings.put(channel, p.getOrDefault("user_id", ""));
                return "{\"success\":1}";
            }
        }
        return "{\"success\":0}";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]));
        System.out.println("api: listening on 127.0.0.1:" + args[0]);
    }
}
