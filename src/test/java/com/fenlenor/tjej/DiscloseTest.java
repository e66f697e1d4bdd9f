/*
 * Tests the disclosure records of a project: browsing, deleting, creating through the web editor
 * page, editing, and commenting with a photo, people reminders and replies. Each test logs in and
 * opens the list through openList, drives the screens, and checks the brief and comment rows on
 * the StandIn rule's server. The web editor is driven through Robolectric's ShadowWebView: a page
 * load reaching 100% sends the page its data, the file chooser goes through an ACTION_CHOOSER
 * intent whose result is handed back, and the page's content returns as a JSON string to the last
 * evaluated script's callback. dialog, Chooser and find help reach a date picker's year wheel and
 * feed the file chooser.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.project.disclose.DiscloseDetailActivity;
import com.fenlenor.tjej.project.disclose.DiscloseEditActivity;
import com.fenlenor.tjej.project.disclose.DiscloseListActivity;
import com.fenlenor.tjej.project.disclose.DiscloseNewActivity;
import com.fenlenor.tjej.project.disclose.DiscloseSloveActivity;
import com.fenlenor.tjej.qestion.FormSelectionActivity;

/**
 * Runs under Robolectric, with the project on the first tab holding one record, 幕墙施工安全技术交底.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscloseTest {
    /**
     * Each test gets a fresh server whose brief table starts with the one record that the other
     * tests open.
     */
    @Rule public StandIn standIn = new StandIn();

    /** The list, a record's detail, and its deletion by its creator. */
    @Test
    public void browseOpenAndDeleteARecord() {
        AppDriver app = openList();
        app.tap("幕墙施工安全技术交底");
        DiscloseDetailActivity detail = app.waitForActivity(DiscloseDetailActivity.class);
        app.waitFor("the record", () -> app.screen().contains("JD20260302001"));
        // The detail shows the start and end as one range, each to the minute.
        assertTrue(app.screen(), app.screen().contains("2026-03-02 08:00至2026-03-02 10:00"));
        app.click(detail, R.id.but_disclosedetails_delete);
        app.tap("确定删除");
        DiscloseListActivity list = app.waitForActivity(DiscloseListActivity.class);
        // The list's no-data view becoming visible confirms the list reloaded after the delete.
        app.waitFor("the empty list", () -> list.findViewById(R.id.lin_disclose_list_nodata).isShown());
        assertEquals(0, standIn.server.rows("brief").size());
    }

    /** A new record with its time, people, title, and content from the web editor page. */
    @Test
    public void createARecordWithTheWebEditor() {
        AppDriver app = openList();
        app.click(app.current(), R.id.but_disclose_list);
        DiscloseNewActivity form = app.waitForActivity(DiscloseNewActivity.class);
        app.click(form, R.id.lin_disclose_new_start);
        // The start is confirmed with the picker's initial value, untouched.
        app.tap("确定");
        app.click(form, R.id.lin_disclose_new_end);
        // a flick of the year wheel: the end lies a year after the start
        NumberPicker year = (NumberPicker) find(dialog(), x -> x instanceof NumberPicker);
        // Calls the NumberPicker's non-public setValueInternal with notifyChange true, so the
        // value listeners fire as for a user scroll, which setValue would not do.
        ReflectionHelpers.callInstanceMethod(year, "setValueInternal", ReflectionHelpers.ClassParameter.from(int.class, year.getValue() + 1),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        app.tap("确定");
        app.click(form, R.id.lin_disclose_new_person);
        FormSelectionActivity people = app.waitForActivity(FormSelectionActivity.class);
        app.waitFor("the people", () -> app.screen().contains("唐吉建设集团有限公司"));
        // Selecting all people gives the stored users [1,2] checked below.
        app.click(people, R.id.lin_form_all);
        app.click(people, R.id.but_choose_person);
        app.waitForActivity(DiscloseNewActivity.class);
        app.type(form, R.id.edi_disclose_new_title, "屋面防水技术交底");
        app.click(form, R.id.tx_disclose_new_content);

        // The editor page is the host's part: it is handed its data when loaded, offers files
        // through the file chooser, and gives its content back JSON-encoded.
        DiscloseEditActivity editor = app.waitForActivity(DiscloseEditActivity.class);
        WebView web = editor.findViewById(R.id.web_disclose);
        ShadowWebView page = shadowOf(web);
        assertEquals("https://saas.app.example/#/AppTinymce", page.getLastLoadedUrl());
        // Reporting 100% progress is what makes the activity pass the page its data.
        page.getWebChromeClient().onProgressChanged(web, 100);
        // The page is given empty content, a Bearer token, a base URL ending in "/" and the
        // platform 'android', as one setTinymceData call.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript()
                .matches("javascript:setTinymceData\\(\"\",\"Bearer \\w+\",\"http.*/\",'android'\\)"));
        // A one-slot array lets the lambda record the URIs it receives.
        Uri[][] chosen = new Uri[1][];
        // Offering files starts an ACTION_CHOOSER intent, and the result delivered to the editor
        // reaches this callback as the chosen URI.
        page.getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, new Chooser());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen[0][0]);
        app.click(editor, R.id.tx_disclose_edit);
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\\u003Cp>先清理基层\\u003C/p>\"");
        app.waitForActivity(DiscloseNewActivity.class);

        app.click(form, R.id.but_disclose_new);
        app.waitForActivity(DiscloseListActivity.class);
        app.waitFor("the new record", () -> app.screen().contains("屋面防水技术交底"));
        // Row 0 is the existing record, so the new one is row 1.
        JsonObject stored = standIn.server.rows("brief").get(1);
        assertEquals("<p>先清理基层</p>", stored.get("content").getAsString());
        assertEquals("[1,2]", stored.get("users").toString());

        // opened again for editing, its times come back whole, and it saves unchanged
        app.tap("屋面防水技术交底");
        DiscloseDetailActivity detail = app.waitForActivity(DiscloseDetailActivity.class);
        app.waitFor("the record", () -> detail.findViewById(R.id.but_disclosedetails_solve).isShown());
        app.click(detail, R.id.but_disclosedetails_solve);
        DiscloseNewActivity edit = app.waitForActivity(DiscloseNewActivity.class);
        // The first 16 characters of the stored start are "yyyy-MM-dd HH:mm", e.g. "2026-03-02
        // 08:00", and the form must show exactly that.
        assertEquals(stored.get("start").getAsString().substring(0, 16), ((TextView) edit.findViewById(R.id.tx_disclose_new_start)).getText().toString());
        app.click(edit, R.id.but_disclose_new);
        app.waitForActivity(DiscloseListActivity.class);
    }

    /** The form sends the content in the editor's form; an edit that leaves the content alone keeps it whole. */
    @Test
    public void editingOnlyTheTitleKeepsTheContent() {
        AppDriver app = openList();
        app.tap("幕墙施工安全技术交底");
        DiscloseDetailActivity detail = app.waitForActivity(DiscloseDetailActivity.class);
        app.waitFor("the record", () -> app.screen().contains("JD20260302001") && detail.findViewById(R.id.but_disclosedetails_solve).isShown());
        app.click(detail, R.id.but_disclosedetails_solve);
        DiscloseNewActivity form = app.waitForActivity(DiscloseNewActivity.class);
        app.type(form, R.id.edi_disclose_new_title, "幕墙施工安全技术交底（修订）");
        app.click(form, R.id.but_disclose_new);
        app.waitForActivity(DiscloseListActivity.class);
        app.waitFor("the new title", () -> app.screen().contains("（修订）"));
        // Changing only the title leaves the stored HTML exactly as it was.
        assertEquals("<p>高处作业须系安全带</p>", standIn.server.rows("brief").get(0).get("content").getAsString());
    }

    /** A comment with a photo (uploaded to OSS) and reminded people, a reply to it, and its deletion. */
    @Test
    public void commentWithAPhotoAndReply() {
        AppDriver app = openList();
        app.tap("幕墙施工安全技术交底");
        DiscloseDetailActivity detail = app.waitForActivity(DiscloseDetailActivity.class);
        app.waitFor("the record", () -> app.screen().contains("JD20260302001"));
        app.click(detail, R.id.but_disclosedetails_coment);
        DiscloseSloveActivity comment = app.waitForActivity(DiscloseSloveActivity.class);
        app.type(comment, R.id.edi_disclosesolve_details, "已组织班组学习");
        app.click(comment, R.id.editor_image_file_grid_item_Linear);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.tap("水印相机");
        GridView files = comment.findViewById(R.id.grid_disclosesolve);
        // The grid reaching a count of 2 signals that the photo was added.
        app.waitFor("the photo", () -> files.getAdapter().getCount() == 2);
        // This row opens the people picker for the reminded people.
        app.click(comment, R.id.lin_disclosesolve_time);
        FormSelectionActivity people = app.waitForActivity(FormSelectionActivity.class);
        app.waitFor("the people", () -> app.screen().contains("唐吉建设集团有限公司"));
        app.click(people, R.id.lin_form_all);
        app.click(people, R.id.but_choose_person);
        app.waitForActivity(DiscloseSloveActivity.class);
        app.click(comment, R.id.but_disclosesolve);
        app.waitForActivity(DiscloseDetailActivity.class);
        app.waitFor("the comment", () -> app.screen().contains("已组织班组学习"));
        // The reminded people appear as @-prefixed names separated by a comma.
        assertTrue(app.screen(), app.screen().contains("@张伟,@李娜"));

        app.click(detail, R.id.look_comments_question_adapter_hf);
        DiscloseSloveActivity reply = app.waitForActivity(DiscloseSloveActivity.class);
        app.type(reply, R.id.edi_disclosesolve_details, "收到");
        app.click(reply, R.id.but_disclosesolve);
        app.waitForActivity(DiscloseDetailActivity.class);
        app.waitFor("the reply", () -> app.screen().contains("张伟回复张伟"));
        List<JsonObject> comments = standIn.server.rows("comment");
        // The photo is stored in the comment's files with a URL starting "brief/".
        assertTrue(comments.get(0).get("files").toString(), comments.get(0).get("files").toString().contains("\"url\":\"brief/"));
        // The reply is linked to the comment through parent_id.
        assertEquals(comments.get(0).get("id"), comments.get(1).get("parent_id"));

        // Deleting the comment removes its reply too, leaving no comment rows.
        app.click(detail, R.id.lin_look_delete);
        app.tap("确定删除");
        app.waitFor("the thread gone", () -> !app.screen().contains("已组织班组学习"));
        assertEquals(0, standIn.server.rows("comment").size());
    }

    /** Logs in and opens the disclosure records of the project on the first tab, from its work table. */
    private static AppDriver openList() {
        // The project 科技园办公楼 is tapped from the first tab of the main screen.
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        app.tap("科技园办公楼");
        app.waitFor("the project's name", () -> app.current() instanceof ProjectWorkTableActivity && app.find("科技园办公楼") != null);
        app.tap("交底记录");
        app.waitForActivity(DiscloseListActivity.class);
        return app;
    }

    /**
     * Returns the root view of the latest dialog so its picker wheels can be searched.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** What the editor page asks for when it offers a file. */
    private static final class Chooser extends WebChromeClient.FileChooserParams {
        /**
         * Allows several files, images only, without capture; the chooser intent comes from the
         * activity, since createIntent returns null here.
         */
        @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    /** The first shown view in the tree that passes the test. */
    private static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }
}
