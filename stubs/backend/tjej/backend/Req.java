/* One request to the stand-in backend: its form fields, its session and the checks handlers share. */
package tjej.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

final class Req {
    final StandInServer server;
    final Store store;
    final HttpExchange ex;
    final Map<String, String> form;
    final Store.Session session;

    Req(StandInServer server, HttpExchange ex, Map<String, String> form, Store.Session session) {
        this.server = server;
        this.store = server.store;
        this.ex = ex;
        this.form = form;
        this.session = session;
    }

    String s(String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }

    boolean has(String key) {
        return !s(key).isEmpty();
    }

    String need(String key) {
        if (!has(key)) throw new Fail(400, "缺少参数 " + key);
        return s(key);
    }

    int i(String key) {
        try {
            return has(key) ? (int) Double.parseDouble(s(key)) : 0;
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数 " + key + " 不是数字");
        }
    }

    /** A form field holding JSON text, as a tree (JsonNull when absent). */
    JsonElement json(String key) {
        return Store.parse(s(key));
    }

    JsonObject user() {
        if (session == null) throw new Fail(401, "登录已过期，请重新登录");
        return store.byId("users", session.userId);
    }

    /** The membership of the user in the selected enterprise. */
    JsonObject member() {
        user();
        JsonObject m = store.membership(session.userId, session.enterpriseId);
        if (m == null) throw new Fail(400, "请先选择企业");
        return m;
    }

    int eu() {
        return Store.num(member(), "id");
    }

    int ent() {
        return Store.num(member(), "enterprise_id");
    }

    /** The project named by the field, if the member takes part in it. */
    JsonObject project(String key) {
        JsonObject p = store.need("projects", i(key), "项目不存在");
        if (!store.inProject(p, eu())) throw new Fail(403, "您不是该项目成员");
        return p;
    }

    /** Requires a permission (a node of the permission tree) granted to the member's role. */
    void grant(int permission) {
        if (!store.granted(member(), permission)) throw new Fail(403, "无权限");
    }

    /** This server's own base URL as the client reached it. */
    String base() {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + server.httpPort()) + "/";
    }
}
