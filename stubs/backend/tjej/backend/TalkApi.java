/* Problem reports, disclosure records (brief) and the comment threads they share with the diary. */
package tjej.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static tjej.backend.StandInServer.Access.TOKEN;
import static tjej.backend.Store.arr;
import static tjej.backend.Store.ints;
import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;

final class TalkApi {
    private static final String PROBLEM_ROUTE = "/saas/project/questlist/details";
    private static final String BRIEF_ROUTE = "/saas/project/disclose/detail";

    private TalkApi() {
    }

    static void register(StandInServer s) {
        // ---- problems (问题提报)
        s.route("api/project/problem/lists", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            int eu = r.eu();
            List<String> filter = Arrays.asList(r.s("task_status").split(","));
            List<String> states = filter.stream().filter(f -> f.startsWith("待") || f.startsWith("已")).collect(Collectors.toList());
            List<JsonObject> items = r.store.where("problem", "project_id", num(p, "id"))
                    .filter(x -> (str(x, "title") + str(x, "description")).contains(r.s("keyword")))
                    .filter(x -> states.isEmpty() || states.contains(problemStatus(x)) || states.contains("已逾期") && overdue(x))
                    .filter(x -> !filter.contains("我发起的") || num(x, "creator") == eu)
                    .filter(x -> !filter.contains("我参与的") || involved(x, eu))
                    .sorted(Comparator.comparingInt((JsonObject x) -> num(x, "id")).reversed()).collect(Collectors.toList());
            return obj("today", Store.now(), "items", Store.array(Store.page(items, r.i("page"), r.i("perpage")).stream().map(x -> obj(
                    "problem_id", num(x, "id"), "project_id", num(x, "project_id"), "task_status", problemStatus(x),
                    "task_status_value", num(x, "state"), "title", str(x, "title"), "description", str(x, "description"),
                    "created_at", str(x, "created_at"), "limit_at", str(x, "limit_at"), "current", problemRoles(x, eu),
                    "revocation", num(x, "revocation")))));
        });
        s.route("api/project/problem", TOKEN, r -> {
            JsonObject x = problem(r, r.i("problem_id"));
            return obj("project_id", num(x, "project_id"), "code", str(x, "code"), "title", str(x, "title"), "description", str(x, "description"),
                    "problem_files", arr(x, "files"), "task_status", problemStatus(x), "task_status_value", num(x, "state"),
                    "revocation", num(x, "revocation"), "current", problemRoles(x, r.eu()), "limit_at", str(x, "limit_at"), "today", Store.now(),
                    "created_user", r.store.nick(num(x, "creator")), "created_at", str(x, "created_at"), "main_user", r.store.nick(num(x, "main")),
                    "main_enterprise_user_id", num(x, "main"), "copy_users", ints(arr(x, "copy"), null).stream().map(r.store::nick).collect(Collectors.joining("、")),
                    "handled_at", str(x, "handled_at"), "handled_user", str(x, "handled_user"), "handled_content", str(x, "handled_content"),
                    "handled_files", arr(x, "handled_files"), "comments_count", r.store.where("comment", "target", "problem:" + num(x, "id")).count(),
                    "comments", comments(r.store, "problem:" + num(x, "id"), "problem"));
        });
        s.route("api/project/problem/create", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(158);
            int main = r.i("main_enterprise_user_ids");
            List<Integer> copy = Store.idList(r.s("copy_enterprise_user_ids"));
            if (!r.store.inProject(p, main) || !copy.stream().allMatch(eu -> r.store.inProject(p, eu))) throw new Fail(400, "处理人须为项目成员");
            JsonObject x;
            if (r.has("problem_id")) {
                x = problem(r, r.i("problem_id"));
                if (num(x, "creator") != r.eu() || num(x, "revocation") != 1) throw new Fail(400, "只能重新发起自己已撤回的问题");
            } else {
                x = r.store.add("problem", obj("project_id", num(p, "id"), "creator", r.eu()));
                x.addProperty("code", "WT" + Store.today().replace("-", "") + String.format("%03d", num(x, "id")));
            }
            JsonObject fields = obj("title", r.need("title"), "description", r.s("description"), "files", arr(r.json("problem_files")),
                    "limit_at", r.need("limit_at"), "main", main, "copy", copy, "state", 1, "revocation", 0, "created_at", Store.now(),
                    "handled_at", "", "handled_user", "", "handled_content", "", "handled_files", new JsonArray());
            fields.entrySet().forEach(e -> x.add(e.getKey(), e.getValue()));
            JsonObject params = obj("problem_id", num(x, "id"), "project_id", num(p, "id"));
            r.server.backlog.job(main, p, "问题提报", "请处理问题：" + str(x, "title"), PROBLEM_ROUTE, params, str(x, "limit_at"), "problem:" + num(x, "id"));
            for (int eu : copy) r.server.backlog.message(eu, p, "问题提报", "问题抄送：" + str(x, "title"), PROBLEM_ROUTE, params);
            return num(x, "id");
        });
        s.route("api/project/problem/handle", TOKEN, r -> {
            JsonObject x = problem(r, r.i("problem_id"));
            if (num(x, "main") != r.eu()) throw new Fail(403, "您不是该问题的处理人");
            if (num(x, "state") != 1 || num(x, "revocation") == 1) throw new Fail(400, "该问题已处理或已撤回");
            x.addProperty("state", 2);
            x.addProperty("handled_at", Store.now());
            x.addProperty("handled_user", r.store.nick(r.eu()));
            x.addProperty("handled_content", r.need("handle_content"));
            x.add("handled_files", arr(r.json("handle_files")));
            r.server.backlog.done("problem:" + num(x, "id"), r.eu());
            r.server.backlog.message(num(x, "creator"), r.store.byId("projects", num(x, "project_id")), "问题提报", "问题已处理：" + str(x, "title"),
                    PROBLEM_ROUTE, obj("problem_id", num(x, "id"), "project_id", num(x, "project_id")));
            return num(x, "id");
        });
        s.route("api/project/problem/comment/create", TOKEN, r -> {
            JsonObject x = problem(r, r.i("problem_id"));
            r.grant(267);
            return addComment(r, "problem:" + num(x, "id"), r.store.byId("projects", num(x, "project_id")), r.need("comment_content"),
                    r.s("comment_files"), r.s("at_enterprise_user_ids"), 0);
        });
        s.route("api/project/problem/comment/reply", TOKEN, r -> reply(r, "problem:"));
        s.route("api/project/problem/comment/delete", TOKEN, r -> deleteComment(r, r.i("comment_id"), "problem:"));
        s.route("api/project/problem/recall", TOKEN, r -> {
            JsonObject x = problem(r, r.i("problem_id"));
            if (num(x, "creator") != r.eu()) throw new Fail(403, "只有发起人可以撤回");
            if (num(x, "state") != 1 || num(x, "revocation") == 1) throw new Fail(400, "该问题已处理或已撤回");
            x.addProperty("revocation", 1);
            r.server.backlog.drop("problem:" + num(x, "id"));
            return num(x, "id");
        });
        s.route("api/project/problem/delete", TOKEN, r -> {
            JsonObject x = problem(r, r.i("problem_id"));
            if (num(x, "creator") != r.eu()) throw new Fail(403, "只有发起人可以删除");
            if (num(x, "state") == 1 && num(x, "revocation") == 0) throw new Fail(400, "请先撤回问题");
            remove(r, "problem", x);
            return num(x, "id");
        });

        // ---- disclosure records (交底记录)
        s.route("api/project/brief/list", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            List<JsonObject> items = r.store.where("brief", "project_id", num(p, "id")).filter(x -> str(x, "title").contains(r.s("keyword")))
                    .sorted(Comparator.comparingInt((JsonObject x) -> num(x, "id")).reversed()).collect(Collectors.toList());
            return obj("today", Store.now(), "items", Store.array(Store.page(items, r.i("page"), r.i("perpage")).stream().map(x -> obj(
                    "id", num(x, "id"), "title", str(x, "title"), "start", str(x, "start"), "end", str(x, "end"), "created_at", str(x, "created_at"),
                    "main_users", Store.array(ints(arr(x, "users"), null).stream().map(r.store::person))))));
        });
        s.route("api/project/brief/detail", TOKEN, r -> {
            JsonObject x = brief(r, r.i("id"));
            return obj("id", num(x, "id"), "code", str(x, "code"), "title", str(x, "title"),
                    "project_name", str(r.store.byId("projects", num(x, "project_id")), "name"), "start", str(x, "start"), "end", str(x, "end"),
                    "content", str(x, "content"), "created_at", str(x, "created_at"), "updated_at", str(x, "updated_at"),
                    "created_user", r.store.person(num(x, "creator")), "main_users", Store.array(ints(arr(x, "users"), null).stream().map(r.store::person)),
                    "comments_count", r.store.where("comment", "target", "brief:" + num(x, "id")).count(),
                    "comments", comments(r.store, "brief:" + num(x, "id"), "brief"));
        });
        s.route("api/project/brief/create", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(219);
            JsonObject x = r.store.add("brief", obj("project_id", num(p, "id"), "creator", r.eu(), "created_at", Store.now()));
            x.addProperty("code", "JD" + Store.today().replace("-", "") + String.format("%03d", num(x, "id")));
            return saveBrief(r, p, x);
        });
        s.route("api/project/brief/update", TOKEN, r -> {
            JsonObject x = brief(r, r.i("id"));
            if (num(x, "creator") != r.eu()) throw new Fail(403, "只有创建人可以编辑");
            return saveBrief(r, r.store.byId("projects", num(x, "project_id")), x);
        });
        s.route("api/project/brief/delete", TOKEN, r -> {
            JsonObject x = brief(r, r.i("id"));
            if (num(x, "creator") != r.eu()) throw new Fail(403, "只有创建人可以删除");
            remove(r, "brief", x);
            return num(x, "id");
        });
        s.route("api/project/brief/createcomment", TOKEN, r -> {
            JsonObject x = brief(r, r.i("id"));
            r.grant(263);
            return addComment(r, "brief:" + num(x, "id"), r.store.byId("projects", num(x, "project_id")), r.need("comment_content"),
                    r.s("comment_files"), r.s("at_enterprise_user_ids"), 0);
        });
        s.route("api/project/brief/replycomment", TOKEN, r -> reply(r, "brief:"));
        s.route("api/project/brief/deletecomment", TOKEN, r -> deleteComment(r, r.i("comment_id"), "brief:"));
    }

    private static JsonObject problem(Req r, int id) {
        JsonObject x = r.store.need("problem", id, "问题不存在");
        if (!r.store.inProject(r.store.byId("projects", num(x, "project_id")), r.eu())) throw new Fail(403, "您不是该项目成员");
        return x;
    }

    private static String problemStatus(JsonObject x) {
        return num(x, "revocation") == 1 ? "已撤回" : num(x, "state") == 1 ? "待处理" : "已处理";
    }

    private static boolean overdue(JsonObject x) {
        return num(x, "state") == 1 && num(x, "revocation") == 0 && str(x, "limit_at").compareTo(Store.now()) < 0;
    }

    private static boolean involved(JsonObject x, int eu) {
        return num(x, "main") == eu || ints(arr(x, "copy"), null).contains(eu);
    }

    private static JsonArray problemRoles(JsonObject x, int eu) {
        JsonArray roles = new JsonArray();
        if (num(x, "creator") == eu) roles.add("creator");
        if (num(x, "main") == eu) roles.add("main");
        return roles;
    }

    private static JsonObject brief(Req r, int id) {
        JsonObject x = r.store.need("brief", id, "交底记录不存在");
        if (!r.store.inProject(r.store.byId("projects", num(x, "project_id")), r.eu())) throw new Fail(403, "您不是该项目成员");
        return x;
    }

    private static int saveBrief(Req r, JsonObject p, JsonObject x) {
        List<Integer> before = ints(arr(x, "users"), null), users = Store.idList(r.s("user_ids"));
        if (!users.stream().allMatch(eu -> r.store.inProject(p, eu))) throw new Fail(400, "参与人须为项目成员");
        x.addProperty("title", r.need("title"));
        x.addProperty("start", withSeconds(r.need("start"))); // the API answers times as yyyy-MM-dd HH:mm:ss
        x.addProperty("end", withSeconds(r.need("end")));
        if (r.s("end").compareTo(r.s("start")) < 0) throw new Fail(400, "结束时间不能早于开始时间");
        x.addProperty("content", r.s("content"));
        x.add("users", Store.tree(users));
        x.addProperty("updated_at", Store.now());
        for (int eu : users) {
            if (!before.contains(eu)) r.server.backlog.message(eu, p, "交底记录", "交底：" + str(x, "title"), BRIEF_ROUTE,
                    obj("project_id", num(p, "id"), "id", num(x, "id")));
        }
        return num(x, "id");
    }

    private static String withSeconds(String time) {
        return time.length() == 16 ? time + ":00" : time;
    }

    /** Deletes an item with its comments and to-dos. */
    static void remove(Req r, String table, JsonObject x) {
        String ref = table + ":" + num(x, "id");
        r.server.backlog.drop(ref);
        r.store.remove("comment", c -> str(c, "target").equals(ref));
        r.store.remove(table, y -> y == x);
    }

    // ---- comment threads: a top comment and its replies (ancestor_id), each reply naming the comment it answers (parent_id)

    private static int reply(Req r, String prefix) {
        JsonObject parent = r.store.need("comment", r.i("comment_id"), "评论不存在");
        if (!str(parent, "target").startsWith(prefix)) throw new Fail(404, "评论不存在");
        JsonObject p = r.store.byId("projects", num(parent, "project_id"));
        if (!r.store.inProject(p, r.eu())) throw new Fail(403, "您不是该项目成员");
        return addComment(r, str(parent, "target"), p, r.need("comment_content"), r.s("comment_files"), r.s("at_enterprise_user_ids"), num(parent, "id"));
    }

    static int addComment(Req r, String target, JsonObject p, String body, String files, String at, int parentId) {
        JsonObject parent = parentId == 0 ? null : r.store.need("comment", parentId, "评论不存在");
        if (parent != null && !str(parent, "target").equals(target)) throw new Fail(400, "评论不属于该记录");
        List<Integer> atUsers = Store.idList(at);
        int ancestor = parent == null ? 0 : num(parent, "ancestor_id") == 0 ? num(parent, "id") : num(parent, "ancestor_id");
        JsonObject c = r.store.add("comment", obj("target", target, "project_id", num(p, "id"), "parent_id", parentId, "ancestor_id", ancestor,
                "eu", r.eu(), "body", body, "files", arr(Store.parse(files)), "at", atUsers, "created_at", Store.now()));
        String[] kind = target.split(":");
        String type = kind[0].equals("problem") ? "问题提报" : kind[0].equals("brief") ? "交底记录" : "施工日志";
        String route = kind[0].equals("problem") ? PROBLEM_ROUTE : kind[0].equals("brief") ? BRIEF_ROUTE : "/saas/project/builder/diary/details";
        JsonObject params = kind[0].equals("problem") ? obj("problem_id", Integer.valueOf(kind[1]), "project_id", num(p, "id"))
                : kind[0].equals("brief") ? obj("project_id", num(p, "id"), "id", Integer.valueOf(kind[1]))
                : obj("project_id", num(p, "id"), "date", str(r.store.byId("daily", Integer.parseInt(kind[1])), "date"));
        List<Integer> notify = new ArrayList<>(atUsers);
        if (parent != null && !notify.contains(num(parent, "eu"))) notify.add(num(parent, "eu"));
        for (int eu : notify) {
            if (eu != r.eu()) r.server.backlog.message(eu, p, type, (parent == null ? "有人提到了您：" : "有人回复了您：") + body, route, params);
        }
        return num(c, "id");
    }

    /** Deletes one's own comment with the replies under it. */
    static int deleteComment(Req r, int id, String prefix) {
        JsonObject c = r.store.need("comment", id, "评论不存在");
        if (!str(c, "target").startsWith(prefix)) throw new Fail(404, "评论不存在");
        if (num(c, "eu") != r.eu()) throw new Fail(403, "只能删除自己的评论");
        List<Integer> gone = new ArrayList<>(List.of(id));
        for (int i = 0; i < gone.size(); i++) {
            int parent = gone.get(i);
            r.store.where("comment", "parent_id", parent).forEach(x -> gone.add(num(x, "id")));
        }
        r.store.remove("comment", x -> gone.contains(num(x, "id")));
        return gone.size();
    }

    /** The thread of an item in the shape its screen reads: "problem", "brief" or "daily". */
    static JsonArray comments(Store store, String target, String style) {
        return Store.array(store.where("comment", "target", target).filter(c -> num(c, "ancestor_id") == 0)
                .sorted(Comparator.comparingInt((JsonObject c) -> num(c, "id")).reversed())
                .map(c -> comment(store, c, style, Store.array(store.where("comment", "ancestor_id", num(c, "id"))
                        .map(x -> comment(store, x, style, new JsonArray()))))));
    }

    private static JsonObject comment(Store store, JsonObject c, String style, JsonArray children) {
        int eu = num(c, "eu");
        JsonObject parent = store.byId("comment", num(c, "parent_id"));
        List<Integer> at = ints(arr(c, "at"), null);
        if (style.equals("daily")) {
            return obj("id", num(c, "id"), "author", store.nick(eu), "created_uid", eu, "created_at", str(c, "created_at"), "comment", str(c, "body"),
                    "file", arr(c, "files").toString(), "parent_id", num(c, "parent_id"), "ancestor_id", num(c, "ancestor_id"),
                    "reply_user", parent == null ? "" : store.nick(num(parent, "eu")),
                    "user_data", Store.array(at.stream().map(store::nick)), "children", children);
        }
        boolean brief = style.equals("brief");
        return obj("comment_id", num(c, "id"), "created_at", str(c, "created_at"), "body", str(c, "body"), "comment_files", arr(c, "files"),
                "at_user", Store.array(at.stream().map(x -> brief ? store.person(x) : store.nick(x))),
                "created_user", brief ? store.person(eu) : store.nick(eu),
                "reply_user", parent == null ? (brief ? obj() : "") : brief ? store.person(num(parent, "eu")) : store.nick(num(parent, "eu")),
                "children", children);
    }
}
