/* The user, enterprises, permission masks, static pages and version check of the stand-in backend. */
package tjej.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static tjej.backend.StandInServer.Access.PUBLIC;
import static tjej.backend.StandInServer.Access.TOKEN;
import static tjej.backend.Store.arr;
import static tjej.backend.Store.bool;
import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;

final class UserApi {
    private UserApi() {
    }

    static void register(StandInServer s) {
        s.route("api/user/enterprises", TOKEN, r -> {
            if (bool(r.user(), "first_login")) throw new Fail(205, "首次登录请设置用户名和密码");
            return obj("items", Store.array(r.store.all("members").stream()
                    .filter(m -> num(m, "user_id") == r.session.userId && bool(m, "confirmed"))
                    .map(m -> obj("enterprise_id", num(m, "enterprise_id"), "enterprise_name", str(r.store.byId("enterprises", num(m, "enterprise_id")), "name")))));
        });
        s.route("api/user/select/enterprise", TOKEN, r -> {
            if (r.store.membership(r.session.userId, r.i("enterprise_id")) == null) throw new Fail(400, "您不是该企业成员");
            r.session.enterpriseId = r.i("enterprise_id");
            return r.session.enterpriseId;
        });
        s.route("api/user/auth", TOKEN, r -> mask(r, r.i("id")));
        s.route("api/user", TOKEN, r -> {
            JsonObject u = r.user();
            JsonObject m = r.store.membership(r.session.userId, r.session.enterpriseId);
            int eu = num(m, "id");
            return obj("user_id", num(u, "id"), "username", str(u, "username"), "phone", str(u, "phone"), "avatar", str(u, "avatar"),
                    "nickname", m == null ? str(u, "nickname") : r.store.nick(eu), "enterprise_id", num(m, "enterprise_id"),
                    "enterprise_name", str(r.store.byId("enterprises", num(m, "enterprise_id")), "name"), "enterprise_user_id", eu,
                    "oss_domain", r.server.oss.domain(r), "im", obj("accid", "tjej" + num(u, "id"), "token", str(u, "message_token")));
        });
        s.route("api/user/update", TOKEN, r -> {
            JsonObject u = r.user();
            String username = r.need("username");
            if (!username.matches(AuthApi.USERNAME_RULE)) throw new Fail(400, "用户名须以字母开头，6-20位字母、数字或下划线");
            if (r.store.first("users", x -> str(x, "username").equals(username) && x != u) != null) throw new Fail(400, "用户名已存在");
            u.addProperty("username", username);
            return username;
        });
        s.route("api/user/hand/check", TOKEN, r -> r.store.where("job", "user_id", r.session.userId).anyMatch(j -> num(j, "job_status") == 0));
        s.route("api/user/remove", TOKEN, r -> {
            JsonObject m = r.store.membership(r.session.userId, r.i("enterprise_id"));
            if (m == null) throw new Fail(400, "您不是该企业成员");
            m.addProperty("confirmed", false);
            m.addProperty("removed_at", Store.now());
            r.store.logout(r.session.userId);
            return num(m, "id");
        });
        s.route("api/about", PUBLIC, r -> {
            JsonElement page = r.store.conf.getAsJsonObject("about").get(r.need("title"));
            if (page == null) throw new Fail(404, "页面不存在");
            return page;
        });
        s.route("api/version/version/checkversion", PUBLIC, r -> obj("android", r.store.conf.get("version")));
    }

    /**
     * The permission mask: for id 0 the bits of the modules the member's role grants, for a module id
     * the bits of its granted operations. The tree with the bits is the seed's "permissions".
     */
    private static long mask(Req r, int id) {
        JsonObject member = r.member();
        long mask = 0;
        for (JsonObject module : r.store.all("permissions")) {
            if (id == 0 && r.store.granted(member, num(module, "id"))) mask |= num(module, "bit");
            if (id == num(module, "id")) {
                for (JsonElement c : arr(module, "children")) {
                    if (r.store.granted(member, num(c.getAsJsonObject(), "id"))) mask |= num(c.getAsJsonObject(), "bit");
                }
            }
        }
        return mask;
    }
}
