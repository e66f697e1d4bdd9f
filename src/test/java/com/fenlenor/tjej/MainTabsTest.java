/*
 * Tests the main screen after a login against the StandIn server. Most tests first seed data by
 * posting to the server's API as another account, using a token from standIn.token. They then log
 * in through AppDriver and drive the screens either by visible text (see, tap, find) or by view
 * id. They check both what is shown and the server's rows afterwards. Timing matters in some
 * tests: events only count when they are newer than the list on screen, and stars take one tap a
 * second. The helpers at the end pick a tab, find a list row, match a whole screen line, and read
 * a project, the unread messages or the launcher notification title.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import org.json.JSONObject;

import com.fenlenor.tjej.main.backlog.backlogOperationSuccessActivity;
import com.fenlenor.tjej.main.message.MessageProListActivity;
import com.fenlenor.tjej.login.enterprise.SelectEnterpriseActivity;
import com.fenlenor.tjej.main.mine.SwitchingEnterpriseActivity;
import com.fenlenor.tjej.main.project.CommenOrderActivity;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Util;
import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.project.backlog.ProjectBacklogActivity;
import com.fenlenor.tjej.qestion.QuestionDetailsActivity;
import com.fenlenor.tjej.qestion.QuestionSolveActivity;
import com.fenlenor.tjej.project.search.SearchActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The main screen and its four tabs, driven from the login against the stand-in (a tall screen shows whole lists). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MainTabsTest {
    /**
     * Made anew for each test. token takes an account, a password and a number; post sends an API
     * call with that token and returns the response text, which is parsed as JSON in one test.
     */
    @Rule public StandIn standIn = new StandIn();

    /** The four tabs, the to-do count and unread dot from the stand-in, and a push "alert" opening the to-do tab. */
    @Test
    public void mainScreenShowsTabsWithCountsAndAPushOpensTheToDoTab() throws Exception {
        // The problem names member 1 both as handler and as copy recipient. The badge below
        // therefore expects two unread items.
        String lina = standIn.token("lina01", "Ln123456", 1);
        standIn.post(lina, "api/project/problem/create", "project_id", "1", "main_enterprise_user_ids", "1", "copy_enterprise_user_ids", "1",
                "title", "塔吊基础渗水", "limit_at", "2030-01-01 00:00:00");
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        // The badge text is the title of the first active notification; see badgeTitle.
        app.waitFor("launcher badge", () -> "您有2条未读的待办和消息".equals(badgeTitle()));
        for (String tab : new String[]{"项目", "待办", "消息", "我的"}) app.see(tab);
        // The message tab is the third child of the bottom grid, index 2.
        View messageTab = ((GridView) app.current().findViewById(R.id.grid)).getChildAt(2);
        assertEquals(View.VISIBLE, messageTab.findViewById(R.id.act_grid_item_red_dot).getVisibility());

        // A push arrives as a new MainActivity intent. Its alert extra holds JSON naming the to-do
        // page and the problem-report event type.
        Intent push = new Intent(app.current(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("alert", "{\"pagename\":\"todoPage\",\"eventType\":\"问题提报\"}");
        RuntimeEnvironment.getApplication().startActivity(push);
        // Waits until the top activity was started with the alert and the new to-do's title is
        // shown.
        app.waitFor("the pushed to-do", () -> app.current().getIntent().hasExtra("alert") && app.find("请处理问题：塔吊基础渗水") != null);
        app.see("我的待办");
    }

    /** The project tabs with counts, all projects, a keyword search and the status filter. */
    @Test
    public void projectsAreListedSearchedAndFiltered() {
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        app.see("科技园办公楼");
        app.see("特别关注");
        // The first list shows the starred project; 全部项目 brings in the others.
        app.tap("全部项目");
        app.see("城南学校改造");
        app.see("滨江花园一期");

        app.click(app.current(), R.id.main_fragment_project_search); // 搜索 shows as its hint
        Activity search = app.waitForActivity(SearchActivity.class);
        app.type(search, R.id.activity_search_edit, "城南");
        app.click(search, R.id.activity_search_button);
        // The results come back to MainActivity, and the non-matching project must drop out of the
        // list.
        app.waitFor("search result", () -> app.current() instanceof MainActivity && app.find("城南") != null && app.find("滨江花园一期") == null);
        app.see("城南学校改造");

        app.tap("特别关注");
        app.tap("特别关注");
        // The status chip carries its count after two spaces, and tap matches on the start of the
        // text.
        app.tap("待进场  1");
        // Only the project waiting to start remains, and the starred one is gone.
        app.waitFor("filtered list", () -> app.find("待进场") != null && app.find("城南学校改造") != null && app.find("科技园办公楼") == null);
    }

    /** Starring a project raises the 特别关注 count and stores the concern; unstarring undoes both. */
    @Test
    public void starAndUnstarAProject() throws Exception {
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        app.tap("全部项目");
        app.see("城南学校改造");
        // row climbs from the name's view up to its list row, so the star clicked belongs to that
        // project.
        row(app, "城南学校改造").findViewById(R.id.adapter_multiple_project_stars).performClick();
        app.waitFor("操作成功", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The 特别关注 count rises from 1 to 2.
        app.waitFor("2", () -> shows(app, "2"));
        // On the server, project 2's concern list now holds member 1.
        assertEquals("[1]", project(2).get("concern").toString());

        Thread.sleep(1100); // the star takes one tap a second
        row(app, "科技园办公楼").findViewById(R.id.adapter_multiple_project_stars).performClick();
        // The project that was starred from the start, id 3, is unstarred. Its concern list
        // empties and the count drops from 2 back to 1.
        app.waitFor("count back to 1", () -> "[]".equals(project(3).get("concern").toString()) && !shows(app, "2"));
        app.waitFor("1", () -> shows(app, "1"));
    }

    /** 开工 on a project waiting to start asks for a date, then stores the start and the list offers 竣工. */
    @Test
    public void startAProjectFromItsRow() {
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        // Kept to check that the order screen closes back to this same main activity.
        Activity main = app.current();
        app.tap("全部项目");
        app.see("城南学校改造");
        // For a project waiting to start, the row's completion button opens the start form.
        row(app, "城南学校改造").findViewById(R.id.adapter_multiple_project_completion_button).performClick();
        CommenOrderActivity order = app.waitForActivity(CommenOrderActivity.class);
        app.see("开工日期：");
        app.click(order, R.id.but_commen);
        // Submitting before a date is chosen is refused with a toast.
        assertEquals("请选择开工日期", ShadowToast.getTextOfLatestToast());

        app.click(order, R.id.lin_commen_timer);
        // Accepts the picker's default date, which the next lines expect to be today.
        app.tap("确定");
        String today = java.time.LocalDate.now().toString();
        app.see(today);
        app.click(order, R.id.but_commen);
        app.waitFor("开工成功", () -> "开工成功".equals(ShadowToast.getTextOfLatestToast()) && app.current() == main);
        // The row is looked up again on every check, and its button must now read 竣工.
        app.waitFor("the 竣工 button", () -> row(app, "城南学校改造") != null
                && "竣工".equals(((TextView) row(app, "城南学校改造").findViewById(R.id.adapter_multiple_project_completion_button)).getText().toString()));
        // The server row for project 2 now holds the started status and today's date.
        assertEquals("施工中", project(2).get("status").getAsString());
        assertEquals(today, project(2).getAsJsonObject("start_info").get("date").getAsString());
    }

    /** Without the start/complete right (160) a row offers no 开工/竣工 button. */
    @Test
    public void aMemberWithoutTheRightGetsNoStartButton() {
        AppDriver app = AppDriver.loggedIn("13800000003", "Wq123456");
        app.tap("全部项目");
        app.see("滨江花园一期");
        // The row is listed, but its button is GONE rather than only disabled.
        assertEquals(View.GONE, row(app, "滨江花园一期").findViewById(R.id.adapter_multiple_project_completion_button).getVisibility());
    }

    /** The to-do tab by module, a to-do opened and handled, the success page, and the item under 我已处理. */
    @Test
    public void toDosAreBrowsedOpenedAndHandled() throws Exception {
        String lina = standIn.token("lina01", "Ln123456", 1);
        standIn.post(lina, "api/project/problem/create", "project_id", "1", "main_enterprise_user_ids", "1", "title", "塔吊基础渗水",
                "limit_at", "2030-01-01 00:00:00");
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        Activity main = app.current();
        // Tab index 1 is the to-do tab. Its items are grouped by module and opened through 问题提报.
        tab(app, 1);
        app.tap("问题提报");
        app.tap("请处理问题：塔吊基础渗水");
        Activity details = app.waitForActivity(QuestionDetailsActivity.class);
        app.see("塔吊基础渗水");
        app.click(details, R.id.but_questiondetails_solve);
        Activity solve = app.waitForActivity(QuestionSolveActivity.class);
        app.type(solve, R.id.edi_questionsolve_details, "已抽水封堵");
        app.click(solve, R.id.but_question_solve);
        // Handling ends on a success page whose back button returns to the same main activity.
        Activity done = app.waitForActivity(backlogOperationSuccessActivity.class);
        app.click(done, R.id.activity_backlog_operation_success_back);
        app.waitFor("back on the main screen", () -> app.current() == main);
        app.waitFor("the handled to-do leaves 我的待办", () -> app.find("请处理问题：塔吊基础渗水") == null);
        // The only job row on the server now has job_status 1.
        assertEquals(1, standIn.server.rows("job").get(0).get("job_status").getAsInt());

        // The handled item is now listed under 我已处理.
        app.tap("我已处理");
        app.see("请处理问题：塔吊基础渗水");
    }

    /** The work table's 待办事项 lists only that project's to-dos. */
    @Test
    public void aProjectsToDosListOnlyThatProject() throws Exception {
        String lina = standIn.token("lina01", "Ln123456", 1);
        standIn.post(lina, "api/project/problem/create", "project_id", "1", "main_enterprise_user_ids", "1", "title", "塔吊基础渗水",
                "limit_at", "2030-01-01 00:00:00");
        // A second problem is created on project 2, the project opened below. The first problem,
        // on project 1, must not be listed there.
        standIn.post(lina, "api/project/problem/create", "project_id", "2", "main_enterprise_user_ids", "1", "title", "围挡破损",
                "limit_at", "2030-01-01 00:00:00");
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        app.tap("全部项目");
        app.tap("城南学校改造");
        app.waitForActivity(ProjectWorkTableActivity.class);
        app.see("城南学校改造"); // the title, shown with the project's details that a tile opens with
        app.tap("待办事项");
        app.waitForActivity(ProjectBacklogActivity.class);
        app.see("请处理问题：围挡破损");
        assertTrue(app.find("请处理问题：塔吊基础渗水") == null);
    }

    /** Messages filtered by type, by project and by keyword, one opened (and read), then all marked read. */
    @Test
    public void messagesAreFilteredSearchedOpenedAndRead() throws Exception {
        String lina = standIn.token("lina01", "Ln123456", 1);
        // Member 2 handles this problem and member 1 is only copied, so member 1 gets a copy
        // message.
        standIn.post(lina, "api/project/problem/create", "project_id", "1", "main_enterprise_user_ids", "2", "copy_enterprise_user_ids", "1",
                "title", "塔吊基础渗水", "limit_at", "2030-01-01 00:00:00");
        // Starting project 2 gives member 1 a second message of another type.
        standIn.post(lina, "api/project/project/status", "project_id", "2", "status", "1", "date", "2027-03-01");
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        tab(app, 2);
        app.see("项目已开工");
        app.tap("筛选");
        app.tap("问题提报");
        app.tap("确定");
        // The type filter keeps only the problem's copy message.
        app.waitFor("only the problem", () -> app.find("问题抄送：塔吊基础渗水") != null && app.find("项目已开工") == null);

        tab(app, 0);
        tab(app, 2);
        app.tap("全部项目");
        // 全部项目 on the message tab opens a project chooser.
        app.waitForActivity(MessageProListActivity.class);
        app.tap("城南学校改造");
        // Only project 2's start message is left.
        app.waitFor("only the project's", () -> app.find("项目已开工") != null && app.find("问题抄送：塔吊基础渗水") == null);

        tab(app, 0);
        tab(app, 2);
        app.tap("搜索");
        Activity search = app.waitForActivity(SearchActivity.class);
        app.type(search, R.id.activity_search_edit, "塔吊");
        app.click(search, R.id.activity_search_button);
        app.waitFor("only the match", () -> app.find("问题抄送：塔吊基础渗水") != null && app.find("项目已开工") == null);

        app.tap("问题抄送：塔吊基础渗水");
        app.waitForActivity(QuestionDetailsActivity.class);
        // Opening the message marks it read on the server. Member 1 then has 1 of the 2 messages
        // left unread.
        app.waitFor("read on the stand-in", () -> unread(1) == 1);
        app.current().finish();
        app.step();

        app.tap("全部已读");
        app.see("是否清空全部未读消息");
        app.dialogView(R.id.dialogutil_negative).performClick(); // 是: the title starts with 是 too
        app.step();
        app.waitFor("全部消息标为已读", () -> "全部消息标为已读".equals(ShadowToast.getTextOfLatestToast()));
        // After 全部已读, member 1 has no unread message left.
        assertEquals(0, unread(1));
    }

    /** To-dos and messages another user creates or withdraws reach the open screen over MQTT. */
    @Test
    public void toDosAndMessagesFollowTheStandInsEvents() throws Exception {
        String lina = standIn.token("lina01", "Ln123456", 1);
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        tab(app, 1);
        app.see("我的待办");
        Thread.sleep(1500); // events count only when newer (in seconds) than the list on screen
        // The data field of the create response holds the new problem's id, which is used for the
        // recall below.
        String problem = new JSONObject(standIn.post(lina, "api/project/problem/create", "project_id", "1", "main_enterprise_user_ids", "1",
                "copy_enterprise_user_ids", "1", "title", "塔吊基础渗水", "limit_at", "2030-01-01 00:00:00")).get("data").toString();
        // The open to-do tab shows a bar counting one new item, without a reload.
        app.see("1条新待办");
        app.see("问题提报");
        // One to-do plus one copy message makes two unread items.
        app.waitFor("launcher badge", () -> "您有2条未读的待办和消息".equals(badgeTitle()));
        View messageTab = ((GridView) app.current().findViewById(R.id.grid)).getChildAt(2);
        assertEquals(View.VISIBLE, messageTab.findViewById(R.id.act_grid_item_red_dot).getVisibility());

        // The recall removes the to-do's module from the list, and the badge falls to 1.
        standIn.post(lina, "api/project/problem/recall", "problem_id", problem);
        app.waitFor("the withdrawn to-do's module gone", () -> app.find("问题提报") == null);
        // The new-item bar still counts one.
        app.see("1条新待办");
        app.waitFor("launcher badge", () -> "您有1条未读的待办和消息".equals(badgeTitle()));

        tab(app, 2);
        app.see("问题抄送：塔吊基础渗水");
        Thread.sleep(1500);
        // Member 1 is only copied on this problem, so it arrives as a new message on the message
        // tab.
        standIn.post(lina, "api/project/problem/create", "project_id", "1", "main_enterprise_user_ids", "2", "copy_enterprise_user_ids", "1",
                "title", "围挡破损", "limit_at", "2030-01-01 00:00:00");
        app.see("1条新消息");
        // Tapping the bar brings the new message into the list.
        app.tap("1条新消息");
        app.see("问题抄送：围挡破损");
    }

    /** The mine tab shows the profile; switching enterprise re-selects on the stand-in and the tab shows the new one. */
    @Test
    public void mineShowsTheProfileAndSwitchesEnterprise() throws Exception {
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        app.type(login, R.id.activity_login_account, "lina01");
        app.type(login, R.id.activity_login_password, "Ln123456");
        ((CheckBox) login.findViewById(R.id.activity_login_policy_check)).setChecked(true);
        // The login is done step by step because this account stops at the enterprise chooser,
        // where the first enterprise is picked.
        app.click(login, R.id.activity_login_button);
        Activity select = app.waitForActivity(SelectEnterpriseActivity.class);
        app.tap("唐吉建设集团有限公司");
        app.click(select, R.id.activity_select_enterprise_button);
        app.waitForActivity(MainActivity.class);
        tab(app, 3);
        app.see("李娜");
        // The phone number is shown masked, keeping its first three and last four digits.
        app.see("138****0002");
        // Tapping the current enterprise name opens the switch screen.
        app.tap("唐吉建设集团有限公司");
        app.waitForActivity(SwitchingEnterpriseActivity.class);
        app.tap("华东装饰工程有限公司");
        app.waitFor("操作成功", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && app.current() instanceof MainActivity);
        app.see("华东装饰工程有限公司");
        assertEquals("2", KvDataUtil.GetEnterprise_id());
        // The switch stores enterprise id 2 and member id 3 within it.
        assertEquals("3", KvDataUtil.GetEnterprise_user_id());

        // Waits before the new event, as the other tests do, so that the event counts as newer.
        Thread.sleep(1000);
        // A user of enterprise 2 creates a problem for member 3. A badge of one shows the app now
        // follows the new enterprise.
        String liu = standIn.token("liuyang", "Ly123456", 2);
        standIn.post(liu, "api/project/problem/create", "project_id", "4", "main_enterprise_user_ids", "3", "title", "样板间漏水",
                "limit_at", "2030-01-01 00:00:00");
        app.waitFor("the new enterprise's to-do", () -> "您有1条未读的待办和消息".equals(badgeTitle()));
    }

    /** Clearing the cache asks first, then deletes the files of the app's folder. */
    @Test
    public void clearingTheCacheDeletesTheAppsFiles() throws Exception {
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        java.io.File dir = new java.io.File(Util.getInnerSDCardPath() + "/示例应用/");
        // mkdirs returns false when the folder already exists, so isDirectory covers a second run.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        java.io.File cached = new java.io.File(dir, "图纸.pdf");
        // createNewFile returns false if the file is already there, which fails the test.
        assertTrue(cached.createNewFile());
        tab(app, 3);
        app.see("张伟");
        app.see("138****0001");
        app.tap("清除缓存");
        app.see("是否清空缓存?");
        app.tap("确定");
        // Checked straight after the tap, with no wait.
        assertTrue(!cached.exists());
    }

    // ---- driving the screens

    /** Picks a tab of the main screen's bottom bar. */
    private static void tab(AppDriver app, int position) {
        // performItemClick passes the position as both position and id, as a tap on the child
        // would; app.step() then follows.
        GridView grid = app.current().findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        app.step();
    }

    /** The list row that shows the text. */
    private static View row(AppDriver app, String text) {
        // find gives a view showing the text, or null. The loop walks up the parents to the direct
        // child of a RecyclerView, which is the row, and returns null if there is no such parent.
        View v = app.find(text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Whether a view on the top screen or dialog shows exactly the text (the harness matches the start, and "2" starts a date). */
    private static boolean shows(AppDriver app, String text) {
        // A text on the first or last line only matches if screen() puts a newline there too.
        return app.screen().contains("\n" + text + "\n");
    }

    private JsonObject project(int id) {
        // get() throws NoSuchElementException when the server has no project with that id.
        return standIn.server.rows("projects").stream().filter(p -> p.get("id").getAsInt() == id).findFirst().get();
    }

    /** How many messages of a member (enterprise user id) the stand-in holds unread. */
    private long unread(int eu) {
        // Every row is read for both eu and read_at, so a row without either field throws.
        return standIn.server.rows("message").stream().filter(m -> m.get("eu").getAsInt() == eu && m.get("read_at").getAsString().isEmpty()).count();
    }

    private static String badgeTitle() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Returns null when no notification is active. Otherwise it returns the title extra of the
        // first notification the shadow recorded. The waits compare the literal text with equals,
        // so a null just keeps them waiting.
        return nm.getActiveNotifications().length == 0 ? null
                : String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.title"));
    }

}
