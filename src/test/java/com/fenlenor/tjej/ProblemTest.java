/*
 * Robolectric tests of the problem reports of one project, run on a tall screen so whole lists lay
 * out for finding texts. Most tests seed reports or comments through standIn.post with a user's
 * token, then log in through openList, which walks from the project list to the work table and
 * opens the problem list. They go on by tapping visible texts, acting on list rows found by row(),
 * and checking toasts, the visibility of buttons and the rows the server stores. Flows cover
 * filtering, searching, withdrawing, re-issuing, deleting, creating, commenting and handling, and
 * what a member with no part in a report may do.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
    /**
     * standIn.server is read for stored rows, and standIn.token and standIn.post act as other
     * users.
     */
    @Rule public StandIn standIn = new StandIn();
    /**
     * Set by openList; null until a test calls it.
     */
    private AppDriver app;

    /** The list filtered and searched; one's own report withdrawn, offered again (prefilled) and deleted. */
    @Test
    public void problemsAreFilteredSearchedWithdrawnCopiedAndDeleted() throws Exception {
        // Two reports by different users, one with handler id "1" and one with "2"; the filter
        // below then keeps only the first.
        problem(standIn.token("lina01", "Ln123456", 1), "塔吊基础渗水", "1");
        problem(standIn.token("zhangwei", "Zw123456", 1), "围挡破损", "2");
        openList();
        app.see("塔吊基础渗水");
        app.see("围挡破损");
        app.tap("筛选");
        app.tap("我参与的");
        app.tap("确定");
        // The filter is judged by both texts together, the first present and the second gone.
        app.waitFor("only the one to handle", () -> app.find("塔吊基础渗水") != null && app.find("围挡破损") == null);
        app.tap("筛选");
        app.tap("重置");
        app.tap("确定");
        // After a reset both reports are listed again.
        app.see("围挡破损");

        app.tap("搜索");
        SearchActivity search = app.waitForActivity(SearchActivity.class);
        app.type(search, R.id.activity_search_edit, "围挡");
        app.click(search, R.id.activity_search_button);
        app.waitFor("only the match", () -> app.find("围挡破损") != null && app.find("塔吊基础渗水") == null);

        // The withdraw button on the row of the logged-in user's own report.
        row("围挡破损").findViewById(R.id.but_question_withdraw).performClick();
        app.tap("确定撤回");
        app.waitFor("问题提报撤回成功", () -> "问题提报撤回成功".equals(ShadowToast.getTextOfLatestToast()) && app.find("已撤回") != null);
        // Re-issuing opens the create form with the withdrawn report's title already filled in.
        app.tap("再次发起");
        QusetionNewActivity again = app.waitForActivity(QusetionNewActivity.class);
        assertEquals("围挡破损", ((EditText) again.findViewById(R.id.edi_questionnew_name)).getText().toString());
        again.finish();
        // Closing the form and stepping returns to the search result before the delete.
        app.step();

        row("围挡破损").findViewById(R.id.but_question_delete).performClick();
        app.tap("确定删除");
        app.waitFor("问题提报删除成功", () -> "问题提报删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The search list still shows the match until the delete empties it.
        app.waitFor("the emptied search", () -> app.find("围挡破损") == null);
        // Only the other user's report remains on the server.
        assertEquals(1, standIn.server.rows("problem").size());
        assertEquals("塔吊基础渗水", standIn.server.rows("problem").get(0).get("title").getAsString());
    }

    /** A report with summary, deadline, responsible person, cc and a photo; the list shows it, the stand-in stores it. */
    @Test
    public void reportAProblemWithDeadlinePeopleAndAPhoto() {
        // Camera, location and storage permissions are granted so that the watermark camera path
        // is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuestionListActivity list = openList();
        app.click(list, R.id.but_questions);
        QusetionNewActivity form = app.waitForActivity(QusetionNewActivity.class);
        app.type(form, R.id.edi_questionnew_name, "外墙空鼓");
        app.type(form, R.id.edi_questionnew_details, "3号楼东侧");
        app.click(form, R.id.but_questionnew);
        // Submitting with no deadline set is refused with the toast asked for here.
        assertEquals("请选择处理期限", ShadowToast.getTextOfLatestToast());
        app.click(form, R.id.lin_questionnew_time);
        // Confirming the picker's default gives today's date, which the stored limit_at below
        // checks as today followed by " 23:59".
        app.tap("确定");
        app.click(form, R.id.lin_questionnew_person);
        app.waitForActivity(FormSelectionActivity.class);
        // The responsible person is picked by company, then by name, and the pick returns without
        // a confirm button; the cc list further down needs but_choose_person.
        app.tap("唐吉建设集团有限公司");
        app.tap("李娜");
        app.see("李娜");
        app.click(form, R.id.lin_questionnew_to);
        FormSelectionActivity copy = app.waitForActivity(FormSelectionActivity.class);
        app.tap("唐吉建设集团有限公司");
        app.tap("王强");
        app.click(copy, R.id.but_choose_person);
        app.see("王强");
        takePhoto(form);
        app.click(form, R.id.but_questionnew);
        app.waitFor("问题提报创建成功", () -> "问题提报创建成功".equals(ShadowToast.getTextOfLatestToast()) && app.current() == list);
        app.see("外墙空鼓");

        JsonObject stored = standIn.server.rows("problem").get(0);
        // main and copy hold the server's ids of the two people picked.
        assertEquals(2, stored.get("main").getAsInt());
        assertEquals("[4]", stored.get("copy").toString());
        assertEquals("3号楼东侧", stored.get("description").getAsString());
        assertEquals(java.time.LocalDate.now() + " 23:59", stored.get("limit_at").getAsString());
        assertEquals(1, stored.getAsJsonArray("files").size());
        // The photo is uploaded under the problem/ prefix, and the report keeps that key as the
        // file's url.
        assertTrue(stored.getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString().startsWith("problem/"));
    }

    /** The handler opens the problem, comments with a reminded person, replies, handles it (its to-do done) and deletes the comment. */
    @Test
    public void openCommentReplyAndHandleAProblem() throws Exception {
        problem(standIn.token("zhangwei", "Zw123456", 1), "塔吊基础渗水", "1");
        openList();
        app.tap("塔吊基础渗水");
        QuestionDetailsActivity details = app.waitForActivity(QuestionDetailsActivity.class);
        // Waits for both the status text and the handle button, so the clicks below find the
        // details loaded.
        app.waitFor("the details", () -> app.screen().contains("待处理") && details.findViewById(R.id.but_questiondetails_solve).isShown());

        app.click(details, R.id.but_questiondetails_coment);
        QuestionSolveActivity comment = app.waitForActivity(QuestionSolveActivity.class);
        app.type(comment, R.id.edi_questionsolve_details, "请尽快处理");
        // This row opens the person picker for the person to remind.
        app.click(comment, R.id.lin_questionsolve_time);
        FormSelectionActivity people = app.waitForActivity(FormSelectionActivity.class);
        app.tap("唐吉建设集团有限公司");
        app.tap("李娜");
        app.click(people, R.id.but_choose_person);
        app.click(comment, R.id.but_question_solve);
        app.waitFor("评论成功", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && app.current() == details);
        // The reminded person is shown with an @ in front.
        app.see("@李娜");
        app.see("请尽快处理");

        app.click(details, R.id.look_comments_question_adapter_hf);
        QuestionSolveActivity reply = app.waitForActivity(QuestionSolveActivity.class);
        app.type(reply, R.id.edi_questionsolve_details, "收到");
        app.click(reply, R.id.but_question_solve);
        app.waitFor("the reply sent", () -> app.current() == details);
        app.see("张伟回复张伟");

        app.click(details, R.id.but_questiondetails_solve);
        QuestionSolveActivity handle = app.waitForActivity(QuestionSolveActivity.class);
        app.type(handle, R.id.edi_questionsolve_details, "已抽水封堵");
        app.click(handle, R.id.but_question_solve);
        app.waitFor("问题提报处理完成", () -> "问题提报处理完成".equals(ShadowToast.getTextOfLatestToast()) && app.current() == details);
        app.see("已抽水封堵");
        app.see("已处理");
        // Handling the report also marks its job row with status 1.
        assertEquals(1, standIn.server.rows("job").get(0).get("job_status").getAsInt());

        app.click(details, R.id.lin_look_delete);
        app.tap("确定删除");
        app.waitFor("删除评论成功", () -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()) && app.find("请尽快处理") == null);
        // Deleting the comment removes its server row.
        assertEquals(0, standIn.server.rows("comment").size());
    }

    /** A withdrawn report comes back from its details to a list that shows it withdrawn; its comments then take no replies. */
    @Test
    public void aReportWithdrawnInItsDetailsShowsSoAndItsCommentsTakeNoReplies() throws Exception {
        String zhangwei = standIn.token("zhangwei", "Zw123456", 1);
        problem(zhangwei, "围挡破损", "2");
        // A comment is posted through the API before the app opens, so the details show one
        // comment.
        standIn.post(zhangwei, "api/project/problem/comment/create", "problem_id", "1", "comment_content", "请尽快处理");
        QuestionListActivity list = openList();
        app.tap("围挡破损");
        QuestionDetailsActivity details = app.waitForActivity(QuestionDetailsActivity.class);
        app.waitFor("the withdraw button", () -> details.findViewById(R.id.but_questiondetails_withdraw).isShown());
        app.click(details, R.id.but_questiondetails_withdraw);
        app.tap("确定撤回");
        app.waitFor("back on the list", () -> app.current() == list);
        app.see("已撤回");
        app.tap("围挡破损");
        QuestionDetailsActivity withdrawn = app.waitForActivity(QuestionDetailsActivity.class);
        app.see("评论及回复（1）");
        assertTrue(withdrawn.findViewById(R.id.but_questiondetails_again).isShown());
        // Once the report is withdrawn, its comment has no reply control shown.
        assertFalse(withdrawn.findViewById(R.id.look_comments_question_adapter_hf).isShown());
    }

    /** A member with no part in a report gets no withdraw, delete or copy on its row, and no handle or withdraw in its details. */
    @Test
    public void aMemberWithNoPartInAReportCannotActOnIt() throws Exception {
        problem(standIn.token("lina01", "Ln123456", 1), "塔吊基础渗水", "1");
        // A third account, who neither reported nor handles this report.
        openList("13800000003", "Wq123456");
        app.see("塔吊基础渗水");
        for (int button : new int[]{R.id.but_question_withdraw, R.id.but_question_delete, R.id.but_question_copy}) {
            assertEquals(View.GONE, row("塔吊基础渗水").findViewById(button).getVisibility());
        }
        app.tap("塔吊基础渗水");
        QuestionDetailsActivity details = app.waitForActivity(QuestionDetailsActivity.class);
        app.waitFor("the comment button", () -> details.findViewById(R.id.but_questiondetails_coment).isShown());
        assertEquals(View.GONE, details.findViewById(R.id.but_questiondetails_solve).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.but_questiondetails_withdraw).getVisibility());
    }

    // ---- driving the screens

    private QuestionListActivity openList() {
        return openList("13800000001", "Zw123456");
    }

    /**
     * Logs in with the given account, opens the project from the full project list and waits for
     * its work table before tapping the problem report tile.
     */
    private QuestionListActivity openList(String phone, String password) {
        app = AppDriver.loggedIn(phone, password);
        app.tap("全部项目");
        app.tap("滨江花园一期");
        app.waitForActivity(ProjectWorkTableActivity.class);
        app.see("滨江花园一期"); // the title, shown with the project's details that a tile opens with
        app.tap("问题提报");
        return app.waitForActivity(QuestionListActivity.class);
    }

    /** The list row that shows the text. */
    private View row(String text) {
        // Climbs from the view showing the text to the direct child of the RecyclerView; a text
        // outside any list climbs off the top and fails.
        View v = app.find(text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Takes a photo with the watermark camera that the form's file picker offers; the camera hands it to the form as it closes. */
    private void takePhoto(Activity form) {
        // A one-slot array filled by the lifecycle callback when the CameraActivity is created.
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
        app.tap("水印相机");
        // The camera's destruction is the sign that it has handed the photo to the form.
        app.waitFor("the camera", () -> camera[0] != null && camera[0].isDestroyed());
    }

    // ---- users acting through the stand-in's API

    private void problem(String token, String title, String handler) throws Exception {
        // Creates a report in project 1 through the API as the token's user, with the given
        // handler id and title and a fixed deadline.
        standIn.post(token, "api/project/problem/create", "project_id", "1", "main_enterprise_user_ids", handler, "title", title,
                "limit_at", "2030-01-01 23:59");
    }
}
