package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.project.survey.ProjectAdressMapActivity;
import com.fenlenor.tjej.project.survey.SurveyDetailActivity;
import com.fenlenor.tjej.project.survey.SurveyListActivity;
import com.fenlenor.tjej.project.survey.SurveyModifyRecordActivity;
import com.fenlenor.tjej.project.survey.SurveyNewActivity;
import com.fenlenor.tjej.project.survey.SurveyNewSelectTypeActivity;

/** Site surveys of 科技园办公楼, from its work table, against the stand-in (a tall screen shows whole forms). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SurveyTest {
    /**
     * Starts a new backend before each test and stops it after, so every test sees the same
     * starting rows: one survey already exists, which is why a new survey is row 1.
     */
    @Rule public StandIn standIn = new StandIn();
    /**
     * Set by newSurvey or by the test itself; field, type and tapIn read it, so they work only
     * after one of these has run.
     */
    private AppDriver app;

    /** A new survey of the seed form, saved half-filled, reopened from the list, completed with a photo and submitted. */
    @Test
    public void aSurveyIsCreatedSavedAndSubmitted() {
        // newSurvey leaves the blank form open and returns the list instance, so a later wait can
        // check that saving goes back to that same list.
        SurveyListActivity list = newSurvey();
        type("项目地址", "科技园路8号");
        type("建筑面积", "1200");
        app.tap("框架");
        // 联系人电话 is optional and stays empty.
        app.click(app.current(), R.id.activity_survey_new_save);
        app.waitFor("保存成功", () -> ShadowToast.showedToast("保存成功"));
        app.waitFor("the open list", () -> app.current() == list);
        // Row 0 is the survey that was there before, so row 1 is the one this test saved.
        JsonObject survey = standIn.server.rows("survey").get(1);
        // Saving gives status "1" and keeps the entries under "values"; the typed area is under
        // key "102".
        assertEquals("1", survey.get("status").getAsString());
        assertEquals("1200", survey.getAsJsonObject("values").getAsJsonObject("102").get("value").getAsString());

        // The draft is reopened from the list, and the saved area must show again.
        app.tap("待提交");
        app.waitForActivity(SurveyNewActivity.class);
        app.see("1200");
        app.click(app.current(), R.id.activity_survey_new_next);
        // The date is confirmed as offered, and the check below expects today's date under key
        // "105".
        tapIn(field("踏勘日期"), R.id.adapter_survey_new_fragment_rqsj_linear);
        app.tap("确定");
        tapIn(field("现场照片"), R.id.editor_image_file_grid_item_Linear);
        // The permissions are granted before the camera option is tapped; the wait then needs
        // exactly one oss_object row, which is the uploaded photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.tap("水印相机");
        app.waitFor("the uploaded photo", () -> standIn.server.rows("oss_object").size() == 1);
        // The two options are picked in this order and stored as the JSON array ["学校","地铁"] under
        // key "108".
        tapIn(field("周边设施"), R.id.adapter_survey_new_fragment_xlk_linear);
        app.tap("学校");
        app.tap("地铁");
        app.tap("确定");
        // This is a range, so there are two confirms, one per end; both ends keep today, which
        // gives "today 至 today" under key "109".
        tapIn(field("计划工期"), R.id.adapter_survey_new_fragment_rqsj_linear);
        app.tap("确定");
        app.tap("确定");
        type("备注", "东侧临河");
        app.click(app.current(), R.id.activity_survey_new_next);
        app.waitFor("提交成功", () -> ShadowToast.showedToast("提交成功"));
        app.waitForActivity(SurveyDetailActivity.class);
        app.see("科技园路8号");
        // The row is read again after submitting; the submitted entries are now under "effective"
        // and not "values", and the status is "2".
        survey = standIn.server.rows("survey").get(1);
        JsonObject values = survey.getAsJsonObject("effective");
        assertEquals("2", survey.get("status").getAsString());
        assertEquals("框架", values.getAsJsonObject("103").get("value").getAsString());
        assertEquals(java.time.LocalDate.now().toString(), values.getAsJsonObject("105").get("value").getAsString());
        assertEquals("[\"学校\",\"地铁\"]", values.getAsJsonObject("108").get("value").getAsString());
        assertEquals(java.time.LocalDate.now() + " 至 " + java.time.LocalDate.now(), values.getAsJsonObject("109").get("value").getAsString());
        // The photo's value is a JSON text whose url starts with prjsurvey/.
        assertTrue(values.toString(), values.getAsJsonObject("106").get("value").getAsString().contains("\"url\":\"prjsurvey/"));
    }

    /** The address: the map offers the places around the device, the city list gives the city, a typed search the place. */
    @Test
    public void theAddressIsPickedOnTheMapByCityAndSearch() {
        SurveyListActivity list = newSurvey();
        // Location is granted before the map opens, and the map is then expected to list 人民广场
        // nearby.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tapIn(field("项目地址"), R.id.adapter_survey_new_fragment_dtdw_image);
        ProjectAdressMapActivity map = app.waitForActivity(ProjectAdressMapActivity.class);
        app.see("人民广场");
        // The city list is used twice: first it checks that 北京市 reaches the city header, then 上海市
        // is chosen so the search for 外滩 ends in the address 上海市黄浦区外滩.
        app.click(map, R.id.lin_map_city);
        app.tap("北京市");
        assertEquals("北京市", ((TextView) map.findViewById(R.id.tx_project_adress_city)).getText().toString());
        app.click(map, R.id.lin_map_city);
        app.tap("上海市");
        app.type(map, R.id.edi_map_search, "外滩");
        // A one-element array lets the lambda hand the found view out, because a lambda cannot
        // assign a local variable.
        View[] place = new View[1];
        // The result list may fill later, so the test polls until a visible TextView reads exactly
        // 外滩; it then clicks that view's parent, the result row, not the text itself.
        app.waitFor("the place found", () -> (place[0] = find(map.findViewById(R.id.recy_adress_search),
                x -> x instanceof TextView && ((TextView) x).getText().toString().equals("外滩"))) != null);
        ((View) place[0].getParent()).performClick();
        app.step();
        app.waitForActivity(SurveyNewActivity.class);
        app.see("上海市黄浦区外滩");
        app.click(app.current(), R.id.activity_survey_new_save);
        app.waitFor("保存成功", () -> ShadowToast.showedToast("保存成功"));
        // The address field "101" stores a JSON text with the value, the city and the coordinates;
        // the latitude prefix "31.2" ties it to the place picked.
        String address = standIn.server.rows("survey").get(1).getAsJsonObject("values").getAsJsonObject("101").get("value").getAsString();
        assertTrue(address, address.contains("\"value\":\"上海市黄浦区外滩\"") && address.contains("\"city\":\"上海市\"")
                && address.contains("\"latitude\":\"31.2"));

        app.waitFor("the open list", () -> app.current() == list);
        app.tap("待提交");
        app.waitForActivity(SurveyNewActivity.class);
        // After the delete is confirmed, the app must be back on the same list and the backend
        // must hold only the one survey it started with.
        app.click(app.current(), R.id.activity_survey_new_delete);
        app.tap("确定删除");
        app.waitFor("the draft gone", () -> app.current() == list && standIn.server.rows("survey").size() == 1);
    }

    /** A survey another member submitted, viewed (also after a rotation), edited with a reason for the change, and its change log. */
    @Test
    public void aSubmittedSurveyIsViewedEditedAndItsChangeLogged() {
        // This test skips newSurvey because it opens the survey that is already effective instead
        // of making a new one.
        app = AppDriver.loggedIn("13800000001", "Zw123456");
        app.tap("科技园办公楼");
        app.waitFor("the project's name", () -> app.current() instanceof ProjectWorkTableActivity && app.find("科技园办公楼") != null);
        app.tap("踏勘");
        app.tap("已生效");
        app.waitForActivity(SurveyDetailActivity.class);
        app.see("科技园路8号");
        app.see("1200");
        // The detail screen is recreated by a rotation, and the address must still show
        // afterwards.
        app.rotate();
        app.see("科技园路8号");
        app.click(app.current(), R.id.activity_survey_detail_edit);
        app.waitForActivity(SurveyNewActivity.class);
        // The edit starts only once the loaded 1200 shows in the area field.
        EditText area = (EditText) find(field("建筑面积"), x -> x instanceof EditText);
        app.waitFor("the value", () -> area.getText().toString().equals("1200"));
        // The text is set between gaining and losing focus, the way a user's edit happens, and
        // then the app is stepped.
        area.requestFocus();
        area.setText("1500");
        area.clearFocus();
        app.step();
        type("修改原因", "业主确认扩建");
        app.click(app.current(), R.id.activity_survey_new_next);
        app.click(app.current(), R.id.activity_survey_new_next);
        app.waitFor("提交成功", () -> ShadowToast.showedToast("提交成功"));
        SurveyDetailActivity updated = app.waitForActivity(SurveyDetailActivity.class);
        app.see("1500");
        // The change log shows the field with its old and new value, the reason typed above and
        // who made the change.
        app.click(updated, R.id.activity_survey_detail_record);
        app.waitForActivity(SurveyModifyRecordActivity.class);
        app.see("建筑面积(㎡)“1200” 改成 “1500”");
        app.see("业主确认扩建");
        app.see("修改人：张伟");
    }

    /** Opens the survey list of 科技园办公楼, asks for a new survey and picks the seed form; returns the list. */
    private SurveyListActivity newSurvey() {
        // The wait checks both the screen type and the project's name, so the work table has
        // loaded before 踏勘 is tapped.
        app = AppDriver.loggedIn("13800000001", "Zw123456");
        app.tap("科技园办公楼");
        app.waitFor("the project's name", () -> app.current() instanceof ProjectWorkTableActivity && app.find("科技园办公楼") != null);
        app.tap("踏勘");
        // The list is captured here so the tests can later compare app.current() with this exact
        // instance.
        SurveyListActivity list = app.waitForActivity(SurveyListActivity.class);
        app.tap("新建");
        app.waitForActivity(SurveyNewSelectTypeActivity.class);
        // Picks the seed form by its name and confirms; seeing 项目地址 shows that the form's rows
        // have been drawn.
        app.tap("住宅踏勘表 V1");
        app.tap("确定");
        app.waitForActivity(SurveyNewActivity.class);
        app.see("项目地址");
        return list;
    }

    /** The form row (a list row) of the field whose label starts with the name. */
    private View field(String name) {
        // The climb stops at the direct child of a RecyclerView. A label outside any RecyclerView
        // ends in a ClassCastException once the climb passes the root view, whose parent is not a
        // View.
        View v = app.see(name);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Uses the first visible EditText in the row, then steps so the app picks up the new text.
     */
    private void type(String name, String text) {
        View row = field(name);
        EditText edit = (EditText) find(row, x -> x instanceof EditText);
        edit.setText(text);
        app.step();
    }

    /**
     * findViewById returns null when the row has no view with that id, and the click then throws a
     * NullPointerException.
     */
    private void tapIn(View row, int id) {
        row.findViewById(id).performClick();
        app.step();
    }

    /** The first shown view in the tree that passes the test. */
    private static View find(View view, Predicate<View> test) {
        // A hidden view is skipped together with all its children. A parent is tested before its
        // children, so the outermost match wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (test.test(view)) return view;
        // The instanceof test in the loop condition skips children for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }
}
