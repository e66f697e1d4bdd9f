package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import com.fenlenor.tjej.main.backlog.utils.BadgeUtil;
import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.project.engineering.EngineeringDetailActivity;
import com.fenlenor.tjej.project.person_management.AddPersonnelActivity;
import com.fenlenor.tjej.project.person_management.PersonManagementActivity;
import com.fenlenor.tjej.project.project_details.BaiduMapActivity;
import com.fenlenor.tjej.project.project_details.ProjectDetailsActivity;
import com.fenlenor.tjej.project.search.AddSearchActivity;
import com.fenlenor.tjej.project.webgl.NoWebGLActivity;
import com.fenlenor.tjej.project.webgl.WebGLActivity;
import com.fenlenor.tjej.utils.MD5Util;
import com.fenlenor.tjej.webview.WebActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import q.rorbin.badgeview.QBadgeView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WorkTableTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void theWorkTableShowsTheGrantedModulesCountsToDosLiveAndOpensEachTile() throws Exception {
        AppDriver app = workTable("13800000003", "Wq123456", "滨江花园一期");
        String screen = app.screen();
        assertTrue(screen, screen.contains("进度管理\n待办事项\n项目信息\n施工日志") && !screen.contains("人员管理"));
        // Another member reports a problem for 王强 (enterprise user 4): his to-do count rises over MQTT.
        String token = JsonParser.parseString(post("api/login/phone", null, "phone", "13800000002", "password", MD5Util.encrypt("Ln123456")))
                .getAsJsonObject().getAsJsonObject("data").get("access_token").getAsString();
        post("api/user/select/enterprise", token, "enterprise_id", "1");
        post("api/project/problem/create", token, "project_id", "1", "title", "护栏缺失", "limit_at", "2030-01-01 23:59", "main_enterprise_user_ids", "4");
        app.waitFor("badge", () -> badge() == 1);
        String[][] tiles = {{"项目信息", "ProjectDetailsActivity"}, {"施工日志", "BuilderDiaryActivity"}, {"工法标准", "EngineeringActivity"},
                {"模型", "NoWebGLActivity"}, {"踏勘", "SurveyListActivity"}, {"待办事项", "ProjectBacklogActivity"}};
        for (String[] tile : tiles) {
            clickable(app, tile[0]).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(tile[0], opened.getComponent().getClassName().endsWith("." + tile[1]));
            assertEquals("1", opened.getStringExtra("project_id"));
            assertEquals(tile[0], opened.getStringExtra("name"));
        }
    }

    private String post(String path, String token, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + standIn.server.httpPort() + "/" + path).post(body.build());
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** The number on the to-do badge (a private field of the badge stand-in, which draws it). */
    private static int badge() {
        try {
            Field number = QBadgeView.class.getDeclaredField("badgeNumber");
            number.setAccessible(true);
            return number.getInt(BadgeUtil.mQBadgeStrokeOffset);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theProjectInfoLeadsToTheSiteInTheMapApp() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        tap(app, "项目信息");
        app.waitFor("details", () -> app.current() instanceof ProjectDetailsActivity && app.screen().contains("科技园办公楼"));
        assertTrue(app.screen(), app.screen().contains("装修面积：\n23000m²") && !app.screen().contains("暂无数据"));
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(app, "详细地址：");
        BaiduMapActivity map = app.waitForActivity(BaiduMapActivity.class);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(application.getPackageManager()).installPackage(amap);
        System.setProperty("tjej.coordinate.url", "http://127.0.0.1:" + standIn.server.httpPort() + "/");
        app.click(map, R.id.activity_baidu_map_button);
        clickable(app, "高德地图").performClick();
        long end = System.currentTimeMillis() + 20_000;
        Intent nav;
        while ((nav = shadowOf(application).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        String uri = String.valueOf(nav == null ? null : nav.getData());
        assertTrue(uri, uri.startsWith("amapuri://route/plan/?") && uri.contains("&dlat=30.27") && uri.contains("&dlon=120.12"));
    }

    @Test
    public void membersAreListedAndRemoved() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        tap(app, "人员管理");
        app.waitFor("members", () -> app.current() instanceof PersonManagementActivity && app.screen().contains("李娜\n13800000002\n项目经理"));
        tapInRow(app, "李娜", R.id.adapter_person_management_delete);
        tap(app, "确定删除");
        app.waitFor("removal", () -> !app.screen().contains("李娜"));
        assertEquals(List.of(1), members(3));
    }

    @Test
    public void membersAreAddedFromTheEnterpriseAndBySearch() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        tap(app, "人员管理");
        app.waitFor("members", () -> app.screen().contains("添加人员"));
        tap(app, "添加人员");
        app.waitFor("units", () -> app.current() instanceof AddPersonnelActivity && app.screen().contains("唐吉建设集团有限公司"));
        tapInRow(app, "唐吉建设集团有限公司", R.id.adapter_add_personne_select_group_next);
        app.waitFor("people", () -> app.screen().contains("王强"));
        tapInRow(app, "王强", R.id.adapter_add_personne_select_all_image);
        tap(app, "搜索");
        AddSearchActivity search = app.waitForActivity(AddSearchActivity.class);
        app.type(search, R.id.activity_add_person_search_edit, "陈杰");
        app.click(search, R.id.activity_add_person_search_button);
        app.waitFor("found", () -> find(search.getWindow().getDecorView(), "陈杰") != null);
        tapInRow(app, "陈杰", R.id.adapter_add_personne_select_all_image);
        app.click(search, R.id.activity_add_person_search_button_add);
        app.waitFor("list", () -> app.current() instanceof PersonManagementActivity && app.screen().contains("陈杰"));
        assertEquals(List.of(1, 2, 4, 6), members(3));
    }

    @Test
    public void engineeringStandardsAreReadInDetail() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        tap(app, "工法标准");
        app.waitFor("methods", () -> app.screen().contains("墙面抹灰工法"));
        tap(app, "墙面抹灰工法");
        app.waitForActivity(EngineeringDetailActivity.class);
        app.waitFor("detail", () -> app.screen().contains("工法名称：墙面抹灰工法"));
        assertTrue(app.screen(), app.screen().contains("砂浆搅拌机、靠尺") && app.screen().contains("预拌砂浆") && app.screen().contains("抹灰质量标准.pdf"));
    }

    @Test
    public void theModelOfAProjectThatHasOneOpensInTheWebViewer() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        tap(app, "模型");
        WebGLActivity model = app.waitForActivity(WebGLActivity.class);
        assertEquals("模型", ((TextView) model.findViewById(R.id.activity_common_web_title)).getText().toString());
        String url = shadowOf((WebView) model.findViewById(R.id.activity_common_web_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("?project_id=3"));
    }

    @Test
    public void panoramasAreListedAndViewed() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        tap(app, "全景");
        app.waitFor("panoramas", () -> app.screen().contains("一层大堂\n屋顶花园"));
        tap(app, "屋顶花园");
        WebActivity viewer = app.waitForActivity(WebActivity.class);
        assertEquals("屋顶花园", ((TextView) viewer.findViewById(R.id.activity_common_web_title)).getText().toString());
        assertEquals("https://pano.example/tour/3/2/", shadowOf((WebView) viewer.findViewById(R.id.activity_common_web_webview)).getLastLoadedUrl());
    }

    private List<Integer> members(int project) {
        JsonObject p = standIn.server.rows("projects").stream().filter(x -> x.get("id").getAsInt() == project).findFirst().get();
        return p.getAsJsonArray("members").asList().stream().map(m -> m.getAsJsonObject().get("user_id").getAsInt()).sorted().collect(Collectors.toList());
    }

    private static AppDriver workTable(String phone, String password, String project) {
        AppDriver app = AppDriver.loggedIn(phone, password);
        app.waitFor("tabs", () -> find(app.current().getWindow().getDecorView(), "全部项目") != null);
        tap(app, "全部项目");
        app.waitFor(project, () -> find(app.current().getWindow().getDecorView(), project) != null);
        tap(app, project);
        app.waitFor("tiles", () -> app.current() instanceof ProjectWorkTableActivity && app.screen().contains("项目信息"));
        return app;
    }

    /** Clicks the view of the given id in the list row that shows the text. */
    private static void tapInRow(AppDriver app, String text, int id) {
        View row = find(app.current().getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(id).performClick();
        app.step();
    }

    /** Clicks the text on the last dialog shown, else on the top screen (its nearest clickable holder). */
    private static void tap(AppDriver app, String text) {
        clickable(app, text).performClick();
        app.step();
    }

    private static View clickable(AppDriver app, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (v == null) v = find(app.current().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " on\n" + app.screen());
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || view instanceof EditText) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
