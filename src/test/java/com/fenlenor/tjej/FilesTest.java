/*
 * Drives the app end to end under Robolectric through a project's file area. Each test starts with
 * openProjectFiles, which logs in, grants the runtime permissions and walks from the main screen
 * to ProjectFileDataActivity. The test then acts on the screen through AppDriver and checks the
 * rows that the standIn rule's server recorded. The tests cover folder create, rename and delete,
 * a camera upload after the cached STS key is cleared by its alarm, gallery videos that are played
 * or downloaded and opened, and a project file picked into a start order. tapMore and moreOf find
 * a row's more button by its visible name, while waitForChooser and click avoid a step so that a
 * started chooser Intent is still there to read.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import com.fenlenor.tjej.file_loading.image.ImagePageActivity;
import com.fenlenor.tjej.file_loading.video.VideoPlaybackActivity;
import com.fenlenor.tjej.imagepicker.SelectProjectFileDataActivity;
import com.fenlenor.tjej.main.project.CommenOrderActivity;
import com.fenlenor.tjej.project.ProjectWorkTableActivity;
import com.fenlenor.tjej.project.project_details.ProjectDetailsActivity;
import com.fenlenor.tjej.project.project_file_data.ProjectFileDataActivity;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Util;

/**
 * The fixed screen size decides how many list rows and grid cells get laid out, and the view
 * lookups here, such as moreOf and the grid child indexes, only reach views that exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FilesTest {
    /**
     * A fresh rule for each test; its server field holds the tables (folder, material, oss_object,
     * sts, projects) that the assertions read.
     */
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void projectFoldersAreCreatedOpenedRenamedAndDeleted() {
        AppDriver app = openProjectFiles();
        // The enterprise's template folder opens read-only: no upload button.
        app.tap("企业制度文件");
        app.waitFor("the read-only folder", () -> !app.screen().contains("上传"));
        app.tap("首页");
        app.tap("上传");
        app.tap("新建文件夹");
        typeInDialog(app, R.id.rename_dialog_layout_edittext, "施工图纸");
        app.tap("确定");
        // The dialog's EditText still holds the typed name until it closes, so a match on an
        // EditText does not count; only a plain label with that text ends the wait.
        app.waitFor("the new folder", () -> app.find("施工图纸") != null && !(app.find("施工图纸") instanceof EditText));
        app.tap("施工图纸");
        // Inside the folder the breadcrumb shows its name, and the template folder row is no
        // longer listed.
        app.waitFor("the breadcrumb", () -> app.screen().contains("施工图纸") && !app.screen().contains("企业制度文件"));
        app.tap("首页");
        tapMore(app, "施工图纸");
        app.tap("重命名");
        typeInDialog(app, R.id.rename_dialog_layout_edittext, "竣工图纸");
        app.tap("确定");
        app.waitFor("the renamed folder", () -> app.screen().contains("竣工图纸"));
        tapMore(app, "竣工图纸");
        app.tap("删除");
        app.tap("确定删除");
        app.waitFor("the folder gone", () -> !app.screen().contains("竣工图纸"));
        // The delete must reach the server, not just the list: exactly one folder row remains
        // there afterwards.
        assertEquals(1, standIn.server.rows("folder").size());
    }

    @Test
    public void watermarkPhotoIsUploadedWithARenewedStsKeyViewedRenamedAndDeleted() {
        AppDriver app = openProjectFiles();
        // Half an hour after the start, the alarm drops the STS key fetched then; the upload fetches a new one.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.current().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        app.step();
        // An empty value shows the cached key was cleared before the upload starts, so the upload
        // has to fetch its own.
        assertEquals("", KvDataUtil.GetOSSAccredit());
        app.tap("上传");
        app.tap("上传文件");
        app.tap("水印相机");
        // Waits for both the server row and a list row whose generated name contains IMG_, since
        // the two can arrive at different times.
        app.waitFor("the uploaded photo", () -> standIn.server.rows("material").size() == 1 && app.screen().contains("IMG_"));
        JsonObject object = standIn.server.rows("oss_object").get(0), material = standIn.server.rows("material").get(0);
        String key = object.get("key").getAsString();
        // The object key must be material/ plus 32 lowercase hex characters plus .jpg, and the
        // material row must point at exactly that key with the same size.
        assertTrue(key, key.matches("material/[0-9a-f]{32}\\.jpg"));
        assertEquals(key, material.get("file_url").getAsString());
        assertEquals(object.get("size").getAsInt(), material.get("file_size").getAsInt());
        // Two sts rows: the key fetched at start and the one the upload fetched after the alarm
        // dropped the first.
        assertEquals(2, standIn.server.rows("sts").size());
        app.tap(material.get("name").getAsString());
        ImagePageActivity viewer = app.waitForActivity(ImagePageActivity.class);
        // The pager's position label for the single image it was opened with.
        assertTrue(app.screen().contains("1/1"));
        ViewPager pager = viewer.findViewById(R.id.activity_image_page_viewpager);
        // The photo loads asynchronously from OSS, so the first pager child is polled until it has
        // a drawable.
        app.waitFor("the photo from OSS", () -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        viewer.finish();
        tapMore(app, material.get("name").getAsString());
        app.tap("重命名");
        typeInDialog(app, R.id.rename_dialog_layout_edittext, "现场照片");
        app.tap("确定");
        // The rename keeps the extension: the typed 现场照片 shows as 现场照片.jpg.
        app.waitFor("the renamed photo", () -> app.screen().contains("现场照片.jpg"));
        tapMore(app, "现场照片.jpg");
        app.tap("删除");
        app.tap("确定删除");
        app.waitFor("the photo deleted", () -> standIn.server.rows("material").isEmpty() && !app.screen().contains("现场照片.jpg"));
    }

    @Test
    public void galleryVideosAreUploadedThenPlayedOrDownloadedAndOpened() throws Exception {
        AppDriver app = openProjectFiles();
        // Both videos get the same bytes, so the downloaded file can be compared with this array
        // byte for byte.
        byte[] clip = "a site video".getBytes(StandardCharsets.UTF_8);
        app.tap("上传");
        app.tap("上传文件");
        app.tap("从相册选择");
        // PictureSelector's gallery can't be driven here: it gets the user's choice as its own result Intent.
        Activity gallery = app.current();
        // Hands two LocalMedia items back as the gallery's result; finishing the gallery delivers
        // that result to the activity that started it.
        gallery.setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media(clip, "walk.mp4"), media(clip, "site.3gp")))));
        gallery.finish();
        app.waitFor("both videos listed", () -> app.screen().contains("walk.mp4") && app.screen().contains("site.3gp"));
        // One OSS object for each picked video.
        assertEquals(2, standIn.server.rows("oss_object").size());
        String domain = KvDataUtil.GetOss_domain();

        app.tap("walk.mp4");
        VideoPlaybackActivity player = app.waitForActivity(VideoPlaybackActivity.class);
        // The player's path is the OSS domain followed directly by the material's file_url, with
        // nothing added between them.
        assertEquals(domain + keyOf("walk.mp4"), shadowOf((VideoView) player.findViewById(R.id.activity_video_playback_video)).getVideoPath());
        player.finish();
        // Lets the list become the current screen again before the next click.
        app.step();

        click(app, "site.3gp"); // no step: the host would drop the chooser it starts
        // The chooser wraps the actual Intent in EXTRA_INTENT, so that inner Intent carries the
        // action and the file URI.
        Intent view = waitForChooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download lands at getInnerSDCardPath followed by the file's name.
        File downloaded = new File(Util.getInnerSDCardPath() + "site.3gp");
        // The URI must come from the app's FileProvider authority for that downloaded file.
        assertEquals(FileProvider.getUriForFile(app.current(), "com.fenlenor.tjej.provider", downloaded), view.getData());
        assertArrayEquals(clip, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void projectFileIsPickedIntoAStartOrder() {
        // A different project from the default one, used for the start order.
        AppDriver app = openProjectFiles("城南学校改造");
        app.tap("上传");
        app.tap("上传文件");
        app.tap("水印相机");
        app.waitFor("the photo in the project's files", () -> standIn.server.rows("material").size() == 1);
        String key = standIn.server.rows("material").get(0).get("file_url").getAsString();
        // Two finishes, each with a step, back out of the file list and the work table to the
        // screen that offers 开工.
        app.current().finish();
        app.step();
        app.current().finish();
        app.step();

        app.tap("开工");
        CommenOrderActivity order = app.waitForActivity(CommenOrderActivity.class);
        app.tap("选择时间");
        app.tap("确定");
        GridView grid = order.findViewById(R.id.grid_commen);
        // The last grid cell is the add cell; clicking its inner layout opens the choice of file
        // source.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.editor_image_file_grid_item_Linear).performClick();
        app.step();
        app.tap("项目资料");
        app.waitForActivity(SelectProjectFileDataActivity.class);
        // In the picker, tapping the row's more button selects that file, which the count label
        // then shows.
        tapMore(app, standIn.server.rows("material").get(0).get("name").getAsString());
        app.waitFor("one picked", () -> app.screen().contains("已选：1个文件"));
        app.tap("确定");
        // Two grid items: the picked file plus the add cell.
        app.waitFor("the picked file in the order's grid", () -> grid.getCount() == 2);
        app.tap("提交");
        // The second projects row is this project; it gains start_info once the order is
        // submitted.
        app.waitFor("the project started", () -> standIn.server.rows("projects").get(1).has("start_info"));
        JsonObject start = standIn.server.rows("projects").get(1).getAsJsonObject("start_info");
        // The start info carries the material's stored key, so picking reuses the project's file
        // rather than uploading a new one.
        assertEquals(key, start.getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString());

        app.tap("城南学校改造");
        app.waitForActivity(ProjectWorkTableActivity.class);
        app.see("城南学校改造"); // the title, shown with the project's details that a tile opens with
        app.tap("项目信息");
        RecyclerView details = app.waitForActivity(ProjectDetailsActivity.class).findViewById(R.id.activity_project_details_recycler);
        // The start section is near the end of the recycler and is bound only once scrolled into
        // view, so each poll scrolls to the last item and checks for its grid.
        app.waitFor("the start info", () -> {
            details.scrollToPosition(details.getAdapter().getItemCount() - 1);
            return app.current().findViewById(R.id.grid_commen_date) != null;
        });
        GridView startFiles = app.current().findViewById(R.id.grid_commen_date);
        // One cell, for the single picked photo.
        app.waitFor("its photo", () -> startFiles.getChildCount() == 1);
        startFiles.getChildAt(0).findViewById(R.id.adapter_gridview_image_item_linear).performClick();
        app.waitForActivity(ImagePageActivity.class);
        // The image viewer gets the full URL, the OSS domain followed by the key.
        assertTrue(app.current().getIntent().getStringExtra("image_urls").contains(KvDataUtil.GetOss_domain() + key));
    }

    /** Logs in and opens the files (项目资料) of a project from its work table. */
    private static AppDriver openProjectFiles() {
        return openProjectFiles("滨江花园一期");
    }

    private static AppDriver openProjectFiles(String project) {
        // Every test in this class uses the same account, so the default project and the one given
        // are both visible to it.
        AppDriver app = AppDriver.loggedIn("13800000001", "Zw123456");
        // The user grants what the app asks for (camera, storage, location).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The project list opens at 全部项目 so that either project name can be tapped.
        app.tap("全部项目");
        app.tap(project);
        app.waitForActivity(ProjectWorkTableActivity.class);
        app.see(project); // the title, shown with the project's details that a tile opens with
        app.tap("项目资料");
        app.waitForActivity(ProjectFileDataActivity.class);
        // The template folder row shows that the list has loaded; callers tap rows only after
        // this.
        app.waitFor("the template folder", () -> app.screen().contains("企业制度文件"));
        return app;
    }

    /** A file in the device's gallery, as PictureSelector describes it. */
    private static LocalMedia media(byte[] content, String name) throws IOException {
        // The file is written under DCIM so that its path is a real file the upload can read.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        media.setFileName(name);
        // The MIME subtype is whatever follows the first dot: walk.mp4 gives video/mp4 and
        // site.3gp gives video/3gp.
        media.setMimeType("video/" + name.substring(name.indexOf('.') + 1));
        media.setSize(content.length);
        return media;
    }

    /**
     * Finds the first material row whose name equals the given name and returns its file_url; with
     * no match, get() throws NoSuchElementException.
     */
    private String keyOf(String name) {
        return standIn.server.rows("material").stream().filter(m -> m.get("name").getAsString().equals(name))
                .findFirst().get().get("file_url").getAsString();
    }

    /** Idles the app until it starts a chooser ("open with"), and returns that. */
    private static Intent waitForChooser() throws InterruptedException {
        // A 20-second deadline, polling every 20 ms.
        long end = System.currentTimeMillis() + 20_000;
        for (Intent next; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes each Intent it returns, so started activities that
            // are not a chooser are skipped and lost.
            if ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                return next;
            }
        }
        // Fails the test when no chooser starts before the deadline.
        throw new AssertionError("no chooser was started");
    }

    private static void typeInDialog(AppDriver app, int id, String text) {
        ((EditText) app.dialogView(id)).setText(text);
        // Applies the typed text before the caller taps the confirm button.
        app.step();
    }

    /** Clicks the "more" button of the file row with the given name, once the list shows that row. */
    private static void tapMore(AppDriver app, String name) {
        // A one-element array, because the lambda cannot assign a local variable but can store
        // into an array.
        View[] more = new View[1];
        // Searches the whole current window on each poll, so rows that are bound later are still
        // found.
        app.waitFor("row " + name, () -> (more[0] = moreOf(app.current().getWindow().getDecorView(), name)) != null);
        more[0].performClick();
        // Lets the menu opened by the more button show up before the next tap.
        app.step();
    }

    private static View moreOf(View view, String name) {
        // Invisible views and their subtrees are skipped, so a hidden row with the same name never
        // matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only a full text match counts: 施工图纸 does not match a label 施工图纸2.
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            // The button is looked up under the label's direct parent; if that parent lacks one,
            // the null result lets the search go on through the remaining siblings.
            return ((View) view.getParent()).findViewById(R.id.adapter_project_file_data_item_image_more);
        }
        // The loop condition is also the type check: a plain View never enters the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View more = moreOf(((ViewGroup) view).getChildAt(i), name);
            if (more != null) return more;
        }
        return null;
    }

    /** Waits for a text and clicks it (or its clickable parent) without a step, which would drop a chooser it starts. */
    private static void click(AppDriver app, String text) {
        // Waits until the text is shown and gets its view.
        View v = app.see(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // performClick returns false when no click listener ran, which would otherwise pass
        // silently.
        if (!v.performClick()) throw new AssertionError("nothing happens on a click of " + text);
    }
}
