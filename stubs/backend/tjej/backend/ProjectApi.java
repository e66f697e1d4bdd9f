/* Projects, their modules, units and members, look-ups, engineering methods, panoramas and the coordinate converter. */
package tjej.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static tjej.backend.StandInServer.Access.TOKEN;
import static tjej.backend.Store.arr;
import static tjej.backend.Store.bool;
import static tjej.backend.Store.ints;
import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;

final class ProjectApi {
    static final String[] STATUSES = {"特别关注", "全部项目", "待进场", "施工中", "已竣工"};

    private ProjectApi() {
    }

    static void register(StandInServer s) {
        s.route("api/project/project/listapp", TOKEN, r -> {
            int eu = r.eu();
            List<JsonObject> mine = r.store.all("projects").stream()
                    .filter(p -> r.store.inProject(p, eu) && str(p, "name").contains(r.s("keyword"))).collect(Collectors.toList());
            JsonArray totals = Store.array(Stream.of(STATUSES).map(st -> obj("status", st, "counts", mine.stream().filter(status(r, st)).count())));
            List<JsonObject> shown = mine.stream().filter(status(r, r.has("status") ? r.s("status") : "全部项目")).collect(Collectors.toList());
            return obj("total_list", totals, "total", shown.size(), "items", Store.array(Store.page(shown, r.i("page"), r.i("perpage")).stream()
                    .map(p -> obj("id", num(p, "id"), "name", str(p, "name"), "planed_start", str(p, "planed_start"), "planed_end", str(p, "planed_end"),
                            "planed_duration", String.valueOf(duration(p)), "status", str(p, "status"),
                            "plan_progress", String.valueOf(DiaryApi.planPct(p, Store.today())),
                            "real_progress", String.valueOf(DiaryApi.realPct(r.store, p, Store.today())),
                            "concern", concerned(r, p) ? "1" : "0"))));
        });
        s.route("api/project/project/concern", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            JsonArray concern = arr(p, "concern");
            concern.remove(Store.tree(r.session.userId));
            if (r.s("type").equals("1")) concern.add(r.session.userId);
            p.add("concern", concern);
            return concern.contains(Store.tree(r.session.userId));
        });
        s.route("api/project/project/status", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(160);
            boolean start = r.s("status").equals("1");
            if (!str(p, "status").equals(start ? "待进场" : "施工中")) throw new Fail(400, start ? "项目已开工" : "项目未开工或已竣工");
            p.addProperty("status", start ? "施工中" : "已竣工");
            p.add(start ? "start_info" : "finish_info", obj("date", r.need("date"), "files", arr(r.json("files")),
                    "updated_name", r.store.nick(r.eu()), "updated_at", Store.now()));
            for (int eu : ints(arr(p, "members"), "user_id")) {
                if (eu != r.eu()) r.server.backlog.message(eu, p, "项目信息", start ? "项目已开工" : "项目已竣工", "/saas/project/details", obj("project_id", num(p, "id")));
            }
            return str(p, "status");
        });
        s.route("api/project/project/detail", TOKEN, r -> {
            JsonObject p = r.project("id");
            return obj("id", num(p, "id"), "name", str(p, "name"), "status", str(p, "status"), "area", str(p, "area"), "city", str(p, "city"),
                    "address", str(p, "address"), "location", str(p, "location"), "plan_entry_date", str(p, "planed_start"),
                    "plan_completion_date", str(p, "planed_end"), "plan_open_date", str(p, "plan_open_date"),
                    "contractor_name", str(p, "contractor_name"), "supplier_name", str(p, "supplier_name"), "remark", str(p, "remark"),
                    "users_name", ints(arr(p, "members"), "user_id").stream().map(r.store::nick).collect(Collectors.joining("、")),
                    "files", arr(p, "files"), "created_at", str(p, "created_at"), "create_user_name", r.store.nick(num(p, "create_user")),
                    "start_info", p.has("start_info") ? p.get("start_info") : Store.tree(""),
                    "finish_info", p.has("finish_info") ? p.get("finish_info") : Store.tree(""), "has_model", bool(p, "has_model") ? "true" : "false");
        });
        s.route("api/project/permissions", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            JsonObject member = r.member();
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject m : r.store.all("permissions")) {
                if (str(m, "group").isEmpty() || !ints(arr(p, "modules"), null).contains(num(m, "id")) || !r.store.granted(member, num(m, "id"))) continue;
                groups.computeIfAbsent(str(m, "group"), g -> new JsonArray()).add(obj("id", num(m, "id"), "name", str(m, "name")));
            }
            return obj("items", Store.array(groups.entrySet().stream().map(g -> obj("name", g.getKey(), "children", g.getValue()))));
        });
        s.route("api/project/enterprises", TOKEN, r -> Store.array(units(r, r.project("project_id")).stream()
                .map(u -> obj("id", num(u, "id"), "type", str(u, "type"), "name", str(u, "name")))));
        s.route("api/dict/lists", TOKEN, r -> {
            JsonObject out = new JsonObject();
            for (String type : r.need("type").split(",")) {
                out.add(type, Store.array(arr(r.store.conf.getAsJsonObject("dicts"), type).asList().stream().map(n -> obj("name", n))));
            }
            return out;
        });
        s.route("api/project/approve/config/lists", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            return Store.array(r.store.where("approve_configs", "project_id", num(p, "id")).filter(c -> str(c, "type").equals(r.s("type")))
                    .map(c -> obj("config_id", num(c, "id"), "title", str(c, "title"),
                            "users", Store.array(ints(arr(c, "users"), null).stream().map(r.store::person)))));
        });
        s.route("api/project/project/listuser", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            List<Integer> members = ints(arr(p, "members"), "user_id");
            if (!r.s("format").equals("tree")) {
                return obj("items", Store.array(members.stream().map(eu -> {
                    JsonObject m = r.store.byId("members", eu);
                    return obj("user_id", eu, "user_name", r.store.nick(eu), "phone", str(r.store.byId("users", num(m, "user_id")), "phone"),
                            "roles_name", str(r.store.byId("roles", num(m, "role_id")), "name"));
                })));
            }
            return obj("total", members.size(), "items", Store.array(units(r, p).stream().map(u -> obj("id", num(u, "id"), "name", str(u, "name"),
                    "users", Store.array(members.stream().filter(eu -> num(r.store.byId("members", eu), "enterprise_id") == num(u, "id"))
                            .map(eu -> obj("user_id", eu, "name", r.store.nick(eu))))))));
        });
        s.route("api/project/enterprise/users", TOKEN, r -> obj("items", Store.array(units(r, r.project("project_id")).stream()
                .map(u -> obj("id", num(u, "id"), "type", str(u, "type"), "name", str(u, "name"), "users", Store.array(r.store.all("members").stream()
                        .filter(m -> num(m, "enterprise_id") == num(u, "id") && bool(m, "confirmed")).map(m -> r.store.person(num(m, "id")))))))));
        s.route("api/project/project/adduser", TOKEN, r -> {
            JsonObject p = r.project("id");
            r.grant(228);
            List<Integer> unitIds = units(r, p).stream().map(u -> num(u, "id")).collect(Collectors.toList());
            JsonArray members = arr(p, "members");
            for (JsonElement e : arr(r.json("users"))) {
                JsonObject add = e.getAsJsonObject();
                JsonObject m = r.store.byId("members", num(add, "user_id"));
                if (m == null || !bool(m, "confirmed") || !unitIds.contains(num(m, "enterprise_id"))) throw new Fail(400, "人员不属于参建单位");
                if (r.store.inProject(p, num(m, "id"))) continue;
                members.add(obj("user_id", num(m, "id"), "source", str(add, "source"), "source_id", num(add, "source_id")));
                p.add("members", members);
                r.server.backlog.message(num(m, "id"), p, "项目信息", "您已被加入项目", "/saas/project/details", obj("project_id", num(p, "id")));
            }
            return members.size();
        });
        s.route("api/project/project/deleteuser", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(229);
            List<Integer> gone = Store.idList(r.need("user_ids"));
            if (gone.contains(r.eu())) throw new Fail(400, "不能移除自己");
            arr(p, "members").asList().removeIf(m -> gone.contains(num(m.getAsJsonObject(), "user_id")));
            return arr(p, "members").size();
        });
        s.route("api/project/method/type/lists", TOKEN, r -> obj("items", methods(r.store, num(r.project("project_id"), "enterprise_id"), 0)));
        s.route("api/project/method", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            JsonObject m = r.store.need("methods", r.i("method_id"), "工法不存在");
            if (num(m, "enterprise_id") != num(p, "enterprise_id")) throw new Fail(404, "工法不存在");
            return obj("name", str(m, "name"), "mach", str(m, "mach"), "mate", str(m, "mate"), "qual", arr(m, "qual"),
                    "check", str(m, "check"), "image", arr(m, "image"));
        });
        s.route("api/panos", TOKEN, r -> obj("items", Store.array(r.store.where("panos", "project_id", num(r.project("project_id"), "id"))
                .map(x -> obj("mid", num(x, "id"), "name", str(x, "name"), "thumb", str(x, "thumb"), "created_at", str(x, "created_at"))))));
        s.route("api/pano", TOKEN, r -> pano(r));
        s.route("api/pano/hotspot", TOKEN, r -> obj("items", Store.array(arr(pano(r), "hotspots").asList().stream()
                .filter(h -> !r.has("trait") || str(h.getAsJsonObject(), "trait").equals(r.s("trait"))))));
    }

    private static JsonObject pano(Req r) {
        JsonObject x = r.store.need("panos", r.i("mid"), "全景不存在");
        if (num(x, "project_id") != num(r.project("project_id"), "id")) throw new Fail(404, "全景不存在");
        return x;
    }

    private static Predicate<JsonObject> status(Req r, String status) {
        if (status.equals("特别关注")) return p -> concerned(r, p);
        return p -> status.equals("全部项目") || str(p, "status").equals(status);
    }

    private static boolean concerned(Req r, JsonObject p) {
        return ints(arr(p, "concern"), null).contains(r.session.userId);
    }

    static long duration(JsonObject p) {
        if (str(p, "planed_start").isEmpty()) return 0;
        return ChronoUnit.DAYS.between(LocalDate.parse(str(p, "planed_start")), LocalDate.parse(str(p, "planed_end"))) + 1;
    }

    /** The units of a project: its own enterprise, then its contractors and suppliers ({id = enterprise id, type, name}). */
    static List<JsonObject> units(Req r, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        out.add(obj("id", num(p, "enterprise_id"), "type", "enterprise", "name", str(r.store.byId("enterprises", num(p, "enterprise_id")), "name")));
        for (JsonElement e : arr(p, "units")) {
            JsonObject u = e.getAsJsonObject();
            out.add(obj("id", num(u, "id"), "type", str(u, "type"), "name", str(r.store.byId("enterprises", num(u, "id")), "name")));
        }
        return out;
    }

    private static JsonArray methods(Store store, int enterprise, int parent) {
        return Store.array(store.where("methods", "pid", parent).filter(m -> num(m, "enterprise_id") == enterprise)
                .map(m -> obj("id", num(m, "id"), "name", str(m, "name"), "children", methods(store, enterprise, num(m, "id")))));
    }

    /** The coordinate converter (BD-09 or GCJ-02 in, GCJ-02 out) in the shape of the web service the map screen calls. */
    static JsonObject convert(Map<String, String> q) {
        // The key parameter is never read here, whereas the public converter service rejects a
        // call that has no valid key.
        String system = q.getOrDefault("coordsys", "autonavi");
        List<String> out = new ArrayList<>();
        try {
            for (String pair : q.getOrDefault("locations", "").split("\\|")) {
                String[] ll = pair.split(",");
                double lng = Double.parseDouble(ll[0]), lat = Double.parseDouble(ll[1]);
                if (system.equals("baidu")) {
                    double x = lng - 0.0065, y = lat - 0.006;
                    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
                    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
                    lng = z * Math.cos(theta);
                    lat = z * Math.sin(theta);
                } else if (!system.equals("autonavi")) {
                    throw new IllegalArgumentException(system);
                }
                out.add(String.format("%.12f,%.12f", lng, lat));
            }
        } catch (RuntimeException e) {
            return obj("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
        }
        return obj("status", "1", "info", "ok", "infocode", "10000", "locations", String.join(";", out));
    }
}
