/*
 * Drives the inspection and acceptance screens of one project under Robolectric, mixing API calls
 * made as a given account with UI steps taken by the logged-in user. Tests that need an existing
 * inspection first post it through inspect with a token from standIn; openList then logs in and
 * walks to CheckAcceptActivity, and that activity instance later shows when a screen has returned
 * to the list. Form tests grant camera, location and storage permissions, pick the approval flow
 * through pickFlow, and some wait for the cached STS key before saving or submitting. Each test
 * ends by checking the rows the standIn server holds, such as inspect, oss_object and job.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.fenlenor.tjej.checks.CheckAcceptActivity;
import com.fenlenor.tjej.checks.CheckAcceptDetailActivity;
import com.fenlenor.tjej.checks.CheckAcceptNewActivity;
import com.fenlenor.tjej.checks.CheckApproveActivity;
import com.fenlenor.tjej.checks.ProcessActivity;
import com.fenlenor.tjej.main.backlog.backlogOperationSuccessActivity;
import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.utils.KvDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Inspections and acceptance (验收管理) of the project 滨江花园一期, driven from the login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InspectionTest {
    /**
     * A fresh rule for each test; its server and its token and post helpers set up the data that
     * the UI then shows.
     */
    @Rule public StandIn standIn = new StandIn();
    /**
     * Set by openList, or directly in the approver test, and used by every helper below.
     */
    private AppDriver app;

    /** The creator sees his inspection in the list, opens it, recalls it, then deletes it. */
    @Test
    public void theCreatorBrowsesOpensRecallsAndDeletesHisInspection() throws Exception {
        // Approver id 2 is a different account from the one that logs in, so the creator sees the
        // inspection as waiting on someone else.
        inspect(standIn.token("zhangwei", "Zw123456", 1), "2");
        CheckAcceptActivity list = openList("13800000001", "Zw123456");
        app.see("待验收");
        app.see("当前验收人:李娜");
        app.tap("一层钢筋隐蔽验收");
        app.waitForActivity(CheckAcceptDetailActivity.class);
        app.see("YS");
        app.see("发起人：张伟");
        app.see("验收人：李娜");
        app.tap("撤回");
        app.tap("确定撤回");
        // The list kept from openList is compared by identity, so the wait ends only when the
        // detail screen has finished back to that same instance.
        app.waitFor("the list", () -> app.current() == list);
        app.see("已撤回");
        app.tap("一层钢筋隐蔽验收");
        app.waitForActivity(CheckAcceptDetailActivity.class);
        app.see("撤回人：张伟");
        app.tap("删除");
        app.tap("确定删除");
        app.waitFor("the list", () -> app.current() == list);
        // Empty-list text, after the delete has removed the inspection's last row.
        app.see("暂无数据");
        assertTrue(standIn.server.rows("inspect").isEmpty());
    }

    /** A new inspection with a photo and the approval flow is submitted to its approver. */
    @Test
    public void aNewInspectionWithAPhotoGoesThroughTheApprovalFlow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckAcceptActivity list = openList("13800000001", "Zw123456");
        app.tap("新建");
        CheckAcceptNewActivity form = app.waitForActivity(CheckAcceptNewActivity.class);
        // Submitting an empty form shows the validation order: the item name is checked before the
        // approver.
        app.click(form, R.id.but_checknew);
        assertEquals("请输入验收项", ShadowToast.getTextOfLatestToast());
        app.type(form, R.id.edi_checknew_name, "一层钢筋隐蔽验收");
        app.type(form, R.id.edi_checknew_details, "钢筋间距复核");
        app.click(form, R.id.but_checknew);
        assertEquals("请选择验收人", ShadowToast.getTextOfLatestToast());
        // The add cell of the photo grid, which opens the choice of source.
        app.click(form, R.id.editor_image_file_grid_item_Linear);
        app.tap("水印相机");
        // Two items: the new photo plus the add cell.
        app.waitFor("the photo", () -> ((GridView) form.findViewById(R.id.grid_checknew)).getCount() == 2);
        pickFlow();
        // The flow lists the user as one of its steps, and the app refuses that step with this
        // toast while keeping the other approver shown below.
        assertEquals("审批人不能选自己", ShadowToast.getTextOfLatestToast());
        app.see("李娜");
        app.click(form, R.id.but_checknew);
        app.waitFor("the list", () -> app.current() == list);
        app.see("当前验收人:李娜");
        JsonObject inspection = standIn.server.rows("inspect").get(0);
        assertEquals("标准验收流程", inspection.get("approve_name").getAsString());
        // Only approver id 2 is sent, so the refused step is not part of the submission.
        assertEquals("2", inspection.get("approver_ids").getAsString());
        String file = inspection.getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString();
        // The photo was uploaded under an inspect/ key, and the inspection stores exactly the key
        // of the first OSS object.
        assertTrue(file, file.startsWith("inspect/") && standIn.server.rows("oss_object").get(0).get("key").getAsString().equals(file));
        // A job row is created for the approver, with eu set to the approver's id 2.
        assertEquals(2, standIn.server.rows("job").get(0).get("eu").getAsInt());
    }

    /** A draft saved with a title and a photo, reopened from the list with both, given a flow and submitted. */
    @Test
    public void aSavedDraftIsReopenedAndSubmitted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CheckAcceptActivity list = openList("13800000001", "Zw123456");
        app.tap("新建");
        CheckAcceptNewActivity form = app.waitForActivity(CheckAcceptNewActivity.class);
        app.type(form, R.id.edi_checknew_name, "一层钢筋隐蔽验收");
        app.click(form, R.id.editor_image_file_grid_item_Linear);
        app.tap("水印相机");
        app.waitFor("the photo", () -> ((GridView) form.findViewById(R.id.grid_checknew)).getCount() == 2);
        // With the key cached, the save can upload the photo at once instead of waiting for a
        // fetch.
        waitForTheStsKey();
        app.click(form, R.id.but_checknew_save);
        app.waitFor("the list", () -> app.current() == list);
        // The list label for a saved draft.
        app.see("待提交");
        String file = standIn.server.rows("inspect").get(0).getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(file, file.startsWith("inspect/") && standIn.server.rows("oss_object").get(0).get("key").getAsString().equals(file));
        app.tap("一层钢筋隐蔽验收");
        CheckAcceptNewActivity draft = app.waitForActivity(CheckAcceptNewActivity.class);
        assertEquals("一层钢筋隐蔽验收", ((TextView) draft.findViewById(R.id.edi_checknew_name)).getText().toString());
        // The reopened draft shows its photo plus the add cell.
        assertEquals(2, ((GridView) draft.findViewById(R.id.grid_checknew)).getCount());
        app.see("删除");
        pickFlow();
        app.click(draft, R.id.but_checknew);
        app.waitFor("the list", () -> app.current() == list);
        app.see("当前验收人:李娜");
        // Submitting the draft updates the same row rather than adding one, and its state becomes
        // 1.
        assertEquals(1, standIn.server.rows("inspect").size());
        assertEquals(1, standIn.server.rows("inspect").get(0).get("state").getAsInt());
    }

    /** The creator resubmits an inspection its approver rejected, with the same title and photo. */
    @Test
    public void aRejectedInspectionIsSubmittedAgain() throws Exception {
        // Extra field pairs are appended to the create call; here inspect_files gives one file
        // whose url is inspect/a.jpg.
        inspect(standIn.token("zhangwei", "Zw123456", 1), "2", "inspect_files", "[{\"url\":\"inspect/a.jpg\",\"name\":\"a\",\"type\":\"jpg\",\"size\":3}]");
        // The approver account rejects it over the API: pass 0 with an opinion.
        standIn.post(standIn.token("lina01", "Ln123456", 1), "api/project/inspect/approve", "project_id", "1", "inspect_id", "1", "pass", "0", "opinion", "钢筋间距超差");
        openList("13800000001", "Zw123456");
        app.tap("一层钢筋隐蔽验收");
        app.waitForActivity(CheckAcceptDetailActivity.class);
        app.see("验收不合格");
        app.see("意见：钢筋间距超差");
        app.see("删除");
        app.tap("再次发起");
        CheckAcceptNewActivity form = app.waitForActivity(CheckAcceptNewActivity.class);
        assertEquals("一层钢筋隐蔽验收", ((TextView) form.findViewById(R.id.edi_checknew_name)).getText().toString());
        pickFlow();
        waitForTheStsKey();
        app.click(form, R.id.but_checknew);
        app.waitForActivity(CheckAcceptActivity.class);
        // Resubmitting moves the same row back to state 1.
        app.waitFor("submitted again", () -> standIn.server.rows("inspect").get(0).get("state").getAsInt() == 1);
        // The list must show the new status and no longer the rejected one before it counts as
        // reloaded.
        app.waitFor("the list reloaded", () -> app.find("待验收") != null && app.find("验收不合格") == null);
        // The resubmission keeps the original file key, so nothing was uploaded again.
        assertEquals("inspect/a.jpg", standIn.server.rows("inspect").get(0).getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString());
        // A new approval entry starts as 待审批.
        assertEquals("待审批", standIn.server.rows("inspect").get(0).getAsJsonArray("approves").get(0).getAsJsonObject().get("approve_status").getAsString());
    }

    /** The approver passes an inspection from her to-do list and lands on the success page. */
    @Test
    public void theApproverPassesAnInspectionFromHerToDo() throws Exception {
        // Approver id 1, so the account that logs in next finds this inspection in its to-do list.
        inspect(standIn.token("lina01", "Ln123456", 1), "1");
        app = AppDriver.loggedIn("13800000001", "Zw123456");
        GridView tabs = app.current().findViewById(R.id.grid);
        // Switches the main screen to its second tab by clicking the grid item at position 1.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        app.tap("验收管理");
        app.tap("请审批：一层钢筋隐蔽验收");
        app.waitForActivity(CheckAcceptDetailActivity.class);
        app.tap("审批");
        CheckApproveActivity approve = app.waitForActivity(CheckApproveActivity.class);
        app.click(approve, R.id.ima_checkapprove_yes);
        app.click(approve, R.id.but_checkapprove);
        app.waitForActivity(backlogOperationSuccessActivity.class);
        JsonObject inspection = standIn.server.rows("inspect").get(0);
        // Passing sets the inspection's state to 2, and the approval entry reads 通过.
        assertEquals(2, inspection.get("state").getAsInt());
        assertEquals("通过", inspection.getAsJsonArray("approves").get(0).getAsJsonObject().get("approve_status").getAsString());
        // The approver's job is marked done with job_status 1.
        assertEquals(1, standIn.server.rows("job").get(0).get("job_status").getAsInt());
    }

    /** From the details, a rejection needs an opinion, goes out with two photos, and the details then show it. */
    @Test
    public void aRejectionFromTheDetailsNeedsAnOpinion() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        inspect(standIn.token("lina01", "Ln123456", 1), "1");
        openList("13800000001", "Zw123456");
        app.tap("一层钢筋隐蔽验收");
        CheckAcceptDetailActivity details = app.waitForActivity(CheckAcceptDetailActivity.class);
        app.tap("审批");
        CheckApproveActivity approve = app.waitForActivity(CheckApproveActivity.class);
        app.click(approve, R.id.but_checkapprove);
        // Validation order on the approval form: the pass or fail choice is checked first, then
        // the opinion.
        assertEquals("请选择验收结果", ShadowToast.getTextOfLatestToast());
        app.click(approve, R.id.ima_checkapprove_no);
        app.click(approve, R.id.but_checkapprove);
        assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
        app.type(approve, R.id.edi_checkapprove_details, "钢筋间距超差");
        GridView grid = approve.findViewById(R.id.grid_checkapprove);
        // Adds two photos one at a time, each through the add cell, which is always the grid's
        // last child.
        for (int photos = 1; photos <= 2; photos++) {
            grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.editor_image_file_grid_item_Linear).performClick(); // the add cell
            app.tap("水印相机");
            // A final copy for the lambda; the count is the photos so far plus the add cell.
            int shown = photos + 1;
            app.waitFor("the photo", () -> grid.getCount() == shown);
        }
        waitForTheStsKey();
        app.click(approve, R.id.but_checkapprove);
        app.waitFor("the details", () -> app.current() == details);
        app.see("验收不合格");
        app.see("意见：钢筋间距超差");
        // After a rejection the details no longer offer the solve button.
        assertEquals(View.GONE, details.findViewById(R.id.but_checkdetail_solve).getVisibility());
        // A rejection sets state 3, and both photos are stored on the approval entry rather than
        // on the inspection.
        assertEquals(3, standIn.server.rows("inspect").get(0).get("state").getAsInt());
        assertEquals(2, standIn.server.rows("inspect").get(0).getAsJsonArray("approves").get(0).getAsJsonObject().getAsJsonArray("files").size());
    }

    // ---- driving the screens

    /** Logs in, then from the main screen: the project 滨江花园一期, then 验收管理 on its work table. */
    private CheckAcceptActivity openList(String phone, String password) {
        // Logs in again for each call, replacing any earlier driver.
        app = AppDriver.loggedIn(phone, password);
        app.tap("特别关注");
        app.tap("施工中");
        app.tap("滨江花园一期");
        app.waitForActivity(ProjectWorkTableActivity.class);
        // Seeing the title confirms the work table has loaded before its tile is tapped.
        app.see("滨江花园一期"); // the title, shown with the project's details that a tile opens with
        app.tap("验收管理");
        // Returned so tests can later check by identity that a screen has returned to this list.
        return app.waitForActivity(CheckAcceptActivity.class);
    }

    /** 选择流程 on the form: the flow 标准验收流程 (李娜, then the user himself) is picked. */
    private void pickFlow() {
        // Opens the flow picker from whichever form is current.
        app.tap("选择流程");
        ProcessActivity flow = app.waitForActivity(ProcessActivity.class);
        app.see("验收人：李娜");
        // Selects the flow, then confirms it back onto the form.
        app.click(flow, R.id.ima_process);
        app.click(flow, R.id.but_process);
    }

    /** The STS key MainActivity fetches is cached, so OSSClientUtil answers at once, as it does once the app has run a while. */
    private void waitForTheStsKey() {
        // Polls the cached key until it is non-empty, so later uploads skip fetching a new key.
        app.waitFor("the STS key", () -> !KvDataUtil.GetOSSAccredit().isEmpty());
    }

    // ---- another user acting through the stand-in's API

    /** Submits the inspection 一层钢筋隐蔽验收 of 滨江花园一期 over the API to the given approvers. */
    private void inspect(String token, String approvers, String... more) throws Exception {
        // The fields alternate name and value; approve_enterprise_user_ids takes the given ids as
        // a single string.
        List<String> fields = new ArrayList<>(Arrays.asList("project_id", "1", "title", "一层钢筋隐蔽验收", "description", "钢筋间距复核",
                "approve_name", "标准验收流程", "approve_enterprise_user_ids", approvers));
        // Extra pairs from the caller are appended after the fixed fields.
        fields.addAll(Arrays.asList(more));
        // Posts to the create endpoint as the account the token belongs to, outside the UI.
        standIn.post(token, "api/project/inspect/create", fields.toArray(new String[0]));
    }
}
