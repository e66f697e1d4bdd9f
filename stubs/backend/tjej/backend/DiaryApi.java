/* Construction diary, shutdown days and the Gantt board of the stand-in backend; progress is computed from the reports. */
package tjej.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static tjej.backend.StandInServer.Access.TOKEN;
import static tjej.backend.Store.arr;
import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;

final class DiaryApi {
    private DiaryApi() {
    }

    static void register(StandInServer s) {
        s.route("api/daily/construction/calendar", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            String today = Store.today();
            String from = min(str(p, "planed_start"), today), to = max(str(p, "planed_end"), today);
            return obj("items", Store.array(days(from, to).stream().map(d -> {
                JsonObject rep = report(r.store, p, d);
                JsonArray tags = new JsonArray();
                if (rep != null) {
                    tags.add("已填报");
                    tags.add(Store.bool(rep, "is_shutdown") ? "确认停工" : state(planPct(p, d), realPct(r.store, p, d)));
                }
                if (shut(r.store, p, d) != null) tags.add("停工");
                if (within(str(p, "planed_start"), str(p, "planed_end"), d)) tags.add("计划内");
                return obj("date", d, "status", tags);
            })));
        });
        s.route("api/daily/construction/reportdetail", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            String d = r.need("date");
            JsonObject rep = report(r.store, p, d), shut = shut(r.store, p, d);
            int plan = planPct(p, d), real = realPct(r.store, p, d);
            boolean may = r.store.granted(r.member(), 118) && d.compareTo(Store.today()) <= 0;
            String msg = rep != null ? "" : d.compareTo(Store.today()) > 0 ? "未到填报日期" : shut != null ? "当日已设置停工" : "当日未填报施工日志";
            JsonArray tasks = new JsonArray();
            for (JsonElement e : arr(rep, "gantt_detail")) {
                JsonObject g = e.getAsJsonObject(), t = task(p, num(g, "gantt_id"));
                if (t == null) continue;
                JsonObject view = taskView(r.store, p, t, d);
                view.addProperty("real_progress", num(g, "progress"));
                view.addProperty("file", str(g, "file"));
                tasks.add(view);
            }
            long left = str(p, "planed_end").isEmpty() ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(d), LocalDate.parse(str(p, "planed_end")));
            JsonObject out = obj("status", rep == null ? "0" : "1", "msg", msg, "shut_reason", str(shut, "reason"),
                    "daily_id", rep == null ? "" : str(rep, "id"), "button", may ? (rep == null ? "insert" : "edit") : "",
                    "worker_detail", str(rep, "worker"), "gantt_detail", tasks,
                    "work_profile", obj("remark", str(rep, "remark"), "file", str(rep, "file")),
                    "construction_situation", obj("plan_progress", plan, "real_progress", real, "status", state(plan, real),
                            "surplus_duration", d.compareTo(str(p, "planed_start")) < 0 ? "待进场" : String.valueOf(left)),
                    "log_info", obj("project_name", str(p, "name"), "address", str(p, "address"),
                            "created_name", rep == null ? "" : r.store.nick(num(rep, "created_uid")), "created_at", str(rep, "created_at"),
                            "updated_name", rep == null ? "" : r.store.nick(num(rep, "updated_uid")), "updated_at", str(rep, "updated_at"),
                            "created_uid", str(rep, "created_uid")));
            if (rep != null) {
                JsonArray comments = TalkApi.comments(r.store, "daily:" + num(rep, "id"), "daily");
                out.add("comment", obj("total", r.store.where("comment", "target", "daily:" + num(rep, "id")).count(), "items", comments));
                if (Store.bool(rep, "is_shutdown")) out.add("confirm_info", obj("result", "确认停工", "updated_name",
                        r.store.nick(num(rep, "updated_uid")), "updated_at", str(rep, "updated_at")));
            }
            return out;
        });
        s.route("api/daily/construction/getdefaultgantts", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            String d = r.need("date");
            return obj("items", Store.array(tasks(p).filter(t -> within(str(t, "planed_start"), str(t, "planed_end"), d))
                    .map(t -> taskView(r.store, p, t, d))));
        });
        s.route("api/daily/construction/getaheadgantts", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            String d = r.need("date");
            List<Integer> exclude = Store.idList(r.s("exclude_gantt_id"));
            return obj("items", Store.array(tasks(p).filter(t -> !within(str(t, "planed_start"), str(t, "planed_end"), d)
                    && !exclude.contains(num(t, "gantt_id")) && taskReal(r.store, p, num(t, "gantt_id"), d, false) < 100)
                    .map(t -> taskView(r.store, p, t, d))));
        });
        s.route("api/daily/construction/report", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(118);
            String d = r.need("date");
            LocalDate.parse(d);
            if (d.compareTo(Store.today()) > 0) throw new Fail(400, "不能填报未来日期的施工日志");
            JsonArray detail = arr(r.json("ganttDetail"));
            for (JsonElement e : detail) {
                JsonObject g = e.getAsJsonObject();
                if (task(p, num(g, "gantt_id")) == null) throw new Fail(400, "施工项不存在");
                int progress = num(g, "progress");
                if (progress > 100 || progress < taskReal(r.store, p, num(g, "gantt_id"), d, false)) throw new Fail(400, "施工进度不能低于已完成进度");
            }
            JsonObject rep = report(r.store, p, d);
            if (rep == null) rep = r.store.add("daily", obj("project_id", num(p, "id"), "date", d, "created_uid", r.eu(), "created_at", Store.now()));
            boolean shutdown = r.s("is_shutdown").equals("1");
            rep.addProperty("is_shutdown", shutdown ? 1 : 0);
            rep.add("gantt_detail", shutdown ? new JsonArray() : detail);
            rep.addProperty("worker", shutdown ? "" : r.s("worker"));
            rep.addProperty("remark", shutdown ? "" : r.s("remark"));
            rep.addProperty("file", shutdown ? "" : r.s("file"));
            rep.addProperty("updated_uid", r.eu());
            rep.addProperty("updated_at", Store.now());
            return num(rep, "id");
        });
        s.route("api/daily/comment/insert", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(265);
            JsonObject rep = r.store.need("daily", r.i("daily_id"), "施工日志不存在");
            if (num(rep, "project_id") != num(p, "id")) throw new Fail(404, "施工日志不存在");
            return TalkApi.addComment(r, "daily:" + num(rep, "id"), p, r.need("comment"), r.s("file"), r.s("user_data"), r.i("parent_id"));
        });
        s.route("api/daily/comment/delete", TOKEN, r -> TalkApi.deleteComment(r, r.i("comment_id"), "daily:"));
        s.route("api/daily/construction/getshutandreport", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            return obj("shut_date", shutDates(r.store, p), "report_date", Store.array(r.store.where("daily", "project_id", num(p, "id"))
                    .map(x -> str(x, "date")).sorted()));
        });
        s.route("api/daily/construction/setshutdate", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(115);
            for (JsonElement e : arr(r.json("shut_date"))) {
                String d = str(e.getAsJsonObject(), "shut_date"), reason = str(e.getAsJsonObject(), "reason");
                LocalDate.parse(d);
                if (report(r.store, p, d) != null) throw new Fail(400, "所选日期已填报施工日志，不可再设置停工");
                r.store.remove("shutdate", x -> num(x, "project_id") == num(p, "id") && str(x, "shut_date").equals(d));
                if (!reason.isEmpty()) r.store.add("shutdate", obj("project_id", num(p, "id"), "shut_date", d, "reason", reason,
                        "created_uid", r.eu(), "created_at", Store.now()));
            }
            return shutDates(r.store, p);
        });
        s.route("api/daily/construction/getganttlist", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            String today = Store.today();
            String first = tasks(p).map(t -> str(t, "planed_start")).reduce(str(p, "planed_start"), DiaryApi::min);
            String last = tasks(p).map(t -> str(t, "planed_end")).reduce(max(str(p, "planed_end"), today), DiaryApi::max);
            JsonObject base = obj("shutdate", shutDates(r.store, p), "start", str(p, "planed_start"), "end", str(p, "planed_end"),
                    "duration", ProjectApi.duration(p), "date", obj("min", first, "max", last),
                    "progress", obj("plan", planPct(p, today) / 100.0, "real", realPct(r.store, p, today) / 100.0));
            return obj("base", base, "items", Store.array(tasks(p).map(t -> {
                int id = num(t, "gantt_id"), real = taskReal(r.store, p, id, today, true);
                return obj("name", str(t, "full_name"), "start", str(t, "planed_start"), "end", str(t, "planed_end"), "real", real / 100.0,
                        "status", ahead(taskPlan(t, today), real),
                        "value", Store.array(days(str(t, "planed_start"), str(t, "planed_end")).stream().map(d -> obj("date", d, "status",
                                shut(r.store, p, d) != null ? "shutdate" : d.compareTo(today) > 0 ? "normal"
                                        : ahead(taskPlan(t, d), taskReal(r.store, p, id, d, true))))));
            })));
        });
    }

    // ---- progress, all computed from the plan and the reports

    static int planPct(JsonObject p, String d) {
        List<JsonObject> tasks = tasks(p).collect(Collectors.toList());
        if (tasks.isEmpty()) return str(p, "planed_start").isEmpty() ? 0 : taskPlan(p, d);
        return (int) Math.round(tasks.stream().mapToDouble(t -> span(t) * taskPlan(t, d)).sum() / tasks.stream().mapToDouble(DiaryApi::span).sum());
    }

    static int realPct(Store store, JsonObject p, String d) {
        List<JsonObject> tasks = tasks(p).collect(Collectors.toList());
        if (tasks.isEmpty()) return 0;
        return (int) Math.round(tasks.stream().mapToDouble(t -> span(t) * taskReal(store, p, num(t, "gantt_id"), d, true)).sum()
                / tasks.stream().mapToDouble(DiaryApi::span).sum());
    }

    private static int taskPlan(JsonObject t, String d) {
        if (d.compareTo(str(t, "planed_start")) < 0) return 0;
        if (d.compareTo(str(t, "planed_end")) >= 0) return 100;
        return (int) ((ChronoUnit.DAYS.between(LocalDate.parse(str(t, "planed_start")), LocalDate.parse(d)) + 1) * 100 / span(t));
    }

    /** The highest progress reported for a task up to the day (inclusive) or before it. */
    private static int taskReal(Store store, JsonObject p, int ganttId, String d, boolean inclusive) {
        return store.where("daily", "project_id", num(p, "id")).filter(x -> inclusive ? str(x, "date").compareTo(d) <= 0 : str(x, "date").compareTo(d) < 0)
                .flatMap(x -> arr(x, "gantt_detail").asList().stream()).map(JsonElement::getAsJsonObject)
                .filter(g -> num(g, "gantt_id") == ganttId).mapToInt(g -> num(g, "progress")).max().orElse(0);
    }

    private static JsonObject taskView(Store store, JsonObject p, JsonObject t, String d) {
        int id = num(t, "gantt_id");
        return obj("gantt_id", id, "full_name", str(t, "full_name"), "planed_start", str(t, "planed_start"), "planed_end", str(t, "planed_end"),
                "plan_progress", taskPlan(t, d), "real_progress", taskReal(store, p, id, d, true), "min", taskReal(store, p, id, d, false),
                "max", 100, "plan_nature", within(str(t, "planed_start"), str(t, "planed_end"), d) ? "WITHIN" : "OUTSIDE");
    }

    private static String state(int plan, int real) {
        return real > plan ? "提前" : real < plan ? "延迟" : "正常";
    }

    private static String ahead(int plan, int real) {
        return real > plan ? "ahead" : real < plan ? "delay" : "normal";
    }

    private static Stream<JsonObject> tasks(JsonObject p) {
        return arr(p, "gantt").asList().stream().map(JsonElement::getAsJsonObject);
    }

    private static JsonObject task(JsonObject p, int ganttId) {
        return tasks(p).filter(t -> num(t, "gantt_id") == ganttId).findFirst().orElse(null);
    }

    private static long span(JsonObject t) {
        return ChronoUnit.DAYS.between(LocalDate.parse(str(t, "planed_start")), LocalDate.parse(str(t, "planed_end"))) + 1;
    }

    private static JsonObject report(Store store, JsonObject p, String d) {
        return store.where("daily", "project_id", num(p, "id")).filter(x -> str(x, "date").equals(d)).findFirst().orElse(null);
    }

    private static JsonObject shut(Store store, JsonObject p, String d) {
        return store.where("shutdate", "project_id", num(p, "id")).filter(x -> str(x, "shut_date").equals(d)).findFirst().orElse(null);
    }

    private static JsonArray shutDates(Store store, JsonObject p) {
        return Store.array(store.where("shutdate", "project_id", num(p, "id")).sorted((a, b) -> str(a, "shut_date").compareTo(str(b, "shut_date")))
                .map(x -> obj("shut_date", str(x, "shut_date"), "reason", str(x, "reason"))));
    }

    private static boolean within(String start, String end, String d) {
        return !start.isEmpty() && d.compareTo(start) >= 0 && d.compareTo(end) <= 0;
    }

    private static List<String> days(String from, String to) {
        List<String> out = new ArrayList<>();
        if (from.isEmpty() || to.isEmpty()) return out;
        for (LocalDate d = LocalDate.parse(from); !d.isAfter(LocalDate.parse(to)); d = d.plusDays(1)) out.add(d.toString());
        return out;
    }

    private static String min(String a, String b) {
        return a.isEmpty() ? b : b.isEmpty() || a.compareTo(b) <= 0 ? a : b;
    }

    private static String max(String a, String b) {
        return a.isEmpty() ? b : b.isEmpty() || a.compareTo(b) >= 0 ? a : b;
    }
}
