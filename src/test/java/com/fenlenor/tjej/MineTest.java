/*
 * Robolectric tests that drive the app's "mine" area, its settings, About and the launcher's
 * update offer, and then check both the screens and the rows held by standIn.server. Each test
 * first sets the shared app driver: through mine() or settings() for a logged-in user, or through
 * AppDriver.launch() for a fresh start. It then clicks views by id and waits for the next
 * activity, a toast or a server row. Captcha and SMS steps are answered from the server's own
 * records. publish() and table() reach into the server's private fields and methods by reflection
 * to seed a release or a job row.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenlenor.tjej.mine.AboutActivity;
import com.fenlenor.tjej.mine.CancelLationActivity;
import com.fenlenor.tjej.mine.ChangePassWordActivity;
import com.fenlenor.tjej.mine.ChangePhoneActivity;
import com.fenlenor.tjej.mine.ChangePhoneTypeActivity;
import com.fenlenor.tjej.mine.NewPassWordActivity;
import com.fenlenor.tjej.mine.PhoneConfirmActivity;
import com.fenlenor.tjej.mine.Scan_code_Login_Activity;
import com.fenlenor.tjej.mine.SettingActivity;
import com.fenlenor.tjej.mine.UserNameActivity;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Reg_Graphical_code_Dialog;
import com.fenlenor.tjej.version_upgrade.apkUpgradeDialog;
import com.fenlenor.tjej.webview.CommonWebActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * The account that mine() and settings() log in with, and the number whose last SMS code is
     * read back when a code is requested for it.
     */
    private static final String PHONE = "13800000001";
    @Rule public StandIn standIn = new StandIn();
    /**
     * Null until mine() or AppDriver.launch() assigns it, so every helper that uses it has to run
     * after one of those.
     */
    private AppDriver app;

    /** A photo picked on the avatar row (the picker's answer is given as the user's pick) goes to OSS under user/ and becomes the stored avatar; so does a second one in the same visit. */
    @Test
    public void avatarIsUploadedToOss() throws Exception {
        SettingActivity setting = settings();
        // Granted up front so that the avatar row's click goes straight on to the picker activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String name : new String[] {"me.png", "me2.png"}) {
            // Taken fresh each round, so the wait below needs a new key and the second photo
            // cannot pass on the first upload.
            String before = KvDataUtil.GetAvatar();
            Thread.sleep(900); // the picker takes no tap within 800 ms of the last
            app.click(setting, R.id.rela_head);
            // Whatever activity the click started is taken as the picker; the test answers for it
            // through setResult rather than through its screens.
            Activity picker = app.current();
            File photo = new File(setting.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Three bytes, which the size check at the end expects to find in the stored
                // object.
                out.write("png".getBytes(StandardCharsets.UTF_8));
            }
            LocalMedia media = new LocalMedia();
            media.setPath(photo.getPath());
            media.setRealPath(photo.getPath());
            // putIntentResult packs the list in the form the picker returns, and RESULT_OK makes
            // the settings screen treat it as a pick.
            picker.setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
            picker.finish();
            // Both conditions are needed: the user/ prefix shows an uploaded key, and the
            // comparison with before rules out the previous round's key.
            app.waitFor("the upload", () -> KvDataUtil.GetAvatar().startsWith("user/") && !KvDataUtil.GetAvatar().equals(before));
        }
        // Row index 1 is the second upload's row when the server keeps rows in upload order; its
        // key has to match the avatar stored last.
        JsonObject stored = standIn.server.rows("oss_object").get(1);
        assertEquals(KvDataUtil.GetAvatar(), stored.get("key").getAsString());
        // 3 is the byte length of "png" as written to the file.
        assertEquals(3, stored.get("size").getAsInt());
    }

    /** The username screen sends the new name; the nickname screen has no way in (nothing starts it). */
    @Test
    public void usernameIsChangedOnTheServer() {
        SettingActivity setting = settings();
        app.click(setting, R.id.rela_user_name);
        UserNameActivity name = app.waitForActivity(UserNameActivity.class);
        // The field opens prefilled with the account's current username.
        assertEquals("zhangwei", ((EditText) name.findViewById(R.id.edi_username)).getText().toString());
        app.type(name, R.id.edi_username, "zhangwei_2");
        app.click(name, R.id.lin_username_ok);
        app.waitForActivity(SettingActivity.class);
        assertEquals("用户名设置成功", ShadowToast.getTextOfLatestToast());
        // user(1) reads the server's users row with id 1, the row of the account logged in here.
        assertEquals("zhangwei_2", user(1).get("username").getAsString());
        // The settings screen shows the new name without being reopened.
        assertEquals("zhangwei_2", ((TextView) setting.findViewById(R.id.tx_user_name)).getText().toString());
    }

    /** Captcha, SMS code, new password; the login screen then takes the new one. */
    @Test
    public void passwordIsChangedAndTheNewOneLogsIn() {
        SettingActivity setting = settings();
        app.click(setting, R.id.rela_password);
        ChangePassWordActivity change = app.waitForActivity(ChangePassWordActivity.class);
        // Asking for a code first opens the captcha dialog, and the SMS is only sent once
        // answerCaptcha has answered it.
        app.click(change, R.id.but_passwordcode);
        answerCaptcha();
        // lastSmsCode gives the code the server sent to PHONE, in the way a user would read it off
        // the phone.
        app.type(change, R.id.edi_passwordcode, standIn.server.lastSmsCode(PHONE));
        app.click(change, R.id.lin_password_ok);
        NewPassWordActivity fresh = app.waitForActivity(NewPassWordActivity.class);
        app.type(fresh, R.id.edi_new_password, "Zw654321");
        app.type(fresh, R.id.edi_new_passwordcode, "Zw654321");
        app.click(fresh, R.id.lin_new_password_ok);
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        app.type(login, R.id.activity_login_account, PHONE);
        app.type(login, R.id.activity_login_password, "Zw654321");
        ((CheckBox) login.findViewById(R.id.activity_login_policy_check)).setChecked(true);
        app.click(login, R.id.activity_login_button);
        // Reaching MainActivity shows that the new password was accepted.
        app.waitForActivity(MainActivity.class);
    }

    /** The old number is confirmed by SMS code, the new one by its own code. */
    @Test
    public void phoneIsChangedBySmsCodes() {
        SettingActivity setting = settings();
        app.click(setting, R.id.rela_modify);
        ChangePhoneActivity change = app.waitForActivity(ChangePhoneActivity.class);
        app.click(change, R.id.lin_mine_phone_ok);
        // The confirm click shows a popup of ways to proceed; the SMS option is clicked in the
        // latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rela_change_message).performClick();
        // The click was made outside app.click, so step is called before the next wait.
        app.step();
        ChangePhoneTypeActivity type = app.waitForActivity(ChangePhoneTypeActivity.class);
        app.click(type, R.id.but_phonecode_one);
        answerCaptcha();
        app.type(type, R.id.edi_phonecode_one, standIn.server.lastSmsCode(PHONE));
        app.click(type, R.id.lin_phonetype_one_ok);
        PhoneConfirmActivity confirm = app.waitForActivity(PhoneConfirmActivity.class);
        app.type(confirm, R.id.edi_phoneconfirm, "13900000009");
        app.click(confirm, R.id.but_confirmcode);
        answerCaptcha();
        // This code is read for the new number, because the server sends it there and not to
        // PHONE.
        app.type(confirm, R.id.edi_confirmcode, standIn.server.lastSmsCode("13900000009"));
        app.click(confirm, R.id.lin_phoneconfirm_ok);
        app.waitForActivity(LoginActivity.class);
        assertEquals("手机号码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000009", user(1).get("phone").getAsString());
    }

    /** Logging out leads back to the login screen. */
    @Test
    public void logoutLeadsBackToTheLoginScreen() {
        SettingActivity setting = settings();
        app.click(setting, R.id.lin_login_out);
        // The dialog's dialogutil_negative button is the one that leads on to the login screen.
        dialogClick(R.id.dialogutil_negative);
        app.waitForActivity(LoginActivity.class);
    }

    /** With no open work the account leaves the enterprise. */
    @Test
    public void accountIsCancelled() {
        SettingActivity setting = settings();
        app.click(setting, R.id.rela_cancellation);
        CancelLationActivity cancel = app.waitForActivity(CancelLationActivity.class);
        // Waits for the notice text before tapping next, so the tap does not come before the
        // screen has loaded.
        app.waitFor("the notice", () -> app.screen().contains("《示例应用账号注销须知》"));
        app.click(cancel, R.id.lin_cancel_type_next);
        dialogClick(R.id.dialogutil_negative);
        app.waitForActivity(LoginActivity.class);
        // The members row of user 1; confirmed turning false is what marks the account as gone
        // from the enterprise.
        JsonObject member = standIn.server.rows("members").stream().filter(m -> m.get("user_id").getAsInt() == 1).findFirst().get();
        assertEquals(false, member.get("confirmed").getAsBoolean());
    }

    /** Open work refuses the cancellation. */
    @Test
    public void openWorkRefusesTheCancellation() throws Exception {
        SettingActivity setting = settings();
        JsonObject job = new JsonObject();
        job.addProperty("id", 900);
        job.addProperty("user_id", 1);
        // job_status 0 on a job of user 1 is the open work that the cancellation check finds.
        job.addProperty("job_status", 0);
        // table returns the server's own list, so adding the row here puts it into the server's
        // data.
        table("job").add(job);
        app.click(setting, R.id.rela_cancellation);
        app.waitFor("the refusal", () -> "请先交接当前人员工作，无法注销".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the settings screen is still the current one.
        assertTrue(app.current() instanceof SettingActivity);
    }

    /** About shows the version; a newer release on the server is downloaded and handed to the installer. */
    @Test
    public void aboutChecksForANewVersionAndDownloadsIt() throws Exception {
        Activity main = mine(AppDriver.loggedIn(PHONE, "Zw123456"));
        app.click(main, R.id.rela_mine_about);
        AboutActivity about = app.waitForActivity(AboutActivity.class);
        assertEquals("当前版本2.1.0", ((TextView) about.findViewById(R.id.act_about_code)).getText().toString());
        app.click(about, R.id.chek_newest_version);
        // Before publish() the server holds no newer release, so the check answers with the
        // no-update toast.
        app.waitFor("no news", () -> "当前没有新版本".equals(ShadowToast.getTextOfLatestToast()));
        publish();
        app.click(about, R.id.chek_newest_version);
        app.waitFor("the offer", () -> {
            // Idles the main looper for 100 ms on each check, so the delayed popup gets its chance
            // to show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        View offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("修复若干问题", ((TextView) offer.findViewById(R.id.tx_update_info)).getText().toString());
        // Storage permissions are granted before the download click so that the download goes on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offer.findViewById(R.id.lin_update_new).performClick();
        // started skips any other started intents until it finds a chooser; EXTRA_INTENT holds the
        // view intent, whose APK MIME type is checked.
        Intent install = started(Intent.ACTION_CHOOSER);
        Intent view = install.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    /** On a fresh install, before anyone has logged in, the launcher offers a newer release, downloads it and hands it to the installer. */
    @Test
    public void launcherOffersTheUpdateAndInstallsIt() throws Exception {
        // The release is published before the launch so that the start-up check finds it.
        publish();
        app = AppDriver.launch();
        app.waitFor("the offer", () -> ShadowDialog.getLatestDialog() instanceof apkUpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("修复若干问题", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.apk_upgrade_dialog_content)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialogClick(R.id.apk_upgrade_dialog_yes);
        Intent install = started(Intent.ACTION_CHOOSER);
        assertEquals("application/vnd.android.package-archive", ((Intent) install.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** A skipped release is not offered again at the next start. */
    @Test
    public void skippedUpdateIsNotOfferedAgain() {
        publish();
        app = AppDriver.launch();
        app.waitFor("the offer", () -> ShadowDialog.getLatestDialog() instanceof apkUpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        dialogClick(R.id.apk_upgrade_dialog_no);
        // Declining leads to login; finishing that screen and stepping ends the first run before
        // the second launch.
        app.waitForActivity(LoginActivity.class).finish();
        app.step();
        app = AppDriver.launch();
        app.waitForActivity(LoginActivity.class);
        // The latest dialog is still the first run's, so the second start showed no new upgrade
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() == offer);
    }

    /** A scanned "#saas#" code is sent, and confirming logs the web page in. */
    @Test
    public void scannedCodeLogsInOnTheWeb() {
        Activity main = mine(AppDriver.loggedIn(PHONE, "Zw123456"));
        app.click(main, R.id.mine_scan);
        CaptureActivity scanner = app.waitForActivity(CaptureActivity.class);
        // The scanner's content root is read as a text field at child 0 and a button at child 1;
        // the scan is entered by typing instead of by the camera.
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("web-42#saas#");
        root.getChildAt(1).performClick();
        app.step();
        Scan_code_Login_Activity confirm = app.waitForActivity(Scan_code_Login_Activity.class);
        app.waitFor("the scan", () -> standIn.server.rows("scan").size() == 1);
        // The server stores the scanned text without its "#saas#" suffix.
        assertEquals("web-42", standIn.server.rows("scan").get(0).get("code").getAsString());
        app.click(confirm, R.id.activity_scan_code_login_verify);
        app.waitForActivity(MainActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("confirmed", standIn.server.rows("scan").get(0).get("status").getAsString());
    }

    /** The ICP row of About opens the common web page on the filing site. */
    @Test
    public void icpRowOpensTheWebPage() {
        Activity main = mine(AppDriver.loggedIn(PHONE, "Zw123456"));
        app.click(main, R.id.rela_mine_about);
        AboutActivity about = app.waitForActivity(AboutActivity.class);
        app.click(about, R.id.act_about_icp);
        CommonWebActivity web = app.waitForActivity(CommonWebActivity.class);
        assertEquals("https://beian.miit.gov.cn/#/home",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.activity_common_web_webview)).getLastLoadedUrl());
    }

    /**
     * Takes the driver as the test's app, waits for MainActivity and clicks grid position 3 (view
     * null, id 3) to open the mine page; the step lets the click take effect.
     */
    private Activity mine(AppDriver driver) {
        app = driver;
        Activity main = app.waitForActivity(MainActivity.class);
        ((GridView) main.findViewById(R.id.grid)).performItemClick(null, 3, 3);
        app.step();
        return main;
    }

    private SettingActivity settings() {
        Activity main = mine(AppDriver.loggedIn(PHONE, "Zw123456"));
        app.click(main, R.id.mine_setting);
        return app.waitForActivity(SettingActivity.class);
    }

    /** Reads the captcha of the captcha dialog on screen as a user reads its image, and sends it. */
    private void answerCaptcha() {
        // Of all the dialogs ever shown, keeps the last captcha dialog still on screen; reduce((a,
        // b) -> b) picks the latest.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Reg_Graphical_code_Dialog && d.isShowing()).reduce((a, b) -> b).get();
        // A one-slot array, so that the lambda can hand the key it reads back out.
        String[] key = {""};
        // Polls the dialog's private captcha_key field until it holds a key, that is, once the
        // captcha has been fetched.
        app.waitFor("the captcha", () -> !(key[0] = field(dialog, "captcha_key")).isEmpty());
        ((EditText) dialog.findViewById(R.id.reg_graphical_code_dialog_Edittext)).setText(standIn.server.captchaText(key[0]));
        dialog.findViewById(R.id.reg_graphical_code_dialog_button1).performClick();
        // The dialog closing marks the SMS request as sent.
        app.waitFor("the SMS", () -> !dialog.isShowing());
    }

    private void dialogClick(int id) {
        // performClick returns false when the view has no click listener, which fails the test
        // here instead of letting it hang in a later wait.
        if (!app.dialogView(id).performClick()) throw new AssertionError("no click on the dialog");
        app.step();
    }

    /** Waits until the app hands an intent with this action to the system. */
    private Intent started(String action) throws InterruptedException {
        // A 20-second deadline, polled every 20 ms with the main looper idled each time; started
        // intents with another action are taken off the queue and dropped.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && action.equals(next.getAction())) return next;
            Thread.sleep(20);
        }
        // The failure message carries the current screen text to show where the flow stopped.
        throw new AssertionError("nothing handed to the system; screen:\n" + app.screen());
    }

    private JsonObject user(int id) {
        return standIn.server.rows("users").stream().filter(u -> u.get("id").getAsInt() == id).findFirst().get();
    }

    /** Publishes a release on the stand-in, as its operators would: the version record and the APK in OSS. */
    private void publish() {
        // Reaches the server's private store and its conf object by reflection; the version record
        // is written straight into it.
        JsonObject conf = field(field(standIn.server, "store"), "conf");
        JsonObject record = new JsonObject();
        record.addProperty("version", "2011");
        record.addProperty("force", "0");
        // Points at the server's HTTP port and the bucket named in conf, so the download fetches
        // the object put in below.
        record.addProperty("url", "http://127.0.0.1:" + standIn.server.httpPort() + "/" + conf.get("oss_bucket").getAsString() + "/release/tjej.apk");
        record.addProperty("content", "修复若干问题");
        conf.add("version", record);
        Map<String, byte[]> objects = field(field(standIn.server, "oss"), "objects");
        // The key matches the url's path after the bucket, and the three bytes stand as the file's
        // content.
        objects.put("release/tjej.apk", "apk".getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> table(String name) throws Exception {
        Object store = field(standIn.server, "store");
        Method all = store.getClass().getDeclaredMethod("all", String.class);
        all.setAccessible(true);
        return (List<JsonObject>) all.invoke(store, name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }
}
