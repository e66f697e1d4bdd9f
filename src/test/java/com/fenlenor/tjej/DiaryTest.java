/*
 * Tests the construction diary, its comments, the Gantt chart and shutdown days by driving the app
 * against the StandIn rule's server and reading back the rows it stored. module logs in and opens
 * a module on the project's work table, fileADay files 17 March through the fill-out form, and
 * shutDecember16 marks a shutdown day on the calendar. backToTheWorkTable presses back until the
 * work table returns, so one test can move between modules. A filed diary day and a shutdown day
 * constrain each other: a shutdown day's diary hides task progress, and a day with a diary cannot
 * be shut down.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import java.util.List;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.project.builder.AheadBuilderItemActivity;
import com.fenlenor.tjej.project.builder.BuilderDiaryActivity;
import com.fenlenor.tjej.project.builder.BuilderDiaryDetailsActivity;
import com.fenlenor.tjej.project.builder.BuilderDiaryFillOutActivity;
import com.fenlenor.tjej.project.builder.CommentActivity;
import com.fenlenor.tjej.project.builder.gantt.GanttActivity;
import com.fenlenor.tjej.project.builder.shutdown.BuilderSetShutDownActivity;
import com.fenlenor.tjej.project.builder.shutdown.EditorialShutdownCauseActivity;
import com.fenlenor.tjej.project.builder.shutdown.SeeShutdownCauseActivity;

/** A tall screen, so that the diary's details lay out whole. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DiaryTest {
    /**
     * Each test gets a fresh server; its daily, comment and shutdate tables are what the
     * assertions read.
     */
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void diaryShowsTheMonthsAndADayOpensItsDetails() {
        AppDriver app = module("施工日志");
        app.waitForActivity(BuilderDiaryActivity.class);
        // The diary lists months starting with 2026年03月, which the day taps below rely on.
        app.waitFor("the months", () -> app.screen().contains("2026年03月"));
        // Taps the first "17" on screen, which in the diary is 17 March.
        app.tap("17");
        app.waitForActivity(BuilderDiaryDetailsActivity.class);
        app.waitFor("the day's state", () -> app.screen().contains("当日未填报施工日志"));
    }

    @Test
    public void fillingOutADayStoresItsTasksWorkersAndContent() {
        AppDriver app = module("施工日志");
        fileADay(app);
        JsonObject row = standIn.server.rows("daily").get(0);
        assertEquals("2026-03-17", row.get("date").getAsString());
        JsonObject task = row.getAsJsonArray("gantt_detail").get(0).getAsJsonObject();
        // The first task's progress is 57, one step per click of the progress add button in
        // fileADay, counted from 0.
        assertEquals("1 57", task.get("gantt_id").getAsString() + " " + task.get("progress").getAsString());
        JsonObject early = row.getAsJsonArray("gantt_detail").get(1).getAsJsonObject();
        // The task added ahead of plan is stored as the second entry, task 2, marked OUTSIDE.
        assertEquals("2 OUTSIDE", early.get("gantt_id").getAsString() + " " + early.get("plan_nature").getAsString());
        assertTrue(row.get("worker").getAsString(), row.get("worker").getAsString().contains("钢筋工"));
        assertEquals("绑扎基础钢筋", row.get("remark").getAsString());
        // The photo is stored in the task's file JSON under a URL starting "daily/construction/".
        assertTrue(task.get("file").getAsString(), task.get("file").getAsString().contains("\"url\":\"daily/construction/"));
    }

    @Test
    public void aFiledDayShowsItsDetailsAndItsEditFormHoldsThem() {
        AppDriver app = module("施工日志");
        fileADay(app);
        app.tap("17");
        app.waitForActivity(BuilderDiaryDetailsActivity.class);
        app.waitFor("the filed day", () -> app.screen().contains("编辑施工日志"));
        String screen = app.screen();
        assertTrue(screen, screen.contains("基础施工") && screen.contains("钢筋工") && screen.contains("绑扎基础钢筋"));
        app.tap("编辑施工日志");
        app.waitForActivity(BuilderDiaryFillOutActivity.class);
        app.waitFor("the filed content", () -> app.screen().contains("绑扎基础钢筋"));
        assertTrue(app.screen(), app.screen().contains("编辑2026-03-17施工日志") && app.screen().contains("钢筋工"));
    }

    @Test
    public void aDiaryIsCommentedTheCommentAnsweredAndDeleted() {
        AppDriver app = module("施工日志");
        fileADay(app);
        app.tap("17");
        BuilderDiaryDetailsActivity details = app.waitForActivity(BuilderDiaryDetailsActivity.class);
        app.waitFor("the filed day", () -> app.screen().contains("编辑施工日志"));
        app.tap("评论");
        CommentActivity comment = app.waitForActivity(CommentActivity.class);
        app.type(comment, R.id.activity_comment_content, "钢筋间距需复核");
        app.click(comment, R.id.activity_comment_button);
        app.waitForActivity(BuilderDiaryDetailsActivity.class);
        app.waitFor("the comment", () -> app.screen().contains("钢筋间距需复核"));
        app.click(details, R.id.adapter_builder_diary_details_comment_person_reply);
        CommentActivity reply = app.waitForActivity(CommentActivity.class);
        // The reply form is addressed to the commenter.
        assertTrue(app.screen(), app.screen().contains("回复张伟"));
        app.type(reply, R.id.activity_comment_content, "已复核");
        app.click(reply, R.id.activity_comment_button);
        app.waitForActivity(BuilderDiaryDetailsActivity.class);
        // The same user replies to their own comment, so the line reads as that name replying to
        // itself.
        app.waitFor("the reply", () -> app.screen().contains("张伟回复张伟"));
        List<JsonObject> rows = standIn.server.rows("comment");
        // The reply row points to the comment through parent_id.
        assertEquals(rows.get(0).get("id"), rows.get(1).get("parent_id"));
        // findViewById returns the first matching delete button; after confirming, the reply
        // disappears and only the comment's row remains.
        app.click(details, R.id.adapter_builder_diary_details_comment_delete);
        app.tap("确定删除");
        app.waitFor("the reply gone", () -> !app.screen().contains("张伟回复张伟"));
        assertEquals(1, standIn.server.rows("comment").size());
    }

    @Test
    public void theGanttChartShowsTheTasksAndADayOpensItsDiary() {
        AppDriver app = module("施工日志");
        fileADay(app);
        backToTheWorkTable(app);
        app.tap("进度看板");
        app.waitForActivity(GanttActivity.class);
        // The chart labels the task with the 57% filed in the diary.
        app.waitFor("the chart", () -> app.screen().contains("基础施工(57%)"));
        // From 2026-03-01 to 2027-08-31 is 365 + 183 = 548 days apart, and the span is counted
        // inclusively as 549 days.
        assertTrue(app.screen(), app.screen().contains("开工日期：2026-03-01    完工日期：2027-08-31    工期：549天"));
        // Tapping the first 正常 cell opens the diary of the chart's first day, 2026-03-01.
        app.tap("正常");
        app.waitForActivity(BuilderDiaryDetailsActivity.class);
        app.waitFor("the day's diary", () -> app.screen().contains("2026-03-01施工日志"));
    }

    @Test
    public void aShutdownDayIsSetSeenAndItsCauseEdited() {
        AppDriver app = module("停工设置");
        BuilderSetShutDownActivity calendar = shutDecember16(app);
        // The shutdown mark shows as 停 on its own line in the screen text.
        app.waitFor("the mark", () -> app.screen().contains("\n停\n"));
        app.tap("16");
        SeeShutdownCauseActivity see = app.waitForActivity(SeeShutdownCauseActivity.class);
        assertTrue(app.screen(), app.screen().contains("暴雨"));
        app.click(see, R.id.activity_see_shutdown_cause_button);
        EditorialShutdownCauseActivity editor = app.waitForActivity(EditorialShutdownCauseActivity.class);
        app.type(editor, R.id.activity_editorial_shutdown_cause_content, "暴雨，基坑积水");
        app.click(editor, R.id.activity_editorial_shutdown_cause_button);
        app.waitFor("the open calendar", () -> app.current() == calendar);
        // Editing the cause updates the existing row instead of adding one, so one row holds the
        // new reason.
        List<JsonObject> rows = standIn.server.rows("shutdate");
        assertEquals(1, rows.size());
        assertEquals("2026-12-16 暴雨，基坑积水", rows.get(0).get("shut_date").getAsString() + " " + rows.get(0).get("reason").getAsString());
    }

    @Test
    public void aShutdownDayIsConfirmedInItsDiaryAndThenRefusesAnotherShutdown() {
        AppDriver app = module("停工设置");
        shutDecember16(app);
        backToTheWorkTable(app);
        app.tap("施工日志");
        BuilderDiaryActivity diary = app.waitForActivity(BuilderDiaryActivity.class);
        app.waitFor("the months", () -> app.screen().contains("2026年03月"));
        // the user scrolls down to December
        ((LinearLayoutManager) ((RecyclerView) diary.findViewById(R.id.activity_builder_diary_recycler)).getLayoutManager()).scrollToPositionWithOffset(9, 0);
        app.tap("16");
        app.waitFor("the shutdown's cause", () -> app.screen().contains("当日已设置停工") && app.screen().contains("暴雨"));
        app.tap("填报施工日志");
        BuilderDiaryFillOutActivity fill = app.waitForActivity(BuilderDiaryFillOutActivity.class);
        app.waitFor("the cause", () -> app.screen().contains("暴雨"));
        app.click(fill, R.id.activity_builder_diary_fillout_shut_confirmed);
        // Once the shutdown is confirmed, the progress section is hidden.
        assertFalse(fill.findViewById(R.id.activity_builder_diary_fillout_progress).isShown());
        app.click(fill, R.id.activity_builder_diary_fillout_button);
        app.waitFor("the report", () -> standIn.server.rows("daily").size() == 1 && app.current() == diary);
        // The report for the shutdown day is stored with is_shutdown 1.
        assertEquals("2026-12-16 1", standIn.server.rows("daily").get(0).get("date").getAsString() + " " + standIn.server.rows("daily").get(0).get("is_shutdown"));

        backToTheWorkTable(app);
        app.tap("停工设置");
        app.waitForActivity(BuilderSetShutDownActivity.class);
        app.waitFor("the mark", () -> app.screen().contains("\n停\n"));
        app.tap("16");
        // A day that already has a diary refuses a new shutdown with this toast.
        assertEquals("所选日期已填报施工日志，不可再设置停工", ShadowToast.getTextOfLatestToast());
    }

    /** On the shutdown calendar: sets 16 December to shut down for rain, and returns the calendar. */
    private static BuilderSetShutDownActivity shutDecember16(AppDriver app) {
        // The calendar is captured first so that the test can later check that the same instance
        // is back on top.
        BuilderSetShutDownActivity calendar = app.waitForActivity(BuilderSetShutDownActivity.class);
        app.tap("16");
        EditorialShutdownCauseActivity editor = app.waitForActivity(EditorialShutdownCauseActivity.class);
        app.type(editor, R.id.activity_editorial_shutdown_cause_content, "暴雨");
        app.click(editor, R.id.activity_editorial_shutdown_cause_button);
        // Saving the cause leads to a confirmation, and only 确定停工 completes the shutdown and
        // returns to the calendar.
        app.tap("确定停工");
        app.waitFor("the open calendar", () -> app.current() == calendar);
        return calendar;
    }

    /**
     * Goes back one activity at a time until the work table is on top; this loops without end if
     * the work table is not in the back stack.
     */
    private static void backToTheWorkTable(AppDriver app) {
        while (!(app.current() instanceof ProjectWorkTableActivity)) {
            app.current().onBackPressed();
            // Lets the back press take effect before the loop checks the current activity again.
            app.step();
        }
    }

    /** From the diary: opens 17 March, fills out its task (57 steps up, a photo), adds a task ahead of plan, a worker and the content, and submits. */
    private static void fileADay(AppDriver app) {
        app.waitForActivity(BuilderDiaryActivity.class);
        app.tap("17");
        app.tap("填报施工日志");
        BuilderDiaryFillOutActivity fill = app.waitForActivity(BuilderDiaryFillOutActivity.class);
        app.waitFor("the day's task", () -> app.screen().contains("基础施工"));
        // Each click raises the task's progress by one step, so 57 clicks give the stored progress
        // of 57.
        for (int step = 0; step < 57; step++) app.click(fill, R.id.adapter_builder_diary_fill_out_progress_add);
        app.click(fill, R.id.activity_builder_diary_fillout_progress_add);
        AheadBuilderItemActivity ahead = app.waitForActivity(AheadBuilderItemActivity.class);
        app.waitFor("the tasks ahead of plan", () -> app.screen().contains("主体结构"));
        // Picks the first task listed as ahead of plan, 主体结构, and confirms it.
        app.click(ahead, R.id.adapter_builder_item_ahead_image);
        app.click(ahead, R.id.activity_ahead_builder_item_button);
        app.waitFor("the task ahead", () -> app.current() == fill && app.screen().contains("主体结构"));
        // Adds an empty worker row, which the next two lines fill with a trade and a head count.
        app.click(fill, R.id.activity_builder_diary_fillout_person_add);
        app.type(fill, R.id.adapter_builder_diary_fill_out_person_name, "钢筋工");
        app.type(fill, R.id.adapter_builder_diary_fill_out_person_number, "12");
        app.type(fill, R.id.activity_builder_diary_fillout_content, "绑扎基础钢筋");
        // the user grants what the camera asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.click(fill, R.id.editor_image_file_grid_item_Linear);
        app.tap("水印相机");
        // A photo counts as added once the progress grid has more than one child and the form is
        // back on top.
        app.waitFor("the photo", () -> app.current() == fill
                && ((ViewGroup) fill.findViewById(R.id.adapter_builder_diary_fill_out_progress_gridview)).getChildCount() > 1);
        app.click(fill, R.id.activity_builder_diary_fillout_button);
        app.waitForActivity(BuilderDiaryActivity.class);
    }

    /** Logs in, opens the first project's work table and taps a module on it. */
    private static AppDriver module(String name) {
        // Every test starts from the same logged-in user and the project 滨江花园一期.
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        app.tap("全部项目");
        app.tap("滨江花园一期");
        app.waitFor("the project's name", () -> app.current() instanceof ProjectWorkTableActivity && app.find("滨江花园一期") != null);
        app.tap(name);
        return app;
    }
}
