/* In-memory store of the stand-in backend: tables of JSON rows loaded from seed.json, sessions, codes. */
package tjej.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Session {
        final String token;
        final int userId;
        int enterpriseId;

        Session(String token, int userId) {
            this.token = token;
            this.userId = userId;
        }
    }

    /** Seed entries that are not tables: dictionaries, pages, version, permission groups, OSS bucket. */
    final JsonObject conf = new JsonObject();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Ids are never reused, so references such as "inspect:3" stay unique after deletes. */
    private final Map<String, Integer> lastId = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    /** "purpose:phone" to code. */
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    /** "account:date" to failed logins that day. */
    final Map<String, Integer> failures = new HashMap<>();

    Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray() && (e.getValue().getAsJsonArray().size() == 0
                    || e.getValue().getAsJsonArray().get(0).isJsonObject() && e.getValue().getAsJsonArray().get(0).getAsJsonObject().has("id"))) {
                List<JsonObject> rows = all(e.getKey());
                e.getValue().getAsJsonArray().forEach(r -> rows.add(r.getAsJsonObject()));
            } else {
                conf.add(e.getKey(), e.getValue());
            }
        }
    }

    // ---- tables

    List<JsonObject> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    Stream<JsonObject> where(String table, String key, Object value) {
        return all(table).stream().filter(r -> Objects.equals(str(r, key), String.valueOf(value)));
    }

    JsonObject first(String table, Predicate<JsonObject> test) {
        return all(table).stream().filter(test).findFirst().orElse(null);
    }

    JsonObject byId(String table, int id) {
        return where(table, "id", id).findFirst().orElse(null);
    }

    JsonObject need(String table, int id, String missing) {
        JsonObject row = byId(table, id);
        if (row == null) throw new Fail(404, missing);
        return row;
    }

    JsonObject add(String table, JsonObject row) {
        int id = lastId.merge(table, all(table).stream().mapToInt(r -> num(r, "id")).max().orElse(0) + 1, (last, max) -> last + 1);
        row.addProperty("id", id);
        all(table).add(row);
        return row;
    }

    void remove(String table, Predicate<JsonObject> test) {
        all(table).removeIf(test);
    }

    // ---- sessions and secrets

    Session session(String authorization) {
        if (authorization == null) return null;
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
        return sessions.get(token);
    }

    Session login(JsonObject user) {
        Session s = new Session(random(32), num(user, "id"));
        sessions.put(s.token, s);
        if (!user.has("message_token")) user.addProperty("message_token", random(24));
        return s;
    }

    void logout(int userId) {
        sessions.values().removeIf(s -> s.userId == userId);
    }

    static String random(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    static String digits(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- people, enterprises, projects, permissions

    JsonObject membership(int userId, int enterpriseId) {
        return first("members", m -> num(m, "user_id") == userId && num(m, "enterprise_id") == enterpriseId && bool(m, "confirmed"));
    }

    String nick(int eu) {
        JsonObject m = byId("members", eu);
        if (m == null) return "";
        if (!str(m, "nickname").isEmpty()) return str(m, "nickname");
        JsonObject u = byId("users", num(m, "user_id"));
        return u == null ? "" : str(u, "nickname");
    }

    JsonObject person(int eu) {
        return obj("enterprise_user_id", eu, "nickname", nick(eu));
    }

    boolean inProject(JsonObject project, int eu) {
        return ints(arr(project, "members"), "user_id").contains(eu);
    }

    boolean granted(JsonObject member, int permission) {
        JsonObject role = byId("roles", num(member, "role_id"));
        return role != null && ints(arr(role, "grants"), null).contains(permission);
    }

    // ---- time

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static long epoch() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return GSON.toJsonTree(v);
    }

    static JsonArray array(Stream<?> items) {
        JsonArray a = new JsonArray();
        items.forEach(x -> a.add(tree(x)));
        return a;
    }

    /** JSON text from a form field; anything that is not JSON stays a string. */
    static JsonElement parse(String text) {
        if (text == null || text.isEmpty()) return JsonNull.INSTANCE;
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return new JsonPrimitive(text);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dec(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String v = str(o, key);
        return v.equals("true") || v.equals("1");
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive()) e = parse(e.getAsString());
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonArray arr(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The numbers of an array, or of one key of its objects. */
    static List<Integer> ints(JsonArray a, String key) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : a) {
            JsonElement v = key == null ? e : e.getAsJsonObject().get(key);
            if (v != null && v.isJsonPrimitive() && !v.getAsString().isEmpty()) out.add((int) Double.parseDouble(v.getAsString()));
        }
        return out;
    }

    /** "12,7" to [12, 7]. */
    static List<Integer> idList(String commaJoined) {
        return Stream.of(commaJoined.split("[,\\[\\]\" ]+")).filter(s -> !s.isEmpty()).map(Integer::valueOf).collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> items, int page, int perpage) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * (perpage <= 0 ? 20 : perpage));
        return items.subList(Math.min(from, items.size()), Math.min(from + (perpage <= 0 ? 20 : perpage), items.size()));
    }
}
