/*
 * Stand-in backend for the app (a test source, not shipped): the REST API of ApiService, the SMS
 * gateway (codes are printed on the console), captcha images, an object storage that answers the
 * OSS SDK, the coordinate converter BaiduMapActivity calls, and an embedded MQTT broker
 * (Moquette) that pushes job.* and message.* events. Every answer is computed from an in-memory
 * store that starts from seed.json.
 */
package tjej.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class StandInServer {

    /** Who may call a route: anyone, anyone (a token is used when sent), or token holders only. */
    enum Access { PUBLIC, OPTIONAL, TOKEN }

    interface Api {
        Object call(Req r) throws Exception;
    }

    private static final class Route {
        final Access access;
        final Api api;

        Route(Access access, Api api) {
            this.access = access;
            this.api = api;
        }
    }

    final Store store;
    final Backlog backlog;
    final Oss oss;
    private final Mqtt mqtt;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    private StandInServer(Store store, int httpPort, int mqttPort) throws IOException {
        this.store = store;
        mqtt = new Mqtt(store, mqttPort == 0 ? freePort() : mqttPort);
        backlog = new Backlog(store, mqtt);
        oss = new Oss(store);
        AuthApi.register(this);
        UserApi.register(this);
        Backlog.register(this);
        ProjectApi.register(this);
        FlowApi.register(this);
        TalkApi.register(this);
        DiaryApi.register(this);
        FileApi.register(this);
        SurveyApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
    }

    public static StandInServer start(int httpPort, int mqttPort) {
        try {
            return new StandInServer(new Store(loadSeed()), httpPort, mqttPort);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(Integer.getInteger("tjej.http.port", 8080), Integer.getInteger("tjej.mqtt.port", 1883));
        System.out.println("Stand-in backend: http://127.0.0.1:" + s.httpPort() + "/ (API, OSS, coordinate converter)");
        System.out.println("Stand-in MQTT broker: tcp://127.0.0.1:" + s.mqttPort());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int mqttPort() {
        return mqtt.port;
    }

    /** The last SMS code "sent" to a phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** The text of the captcha image issued under key, or null once used. */
    public String captchaText(String key) {
        synchronized (store) {
            return store.captchas.get(key);
        }
    }

    /** How many clients are connected to the MQTT broker. */
    public int mqttClients() {
        return mqtt.connectedClients();
    }

    /** A copy of the rows of one table (users, members, projects, problem, inspect, change, job, message, ...). */
    public List<JsonObject> rows(String table) {
        synchronized (store) {
            return store.all(table).stream().map(JsonObject::deepCopy).collect(Collectors.toList());
        }
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        mqtt.stop();
    }

    void route(String path, Access access, Api api) {
        routes.put(path, new Route(access, api));
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/backend/tjej/backend/seed.json"));
        if (in != null) in.close();
        return com.google.gson.JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String key = path.replaceAll("^/+|/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String object = oss.key(ex, path);
            if (object != null) {
                synchronized (store) {
                    oss.serve(ex, object, body);
                }
                return;
            }
            if (key.equals("v3/assistant/coordinate/convert")) {
                send(ex, 200, ProjectApi.convert(form(ex.getRequestURI().getRawQuery(), "")).toString());
                return;
            }
            Route route = routes.get(key);
            if (route == null) {
                send(ex, 404, error(404, "接口不存在: " + path, null));
                return;
            }
            Map<String, String> form = form(ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8));
            Object data;
            synchronized (store) {
                Store.Session session = store.session(ex.getRequestHeaders().getFirst("Authorization"));
                if (session == null && route.access == Access.TOKEN) throw new Fail(401, "登录已过期，请重新登录");
                data = route.api.call(new Req(this, ex, form, session));
            }
            JsonObject out = Store.obj("code", 200, "msg", "success", "data", data);
            send(ex, 200, out.toString());
        } catch (Fail f) {
            if (f.code == 205) {
                ex.sendResponseHeaders(205, -1);
                ex.close();
            } else {
                send(ex, f.code, error(f.code, f.getMessage(), f.data));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error(500, "服务器错误: " + e, null));
        }
    }

    private static String error(int code, String msg, JsonElement data) {
        return Store.obj("code", code, "msg", msg, "detail", msg, "data", data).toString();
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query string and form-urlencoded body fields; the body wins. */
    static Map<String, String> form(String rawQuery, String body) {
        Map<String, String> map = new HashMap<>();
        for (String part : new String[]{rawQuery, body}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
