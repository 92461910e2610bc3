/*
 * Stand-in for the vendor's server (it cannot be had here), for tests and the example only: an
 * HTTP server on 127.0.0.1 with its data in vendor-server.json beside it. It serves the remote
 * config, the exchange codes and the events address; the sync address is not served.
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class VendorServer {
    /** The data of vendor-server.json: "apps" (config by appid) and "codes" (reward by code). */
    public final JSONObject data;
    private final List<JSONObject> events = new ArrayList<>();
    private final Set<String> redeemed = new HashSet<>();
    private final HttpServer server;

    private VendorServer() throws Exception {
        data = new JSONObject(new String(read(VendorServer.class.getResourceAsStream("vendor-server.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/api/conf", this::conf);
        server.createContext("/api/i/excode.do", this::excode);
        server.createContext("/data/api/event", this::event);
        server.start();
    }

    public static VendorServer start() throws Exception {
        return new VendorServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The events received so far, oldest first. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void conf(HttpExchange exchange) throws IOException {
        try {
            String appid = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).optString("appid");
            JSONObject app = data.getJSONObject("apps").optJSONObject(appid);
            JSONObject answer = new JSONObject();
            if (app == null) {
                answer.put("code", 404).put("msg", "unknown app " + appid);
            } else {
                answer.put("code", 0).put("data", Base64.getEncoder().encodeToString(app.toString().getBytes(StandardCharsets.UTF_8)));
            }
            answer(exchange, 200, answer.toString());
        } catch (Exception e) {
            answer(exchange, 400, String.valueOf(e));
        }
    }

    private synchronized void excode(HttpExchange exchange) throws IOException {
        String code = "";
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith("excode=")) {
                code = URLDecoder.decode(pair.substring("excode=".length()), "UTF-8");
            }
        }
        try {
            JSONObject reward = data.getJSONObject("codes").optJSONObject(code);
            JSONObject answer = new JSONObject();
            if (reward == null) {
                answer.put("code", "404").put("msg", "兑换码不存在");
            } else if (!redeemed.add(code)) {
                answer.put("code", "410").put("msg", "兑换码已使用");
            } else {
                answer.put("code", "200").put("content", reward);
            }
            answer(exchange, 200, answer.toString());
        } catch (Exception e) {
            answer(exchange, 500, String.valueOf(e));
        }
    }

    private void event(HttpExchange exchange) throws IOException {
        try {
            JSONObject event = new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            synchronized (this) {
                events.add(event);
            }
            answer(exchange, 200, "ok");
        } catch (Exception e) {
            answer(exchange, 400, String.valueOf(e));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
