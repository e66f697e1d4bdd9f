/* The approval workflow shared by inspections (验收) and change orders (变更洽商): drafts, ordered approvers, pass, reject, recall. */
package tjej.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static tjej.backend.StandInServer.Access.TOKEN;
import static tjej.backend.Store.arr;
import static tjej.backend.Store.dec;
import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;

final class FlowApi {
    private static final int DRAFT = 0, PENDING = 1, PASSED = 2, REJECTED = 3;

    /** One kind of approval item: its table, id field, module name, detail route, code prefix, status labels and create permission. */
    private static final class Kind {
        final String table, idKey, type, route, prefix;
        final String[] labels;
        final int grant;

        Kind(String table, String type, String route, String prefix, int grant, String... labels) {
            this.table = table;
            this.idKey = table + "_id";
            this.type = type;
            this.route = route;
            this.prefix = prefix;
            this.grant = grant;
            this.labels = labels;
        }
    }

    private static final Kind INSPECT = new Kind("inspect", "验收管理", "/saas/project/checkaccept/detail", "YS", 215,
            "待提交", "待验收", "验收合格", "验收不合格");
    private static final Kind CHANGE = new Kind("change", "变更洽商", "/saas/project/change/negotiation/details", "BG", 199,
            "待提交", "待审批", "变更生效", "审批不通过");

    private FlowApi() {
    }

    static void register(StandInServer s) {
        for (Kind k : new Kind[]{INSPECT, CHANGE}) {
            String base = "api/project/" + k.table;
            s.route(base + "/lists", TOKEN, r -> {
                List<JsonObject> items = visible(r, k);
                JsonArray shown = Store.array((r.has("page") ? Store.page(items, r.i("page"), r.i("perpage")) : items).stream().map(x -> obj(
                        k.idKey, num(x, "id"), "code", str(x, "code"), "title", str(x, "title"), "description", str(x, "description"),
                        "task_status", label(k, x), "revocation", num(x, "revocation"), "amount", str(x, "amount"), "created_at", str(x, "created_at"),
                        "next", next(x) == 0 ? obj() : r.store.person(next(x)))));
                return obj("today", Store.now(), "items", shown);
            });
            s.route(base, TOKEN, r -> detail(r, k, item(r, k)));
            s.route(base + "/create", TOKEN, r -> {
                JsonObject p = r.project("project_id");
                r.grant(k.grant);
                return submit(r, k, p, create(r, k, p));
            });
            s.route(base + "/update", TOKEN, r -> {
                JsonObject x = own(r, k);
                if (num(x, "state") == PENDING && num(x, "revocation") == 0) throw new Fail(400, "审批中，不能修改");
                return submit(r, k, r.store.byId("projects", num(x, "project_id")), x);
            });
            s.route(base + "/cache", TOKEN, r -> {
                JsonObject p = r.project("project_id");
                JsonObject x = r.has(k.idKey) ? own(r, k) : create(r, k, p);
                if (num(x, "state") != DRAFT) throw new Fail(400, "只有待提交的记录可以暂存");
                fill(r, k, x);
                return num(x, "id");
            });
            s.route(base + "/approve", TOKEN, r -> {
                JsonObject x = item(r, k);
                JsonObject step = arr(x, "approves").asList().stream().map(JsonElement::getAsJsonObject)
                        .filter(a -> str(a, "approve_status").equals("待审批")).findFirst().orElse(null);
                if (num(x, "state") != PENDING || num(x, "revocation") == 1 || step == null || num(step, "enterprise_user_id") != r.eu()) {
                    throw new Fail(403, "当前不是您审批");
                }
                boolean pass = r.s("pass").equals("1");
                if (!pass && !r.has("opinion")) throw new Fail(400, "请填写不通过的原因");
                step.addProperty("approve_status", pass ? "通过" : "不通过");
                step.addProperty("approve_at", Store.now());
                step.addProperty("opinion", r.s("opinion"));
                step.add("files", arr(r.json("approve_files")));
                x.addProperty("updated_at", Store.now());
                JsonObject p = r.store.byId("projects", num(x, "project_id"));
                r.server.backlog.done(k.table + ":" + num(x, "id"), r.eu());
                if (pass && next(x) != 0) {
                    assign(r, k, p, x);
                } else {
                    x.addProperty("state", pass ? PASSED : REJECTED);
                    r.server.backlog.message(num(x, "creator"), p, k.type, label(k, x) + "：" + str(x, "title"), k.route, params(k, x));
                }
                return label(k, x);
            });
            s.route(base + "/recall", TOKEN, r -> {
                JsonObject x = own(r, k);
                JsonArray approves = arr(x, "approves");
                if (num(x, "state") != PENDING || num(x, "revocation") == 1 || approves.size() == 0
                        || !str(approves.get(0).getAsJsonObject(), "approve_status").equals("待审批")) throw new Fail(400, "已开始审批，不能撤回");
                x.addProperty("revocation", 1);
                x.addProperty("updated_at", Store.now());
                r.server.backlog.drop(k.table + ":" + num(x, "id"));
                return num(x, "id");
            });
            s.route(base + "/delete", TOKEN, r -> {
                JsonObject x = own(r, k);
                if (num(x, "state") == PENDING && num(x, "revocation") == 0 || num(x, "state") == PASSED) throw new Fail(400, "当前状态不能删除");
                TalkApi.remove(r, k.table, x);
                return num(x, "id");
            });
        }
        s.route("api/project/change/collect", TOKEN, r -> {
            List<JsonObject> items = visible(r, CHANGE).stream().filter(x -> num(x, "state") != DRAFT).collect(Collectors.toList());
            return obj("amount", String.format("%.2f", items.stream().mapToDouble(x -> dec(x, "amount")).sum()),
                    "affect_days", items.stream().mapToInt(x -> num(x, "affect_days")).sum(),
                    "items", Store.array(items.stream().map(x -> obj("change_id", num(x, "id"), "code", str(x, "code"), "task_status", label(CHANGE, x),
                            "description", str(x, "description"), "affect_days", str(x, "affect_days"), "amount", str(x, "amount")))));
        });
    }

