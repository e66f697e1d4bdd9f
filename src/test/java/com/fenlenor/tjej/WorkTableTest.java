package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
import com.fenlenor.tjej.webview.WebActivity;

import q.rorbin.badgeview.QBadgeView;

/**
 * A tall screen, as in SurveyTest, so more of each page is laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WorkTableTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void theWorkTableShowsTheGrantedModulesCountsToDosLiveAndOpensEachTile() throws Exception {
        AppDriver app = workTable("13800000003", "Wq123456", "滨江花园一期");
        String screen = app.screen();
        // The screen text lists labels in display order, so the four granted tiles must sit next
        // to each other, and 人员管理 must be absent for this member.
        assertTrue(screen, screen.contains("进度管理\n待办事项\n项目信息\n施工日志") && !screen.contains("人员管理"));
        // Another member reports a problem for 王强 (enterprise user 4): his to-do count rises over MQTT,
        // once the app is subscribed and its own count has come.
        app.waitFor("the MQTT connection", () -> standIn.server.mqttClients() == 1);
        Thread.sleep(1000);
        app.step();
        // A second user logs in through the API under enterprise 1 and creates a problem assigned
        // to enterprise user 4; the badge must then read 1.
        standIn.post(standIn.token("lina01", "Ln123456", 1), "api/project/problem/create", "project_id", "1", "title", "护栏缺失",
                "limit_at", "2030-01-01 23:59", "main_enterprise_user_ids", "4");
        app.waitFor("badge", () -> badge() == 1);
        // Each pair is a tile label and the simple class name of the activity it must start.
        String[][] tiles = {{"项目信息", "ProjectDetailsActivity"}, {"施工日志", "BuilderDiaryActivity"}, {"工法标准", "EngineeringActivity"},
                {"模型", "NoWebGLActivity"}, {"踏勘", "SurveyListActivity"}, {"待办事项", "ProjectBacklogActivity"}};
        for (String[] tile : tiles) {
            // The click is made without stepping the app, so the started intent stays queued for
            // getNextStartedActivity. Each intent must carry project_id "1" for this project, and
            // the tile's label as its name.
            clickable(app, tile[0]).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(tile[0], opened.getComponent().getClassName().endsWith("." + tile[1]));
            assertEquals("1", opened.getStringExtra("project_id"));
            assertEquals(tile[0], opened.getStringExtra("name"));
        }
    }

    /** The number on the to-do badge (a private field of the badge stand-in, which draws it). */
    private static int badge() {
        // Reads the private badgeNumber of the shared badge in BadgeUtil.mQBadgeStrokeOffset. A
        // reflection failure is wrapped unchecked so the method can be called inside a waitFor
        // lambda.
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
        app.tap("项目信息");
        app.waitFor("details", () -> app.current() instanceof ProjectDetailsActivity && app.screen().contains("科技园办公楼"));
        // The area value shows on its own line after its label, and no field may show the empty
        // placeholder 暂无数据.
        assertTrue(app.screen(), app.screen().contains("装修面积：\n23000m²") && !app.screen().contains("暂无数据"));
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.tap("详细地址：");
        BaiduMapActivity map = app.waitForActivity(BaiduMapActivity.class);
        // A package is registered under this name before the button is clicked; the option clicked
        // next is that app's.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(application.getPackageManager()).installPackage(amap);
        // Set before the button is clicked, in the same way StandIn sets the api and mqtt URLs.
        System.setProperty("tjej.coordinate.url", "http://127.0.0.1:" + standIn.server.httpPort() + "/");
        app.click(map, R.id.activity_baidu_map_button);
        clickable(app, "高德地图").performClick();
        // Polls for up to 20 seconds and idles the main looper each turn so that queued work can
        // run. On timeout nav stays null, and the assertion message shows "null" instead of
        // failing with a NullPointerException.
        long end = System.currentTimeMillis() + 20_000;
        Intent nav;
        while ((nav = shadowOf(application).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        String uri = String.valueOf(nav == null ? null : nav.getData());
        // The intent's URI must be a route plan whose destination coordinates start with 30.27 and
        // 120.12.
        assertTrue(uri, uri.startsWith("amapuri://route/plan/?") && uri.contains("&dlat=30.27") && uri.contains("&dlon=120.12"));
    }

    @Test
    public void membersAreListedAndRemoved() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        app.tap("人员管理");
        // A member row shows the name, the phone number and the role on consecutive lines.
        app.waitFor("members", () -> app.current() instanceof PersonManagementActivity && app.screen().contains("李娜\n13800000002\n项目经理"));
        tapInRow(app, "李娜", R.id.adapter_person_management_delete);
        app.tap("确定删除");
        app.waitFor("removal", () -> !app.screen().contains("李娜"));
        // Project 3 is the one opened here; after the removal only user 1 is left.
        assertEquals(List.of(1), members(3));
    }

    @Test
    public void membersAreAddedFromTheEnterpriseAndBySearch() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        app.tap("人员管理");
        app.waitFor("members", () -> app.screen().contains("添加人员"));
        app.tap("添加人员");
        app.waitFor("units", () -> app.current() instanceof AddPersonnelActivity && app.screen().contains("唐吉建设集团有限公司"));
        // The arrow in the unit's row opens that unit's people, and one of them is selected there
        // before the search.
        tapInRow(app, "唐吉建设集团有限公司", R.id.adapter_add_personne_select_group_next);
        app.waitFor("people", () -> app.screen().contains("王强"));
        tapInRow(app, "王强", R.id.adapter_add_personne_select_all_image);
        app.tap("搜索");
        AddSearchActivity search = app.waitForActivity(AddSearchActivity.class);
        app.type(search, R.id.activity_add_person_search_edit, "陈杰");
        app.click(search, R.id.activity_add_person_search_button);
        // find skips EditText views, so the search field, which shows the same name, does not
        // satisfy the wait.
        app.waitFor("found", () -> find(search.getWindow().getDecorView(), "陈杰") != null);
        tapInRow(app, "陈杰", R.id.adapter_add_personne_select_all_image);
        app.click(search, R.id.activity_add_person_search_button_add);
        app.waitFor("list", () -> app.current() instanceof PersonManagementActivity && app.screen().contains("陈杰"));
        // The selections from the unit and from the search both reach project 3, next to the
        // existing users 1 and 2.
        assertEquals(List.of(1, 2, 4, 6), members(3));
    }

    @Test
    public void engineeringStandardsAreReadInDetail() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        app.tap("工法标准");
        app.waitFor("methods", () -> app.screen().contains("墙面抹灰工法"));
        // The method list shows 钢筋工程 but not 土建工程 for this project, and the detail shows tools,
        // material and an attached file.
        assertTrue(app.screen(), app.screen().contains("钢筋工程") && !app.screen().contains("土建工程"));
        app.tap("墙面抹灰工法");
        app.waitForActivity(EngineeringDetailActivity.class);
        app.waitFor("detail", () -> app.screen().contains("工法名称：墙面抹灰工法"));
        assertTrue(app.screen(), app.screen().contains("砂浆搅拌机、靠尺") && app.screen().contains("预拌砂浆") && app.screen().contains("抹灰质量标准.pdf"));
    }

    @Test
    public void theModelOfAProjectThatHasOneOpensInTheWebViewer() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        app.tap("模型");
        // Project 3 has a model, so WebGLActivity opens here, while project 1's tile started
        // NoWebGLActivity.
        WebGLActivity model = app.waitForActivity(WebGLActivity.class);
        assertEquals("模型", ((TextView) model.findViewById(R.id.activity_common_web_title)).getText().toString());
        String url = shadowOf((WebView) model.findViewById(R.id.activity_common_web_webview)).getLastLoadedUrl();
        // Robolectric's WebView records the URL it was asked to load, and that URL must name
        // project 3.
        assertTrue(url, url.endsWith("?project_id=3"));
    }

    @Test
    public void panoramasAreListedAndViewed() {
        AppDriver app = workTable("13800000001", "Zw123456", "科技园办公楼");
        app.tap("全景");
        // Both panoramas are listed in this order, and the viewer opens the chosen one's address
        // under its own title.
        app.waitFor("panoramas", () -> app.screen().contains("一层大堂\n屋顶花园"));
        app.tap("屋顶花园");
        WebActivity viewer = app.waitForActivity(WebActivity.class);
        assertEquals("屋顶花园", ((TextView) viewer.findViewById(R.id.activity_common_web_title)).getText().toString());
        assertEquals("https://pano.example/tour/3/2/", shadowOf((WebView) viewer.findViewById(R.id.activity_common_web_webview)).getLastLoadedUrl());
    }

    private List<Integer> members(int project) {
        // get() throws NoSuchElementException when there is no project with that id. The user ids
        // are sorted, so the order in which members were added does not matter.
        JsonObject p = standIn.server.rows("projects").stream().filter(x -> x.get("id").getAsInt() == project).findFirst().get();
        return p.getAsJsonArray("members").asList().stream().map(m -> m.getAsJsonObject().get("user_id").getAsInt()).sorted().collect(Collectors.toList());
    }

    private static AppDriver workTable(String phone, String password, String project) {
        AppDriver app = AppDriver.loggedIn(phone, password);
        app.tap("全部项目");
        app.tap(project);
        // Waiting for 项目信息 shows that the tiles have loaded. The title is checked separately,
        // because tapping the project and reaching the table are separate steps.
        app.waitFor("tiles", () -> app.current() instanceof ProjectWorkTableActivity && app.screen().contains("项目信息"));
        app.see(project); // the title, shown with the project's details that a tile opens with
        return app;
    }

    /** Clicks the view of the given id in the list row that shows the text. */
    private static void tapInRow(AppDriver app, String text, int id) {
        // The text must be shown exactly and outside an EditText. If it is not shown, row is null
        // and the climb throws.
        View row = find(app.current().getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(id).performClick();
        app.step();
    }

    /** The nearest clickable holder of a shown text, to click without the host's step (which would start what the click starts). */
    private static View clickable(AppDriver app, String text) {
        View v = app.see(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** The view whose whole text is the given one, skipping fields (a search field shows the name searched for). */
    private static View find(View view, String text) {
        // A hidden view and its whole subtree are skipped, and an EditText never matches.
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
