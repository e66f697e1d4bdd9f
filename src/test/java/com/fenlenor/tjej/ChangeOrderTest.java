/*
 * Drives the change-order module end to end through the app's screens against the StandIn rule's
 * server, then checks the rows that server stored. Each test either logs in and walks to the
 * project's change list through openChangeList, which also sets the shared app field, or first
 * seeds orders over the API with order and a user token. The tests cover creating with a photo and
 * a quota line, searching, recalling and deleting, approving from a to-do, the status-filtered
 * summary, and picking approvers for a draft. Approval delay and lead time share one signed day
 * count: negative means 延期, positive means 提前.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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

import com.fenlenor.tjej.checks.ProcessActivity;
import com.fenlenor.tjej.main.backlog.backlogOperationSuccessActivity;
import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationApproveActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationCollectActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationDetailsActivity;
import com.fenlenor.tjej.project.change_negotiation.NewChangeAddQuotaActivity;
import com.fenlenor.tjej.project.change_negotiation.NewChangeNegotiationActivity;
import com.fenlenor.tjej.project.search.SearchActivity;
import com.fenlenor.tjej.qestion.FormSeachActivity;
import com.fenlenor.tjej.qestion.FormSelectionActivity;

/**
 * Runs under Robolectric on a screen 1600dp high.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ChangeOrderTest {
    /**
     * Gives each test its own server whose tables the assertions read through rows(name), plus
     * token and post for seeding data as a given user.
     */
    @Rule public StandIn standIn = new StandIn();
    /**
     * Set by openChangeList, or directly in the approver test; every app call in a test depends on
     * it being assigned first.
     */
    private AppDriver app;

    @Test
    public void createSubmitsAnOrderWithAQuotaThroughTheApprovalFlow() {
        // The watermark camera path is only exercised once these permissions are granted, so they
        // are granted before the photo tile is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openChangeList("13800000001", "Zw123456");
        app.tap("新建");
        NewChangeNegotiationActivity form = app.waitForActivity(NewChangeNegotiationActivity.class);
        app.click(form, R.id.editor_image_file_grid_item_Linear);
        app.tap("水印相机");
        // The file grid reaching a count of 2 is the sign that the captured photo was added.
        app.waitFor("the photo", () -> ((GridView) form.findViewById(R.id.adapter_new_change_negotiation_file_gridview)).getCount() == 2);
        // The unit field fills in on its own after the form opens, and the test waits for it
        // before filling anything else.
        app.waitFor("the units", () -> ((TextView) form.findViewById(R.id.activity_new_change_negotiation_unit_content)).length() > 0);
        app.click(form, R.id.activity_new_change_negotiation_reason);
        app.tap("设计变更");
        app.click(form, R.id.activity_new_change_negotiation_impact);
        app.tap("延期");
        // Three days under 延期 is stored as affect_days "-3" (checked below) and shown as "延期3天" in
        // the details.
        app.type(form, R.id.activity_new_change_negotiation_impact_day, "3");
        app.type(form, R.id.adapter_new_change_negotiation_file_content, "一层楼板加厚");
        app.type(form, R.id.activity_new_change_negotiation_instructions, "业主确认");
        app.click(form, R.id.adapter_new_change_negotiation_file_add);
        NewChangeAddQuotaActivity quota = app.waitForActivity(NewChangeAddQuotaActivity.class);
        app.type(quota, R.id.activity_new_change_add_quota_name, "C30混凝土");
        app.type(quota, R.id.activity_new_change_add_quota_unit, "m3");
        app.type(quota, R.id.activity_new_change_add_quota_quantity, "2.5");
        // The amount "1250.5" comes back with two decimals, both in the form's total "1250.50元"
        // and in the stored amount.
        app.type(quota, R.id.activity_new_change_add_quota_amount, "1250.5");
        app.click(quota, R.id.activity_new_change_add_quota_button);
        app.see("变更合计 ：1250.50元");
        app.click(form, R.id.activity_new_change_negotiation_process);
        ProcessActivity flow = app.waitForActivity(ProcessActivity.class);
        app.see("变更审批流程");
        // Picking the flow and confirming it brings its approver onto the form, which the next
        // line sees.
        app.click(flow, R.id.ima_process);
        app.click(flow, R.id.but_process);
        app.see("李娜");
        app.click(form, R.id.activity_new_change_negotiation_submit);
        app.waitForActivity(ChangeNegotiationDetailsActivity.class);
        app.see("待审批");
        app.see("延期3天");
        JsonObject order = standIn.server.rows("change").get(0);
        // Maps each approval row to its enterprise_user_id, so "[2]" means exactly one approver,
        // user 2, taken from the chosen flow.
        assertEquals("[2]", order.get("approves").getAsJsonArray().asList().stream().map(a -> a.getAsJsonObject().get("enterprise_user_id")).toList().toString());
        assertEquals("1250.50", order.get("amount").getAsString());
        String file = order.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString();
        // The item's photo URL must sit under "change/" and equal the key of the first stored OSS
        // object, tying the upload to the item.
        assertTrue(file, file.startsWith("change/") && standIn.server.rows("oss_object").get(0).get("key").getAsString().equals(file));
        assertEquals("-3", order.get("affect_days").getAsString());
        // Submitting creates a job for the approver, user 2, and a message titled 请审批： plus the
        // chosen reason.
        assertEquals(2, standIn.server.rows("job").get(0).get("eu").getAsInt());
        assertEquals("请审批：设计变更", standIn.server.rows("message").get(0).get("title").getAsString());
    }

    @Test
    public void theCreatorBrowsesOpensRecallsAndDeletesHisOrder() throws Exception {
        // Both orders are created by the same user who then logs in, so that user may recall and
        // delete them.
        String zhangwei = standIn.token("zhangwei", "Zw123456", 1);
        order(zhangwei, "设计变更", "2", "1250.50", "-3");
        order(zhangwei, "业主要求", "2", "300", "1");
        ChangeNegotiationActivity list = openChangeList("13800000001", "Zw123456");
        app.see("当前审批人 ：李娜");
        app.see("业主要求");
        app.tap("搜索");
        app.type(app.waitForActivity(SearchActivity.class), R.id.activity_search_edit, "设计");
        app.click(app.current(), R.id.activity_search_button);
        // The search returns to the same list instance, and 业主要求 no longer matching "设计" confirms
        // the filter was applied.
        app.waitFor("the search", () -> app.current() == list && app.find("业主要求") == null);
        app.see("金额:1250.50元");
        app.tap("设计变更");
        app.waitForActivity(ChangeNegotiationDetailsActivity.class);
        app.tap("撤回");
        app.tap("确定撤回");
        // Recalling closes the details and returns to the list, where the order's row then reads
        // 已撤回.
        app.waitFor("the open list", () -> app.current() == list);
        app.tap("已撤回");
        app.waitForActivity(ChangeNegotiationDetailsActivity.class);
        app.tap("删除");
        app.tap("确定删除");
        app.waitFor("the open list", () -> app.current() == list);
        // The list still holds only matches for "设计", so it is empty after the delete even though
        // 业主要求 remains on the server, as the next line checks.
        app.see("暂无数据");
        assertEquals("业主要求", standIn.server.rows("change").get(0).get("title").getAsString());
    }

    /** The details opened from one to-do open again, from a push, for another; that order is passed. */
    @Test
    public void theApproverPassesTheOrderFromHerToDo() throws Exception {
        // The orders are created by another user and routed to approver id 1, the user who then
        // logs in.
        String lina = standIn.token("lina01", "Ln123456", 1);
        order(lina, "设计变更", "1", "1250.50", "-3");
        order(lina, "业主要求", "1", "300", "1");
        app = AppDriver.loggedIn("13800000001", "Zw123456");
        GridView tabs = app.current().findViewById(R.id.grid);
        // Tab index 1 of the main grid is the one holding the 变更洽商 to-dos.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        app.tap("变更洽商");
        app.tap("请审批：业主要求");
        app.waitFor("业主要求's details", () -> app.current() instanceof ChangeNegotiationDetailsActivity && app.find("业主要求") != null);
        // Simulates opening a push: MainActivity is started with an alert whose JSON names the
        // to-do page and the change-order event type, while the first order's details are still
        // open.
        RuntimeEnvironment.getApplication().startActivity(new Intent(app.current(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("alert", "{\"pagename\":\"todoPage\",\"eventType\":\"变更洽商\"}"));
        app.waitFor("the pushed to-do", () -> app.current() instanceof MainActivity && app.find("请审批：设计变更") != null);
        app.tap("请审批：设计变更");
        ChangeNegotiationDetailsActivity details = app.waitForActivity(ChangeNegotiationDetailsActivity.class);
        // The details must now show the second order and no longer the first, so the details
        // screen reloads for the new order rather than keeping the old one.
        app.waitFor("设计变更's details", () -> app.find("设计变更") != null && app.find("业主要求") == null);
        // The right button only reads 审批 once the details have loaded for an approver.
        app.waitFor("审批", () -> ((TextView) details.findViewById(R.id.activity_change_negotiation_details_button_right)).getText().toString().equals("审批"));
        app.click(details, R.id.activity_change_negotiation_details_button_right);
        ChangeNegotiationApproveActivity approve = app.waitForActivity(ChangeNegotiationApproveActivity.class);
        app.click(approve, R.id.activity_change_negotiation_approve_yes);
        app.click(approve, R.id.activity_change_negotiation_approve_button);
        app.waitForActivity(backlogOperationSuccessActivity.class);
        JsonObject order = standIn.server.rows("change").get(0);
        // After the pass the order's state is 2, its first approval reads 通过, and its job is
        // closed with job_status 1.
        assertEquals(2, order.get("state").getAsInt());
        assertEquals("通过", order.get("approves").getAsJsonArray().get(0).getAsJsonObject().get("approve_status").getAsString());
        assertEquals(1, standIn.server.rows("job").get(0).get("job_status").getAsInt());
    }

    @Test
    public void theSummaryAddsUpTheOrdersOfTheChosenStatus() throws Exception {
        String zhangwei = standIn.token("zhangwei", "Zw123456", 1);
        order(zhangwei, "设计变更", "2", "1250.50", "-3");
        order(zhangwei, "业主要求", "2", "300", "1");
        // The approver rejects order id 2 (pass "0"); that is the second one created, 业主要求 for 300
        // with +1 day.
        standIn.post(standIn.token("lina01", "Ln123456", 1), "api/project/change/approve", "project_id", "1", "change_id", "2", "pass", "0", "opinion", "单价偏高");
        openChangeList("13800000001", "Zw123456");
        app.tap("汇总");
        app.waitForActivity(ChangeNegotiationCollectActivity.class);
        // With no filter both orders add up: 1250.50 + 300 = 1550.50, and -3 + 1 = -2 days, shown
        // as 延期2天.
        app.see("金额 ：1550.50元");
        app.see("延期2天");
        app.tap("筛选");
        app.tap("审批不通过");
        app.tap("确定");
        // Filtered to rejected orders, only order 2 remains: 300.00 and +1 day, shown as 提前1天.
        app.see("金额 ：300.00元");
        app.see("提前1天");
    }

    @Test
    public void peoplePickedInTheListAndBySearchStayTheApproversOfADraft() {
        ChangeNegotiationActivity list = openChangeList("13800000001", "Zw123456");
        app.tap("新建");
        NewChangeNegotiationActivity form = app.waitForActivity(NewChangeNegotiationActivity.class);
        app.click(form, R.id.activity_new_change_negotiation_person);
        FormSelectionActivity picker = app.waitForActivity(FormSelectionActivity.class);
        app.tap("唐吉建设集团有限公司");
        app.tap("张伟");
        app.tap("李娜");
        app.click(picker, R.id.but_choose_person);
        // Choosing the logged-in user as an approver is refused with this toast, and the other
        // person picked from the list stays selected.
        assertEquals("审批人不能选自己", ShadowToast.getTextOfLatestToast());
        app.click(form, R.id.activity_new_change_negotiation_person);
        FormSelectionActivity again = app.waitForActivity(FormSelectionActivity.class);
        app.see("唐吉建设集团有限公司");
        app.click(again, R.id.lin_form_selection_seach);
        FormSeachActivity search = app.waitForActivity(FormSeachActivity.class);
        app.type(search, R.id.edi_formseach, "王");
        app.click(search, R.id.tx_formseach);
        app.tap("王强");
        app.click(search, R.id.but_formseach_person);
        // Confirming the picker merges the person found by search with the one already picked from
        // the list.
        app.click(again, R.id.but_choose_person);
        app.see("王强");
        app.click(form, R.id.activity_new_change_negotiation_save);
        app.waitFor("the open list", () -> app.current() == list);
        JsonObject draft = standIn.server.rows("change").get(0);
        assertEquals(0, draft.get("state").getAsInt());
        // Saving keeps the order as a draft with state 0 and both approvers, ids 2 and 4,
        // comma-joined.
        assertEquals("2,4", draft.get("approver_ids").getAsString());
        // Tapping the draft's 待提交 label reopens the form, which must restore both approvers.
        app.tap("待提交");
        app.waitForActivity(NewChangeNegotiationActivity.class);
        app.see("李娜");
        app.see("王强");
    }

    /** Logs in, then from the main screen: the project 滨江花园一期, then 变更洽商 on its work table. */
    private ChangeNegotiationActivity openChangeList(String phone, String password) {
        // Assigns the shared field, so callers may use app after this returns.
        app = AppDriver.loggedIn(phone, password);
        app.tap("特别关注");
        app.tap("施工中");
        app.tap("滨江花园一期");
        // The work table may appear before its content has loaded, so the wait also requires the
        // project's name to be on screen.
        app.waitFor("the project's name", () -> app.current() instanceof ProjectWorkTableActivity && app.find("滨江花园一期") != null);
        app.tap("变更洽商");
        return app.waitForActivity(ChangeNegotiationActivity.class);
    }

    /** Submits an order of 滨江花园一期 over the API (one item with one quota line) to the given approvers. */
    private void order(String token, String title, String approvers, String amount, String days) throws Exception {
        // Sends one request holding a single item with one cost line; the sign of days chooses 延期
        // for negative and 提前 otherwise, so "-3" means three days late and "1" one day early.
        standIn.post(token, "api/project/change/create", "project_id", "1", "target_type", "enterprise", "target_id", "1", "title", title,
                "affect", days.startsWith("-") ? "延期" : "提前", "affect_days", days, "affect_content", "业主确认", "approve_enterprise_user_ids", approvers,
                "items", "[{\"content\":\"一层楼板加厚\",\"files\":[],\"costs\":[{\"name\":\"C30混凝土\",\"unit\":\"m3\",\"quantity\":\"2.50\",\"amount\":\"" + amount + "\"}]}]");
    }
}
