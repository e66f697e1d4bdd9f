/* OSS credentials and the project file folders (项目资料) of the stand-in backend. */
package tjej.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static tjej.backend.StandInServer.Access.TOKEN;
import static tjej.backend.Store.arr;
import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;

final class FileApi {
    private FileApi() {
    }

    static void register(StandInServer s) {
        s.route("api/oss/accredit", TOKEN, r -> r.server.oss.accredit(r));
        s.route("api/material/material/materiallist", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            Predicate<JsonObject> mine = x -> num(x, "project_id") == num(p, "id") || template(p, x);
            JsonArray navigation = new JsonArray();
            for (JsonObject f = r.store.byId("folder", r.i("folder_id")); f != null && mine.test(f); f = r.store.byId("folder", num(f, "pid"))) {
                navigation.add(obj("id", str(f, "id"), "name", str(f, "name")));
            }
            navigation.add(obj("id", "0", "name", "项目资料"));
            List<JsonElement> crumbs = new ArrayList<>(navigation.asList());
            Collections.reverse(crumbs);
            if (r.has("search")) {
                return obj("navigation", Store.array(crumbs.stream().limit(1)), "folder_list", new JsonArray(), "items", Store.array(r.store.all("material")
                        .stream().filter(x -> mine.test(x) && str(x, "name").contains(r.s("search"))).map(x -> material(r.store, x))));
            }
            return obj("navigation", Store.array(crumbs.stream()),
                    "folder_list", Store.array(r.store.where("folder", "pid", r.i("folder_id")).filter(x -> mine.test(x) && str(x, "name").contains(r.s("keyword")))
                            .map(x -> obj("id", num(x, "id"), "name", str(x, "name"), "created_at", str(x, "created_at"),
                                    "created_name", r.store.nick(num(x, "created_uid")), "project_id", str(x, "project_id")))),
                    "items", Store.array(r.store.where("material", "folder_id", r.i("folder_id")).filter(x -> mine.test(x) && str(x, "name").contains(r.s("keyword")))
                            .map(x -> material(r.store, x))));
        });
        s.route("api/material/material/insertfolder", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(201);
            int pid = writableFolder(r, p, r.i("pid"));
            String name = r.need("name");
            if (r.store.where("folder", "pid", pid).anyMatch(x -> num(x, "project_id") == num(p, "id") && str(x, "name").equals(name))) {
                throw new Fail(400, "文件夹已存在");
            }
            return num(r.store.add("folder", obj("project_id", num(p, "id"), "enterprise_id", num(p, "enterprise_id"), "pid", pid, "name", name,
                    "created_uid", r.eu(), "created_at", Store.now())), "id");
        });
        s.route("api/material/material/insertmaterial", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(201);
            int folder = writableFolder(r, p, r.i("folder_id"));
            JsonArray files = arr(r.json("files"));
            if (files.size() == 0) throw new Fail(400, "请选择文件");
            for (JsonElement e : files) {
                JsonObject f = e.getAsJsonObject();
                r.store.add("material", obj("project_id", num(p, "id"), "folder_id", folder, "name", str(f, "name"), "file_url", str(f, "url"),
                        "file_size", num(f, "size"), "type", str(f, "type"), "created_uid", r.eu(), "created_at", Store.now()));
            }
            return files.size();
        });
        s.route("api/material/material/renamefolder", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(202);
            JsonObject f = r.store.byId("folder", writableFolder(r, p, r.i("folder_id")));
            if (f == null) throw new Fail(404, "文件夹不存在");
            f.addProperty("name", r.need("name"));
            return num(f, "id");
        });
        s.route("api/material/material/renamematerial", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(202);
            JsonObject m = ownMaterial(r, p, r.i("material_id"));
            m.addProperty("name", r.need("name"));
            return num(m, "id");
        });
        s.route("api/material/material/batchdelete", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(203);
            List<Integer> materials = Store.idList(r.s("material_id")), folders = new ArrayList<>();
            for (int id : Store.idList(r.s("folder_id"))) folders.add(writableFolder(r, p, id));
            for (int id : materials) ownMaterial(r, p, id);
            for (int i = 0; i < folders.size(); i++) {
                r.store.where("folder", "pid", folders.get(i)).forEach(x -> folders.add(num(x, "id")));
            }
            r.store.remove("material", x -> materials.contains(num(x, "id")) || num(x, "project_id") == num(p, "id") && folders.contains(num(x, "folder_id")));
            r.store.remove("folder", x -> folders.contains(num(x, "id")));
            return materials.size() + folders.size();
        });
    }

    /** Enterprise template folders (project_id 0) are shown in every project of the enterprise, read-only. */
    private static boolean template(JsonObject p, JsonObject x) {
        return num(x, "project_id") == 0 && num(x, "enterprise_id") == num(p, "enterprise_id");
    }

    private static int writableFolder(Req r, JsonObject p, int id) {
        if (id == 0) return 0;
        JsonObject f = r.store.need("folder", id, "文件夹不存在");
        if (template(p, f)) throw new Fail(403, "系统文件夹不可修改");
        if (num(f, "project_id") != num(p, "id")) throw new Fail(404, "文件夹不存在");
        return id;
    }

    private static JsonObject ownMaterial(Req r, JsonObject p, int id) {
        JsonObject m = r.store.need("material", id, "文件不存在");
        if (num(m, "project_id") != num(p, "id")) throw new Fail(template(p, m) ? 403 : 404, "文件不可修改");
        return m;
    }

    private static JsonObject material(Store store, JsonObject x) {
        return obj("id", num(x, "id"), "name", str(x, "name"), "created_at", str(x, "created_at"), "created_name", store.nick(num(x, "created_uid")),
                "file_url", str(x, "file_url"), "file_size", num(x, "file_size"), "type", str(x, "type"), "project_id", str(x, "project_id"));
    }
}
