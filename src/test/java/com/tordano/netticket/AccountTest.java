/*
 * Tests of registration, login, password reset and logout, run through the real screens against
 * the back-end replacement. Fields are typed into and buttons clicked. Each test waits for the
 * toast or the next started activity instead of reading results right after a click, because
 * server answers arrive later on the main looper. Some outcomes are checked again by calling the
 * server directly, such as logging in with a name just registered or asking whether a logged-out
 * token has expired.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.tordano.netticket.activity.HomeActivity;
import com.tordano.netticket.activity.LoginActivity;
import com.tordano.netticket.activity.LoginSuccessfulActivity;
import com.tordano.netticket.activity.MyAccountActivity;
import com.tordano.netticket.activity.OursActivity;
import com.tordano.netticket.activity.RegisterActivity;
import com.tordano.netticket.activity.RegisterSuccessActivity;
import com.tordano.netticket.activity.ResetPwdActivity;
import com.tordano.netticket.activity.TermActivity;
import com.tordano.netticket.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
    /**
     * Application context used to read what the screens saved through AppUtils and in the default
     * shared preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Sets the whole text in one step, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static RegisterActivity register(String name, String password, String confirm) {
        // Each call builds a new register screen, so one call's input and errors are not seen by
        // the next.
        RegisterActivity register = start(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("flag", "common"));
        type(register, R.id.register_phonenumber, name);
        type(register, R.id.register_password, password);
        type(register, R.id.register_confirm_password, confirm);
        click(register, R.id.register_btn);
        return register;
    }

    @Test
    public void registerOpensSuccessPageWhoseButtonGoesToLogin() throws Exception {
        // A name built from the current nanosecond time in base 36 avoids clashing with accounts
        // made by earlier runs.
        String name = "new" + Long.toString(System.nanoTime(), 36);
        RegisterSuccessActivity success = next(register(name, "abc123", "abc123"), RegisterSuccessActivity.class);
        click(success, R.id.btn_gotologin);
        next(success, LoginActivity.class);
        // Confirms that the account really exists by logging in with it on the server directly.
        assertTrue(call("GET", "http://api.ticketing.example/api/account/login?username=" + name + "&password=abc123", null)
                .contains("token"));
    }

    @Test
    public void registerRefusesTakenAndShortNamesAndLinksTheTerms() {
        register("sampleuser", "abc123", "abc123");
        // The taken-name error comes from the server and is waited for; the short-name error below
        // is set by the screen itself and read at once.
        waitForToast("该用户名已被注册");

        RegisterActivity shortName = register("abc", "abc123", "abc123");
        assertEquals("用户名不能少于6位", text(shortName, R.id.register_info));
        // Draining the looper before the check proves that no screen was started for the rejected
        // name, rather than one still pending.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(shortName).getNextStartedActivity());

        click(shortName, R.id.tv_agree);
        next(shortName, TermActivity.class);
    }

    @Test
    public void logInSavesTheAccountAndOpensHome() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_username, "sampleuser");
        type(login, R.id.et_pwd, "sample123");
        click(login, R.id.btn_login);
        HomeActivity home = next(login, HomeActivity.class);
        // Login must store the token, the user name and the email; the email is read straight from
        // the default preferences.
        assertNotNull(AppUtils.getToken(app));
        assertEquals("sampleuser", AppUtils.getTel(app));
        assertEquals("sample@mail.example", PreferenceManager.getDefaultSharedPreferences(app).getString("email", null));
        // Home was started with the login extra, so it opens the welcome screen by itself.
        LoginSuccessfulActivity welcome = next(home, LoginSuccessfulActivity.class);
        click(welcome, R.id.btn_back_login_home);
        next(welcome, HomeActivity.class);
    }

    @Test
    public void logInStaysOnTheLoginScreenWhenTheAccountCannotBeRead() {
        // With the account lookup failing, the login screen must stay open and start nothing, even
        // though the password was right.
        server.outage("/api/account");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_username, "sampleuser");
        type(login, R.id.et_pwd, "sample123");
        click(login, R.id.btn_login);
        waitForToast("获取账户信息失败,请重新登录");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInRefusesWrongAndEmptyPasswordsAndWeChatIsNotInstalled() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_username, "sampleuser");
        type(login, R.id.et_pwd, "wrong123");
        click(login, R.id.btn_login);
        // The wrong password is judged by the server; the empty, short and malformed cases after
        // it are rejected on the screen and shown in the tip text without waiting.
        waitForToast("帐号或密码错误,请重新登录");
        assertNull(AppUtils.getToken(app));

        type(login, R.id.et_pwd, "");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", text(login, R.id.tv_login_tipmessage));
        type(login, R.id.et_pwd, "abc");
        click(login, R.id.btn_login);
        assertEquals("密码长度少于6位", text(login, R.id.tv_login_tipmessage));
        type(login, R.id.et_pwd, "abc-123");
        click(login, R.id.btn_login);
        assertEquals("密码格式不正确", text(login, R.id.tv_login_tipmessage));
        // The password is still malformed here, yet the empty-name message appears, so the name is
        // checked before the password.
        type(login, R.id.et_username, "");
        click(login, R.id.btn_login);
        assertEquals("用户名不能为空", text(login, R.id.tv_login_tipmessage));

        click(login, R.id.wx_login);
        // The test environment has no WeChat app installed, so the screen refuses at once.
        assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());
        click(login, R.id.tv_login_forgetpwd);
        next(login, ResetPwdActivity.class);
    }

    private static ResetPwdActivity reset(String name, String password, String confirm) {
        ResetPwdActivity reset = start(ResetPwdActivity.class, null);
        type(reset, R.id.register_phonenumber, name);
        type(reset, R.id.register_password, password);
        type(reset, R.id.register_confirm_password, confirm);
        click(reset, R.id.btn_reset_pwd);
        return reset;
    }

    @Test
    public void resetPasswordReturnsToLoginAndTheNewPasswordLogsIn() throws Exception {
        // A fresh account keeps the reset from changing the shared sample user's password for the
        // other tests.
        String name = newUser();
        next(reset(name, "fresh456", "fresh456"), LoginActivity.class);
        assertNotNull(logIn(name, "fresh456"));
    }

    @Test
    public void resetPasswordRefusesUnknownUsersMismatchesAndShortPasswords() {
        // An unknown user is rejected by the server, so that toast is waited for; mismatched and
        // short passwords are caught on the screen before any request is sent.
        reset("nobody-here", "fresh456", "fresh456");
        waitForToast("该用户不存在");
        reset("sampleuser", "fresh456", "fresh789");
        assertEquals("两次输入的密码不一致,请重输", ShadowToast.getTextOfLatestToast());
        reset("sampleuser", "abc", "abc");
        assertEquals("密码少于6位,请重输", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myAccountLogsOutAndHomeCloses() throws Exception {
        // The token from this direct login is kept so the server can later be asked whether logout
        // expired it.
        String token = logIn("sampleuser", "sample123");
        HomeActivity home = start(HomeActivity.class, null);
        click(home, R.id.btn_account);
        MyAccountActivity account = next(home, MyAccountActivity.class);
        assertEquals("sampleuser", text(account, R.id.tv_username));
        click(account, R.id.rl_reset);
        next(account, ResetPwdActivity.class);
        click(account, R.id.rl_ours);
        next(account, OursActivity.class);

        click(account, R.id.btn_exit);
        // Logout asks for confirmation first. The positive button must clear the token and open
        // login, and home must then finish; HomeActivity does that on the ExitApp broadcast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(account, LoginActivity.class);
        assertNull(AppUtils.getToken(app));
        // Home finishes later than the click, so the test polls for it.
        waitUntil(home::isFinishing);
        assertTrue(call("GET", "http://service.example/api/account/verify?token=" + token, null).contains("expired"));
    }
}