    private static String label(Kind k, JsonObject x) {
        return num(x, "revocation") == 1 ? "已撤回" : k.labels[num(x, "state")];
    }

    /** The approver whose turn it is, or 0. */
    private static int next(JsonObject x) {
        if (num(x, "state") != PENDING || num(x, "revocation") == 1) return 0;
        return arr(x, "approves").asList().stream().map(JsonElement::getAsJsonObject).filter(a -> str(a, "approve_status").equals("待审批"))
                .mapToInt(a -> num(a, "enterprise_user_id")).findFirst().orElse(0);
    }

    private static JsonObject params(Kind k, JsonObject x) {
        return obj("project_id", num(x, "project_id"), k.idKey, num(x, "id"));
    }

    private static List<JsonObject> visible(Req r, Kind k) {
        JsonObject p = r.project("project_id");
        int eu = r.eu();
        List<String> filter = Arrays.asList(r.s("task_status").split(","));
        List<String> states = filter.stream().filter(f -> Arrays.asList(k.labels).contains(f) || f.equals("已撤回")).collect(Collectors.toList());
        return r.store.where(k.table, "project_id", num(p, "id"))
                .filter(x -> num(x, "state") != DRAFT || num(x, "creator") == eu)
                .filter(x -> (str(x, "title") + str(x, "description") + str(x, "code")).contains(r.s("keyword")))
                .filter(x -> states.isEmpty() || states.contains(label(k, x)))
                .filter(x -> !filter.contains("我发起的") || num(x, "creator") == eu)
                .filter(x -> !filter.contains("我参与的") || Store.ints(arr(x, "approves"), "enterprise_user_id").contains(eu))
                .sorted(Comparator.comparingInt((JsonObject x) -> num(x, "id")).reversed()).collect(Collectors.toList());
    }

    private static JsonObject item(Req r, Kind k) {
        JsonObject x = r.store.need(k.table, r.i(k.idKey), "记录不存在");
        JsonObject p = r.project("project_id");
        if (num(x, "project_id") != num(p, "id") || num(x, "state") == DRAFT && num(x, "creator") != r.eu()) throw new Fail(404, "记录不存在");
        return x;
    }

    private static JsonObject own(Req r, Kind k) {
        JsonObject x = item(r, k);
        if (num(x, "creator") != r.eu()) throw new Fail(403, "只有发起人可以操作");
        return x;
    }

    private static JsonObject create(Req r, Kind k, JsonObject p) {
        JsonObject x = r.store.add(k.table, obj("project_id", num(p, "id"), "creator", r.eu(), "state", DRAFT, "revocation", 0,
                "created_at", Store.now(), "approves", new JsonArray()));
        x.addProperty("code", k.prefix + Store.today().replace("-", "") + String.format("%03d", num(x, "id")));
        return x;
    }

