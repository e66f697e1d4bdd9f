package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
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

import cn.cb.watermarkcamera.activity.CameraActivity;

import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.project.search.SearchActivity;
import com.fenlenor.tjej.qestion.FormSelectionActivity;
import com.fenlenor.tjej.qestion.QuestionDetailsActivity;
import com.fenlenor.tjej.qestion.QuestionListActivity;
import com.fenlenor.tjej.qestion.QuestionSolveActivity;
import com.fenlenor.tjej.qestion.QusetionNewActivity;

/** Problem reports (问题提报) of 滨江花园一期, from the work table against the stand-in (a tall screen shows whole lists). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProblemTest {
    @Rule public StandIn standIn = new StandIn();
    private AppDriver app;

    @After
    public void closeScreens() {
        while (app != null && app.current() != null) {
            app.current().finish();
            app.step();
        }
    }

    /** Job 31: the list filtered and searched; one's own report withdrawn, offered again (prefilled) and deleted. */
    @Test
    public void problemsAreFilteredSearchedWithdrawnCopiedAndDeleted() throws Exception {
        problem(token("lina01", "Ln123456"), "塔吊基础渗水", "1");
        problem(token("zhangwei", "Zw123456"), "围挡破损", "2");
        QuestionListActivity list = openList();
        waitText("塔吊基础渗水");
        waitText("围挡破损");
        tap("筛选");
        tap("我参与的");
        tap("确定");
        app.waitFor("only the one to handle", () -> find("塔吊基础渗水") != null && find("围挡破损") == null);
        tap("筛选");
        tap("重置");
        tap("确定");
        waitText("围挡破损");

        tap("搜索");
        SearchActivity search = app.waitForActivity(SearchActivity.class);
        app.type(search, R.id.activity_search_edit, "围挡");
        app.click(search, R.id.activity_search_button);
        returnResult(search, list);
        app.waitFor("only the match", () -> find("围挡破损") != null && find("塔吊基础渗水") == null);

        row("围挡破损").findViewById(R.id.but_question_withdraw).performClick();
        tap("确定撤回");
        app.waitFor("问题提报撤回成功", () -> "问题提报撤回成功".equals(ShadowToast.getTextOfLatestToast()) && find("已撤回") != null);
        tap("再次发起");
        QusetionNewActivity again = app.waitForActivity(QusetionNewActivity.class);
        assertEquals("围挡破损", ((EditText) again.findViewById(R.id.edi_questionnew_name)).getText().toString());
        again.finish();
        app.step();
        returnResult(again, list);

        row("围挡破损").findViewById(R.id.but_question_delete).performClick();
        tap("确定删除");
        app.waitFor("问题提报删除成功", () -> "问题提报删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, standIn.server.rows("problem").size());
        assertEquals("塔吊基础渗水", standIn.server.rows("problem").get(0).get("title").getAsString());
    }

    /** Job 32: a report with summary, deadline, responsible person, cc and a photo; the list shows it, the stand-in stores it. */
    @Test
    public void reportAProblemWithDeadlinePeopleAndAPhoto() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuestionListActivity list = openList();
        app.click(list, R.id.but_questions);
        QusetionNewActivity form = app.waitForActivity(QusetionNewActivity.class);
        app.type(form, R.id.edi_questionnew_name, "外墙空鼓");
        app.type(form, R.id.edi_questionnew_details, "3号楼东侧");
        app.click(form, R.id.but_questionnew);
        assertEquals("请选择处理期限", ShadowToast.getTextOfLatestToast());
        app.click(form, R.id.lin_questionnew_time);
        tap("确定");
        app.click(form, R.id.lin_questionnew_person);
        FormSelectionActivity person = app.waitForActivity(FormSelectionActivity.class);
        tap("唐吉建设集团有限公司");
        tap("李娜");
        returnResult(person, form);
        waitText("李娜");
        app.click(form, R.id.lin_questionnew_to);
        FormSelectionActivity copy = app.waitForActivity(FormSelectionActivity.class);
        tap("唐吉建设集团有限公司");
        tap("王强");
        app.click(copy, R.id.but_choose_person);
        returnResult(copy, form);
        waitText("王强");
        takePhoto(form);
        app.click(form, R.id.but_questionnew);
        app.waitFor("问题提报创建成功", () -> "问题提报创建成功".equals(ShadowToast.getTextOfLatestToast()) && app.current() == list);
        returnResult(form, list);
        waitText("外墙空鼓");

        JsonObject stored = standIn.server.rows("problem").get(0);
        assertEquals(2, stored.get("main").getAsInt());
        assertEquals("[4]", stored.get("copy").toString());
        assertEquals("3号楼东侧", stored.get("description").getAsString());
        assertEquals(java.time.LocalDate.now() + " 23:59", stored.get("limit_at").getAsString());
        assertEquals(1, stored.getAsJsonArray("files").size());
        assertTrue(stored.getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString().startsWith("problem/"));
    }

    /** Job 33: the handler opens the problem, comments with a reminded person, replies, handles it (its to-do done) and deletes the comment. */
    @Test
    public void openCommentReplyAndHandleAProblem() throws Exception {
        problem(token("zhangwei", "Zw123456"), "塔吊基础渗水", "1");
        QuestionListActivity list = openList();
        tap("塔吊基础渗水");
        QuestionDetailsActivity details = app.waitForActivity(QuestionDetailsActivity.class);
        app.waitFor("the details", () -> app.screen().contains("待处理") && details.findViewById(R.id.but_questiondetails_solve).isShown());

        app.click(details, R.id.but_questiondetails_coment);
        QuestionSolveActivity comment = app.waitForActivity(QuestionSolveActivity.class);
        app.type(comment, R.id.edi_questionsolve_details, "请尽快处理");
        app.click(comment, R.id.lin_questionsolve_time);
        FormSelectionActivity people = app.waitForActivity(FormSelectionActivity.class);
        tap("唐吉建设集团有限公司");
        tap("李娜");
        app.click(people, R.id.but_choose_person);
        returnResult(people, comment);
        app.click(comment, R.id.but_question_solve);
        app.waitFor("评论成功", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && app.current() == details);
        returnResult(comment, details);
        waitText("@李娜");
        waitText("请尽快处理");

        app.click(details, R.id.look_comments_question_adapter_hf);
        QuestionSolveActivity reply = app.waitForActivity(QuestionSolveActivity.class);
        app.type(reply, R.id.edi_questionsolve_details, "收到");
        app.click(reply, R.id.but_question_solve);
        app.waitFor("the reply sent", () -> app.current() == details);
        returnResult(reply, details);
        waitText("张伟回复张伟");

        app.click(details, R.id.but_questiondetails_solve);
        QuestionSolveActivity handle = app.waitForActivity(QuestionSolveActivity.class);
        app.type(handle, R.id.edi_questionsolve_details, "已抽水封堵");
        app.click(handle, R.id.but_question_solve);
        app.waitFor("问题提报处理完成", () -> "问题提报处理完成".equals(ShadowToast.getTextOfLatestToast()) && app.current() == details);
        returnResult(handle, details);
        waitText("已抽水封堵");
        waitText("已处理");
        assertEquals(1, standIn.server.rows("job").get(0).get("job_status").getAsInt());

        app.click(details, R.id.lin_look_delete);
        tap("确定删除");
        app.waitFor("删除评论成功", () -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()) && find("请尽快处理") == null);
        assertEquals(0, standIn.server.rows("comment").size());
    }

    /** Job 31 from the details: a withdrawn report comes back to a list that shows it withdrawn; its comments then take no replies. */
    @Test
    public void aReportWithdrawnInItsDetailsShowsSoAndItsCommentsTakeNoReplies() throws Exception {
        String zhangwei = token("zhangwei", "Zw123456");
        problem(zhangwei, "围挡破损", "2");
        post(zhangwei, "api/project/problem/comment/create", "problem_id", "1", "comment_content", "请尽快处理");
        QuestionListActivity list = openList();
        tap("围挡破损");
        QuestionDetailsActivity details = app.waitForActivity(QuestionDetailsActivity.class);
        app.waitFor("the withdraw button", () -> details.findViewById(R.id.but_questiondetails_withdraw).isShown());
        app.click(details, R.id.but_questiondetails_withdraw);
        tap("确定撤回");
        app.waitFor("back on the list", () -> app.current() == list);
        returnResult(details, list);
        waitText("已撤回");
        tap("围挡破损");
        QuestionDetailsActivity withdrawn = app.waitForActivity(QuestionDetailsActivity.class);
        waitText("评论及回复（1）");
        assertTrue(withdrawn.findViewById(R.id.but_questiondetails_again).isShown());
        assertFalse(withdrawn.findViewById(R.id.look_comments_question_adapter_hf).isShown());
    }

    /** Job 31's rule: a member with no part in a report gets no withdraw, delete or copy on its row, and no handle or withdraw in its details. */
    @Test
    public void aMemberWithNoPartInAReportCannotActOnIt() throws Exception {
        problem(token("lina01", "Ln123456"), "塔吊基础渗水", "1");
        openList("13800000003", "Wq123456");
        waitText("塔吊基础渗水");
        for (int button : new int[]{R.id.but_question_withdraw, R.id.but_question_delete, R.id.but_question_copy}) {
            assertEquals(View.GONE, row("塔吊基础渗水").findViewById(button).getVisibility());
        }
        tap("塔吊基础渗水");
        QuestionDetailsActivity details = app.waitForActivity(QuestionDetailsActivity.class);
        app.waitFor("the comment button", () -> details.findViewById(R.id.but_questiondetails_coment).isShown());
        assertEquals(View.GONE, details.findViewById(R.id.but_questiondetails_solve).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.but_questiondetails_withdraw).getVisibility());
    }

    // ---- driving the screens

    private QuestionListActivity openList() {
        return openList("13800000001", "Zw123456");
    }

    private QuestionListActivity openList(String phone, String password) {
        app = AppDriver.loggedIn(phone, password);
        tap("全部项目");
        tap("滨江花园一期");
        app.waitForActivity(ProjectWorkTableActivity.class);
        tap("问题提报");
        return app.waitForActivity(QuestionListActivity.class);
    }

    private View find(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View v = find(popup.getContentView(), text);
            if (v != null) return v;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = find(dialog.getWindow().getDecorView(), text);
            if (v != null) return v;
        }
        return find(app.current().getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or the nearest ancestor that listens for clicks. */
    private void tap(String text) {
        waitText(text);
        View v = find(text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        app.step();
    }

    private void waitText(String text) {
        app.waitFor(text, () -> find(text) != null);
    }

    /** The list row that shows the text. */
    private View row(String text) {
        View v = find(text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Takes a photo with the watermark camera that the form's file picker offers, and hands it to the form. */
    private void takePhoto(Activity form) {
        Activity[] camera = new Activity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { if (a instanceof CameraActivity) camera[0] = a; }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        app.click(form, R.id.editor_image_file_grid_item_Linear);
        tap("水印相机");
        app.waitFor("the camera", () -> camera[0] != null && camera[0].isDestroyed());
        returnResult(camera[0], form);
    }

    /** What the system does when a screen started for a result finishes: hands its result to the screen that asked. */
    private void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        app.step();
    }

    // ---- users acting through the stand-in's API

    private String token(String username, String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        JSONObject login = new JSONObject(post(null, "api/login/username", "username", username, "password", hex.toString(), "scope", "app"))
                .getJSONObject("data");
        String token = login.getString("token_type") + " " + login.getString("access_token");
        post(token, "api/user/select/enterprise", "enterprise_id", "1");
        return token;
    }

    private void problem(String token, String title, String handler) throws Exception {
        post(token, "api/project/problem/create", "project_id", "1", "main_enterprise_user_ids", handler, "title", title,
                "limit_at", "2030-01-01 23:59");
    }

    private String post(String token, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn.server.httpPort() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
