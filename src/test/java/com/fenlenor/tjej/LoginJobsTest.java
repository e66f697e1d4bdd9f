/*
 * Drives the login screens end to end under Robolectric. Each test launches the app through
 * AppDriver, types into views by resource id, clicks, and then waits until a condition holds: a
 * screen text, a toast, a dialog, an activity on top or a row in the StandIn server's tables.
 * Private helpers share the repeated steps. logIn fills the form. openCaptcha and sendCode pass
 * the picture check with the server's own answer for the dialog's key, and the SMS code is read
 * back from the server before it is typed. Results are checked through the values KvDataUtil
 * stores after login or through the activity reached.
 */
package com.fenlenor.tjej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenlenor.tjej.login.enterprise.SelectEnterpriseActivity;
import com.fenlenor.tjej.login.first.UserFirstActivity;
import com.fenlenor.tjej.login.forgot_password.ForgotPasswordActivity;
import com.fenlenor.tjej.login.forgot_password.SetNewPasswordActivity;
import com.fenlenor.tjej.mine.PrivacyActivity;
import com.fenlenor.tjej.utils.KvDataUtil;
import com.fenlenor.tjej.utils.Reg_Graphical_code_Dialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of getting into the app: logins, SMS code, register, reset, enterprise, stored login, links, MQTT. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * A JUnit rule, made anew for each test. Its server field supplies captcha answers, sent SMS
     * codes, table rows and the MQTT client count. Helpers that read it, such as sendCode, are
     * therefore instance methods.
     */
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void usernameAndPasswordLeadToTheMainScreen() {
        // The stored phone and enterprise id are checked rather than the typed username. Neither
        // of them was entered, so the login must have stored them itself.
        AppDriver.loggedIn("liuyang", "Ly123456");
        assertEquals("13800000006", KvDataUtil.GetPhone());
        assertEquals("2", KvDataUtil.GetEnterprise_id());
    }

    @Test
    public void wrongLoginsAreRefusedOnTheScreenWith400ThenWithTheRemainingTries() {
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        // A username starting with a digit gets only a toast, not the wrong-credentials dialog
        // that follows.
        logIn(app, login, "1abcdef", "Zw123456");
        assertEquals("请输入正确的用户名", ShadowToast.getTextOfLatestToast());
        // Seven wrong passwords for the same username. After each one the wrong-credentials dialog
        // is waited for and closed with its positive button, so the next try starts with no dialog
        // open.
        for (int failed = 1; failed <= 7; failed++) {
            logIn(app, login, "zhangwei", "wrong1234");
            app.waitFor("the 400 dialog", () -> app.screen().contains("账号或密码错误"));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogutil_positive).performClick();
        }
        // The eighth wrong try uses the phone number of the account that LoginTest logs into, and
        // the reply changes to the dialog counting 3 tries left. The wording already suggests the
        // SMS code login instead.
        logIn(app, login, "13800000001", "wrong1234");
        app.waitFor("the dialog of the remaining tries", () -> app.screen().contains("今日还有3次错误机会，建议使用验证码登录"));
    }

    @Test
    public void smsCodeLoginAsksTheCaptchaAgainWhenItIsWrong() {
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        // Switches the form to the SMS code login before its account field is filled.
        app.click(login, R.id.activity_login_ToggleLogin);
        app.type(login, R.id.activity_login_code_account, "13800000003");
        Reg_Graphical_code_Dialog dialog = openCaptcha(app, login, R.id.activity_login_get_code);
        // The first captcha key is kept so that the wait below can tell when a different captcha
        // has been loaded.
        String first = captchaKey(dialog);
        // A wrong answer. The dialog must stay open, show the error text and fetch a new captcha.
        answerCaptcha(app, dialog, "0000");
        app.waitFor("a fresh captcha", () -> !captchaKey(dialog).equals(first));
        assertEquals("图形验证码错误", ((TextView) dialog.findViewById(R.id.reg_graphical_code_dialog_Text)).getText().toString());
        // Answers with the server's text for the new key, not the first one.
        answerCaptcha(app, dialog, standIn.server.captchaText(captchaKey(dialog)));
        // Both conditions must hold: the server has recorded an SMS for the phone, and the captcha
        // dialog has closed. Only after that is the resend label on the get-code button checked.
        app.waitFor("the code sent", () -> standIn.server.lastSmsCode("13800000003") != null && !dialog.isShowing());
        assertTrue(((TextView) login.findViewById(R.id.activity_login_get_code)).getText().toString().startsWith("重新获取"));
        app.type(login, R.id.activity_login_code_password, standIn.server.lastSmsCode("13800000003"));
        ((CheckBox) login.findViewById(R.id.activity_login_policy_check)).setChecked(true);
        app.click(login, R.id.activity_login_button);
        app.waitForActivity(MainActivity.class);
        // The stored user name shows that the SMS login chose the account behind the phone number
        // typed.
        assertEquals("wangqiang", KvDataUtil.GetUserName());
    }

    @Test
    public void aNewAccountRegistersAndLogsIn() {
        AppDriver app = AppDriver.launch();
        app.click(app.waitForActivity(LoginActivity.class), R.id.activity_login_reg);
        RegisterActivity register = app.waitForActivity(RegisterActivity.class);
        app.type(register, R.id.activity_register_phone, "13900000009");
        // The captcha opens from the register screen's own get-code button. sendCode then answers
        // it and waits until the code has been sent.
        sendCode(app, openCaptcha(app, register, R.id.activity_register_get_code), "13900000009");
        app.type(register, R.id.activity_register_code, standIn.server.lastSmsCode("13900000009"));
        app.type(register, R.id.activity_register_password_edit1, "New12345");
        app.type(register, R.id.activity_register_password_edit2, "New12345");
        ((CheckBox) register.findViewById(R.id.activity_register_policy_check)).setChecked(true);
        app.click(register, R.id.activity_register_button);
        // The success toast is awaited before the login screen, which is the screen the register
        // flow returns to.
        app.waitFor("注册成功", () -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        // The server's users table must now hold a row with the new phone.
        assertTrue(standIn.server.rows("users").stream().anyMatch(u -> u.get("phone").getAsString().equals("13900000009")));
        logIn(app, login, "13900000009", "New12345");
        // The new account belongs to no enterprise yet: the chooser opens with an empty list.
        app.waitForActivity(SelectEnterpriseActivity.class);
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneLogsIn() {
        AppDriver app = AppDriver.launch();
        app.click(app.waitForActivity(LoginActivity.class), R.id.activity_login_forgotPassword);
        ForgotPasswordActivity forgot = app.waitForActivity(ForgotPasswordActivity.class);
        app.type(forgot, R.id.activity_forgot_password_phone, "13800000001");
        sendCode(app, openCaptcha(app, forgot, R.id.activity_forgot_password_get_code), "13800000001");
        app.type(forgot, R.id.activity_forgot_password_code, standIn.server.lastSmsCode("13800000001"));
        // Submits the phone and the SMS code, and the new-password screen follows.
        app.click(forgot, R.id.activity_forgot_password_button);
        SetNewPasswordActivity set = app.waitForActivity(SetNewPasswordActivity.class);
        app.type(set, R.id.activity_set_new_password_edit1, "Reset123");
        app.type(set, R.id.activity_set_new_password_edit2, "Reset123");
        app.click(set, R.id.activity_set_new_password_button);
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        // The same toast text appears after the password set on a first login.
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The old password must now bring the wrong-credentials dialog. This shows the server
        // replaced it before the new password is tried.
        logIn(app, login, "13800000001", "Zw123456");
        app.waitFor("the old password refused", () -> app.screen().contains("账号或密码错误"));
        logIn(app, login, "13800000001", "Reset123");
        app.waitForActivity(MainActivity.class);
    }

    @Test
    public void aUserOfSeveralEnterprisesChoosesOne() {
        AppDriver app = AppDriver.launch();
        // This account belongs to two enterprises, so the login stops at the chooser instead of
        // the main screen.
        logIn(app, app.waitForActivity(LoginActivity.class), "lina01", "Ln123456");
        SelectEnterpriseActivity select = app.waitForActivity(SelectEnterpriseActivity.class);
        // Both enterprise names must appear on adjacent lines of the screen text, in this order.
        assertTrue(app.screen().contains("唐吉建设集团有限公司\n华东装饰工程有限公司"));
        RecyclerView list = select.findViewById(R.id.activity_select_enterprise_recycler);
        // Picks the second row. The checks below expect enterprise id 2 and the second name to be
        // stored.
        list.getChildAt(1).performClick();
        app.click(select, R.id.activity_select_enterprise_button);
        app.waitForActivity(MainActivity.class);
        assertEquals("2", KvDataUtil.GetEnterprise_id());
        assertEquals("华东装饰工程有限公司", KvDataUtil.GetEnterName());
    }

    @Test
    public void aFirstLoginSetsUsernameAndPasswordThenLogsInWithThem() {
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        logIn(app, login, "13800000005", "Cj123456");
        // The login of this account brings up the password-security dialog. The wait holds until
        // the latest dialog contains its low-security button.
        app.waitFor("the password security dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_password_security_low_button) != null);
        // The button leads on to the first-login screen. app.step() follows the click, as it does
        // after the other dialog clicks in this class.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_password_security_low_button).performClick();
        app.step();
        UserFirstActivity first = app.waitForActivity(UserFirstActivity.class);
        app.type(first, R.id.activity_user_first_edit_username, "chenjie");
        app.type(first, R.id.activity_user_first_edit1, "Chen1234");
        app.type(first, R.id.activity_user_first_edit2, "Chen1234");
        app.click(first, R.id.activity_user_first_button);
        // The first-login form returns to the login screen with the password-change toast. From
        // then on only the new name and password are used.
        login = app.waitForActivity(LoginActivity.class);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        logIn(app, login, "chenjie", "Chen1234");
        app.waitForActivity(MainActivity.class);
        assertEquals("chenjie", KvDataUtil.GetUserName());
    }

    @Test
    public void aStoredLoginGoesOnAndAnUnknownTokenLeadsBackToTheLoginScreen() {
        AppDriver first = AppDriver.loggedIn("13800000001", "Zw123456");
        // Finishing the main activity ends the first run. The next launch must still go straight
        // to the main screen, so the stored login survived.
        first.current().finish();
        first.step();
        AppDriver again = AppDriver.launch();
        again.waitForActivity(MainActivity.class);
        again.current().finish();
        again.step();

        // Keeps the stored login type and message token but swaps the authorization for one the
        // server does not know. The next launch must then land on the login screen.
        KvDataUtil.PutLoginTypeAuthorization("phone", "Bearer forgotten", KvDataUtil.GetMessage_token());
        AppDriver.launch().waitForActivity(LoginActivity.class);
    }

    @Test
    public void theAgreementAndPrivacyLinksOpenTheirPages() {
        AppDriver app = AppDriver.launch();
        LoginActivity login = app.waitForActivity(LoginActivity.class);
        // Index 0 is the first link in the login screen's policy text. The page checked next shows
        // that it is the user agreement.
        followLink(app, login.findViewById(R.id.activity_login_policy), 0);
        assertPage(app, "用户协议", "使用本应用即表示您同意遵守本协议");
        // Closing the page returns to the login screen, which is needed to reach the register
        // screen.
        app.current().finish();
        app.click(app.waitForActivity(LoginActivity.class), R.id.activity_login_reg);
        // On the register screen the second link, index 1, opens the privacy policy.
        followLink(app, app.waitForActivity(RegisterActivity.class).findViewById(R.id.activity_register_policy), 1);
        assertPage(app, "隐私政策", "我们仅为提供服务收集必要的信息");
    }

    @Test
    public void loginConnectsMqttAndYunXinAndTheLoginScreenDropsThem() {
        AppDriver app = AppDriver.loggedIn("13800000007", "Sl123456");
        // One MQTT connection is expected on the server after this login.
        app.waitFor("the MQTT connection", () -> standIn.server.mqttClients() == 1);
        app.waitFor("the YunXin login", () -> NIMClient.getStatus() == StatusCode.LOGINED);
        // Goes to the login screen by its ARouter path instead of a button. Arriving there must
        // drop the MQTT connection and log YunXin out.
        ARouter.getInstance().build("/saas/login").navigation();
        app.waitForActivity(LoginActivity.class);
        app.waitFor("the MQTT disconnection", () -> standIn.server.mqttClients() == 0);
        // The YunXin state is read straight from NIMClient.
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
    }

    /**
     * Fills the account and password, ticks the policy box and clicks login. It does not wait, so
     * every caller waits for the outcome itself.
     */
    private static void logIn(AppDriver app, LoginActivity login, String account, String password) {
        app.type(login, R.id.activity_login_account, account);
        app.type(login, R.id.activity_login_password, password);
        ((CheckBox) login.findViewById(R.id.activity_login_policy_check)).setChecked(true);
        app.click(login, R.id.activity_login_button);
    }

    /**
     * Clicks a get-code button, then waits until the latest dialog is the captcha dialog and its
     * captcha_key is non-empty, meaning a captcha has been loaded. Returns that dialog.
     */
    private static Reg_Graphical_code_Dialog openCaptcha(AppDriver app, Activity screen, int button) {
        app.click(screen, button);
        app.waitFor("the captcha image", () -> ShadowDialog.getLatestDialog() instanceof Reg_Graphical_code_Dialog
                && !captchaKey((Reg_Graphical_code_Dialog) ShadowDialog.getLatestDialog()).isEmpty());
        return (Reg_Graphical_code_Dialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Answers the captcha with the server's text for the dialog's current key. It then waits until
     * an SMS code is recorded for the phone and the dialog has closed.
     */
    private void sendCode(AppDriver app, Reg_Graphical_code_Dialog dialog, String phone) {
        answerCaptcha(app, dialog, standIn.server.captchaText(captchaKey(dialog)));
        app.waitFor("the code sent", () -> standIn.server.lastSmsCode(phone) != null && !dialog.isShowing());
    }

    /**
     * Types the answer, clicks the dialog's confirm button and steps the app. It does not check
     * the result, so callers wait for it.
     */
    private static void answerCaptcha(AppDriver app, Reg_Graphical_code_Dialog dialog, String text) {
        ((TextView) dialog.findViewById(R.id.reg_graphical_code_dialog_Edittext)).setText(text);
        dialog.findViewById(R.id.reg_graphical_code_dialog_button1).performClick();
        app.step();
    }

    /**
     * Reads the dialog's private captcha_key field by reflection, since the server's answer is
     * looked up by that key. If the field is renamed or removed, the test fails with an
     * IllegalStateException.
     */
    private static String captchaKey(Reg_Graphical_code_Dialog dialog) {
        try {
            java.lang.reflect.Field key = Reg_Graphical_code_Dialog.class.getDeclaredField("captcha_key");
            key.setAccessible(true);
            return (String) key.get(dialog);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Collects the ClickableSpans over the whole policy text, calls onClick on the one at the
     * given index and steps the app. An index past the spans found throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void followLink(AppDriver app, TextView policy, int index) {
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.getText().length(), ClickableSpan.class);
        links[index].onClick(policy);
        app.step();
    }

    /**
     * Waits for PrivacyActivity and checks its title view. It then waits until the WebView's last
     * loadDataWithBaseURL call carried data that contains the expected body text.
     */
    private static void assertPage(AppDriver app, String title, String body) {
        PrivacyActivity page = app.waitForActivity(PrivacyActivity.class);
        assertEquals(title, ((TextView) page.findViewById(R.id.tx_privacy)).getText().toString());
        WebView web = page.findViewById(R.id.web_privacy);
        app.waitFor("the page text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(body));
    }
}
