package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import com.fenlenor.tjej.checks.CheckAcceptActivity;
import com.fenlenor.tjej.checks.CheckAcceptDetailActivity;
import com.fenlenor.tjej.checks.CheckAcceptNewActivity;
import com.fenlenor.tjej.checks.CheckApproveActivity;
import com.fenlenor.tjej.checks.ProcessActivity;
import com.fenlenor.tjej.main.backlog.backlogOperationSuccessActivity;

/** Inspections and acceptance (验收管理) of the project 滨江花园一期, driven from the login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InspectionTest {
    @Rule public StandIn standIn = new StandIn();
    private AppDriver app;

    /** Closes every screen, so that no main screen outlives its test. */
    @After
    public void closeScreens() {
        while (app != null && app.current() != null) {
            app.current().finish();
            app.step();
        }
    }

    /** Job 34: the creator sees his inspection in the list, opens it, recalls it, then deletes it. */
    @Test
    public void theCreatorBrowsesOpensRecallsAndDeletesHisInspection() throws Exception {
        inspect(token("zhangwei", "Zw123456"), "2");
        CheckAcceptActivity list = openList("13800000001", "Zw123456");
        see("待验收");
        see("当前验收人:李娜");
        tap("一层钢筋隐蔽验收");
        app.waitForActivity(CheckAcceptDetailActivity.class);
        see("YS");
        see("发起人：张伟");
        see("验收人：李娜");
        tap("撤回");
        tap("确定撤回");
        app.waitFor("the list", () -> app.current() == list);
        see("已撤回");
        tap("一层钢筋隐蔽验收");
        app.waitForActivity(CheckAcceptDetailActivity.class);
        see("撤回人：张伟");
        tap("删除");
        tap("确定删除");
        app.waitFor("the list", () -> app.current() == list);
        see("暂无数据");
        assertTrue(standIn.server.rows("inspect").isEmpty());
    }

    /** Job 35: a new inspection with a photo and the approval flow is submitted to its approver. */
    @Test
    public void aNewInspectionWithAPhotoGoesThroughTheApprovalFlow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckAcceptActivity list = openList("13800000001", "Zw123456");
        tap("新建");
        CheckAcceptNewActivity form = app.waitForActivity(CheckAcceptNewActivity.class);
        app.click(form, R.id.but_checknew);
        assertEquals("请输入验收项", ShadowToast.getTextOfLatestToast());
        app.type(form, R.id.edi_checknew_name, "一层钢筋隐蔽验收");
        app.type(form, R.id.edi_checknew_details, "钢筋间距复核");
        app.click(form, R.id.but_checknew);
        assertEquals("请选择验收人", ShadowToast.getTextOfLatestToast());
        app.click(form, R.id.editor_image_file_grid_item_Linear);
        tap("水印相机");
        app.waitFor("the photo", () -> ((GridView) form.findViewById(R.id.grid_checknew)).getCount() == 2);
        pickFlow();
        assertEquals("审批人不能选自己", ShadowToast.getTextOfLatestToast());
        see("李娜");
        app.click(form, R.id.but_checknew);
        app.waitFor("the list", () -> app.current() == list);
        see("当前验收人:李娜");
        JsonObject inspection = standIn.server.rows("inspect").get(0);
        assertEquals("标准验收流程", inspection.get("approve_name").getAsString());
        assertEquals("2", inspection.get("approver_ids").getAsString());
        String file = inspection.getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(file, file.startsWith("inspect/") && standIn.server.rows("oss_object").get(0).get("key").getAsString().equals(file));
        assertEquals(2, standIn.server.rows("job").get(0).get("eu").getAsInt());
    }

    /** Job 35, draft: saved with only a title, reopened from the list, given a flow and submitted. */
    @Test
    public void aSavedDraftIsReopenedAndSubmitted() {
        CheckAcceptActivity list = openList("13800000001", "Zw123456");
        tap("新建");
        CheckAcceptNewActivity form = app.waitForActivity(CheckAcceptNewActivity.class);
        app.type(form, R.id.edi_checknew_name, "一层钢筋隐蔽验收");
        app.click(form, R.id.but_checknew_save);
        app.waitFor("the list", () -> app.current() == list);
        see("待提交");
        tap("一层钢筋隐蔽验收");
        CheckAcceptNewActivity draft = app.waitForActivity(CheckAcceptNewActivity.class);
        assertEquals("一层钢筋隐蔽验收", ((TextView) draft.findViewById(R.id.edi_checknew_name)).getText().toString());
        see("删除");
        pickFlow();
        app.click(draft, R.id.but_checknew);
        app.waitFor("the list", () -> app.current() == list);
        see("当前验收人:李娜");
        assertEquals(1, standIn.server.rows("inspect").size());
        assertEquals(1, standIn.server.rows("inspect").get(0).get("state").getAsInt());
    }

    /** Job 35, again: the creator resubmits an inspection its approver rejected, with the same title. */
    @Test
    public void aRejectedInspectionIsSubmittedAgain() throws Exception {
        inspect(token("zhangwei", "Zw123456"), "2");
        post(token("lina01", "Ln123456"), "api/project/inspect/approve", "project_id", "1", "inspect_id", "1", "pass", "0", "opinion", "钢筋间距超差");
        openList("13800000001", "Zw123456");
        tap("一层钢筋隐蔽验收");
        app.waitForActivity(CheckAcceptDetailActivity.class);
        see("验收不合格");
        see("意见：钢筋间距超差");
        see("删除");
        tap("再次发起");
        CheckAcceptNewActivity form = app.waitForActivity(CheckAcceptNewActivity.class);
        assertEquals("一层钢筋隐蔽验收", ((TextView) form.findViewById(R.id.edi_checknew_name)).getText().toString());
        pickFlow();
        app.click(form, R.id.but_checknew);
        app.waitForActivity(CheckAcceptActivity.class);
        app.waitFor("submitted again", () -> standIn.server.rows("inspect").get(0).get("state").getAsInt() == 1);
        assertEquals("待审批", standIn.server.rows("inspect").get(0).getAsJsonArray("approves").get(0).getAsJsonObject().get("approve_status").getAsString());
    }

    /** Job 36: the approver passes an inspection from her to-do list and lands on the success page. */
    @Test
    public void theApproverPassesAnInspectionFromHerToDo() throws Exception {
        inspect(token("lina01", "Ln123456"), "1");
        handResultsBack();
        app = AppDriver.loggedIn("13800000001", "Zw123456");
        GridView tabs = app.current().findViewById(R.id.grid);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        tap("验收管理");
        tap("请审批：一层钢筋隐蔽验收");
        app.waitForActivity(CheckAcceptDetailActivity.class);
        tap("审批");
        CheckApproveActivity approve = app.waitForActivity(CheckApproveActivity.class);
        app.click(approve, R.id.ima_checkapprove_yes);
        app.click(approve, R.id.but_checkapprove);
        app.waitForActivity(backlogOperationSuccessActivity.class);
        JsonObject inspection = standIn.server.rows("inspect").get(0);
        assertEquals(2, inspection.get("state").getAsInt());
        assertEquals("通过", inspection.getAsJsonArray("approves").get(0).getAsJsonObject().get("approve_status").getAsString());
        assertEquals(1, standIn.server.rows("job").get(0).get("job_status").getAsInt());
    }

    /** Job 36, fail: from the details, a rejection needs an opinion, and the details then show it. */
    @Test
    public void aRejectionFromTheDetailsNeedsAnOpinion() throws Exception {
        inspect(token("lina01", "Ln123456"), "1");
        openList("13800000001", "Zw123456");
        tap("一层钢筋隐蔽验收");
        CheckAcceptDetailActivity details = app.waitForActivity(CheckAcceptDetailActivity.class);
        tap("审批");
        CheckApproveActivity approve = app.waitForActivity(CheckApproveActivity.class);
        app.click(approve, R.id.but_checkapprove);
        assertEquals("请选择验收结果", ShadowToast.getTextOfLatestToast());
        app.click(approve, R.id.ima_checkapprove_no);
        app.click(approve, R.id.but_checkapprove);
        assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
        app.type(approve, R.id.edi_checkapprove_details, "钢筋间距超差");
        app.click(approve, R.id.but_checkapprove);
        app.waitFor("the details", () -> app.current() == details);
        see("验收不合格");
        see("意见：钢筋间距超差");
        assertEquals(View.GONE, details.findViewById(R.id.but_checkdetail_solve).getVisibility());
        assertEquals(3, standIn.server.rows("inspect").get(0).get("state").getAsInt());
    }

    // ---- driving the screens

    /** Logs in, then from the main screen: the project 滨江花园一期, then 验收管理 on its work table. */
    private CheckAcceptActivity openList(String phone, String password) {
        handResultsBack();
        app = AppDriver.loggedIn(phone, password);
        tap("特别关注");
        tap("施工中");
        tap("滨江花园一期");
        tap("验收管理");
        return app.waitForActivity(CheckAcceptActivity.class);
    }

    /** 选择流程 on the form: the flow 标准验收流程 (李娜, then the user himself) is picked. */
    private void pickFlow() {
        tap("选择流程");
        ProcessActivity flow = app.waitForActivity(ProcessActivity.class);
        see("验收人：李娜");
        app.click(flow, R.id.ima_process);
        app.click(flow, R.id.but_process);
    }

    /** The host's part that Robolectric leaves out: a screen that finishes hands its result to the one below it, if that one started it for a result. */
    private static void handResultsBack() {
        List<Activity> open = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { open.add(a); }
            @Override public void onActivityDestroyed(Activity done) {
                int below = open.indexOf(done) - 1;
                open.remove(done);
                if (!done.isFinishing() || below < 0) return;
                try {
                    shadowOf(open.get(below)).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (NullPointerException notStartedForAResult) {
                }
            }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        });
    }

    /** Waits for a shown text on the top activity, its popup or the last dialog and clicks it, or the first clickable view holding it. */
    private void tap(String text) {
        View v = see(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (!v.performClick()) throw new AssertionError("nothing happens on a click of " + text);
        app.step();
    }

    /** Waits until a text shows (as the start of a view's text) on the top activity, its popup or the last dialog. */
    private View see(String text) {
        View[] found = new View[1];
        app.waitFor(text, () -> (found[0] = find(text)) != null);
        return found[0];
    }

    private View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View hit = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (hit == null && popup != null && popup.isShowing()) hit = find(popup.getContentView(), text);
        Activity top = app.current();
        return hit != null || top == null ? hit : find(top.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    // ---- another user acting through the stand-in's API

    /** Submits the inspection 一层钢筋隐蔽验收 of 滨江花园一期 over the API to the given approvers. */
    private void inspect(String token, String approvers) throws Exception {
        post(token, "api/project/inspect/create", "project_id", "1", "title", "一层钢筋隐蔽验收", "description", "钢筋间距复核",
                "approve_name", "标准验收流程", "approve_enterprise_user_ids", approvers);
    }

    /** Logs a seed user in over the stand-in's API, with its enterprise 1, and returns its Authorization. */
    private String token(String username, String password) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) md5.append(String.format("%02x", b));
        JsonObject login = JsonParser.parseString(post(null, "api/login/username", "username", username, "password", md5.toString(), "scope", "app"))
                .getAsJsonObject().getAsJsonObject("data");
        String token = login.get("token_type").getAsString() + " " + login.get("access_token").getAsString();
        post(token, "api/user/select/enterprise", "enterprise_id", "1");
        return token;
    }

    private String post(String token, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn.server.httpPort() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
