/* Site surveys (踏勘): forms from the seed, surveys filled through the app, and their change log. */
package tjej.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;

import static tjej.backend.StandInServer.Access.TOKEN;
import static tjej.backend.Store.arr;
import static tjej.backend.Store.num;
import static tjej.backend.Store.obj;
import static tjej.backend.Store.str;

final class SurveyApi {
    private SurveyApi() {
    }

    static void register(StandInServer s) {
        s.route("api/survey/project/list", TOKEN, r -> Store.array(r.store.where("survey", "project_id", num(r.project("project_id"), "id"))
                .sorted(Comparator.comparingInt((JsonObject x) -> num(x, "id")).reversed())
                .map(x -> obj("id", num(x, "id"), "name", str(x, "name"), "status", str(x, "status"), "created_at", str(x, "created_at"),
                        "updated_at", str(x, "updated_at"), "creator", r.store.person(num(x, "creator")), "updater", r.store.person(num(x, "updater"))))));
        s.route("api/survey/project/canset", TOKEN, r -> Store.array(r.store.where("survey_forms", "enterprise_id", num(r.project("project_id"), "enterprise_id"))
                .map(f -> obj("id", num(f, "id"), "name", str(f, "name")))));
        s.route("api/survey/project/confirmform", TOKEN, r -> {
            JsonObject p = r.project("project_id");
            r.grant(273);
            JsonObject form = r.store.need("survey_forms", r.i("form_id"), "踏勘版本不存在");
            if (num(form, "enterprise_id") != num(p, "enterprise_id")) throw new Fail(404, "踏勘版本不存在");
            return num(r.store.add("survey", obj("project_id", num(p, "id"), "form_id", num(form, "id"), "name", str(form, "name"), "status", "1",
                    "creator", r.eu(), "updater", r.eu(), "created_at", Store.now(), "updated_at", Store.now(), "values", obj())), "id");
        });
        s.route("api/survey/project/detail", TOKEN, r -> {
            JsonObject x = survey(r);
            JsonObject values = r.s("need_effective_data").equals("1") && x.has("effective") ? x.getAsJsonObject("effective") : x.getAsJsonObject("values");
            JsonObject form = r.store.byId("survey_forms", num(x, "form_id"));
            return obj("base", obj("id", num(x, "id"), "name", str(x, "name"), "status", str(x, "status"), "created_uid", num(x, "creator"),
                    "updated_uid", num(x, "updater")), "items", Store.array(arr(form, "tabs").asList().stream().map(JsonElement::getAsJsonObject)
                    .map(tab -> obj("name", str(tab, "name"), "children", Store.array(arr(tab, "children").asList().stream().map(e -> {
                        JsonObject item = e.getAsJsonObject().deepCopy(), v = values.getAsJsonObject(str(item, "id"));
                        item.addProperty("value", v == null ? "" : str(v, "value"));
                        item.addProperty("blue_value", v == null ? "" : str(v, "blue_value"));
                        item.addProperty("is_blue", v == null ? "0" : str(v, "is_blue"));
                        return item;
                    }))))));
        });
        s.route("api/survey/project/setsurvey", TOKEN, r -> {
            JsonObject x = survey(r);
            JsonObject values = x.getAsJsonObject("values");
            for (JsonElement e : arr(r.json("data"))) {
                JsonObject v = e.getAsJsonObject();
                values.add(str(v, "form_item_id"), obj("value", str(v, "value"), "blue_value", str(v, "blue_value"),
                        "is_blue", str(v, "is_blue").isEmpty() ? "0" : str(v, "is_blue")));
            }
            boolean submit = r.need("status").equals("2");
            x.addProperty("status", submit ? "2" : str(x, "status"));
            x.addProperty("updater", r.eu());
            x.addProperty("updated_at", Store.now());
            if (submit) {
                x.add("effective", values.deepCopy());
                for (JsonElement e : arr(r.json("log_data"))) {
                    JsonObject log = e.getAsJsonObject().deepCopy();
                    log.addProperty("survey_id", num(x, "id"));
                    log.addProperty("creator", r.eu());
                    log.addProperty("created_at", Store.now());
                    r.store.add("survey_log", log);
                }
            }
            return num(x, "id");
        });
        s.route("api/survey/project/delete", TOKEN, r -> {
            JsonObject x = survey(r);
            if (num(x, "creator") != r.eu()) throw new Fail(403, "只有创建人可以删除");
            r.store.remove("survey_log", l -> num(l, "survey_id") == num(x, "id"));
            r.store.remove("survey", y -> y == x);
            return num(x, "id");
        });
        s.route("api/survey/log/getlist", TOKEN, r -> {
            JsonObject x = survey(r);
            return obj("items", Store.array(r.store.where("survey_log", "survey_id", num(x, "id"))
                    .filter(l -> !r.s("show_reason").equals("1") || !str(l, "reason").isEmpty())
                    .filter(l -> (str(l, "field_name") + str(l, "tab_name")).contains(r.s("search")))
                    .sorted(Comparator.comparingInt((JsonObject l) -> num(l, "id")).reversed())
                    .map(l -> obj("field_name", str(l, "field_name"), "field_value_type", str(l, "field_value_type"), "before_content", str(l, "before_content"),
                            "after_content", str(l, "after_content"), "reason", str(l, "reason"), "tab_name", str(l, "tab_name"),
                            "created_at", str(l, "created_at"), "creator", r.store.person(num(l, "creator"))))));
        });
    }

    private static JsonObject survey(Req r) {
        JsonObject x = r.store.need("survey", r.i("survey_id"), "踏勘不存在");
        if (!r.store.inProject(r.store.byId("projects", num(x, "project_id")), r.eu())) throw new Fail(403, "您不是该项目成员");
        return x;
    }
}