    /** Copies the posted fields onto the item. */
    private static void fill(Req r, Kind k, JsonObject x) {
        x.addProperty("title", r.s("title"));
        x.addProperty("approve_name", r.s("approve_name"));
        x.addProperty("approver_ids", r.s("approve_enterprise_user_ids"));
        x.addProperty("updated_at", Store.now());
        if (k == INSPECT) {
            x.addProperty("description", r.s("description"));
            x.add("files", arr(r.json("inspect_files")));
            return;
        }
        for (String key : new String[]{"target_type", "target_id", "affect", "affect_days", "affect_content"}) x.addProperty(key, r.s(key));
        JsonObject target = r.store.byId("enterprises", r.i("target_id"));
        x.addProperty("target_name", str(target, "name"));
        JsonArray items = new JsonArray();
        double amount = 0;
        for (JsonElement e : arr(r.json("items"))) {
            JsonObject in = e.getAsJsonObject();
            JsonArray costs = arr(in, "costs");
            for (JsonElement c : costs) amount += dec(c.getAsJsonObject(), "amount");
            items.add(obj("content", str(in, "content"), "files", in.has("item_files") ? arr(in, "item_files") : arr(in, "files"), "costs", costs));
        }
        x.add("items", items);
        x.addProperty("amount", String.format("%.2f", amount));
        x.addProperty("description", items.size() > 0 ? str(items.get(0).getAsJsonObject(), "content") : r.s("affect_content"));
    }

    /** Fills and submits: the approvers in the posted order, all pending, the first one gets the to-do. */
    private static int submit(Req r, Kind k, JsonObject p, JsonObject x) {
        fill(r, k, x);
        List<Integer> approvers = Store.idList(str(x, "approver_ids"));
        if (k == INSPECT && str(x, "title").isEmpty()) throw new Fail(400, "请输入验收项");
        if (approvers.isEmpty()) throw new Fail(400, "请选择审批人");
        if (!approvers.stream().allMatch(eu -> r.store.inProject(p, eu))) throw new Fail(400, "审批人须为项目成员");
        x.add("approves", Store.array(approvers.stream().map(eu -> obj("enterprise_user_id", eu, "approve_status", "待审批",
                "approve_at", "", "opinion", "", "files", new JsonArray()))));
        x.addProperty("state", PENDING);
        x.addProperty("revocation", 0);
        r.server.backlog.drop(k.table + ":" + num(x, "id"));
        assign(r, k, p, x);
        return num(x, "id");
    }

    /** The approver whose turn it is gets a to-do and a message. */
    private static void assign(Req r, Kind k, JsonObject p, JsonObject x) {
        r.server.backlog.job(next(x), p, k.type, "请审批：" + str(x, "title"), k.route, params(k, x), "", k.table + ":" + num(x, "id"));
        r.server.backlog.message(next(x), p, k.type, "请审批：" + str(x, "title"), k.route, params(k, x));
    }

    private static JsonObject detail(Req r, Kind k, JsonObject x) {
        int eu = r.eu();
        JsonArray current = new JsonArray();
        if (num(x, "creator") == eu) current.add("creator");
        if (next(x) == eu) current.add("approve");
        JsonObject out = obj(k.idKey, num(x, "id"), "code", str(x, "code"),
                "project", obj("project_name", str(r.store.byId("projects", num(x, "project_id")), "name")),
                "task_status", label(k, x), "revocation", num(x, "revocation"), "title", str(x, "title"), "description", str(x, "description"),
                "approve_name", str(x, "approve_name"), "created_at", str(x, "created_at"), "updated_at", str(x, "updated_at"),
                "creator", r.store.person(num(x, "creator")), "current", current,
                "approves", Store.array(num(x, "state") == DRAFT
                        ? Store.idList(str(x, "approver_ids")).stream().map(r.store::person)
                        : arr(x, "approves").asList().stream().map(e -> {
                            JsonObject a = e.getAsJsonObject().deepCopy();
                            a.addProperty("nickname", r.store.nick(num(a, "enterprise_user_id")));
                            return a;
                        })));
        if (k == INSPECT) {
            out.add("files", arr(x, "files"));
        } else {
            for (String key : new String[]{"target_id", "target_name", "target_type", "affect", "affect_days", "affect_content", "amount"}) {
                out.addProperty(key, str(x, key));
            }
            out.add("items", arr(x, "items"));
        }
        return out;
    }
}
