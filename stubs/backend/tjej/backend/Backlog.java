/* To-dos (jobs) and messages of the stand-in backend, their lists and counters, and their MQTT events. */
package tjej.backend;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;
import static tjej.backend.StandInServer.Access.TOKEN;

final class Backlog {
    private final Store store;
    private final Mqtt mqtt;

    Backlog(Store store, Mqtt mqtt) {
        this.store = store;
        this.mqtt = mqtt;
    }

    /** A to-do for one member; ref names the item it belongs to ("inspect:3"). */
    void job(int eu, JsonObject project, String type, String title, String route, JsonObject params, String limitAt, String ref) {
        JsonObject row = item(eu, project, type, title, route, params);
        row.addProperty("limit_at", limitAt);
        row.addProperty("ref", ref);
        row.addProperty("job_status", 0);
        row.addProperty("finished_at", "");
        store.add("job", row);
        event(row, "job.create");
    }

    /** Marks the pending to-dos of an item done, for one member (eu) or for all (eu 0). */
    void done(String ref, int eu) {
        store.where("job", "ref", ref).filter(j -> num(j, "job_status") == 0 && (eu == 0 || num(j, "eu") == eu)).forEach(j -> {
            j.addProperty("job_status", 1);
            j.addProperty("finished_at", Store.now());
            event(j, "job.done");
        });
    }

    /** Removes every to-do of a withdrawn or deleted item. */
    void drop(String ref) {
        done(ref, 0);
        store.remove("job", j -> str(j, "ref").equals(ref));
    }

    void message(int eu, JsonObject project, String type, String title, String route, JsonObject params) {
        JsonObject row = item(eu, project, type, title, route, params);
        row.addProperty("read_at", "");
        store.add("message", row);
        event(row, "message.create");
    }

    private JsonObject item(int eu, JsonObject project, String type, String title, String route, JsonObject params) {
        JsonObject m = store.byId("members", eu);
        return obj("eu", eu, "user_id", num(m, "user_id"), "enterprise_id", num(m, "enterprise_id"),
                "project_id", num(project, "id"), "type", type, "title", title, "content", str(project, "name") + "：" + title,
                "redirect", route, "params", params.toString(), "tip", route.isEmpty() ? "请在电脑端处理" : "",
                "created_at", Store.now(), "timestamp", Store.epoch());
    }

    private void event(JsonObject row, String event) {
        mqtt.publish(num(row, "enterprise_id"), num(row, "user_id"),
                obj("event", event, "type", str(row, "type"), "project_id", num(row, "project_id"), "timestamp", Store.epoch()));
    }

    static void register(StandInServer s) {
        s.route("api/user/message", TOKEN, r -> obj(
                "job", mine(r, "job", j -> num(j, "job_status") == 0 && (!r.has("project_id") || num(j, "project_id") == r.i("project_id"))).size(),
                "message", mine(r, "message", m -> str(m, "read_at").isEmpty()).size()));
        s.route("api/user/message/lists", TOKEN, r -> {
            List<String> types = Arrays.asList(r.s("type").split(","));
            String bound = r.has("date") ? r.s("date") : Store.now();
            List<JsonObject> items = mine(r, "message", m -> (!r.has("type") || types.contains(str(m, "type")))
                    && (!r.has("project_id") || num(m, "project_id") == r.i("project_id"))
                    && (str(m, "title") + str(m, "content")).contains(r.s("keyword")) && str(m, "created_at").compareTo(bound) <= 0);
            return obj("today", bound, "timestamp", Store.epoch(), "items", Store.array(Store.page(items, r.i("page"), r.i("perpage")).stream()
                    .map(m -> view(r.store, m, "code", "read_at"))));
        });
        s.route("api/user/message/lists/project", TOKEN, r -> {
            List<JsonObject> projects = mine(r, "message", m -> true).stream().map(m -> num(m, "project_id")).distinct()
                    .map(id -> r.store.byId("projects", id)).filter(p -> p != null && str(p, "name").contains(r.s("keyword")))
                    .collect(Collectors.toList());
            return obj("items", Store.array(Store.page(projects, r.i("page"), r.has("perpage") ? r.i("perpage") : 1000).stream()
                    .map(p -> obj("project_id", num(p, "id"), "project_name", str(p, "name"), "global_project_id", num(p, "id")))));
        });
        s.route("api/user/message/read", TOKEN, r -> {
            JsonObject m = mine(r, "message", x -> num(x, "id") == r.i("code")).stream().findFirst().orElseThrow(() -> new Fail(404, "消息不存在"));
            if (str(m, "read_at").isEmpty()) {
                m.addProperty("read_at", Store.now());
                r.server.backlog.event(m, "message.read");
            }
            return num(m, "id");
        });
        s.route("api/user/message/read/all", TOKEN, r -> {
            List<JsonObject> unread = mine(r, "message", m -> str(m, "read_at").isEmpty());
            unread.forEach(m -> m.addProperty("read_at", Store.now()));
            JsonObject member = r.member();
            r.server.backlog.mqtt.publish(num(member, "enterprise_id"), num(member, "user_id"), obj("event", "message.clean", "timestamp", Store.epoch()));
            return unread.size();
        });
        s.route("api/user/job/count", TOKEN, r -> {
            List<JsonObject> jobs = jobs(r);
            return obj("items", Store.array(jobs.stream().map(j -> str(j, "type")).distinct()
                    .map(t -> obj("type", t, "num", jobs.stream().filter(j -> str(j, "type").equals(t)).count()))));
        });
        s.route("api/user/job/lists", TOKEN, r -> {
            List<JsonObject> jobs = jobs(r).stream().filter(j -> !r.has("type") || str(j, "type").equals(r.s("type"))).collect(Collectors.toList());
            return obj("today", Store.now(), "timestamp", Store.epoch(), "items", Store.array(Store.page(jobs, r.i("page"), r.i("perpage")).stream()
                    .map(j -> view(r.store, j, "id", "limit_at", "finished_at", "job_status"))));
        });
    }

    private static List<JsonObject> jobs(Req r) {
        return mine(r, "job", j -> num(j, "job_status") == r.i("job_status") && (!r.has("project_id") || num(j, "project_id") == r.i("project_id")));
    }

    /** Rows of the member, newest first. */
    private static List<JsonObject> mine(Req r, String table, Predicate<JsonObject> test) {
        int eu = r.eu();
        return r.store.where(table, "eu", eu).filter(test).sorted(Comparator.comparingInt((JsonObject x) -> num(x, "id")).reversed())
                .collect(Collectors.toList());
    }

    private static JsonObject view(Store store, JsonObject row, String idKey, String... more) {
        JsonObject project = store.byId("projects", num(row, "project_id"));
        JsonObject v = obj(idKey, num(row, "id"), "title", str(row, "title"), "content", str(row, "content"), "type", str(row, "type"),
                "created_at", str(row, "created_at"), "timestamp", num(row, "timestamp"), "params", str(row, "params"),
                "redirect", str(row, "redirect"), "tip", str(row, "tip"), "project", obj("name", str(project, "name")));
        for (String k : more) v.add(k, row.get(k));
        return v;
    }
}
