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

import androidx.test.platform.app.InstrumentationRegistry;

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

import com.fenlenor.tjej.checks.ProcessActivity;
import com.fenlenor.tjej.main.backlog.backlogOperationSuccessActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationApproveActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationCollectActivity;
import com.fenlenor.tjej.project.change_negotiation.ChangeNegotiationDetailsActivity;
import com.fenlenor.tjej.project.change_negotiation.NewChangeAddQuotaActivity;
import com.fenlenor.tjej.project.change_negotiation.NewChangeNegotiationActivity;
import com.fenlenor.tjej.project.search.SearchActivity;
import com.fenlenor.tjej.qestion.FormSeachActivity;
import com.fenlenor.tjej.qestion.FormSelectionActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ChangeOrderTest {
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

    private void login(String phone, String password) {
        handResultsBack();
        app = AppDriver.loggedIn(phone, password);
    }

    /** The host's part that Robolectric leaves out: an activity that finishes hands its result to the one below it, if that one started it for a result. */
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

    @Test
    public void createSubmitsAnOrderWithAQuotaThroughTheApprovalFlow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openChangeList("13800000001", "Zw123456");
        tap("新建");
        NewChangeNegotiationActivity form = app.waitForActivity(NewChangeNegotiationActivity.class);
        app.click(form, R.id.editor_image_file_grid_item_Linear);
        tap("水印相机");
        app.waitFor("the photo", () -> ((GridView) form.findViewById(R.id.adapter_new_change_negotiation_file_gridview)).getCount() == 2);
        app.waitFor("the units", () -> ((TextView) form.findViewById(R.id.activity_new_change_negotiation_unit_content)).length() > 0);
        app.click(form, R.id.activity_new_change_negotiation_reason);
        tap("设计变更");
        app.click(form, R.id.activity_new_change_negotiation_impact);
        tap("延期");
        app.type(form, R.id.activity_new_change_negotiation_impact_day, "3");
        app.type(form, R.id.adapter_new_change_negotiation_file_content, "一层楼板加厚");
        app.type(form, R.id.activity_new_change_negotiation_instructions, "业主确认");
        app.click(form, R.id.adapter_new_change_negotiation_file_add);
        NewChangeAddQuotaActivity quota = app.waitForActivity(NewChangeAddQuotaActivity.class);
        app.type(quota, R.id.activity_new_change_add_quota_name, "C30混凝土");
        app.type(quota, R.id.activity_new_change_add_quota_unit, "m3");
        app.type(quota, R.id.activity_new_change_add_quota_quantity, "2.5");
        app.type(quota, R.id.activity_new_change_add_quota_amount, "1250.5");
        app.click(quota, R.id.activity_new_change_add_quota_button);
        see("变更合计 ：1250.50元");
        app.click(form, R.id.activity_new_change_negotiation_process);
        ProcessActivity flow = app.waitForActivity(ProcessActivity.class);
        see("变更审批流程");
        app.click(flow, R.id.ima_process);
        app.click(flow, R.id.but_process);
        see("李娜");
        app.click(form, R.id.activity_new_change_negotiation_submit);
        app.waitForActivity(ChangeNegotiationDetailsActivity.class);
        see("待审批");
        see("延期3天");
        JsonObject order = standIn.server.rows("change").get(0);
        assertEquals("[2]", order.get("approves").getAsJsonArray().asList().stream().map(a -> a.getAsJsonObject().get("enterprise_user_id")).toList().toString());
        assertEquals("1250.50", order.get("amount").getAsString());
        String file = order.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(file, file.startsWith("change/") && standIn.server.rows("oss_object").get(0).get("key").getAsString().equals(file));
        assertEquals("-3", order.get("affect_days").getAsString());
        assertEquals(2, standIn.server.rows("job").get(0).get("eu").getAsInt());
        assertEquals("请审批：设计变更", standIn.server.rows("message").get(0).get("title").getAsString());
    }

    @Test
    public void theCreatorBrowsesOpensRecallsAndDeletesHisOrder() throws Exception {
        String zhangwei = token("zhangwei", "Zw123456");
        order(zhangwei, "设计变更", "2", "1250.50", "-3");
        order(zhangwei, "业主要求", "2", "300", "1");
        ChangeNegotiationActivity list = openChangeList("13800000001", "Zw123456");
        see("当前审批人 ：李娜");
        see("业主要求");
        tap("搜索");
        app.type(app.waitForActivity(SearchActivity.class), R.id.activity_search_edit, "设计");
        app.click(app.current(), R.id.activity_search_button);
        app.waitFor("the search", () -> app.current() == list && find("业主要求") == null);
        see("金额:1250.50元");
        tap("设计变更");
        app.waitForActivity(ChangeNegotiationDetailsActivity.class);
        tap("撤回");
        tap("确定撤回");
        toTheOpenList(list);
        tap("已撤回");
        app.waitForActivity(ChangeNegotiationDetailsActivity.class);
        tap("删除");
        tap("确定删除");
        toTheOpenList(list);
        see("暂无数据");
        assertEquals("业主要求", standIn.server.rows("change").get(0).get("title").getAsString());
    }

    @Test
    public void theApproverPassesTheOrderFromHerToDo() throws Exception {
        order(token("lina01", "Ln123456"), "设计变更", "1", "1250.50", "-3");
        login("13800000001", "Zw123456");
        GridView tabs = app.current().findViewById(R.id.grid);
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        tap("变更洽商");
        tap("请审批：设计变更");
        ChangeNegotiationDetailsActivity details = app.waitForActivity(ChangeNegotiationDetailsActivity.class);
        app.waitFor("审批", () -> ((TextView) details.findViewById(R.id.activity_change_negotiation_details_button_right)).getText().toString().equals("审批"));
        app.click(details, R.id.activity_change_negotiation_details_button_right);
        ChangeNegotiationApproveActivity approve = app.waitForActivity(ChangeNegotiationApproveActivity.class);
        app.click(approve, R.id.activity_change_negotiation_approve_yes);
        app.click(approve, R.id.activity_change_negotiation_approve_button);
        app.waitForActivity(backlogOperationSuccessActivity.class);
        JsonObject order = standIn.server.rows("change").get(0);
        assertEquals(2, order.get("state").getAsInt());
        assertEquals("通过", order.get("approves").getAsJsonArray().get(0).getAsJsonObject().get("approve_status").getAsString());
        assertEquals(1, standIn.server.rows("job").get(0).get("job_status").getAsInt());
    }

    @Test
    public void theSummaryAddsUpTheOrdersOfTheChosenStatus() throws Exception {
        String zhangwei = token("zhangwei", "Zw123456");
        order(zhangwei, "设计变更", "2", "1250.50", "-3");
        order(zhangwei, "业主要求", "2", "300", "1");
        post(token("lina01", "Ln123456"), "api/project/change/approve", "project_id", "1", "change_id", "2", "pass", "0", "opinion", "单价偏高");
        openChangeList("13800000001", "Zw123456");
        tap("汇总");
        app.waitForActivity(ChangeNegotiationCollectActivity.class);
        see("金额 ：1550.50元");
        see("延期2天");
        tap("筛选");
        tap("审批不通过");
        tap("确定");
        see("金额 ：300.00元");
        see("提前1天");
    }

    @Test
    public void peoplePickedInTheListAndBySearchStayTheApproversOfADraft() {
        ChangeNegotiationActivity list = openChangeList("13800000001", "Zw123456");
        tap("新建");
        NewChangeNegotiationActivity form = app.waitForActivity(NewChangeNegotiationActivity.class);
        app.click(form, R.id.activity_new_change_negotiation_person);
        FormSelectionActivity picker = app.waitForActivity(FormSelectionActivity.class);
        tap("唐吉建设集团有限公司");
        tap("张伟");
        tap("李娜");
        app.click(picker, R.id.but_choose_person);
        assertEquals("审批人不能选自己", ShadowToast.getTextOfLatestToast());
        app.click(form, R.id.activity_new_change_negotiation_person);
        FormSelectionActivity again = app.waitForActivity(FormSelectionActivity.class);
        see("唐吉建设集团有限公司");
        app.click(again, R.id.lin_form_selection_seach);
        FormSeachActivity search = app.waitForActivity(FormSeachActivity.class);
        app.type(search, R.id.edi_formseach, "王");
        app.click(search, R.id.tx_formseach);
        tap("王强");
        app.click(search, R.id.but_formseach_person);
        app.click(again, R.id.but_choose_person);
        see("王强");
        app.click(form, R.id.activity_new_change_negotiation_save);
        toTheOpenList(list);
        JsonObject draft = standIn.server.rows("change").get(0);
        assertEquals(0, draft.get("state").getAsInt());
        assertEquals("2,4", draft.get("approver_ids").getAsString());
        tap("待提交");
        app.waitForActivity(NewChangeNegotiationActivity.class);
        see("李娜");
        see("王强");
    }

    /** Logs in, then from the main screen: the project 滨江花园一期, then 变更洽商 on its work table. */
    private ChangeNegotiationActivity openChangeList(String phone, String password) {
        login(phone, password);
        tap("特别关注");
        tap("施工中");
        tap("滨江花园一期");
        tap("变更洽商");
        return app.waitForActivity(ChangeNegotiationActivity.class);
    }

    /** The system's part for the list's singleTask launch mode: the list route clears what stands above the open list and hands it the intent. */
    private void toTheOpenList(ChangeNegotiationActivity list) {
        app.waitFor("the list route", () -> app.current() instanceof ChangeNegotiationActivity && app.current() != list);
        Activity routed = app.current();
        while (app.current() != list) {
            app.current().finish();
            app.step();
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(list, routed.getIntent());
        app.step();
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

    /** Submits an order of 滨江花园一期 over the API (one item with one quota line) to the given approvers. */
    private void order(String token, String title, String approvers, String amount, String days) throws Exception {
        post(token, "api/project/change/create", "project_id", "1", "target_type", "enterprise", "target_id", "1", "title", title,
                "affect", days.startsWith("-") ? "延期" : "提前", "affect_days", days, "affect_content", "业主确认", "approve_enterprise_user_ids", approvers,
                "items", "[{\"content\":\"一层楼板加厚\",\"files\":[],\"costs\":[{\"name\":\"C30混凝土\",\"unit\":\"m3\",\"quantity\":\"2.50\",\"amount\":\"" + amount + "\"}]}]");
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
