/*
 * Drives the account screens as a user would under Robolectric: each test builds a starting
 * activity, types into its fields, clicks its views and follows every intent the app starts by
 * building that screen from the same intent. The helper next() waits for the application's next
 * started intent, checks its class and builds it, so a test walks screen by screen through
 * registration, the three login paths and password reset. Toast checks go through expectToast,
 * which moves the clock two seconds before acting and clears the latest toast afterwards, so one
 * check never sees the toast of the previous one. Session results are read back from the "tourism"
 * shared preferences and from the static fields of Constant.
 */
package com.callevel.tourism;

import static com.callevel.tourism.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.activity.user.ForgetPwdActivity;
import com.callevel.tourism.activity.user.LoginActivity;
import com.callevel.tourism.activity.user.NewLoginActivity;
import com.callevel.tourism.activity.user.PhoneLoginActivity;
import com.callevel.tourism.activity.user.ResetPwdActivity;
import com.callevel.tourism.activity.user.SettingpwdActivity;
import com.callevel.tourism.activity.user.SignActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.fragment.LoginCodeFragment;
import com.callevel.tourism.fragment.LoginPasswordFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.Backend;

/** The account jobs run as a user does them: register, the three logins, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        Support.setUp();
    }

    @After
    public void tearDown() {
        Support.tearDown();
    }

    /**
     * The person tab's collection row sends a logged-out user to the login entry screen, whose
     * WeChat, phone and go-home buttons are each checked in turn.
     */
    @Test
    public void personTabRowOpensLoginEntryWithItsThreeWays() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radio_button2).performClick();
        // Waits until the person tab shows its logged-out name label, so the tab has loaded before
        // its row is tapped.
        Support.waitFor(() -> "未登录".equals(text(home, R.id.person_tv_name)));
        home.findViewById(R.id.person_rl_collect).performClick();
        NewLoginActivity entry = next(NewLoginActivity.class);

        entry.findViewById(R.id.btWxLogin).performClick();
        // No WeChat client exists in the test environment, so the WeChat button only shows its
        // not-installed toast and starts nothing.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        entry.findViewById(R.id.btPhoneLogin).performClick();
        PhoneLoginActivity phoneLogin = next(PhoneLoginActivity.class);
        TabLayout tabs = phoneLogin.findViewById(R.id.login_tab);
        // Tab 0 is the code login and tab 1 the account (password) login; other tests rely on
        // index 1 being the password page.
        assertEquals(2, tabs.getTabCount());
        assertEquals("快捷登录", tabs.getTabAt(0).getText().toString());
        assertEquals("账号登录", tabs.getTabAt(1).getText().toString());
        // Both pager pages exist at once, so page() finds either fragment without swiping to it.
        assertNotNull(page(phoneLogin, LoginCodeFragment.class));
        assertNotNull(page(phoneLogin, LoginPasswordFragment.class));

        entry.findViewById(R.id.gotoHomeTv).performClick();
        // The go-home link closes every screen on the way back, including the phone login screen
        // built separately, not only the entry screen.
        assertTrue(entry.isFinishing() && phoneLogin.isFinishing() && home.isFinishing());
        next(HomeActivity.class);
    }

    @Test
    public void registerFromPhoneLoginReturnsToAccountTab() {
        // Starts at the phone login screen so the test can check which tab it returns to once
        // registration ends.
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phoneLogin.findViewById(R.id.tvSign).performClick();
        SignActivity sign = next(SignActivity.class);
        // The decor view covers the whole window, so type() and findViewById reach every field of
        // the form.
        View root = sign.getWindow().getDecorView();

        type(root, R.id.etPhone, "13900040001");
        root.findViewById(R.id.btGetCode).performClick();
        Button getCode = sign.findViewById(R.id.btGetCode);
        // The code button is disabled as soon as it is tapped, so a second code cannot be
        // requested while the first is pending.
        assertFalse(getCode.isEnabled());
        // The empty action only waits for the toast the earlier tap triggers, and then clears it.
        expectToast("验证码已发送", () -> { });
        // the countdown runs on its own thread
        Support.waitFor(() -> getCode.getText().toString().matches("倒计时 5\\d"));

        // Backend.smsCode gives the code the backend issued to this phone, so the form submits a
        // valid code.
        type(root, R.id.etCode, Backend.smsCode("13900040001"));
        type(root, R.id.etPwd, "abc123");
        type(root, R.id.etPwd2, "abc123");
        expectToast("注册成功", () -> root.findViewById(R.id.btSub).performClick());
        assertTrue(sign.isFinishing());
        // Registration finishes the sign screen and switches the login pager to index 1, the
        // account login tab.
        assertEquals(1, ((ViewPager) phoneLogin.findViewById(R.id.login_viewPager)).getCurrentItem());
    }

    /**
     * Walks the registration checks in the order they fire: empty fields, phone format, password
     * format, password mismatch, then the server's code and duplicate-phone checks; each message
     * shows only once all earlier checks pass.
     */
    @Test
    public void registerFormMessagesAndServerErrors() {
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        View root = sign.getWindow().getDecorView();
        type(root, R.id.etPhone, "123");
        // "123" fails the phone check of the get-code button, so no code is requested.
        expectToast("手机号码格式不正确~", () -> root.findViewById(R.id.btGetCode).performClick());
        // The code and password fields are still empty, so the empty-fields check fires before the
        // phone format is looked at.
        expectToast("资料信息不能为空~", () -> root.findViewById(R.id.btSub).performClick());
        type(root, R.id.etCode, "000000");
        type(root, R.id.etPwd, "abc123");
        type(root, R.id.etPwd2, "abc123");
        // All fields are filled but the phone is still "123", so the submit-side phone check fires
        // with its own wording.
        expectToast("手机号码格式错误~", () -> root.findViewById(R.id.btSub).performClick());
        type(root, R.id.etPhone, "13900040002");
        type(root, R.id.etPwd, "ab1");
        // A three-character password fails the format check where the six-character one passed.
        expectToast("密码格式错误~", () -> root.findViewById(R.id.btSub).performClick());
        type(root, R.id.etPwd, "abc124");
        // Only the first password field changed, so the two fields now differ.
        expectToast("两次密码输入不一致~", () -> root.findViewById(R.id.btSub).performClick());
        type(root, R.id.etPwd, "abc123");
        // Every local check passes; no code was ever sent to this phone, so the backend rejects
        // the typed code.
        expectToast("验证码错误或已过期", () -> root.findViewById(R.id.btSub).performClick());
        // a phone that has an account already
        type(root, R.id.etPhone, "13800000002");
        expectToast("验证码已发送", () -> root.findViewById(R.id.btGetCode).performClick());
        type(root, R.id.etCode, Backend.smsCode("13800000002"));
        expectToast("该手机号已注册", () -> root.findViewById(R.id.btSub).performClick());
        // None of the errors closes the form.
        assertFalse(sign.isFinishing());
    }

    /**
     * A password login from the entry screen stores the session in preferences and in Constant,
     * and closes both login screens.
     */
    @Test
    public void passwordLoginSavesTheSessionAndClosesTheLoginScreens() {
        NewLoginActivity entry = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        entry.findViewById(R.id.btPhoneLogin).performClick();
        PhoneLoginActivity phoneLogin = next(PhoneLoginActivity.class);
        View page = page(phoneLogin, LoginPasswordFragment.class);
        type(page, R.id.etPhone, "13800000001");
        type(page, R.id.etPwd, "123456");
        page.findViewById(R.id.btSub).performClick();
        // The login request completes asynchronously, so the test waits for the phone login screen
        // to finish before reading the session.
        Support.waitFor(phoneLogin::isFinishing);

        // The entry screen is closed too, not only the phone login screen that did the login.
        assertTrue(entry.isFinishing());
        SharedPreferences prefs = prefs();
        // The login flag is set both in preferences and in the static Constant.isLogin.
        assertTrue(prefs.getBoolean("isLogin", false) && Constant.isLogin);
        // The backend's account for this phone has id 1.
        assertEquals(1, prefs.getInt("person_id", 0));
        assertEquals("123456", prefs.getString("pwd", null));
        assertNotNull(Constant.token);
        // The token saved in preferences is the same one held in memory.
        assertEquals(Constant.token, prefs.getString("token", null));
    }

    @Test
    public void passwordLoginMessagesAndWrongPassword() {
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        View page = page(phoneLogin, LoginPasswordFragment.class);
        // With both fields empty, the required-fields message fires first.
        expectToast("手机和密码必填~", () -> page.findViewById(R.id.btSub).performClick());
        // A ten-digit phone with a filled password reaches the phone format check.
        type(page, R.id.etPhone, "1380000000");
        type(page, R.id.etPwd, "123456");
        expectToast("手机号码格式错误~", () -> page.findViewById(R.id.btSub).performClick());
        type(page, R.id.etPhone, "13800000001");
        type(page, R.id.etPwd, "654321");
        // A well-formed phone with a wrong password goes to the backend, which rejects it.
        expectToast("账号或密码错误", () -> page.findViewById(R.id.btSub).performClick());
        // After a failed login the screen stays open and no login flag is stored.
        assertFalse(phoneLogin.isFinishing() || prefs().getBoolean("isLogin", false));
    }

    @Test
    public void codeLoginSavesTheSession() {
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The quick-login page is the LoginCodeFragment.
        View page = page(phoneLogin, LoginCodeFragment.class);
        type(page, R.id.etPhone, "13800000002");
        expectToast("验证码已发送", () -> page.findViewById(R.id.btGetCode).performClick());
        Button getCode = page.findViewById(R.id.btGetCode);
        assertFalse(getCode.isEnabled());
        // Same countdown check as in registration: a value from 50 to 59 shows the timer has
        // started.
        Support.waitFor(() -> getCode.getText().toString().matches("倒计时 5\\d"));
        type(page, R.id.etCode, Backend.smsCode("13800000002"));
        page.findViewById(R.id.btSub).performClick();
        Support.waitFor(phoneLogin::isFinishing);
        assertTrue(prefs().getBoolean("isLogin", false) && Constant.isLogin);
        // This phone belongs to the backend's account with id 2, the one registration reports as
        // already registered.
        assertEquals(2, prefs().getInt("person_id", 0));
        assertEquals(Constant.token, prefs().getString("token", null));
    }

    /**
     * A code login for a phone without an account opens the set-password screen, and setting a
     * password there creates the account and logs in.
     */
    @Test
    public void codeLoginOfUnregisteredPhoneRegistersThroughSettingPassword() {
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        View page = page(phoneLogin, LoginCodeFragment.class);
        type(page, R.id.etPhone, "13900040003");
        expectToast("验证码已发送", () -> page.findViewById(R.id.btGetCode).performClick());
        type(page, R.id.etCode, Backend.smsCode("13900040003"));
        page.findViewById(R.id.btSub).performClick();
        SettingpwdActivity setPwd = next(SettingpwdActivity.class);
        // Type 1 is the extra this flow passes to the set-password screen.
        assertEquals(1, setPwd.getIntent().getIntExtra("type", -1));

        View root = setPwd.getWindow().getDecorView();
        type(root, R.id.etPwd, "abc123");
        type(root, R.id.etPwd2, "abc123");
        expectToast("注册成功", () -> root.findViewById(R.id.btSub).performClick());
        Support.waitFor(setPwd::isFinishing);
        // An id above 3 means a new account was created rather than an existing one being logged
        // in.
        assertTrue(prefs().getBoolean("isLogin", false) && prefs().getInt("person_id", 0) > 3);
        assertEquals(Constant.token, prefs().getString("token", null));
    }

    @Test
    public void codeLoginAndSettingPasswordMessages() {
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        View page = page(phoneLogin, LoginCodeFragment.class);
        // A ten-digit number starting with 2 fails the phone check of the get-code button.
        type(page, R.id.etPhone, "2380000000");
        expectToast("手机号码格式不正确~", () -> page.findViewById(R.id.btGetCode).performClick());
        // The code field is still empty, so the required-fields message fires before the phone
        // check.
        expectToast("手机和验证码必填~", () -> page.findViewById(R.id.btSub).performClick());
        type(page, R.id.etCode, "000000");
        // With a code present, the submit-side phone check rejects the number with its own
        // wording.
        expectToast("手机号码格式错误~", () -> page.findViewById(R.id.btSub).performClick());
        type(page, R.id.etPhone, "13800000001");
        // Valid phone, but the code was never issued, so the backend rejects it.
        expectToast("验证码错误或已过期", () -> page.findViewById(R.id.btSub).performClick());

        // Builds the set-password screen directly with the extras the code-login flow passes, so
        // its messages can be checked without an SMS round trip.
        Intent intent = new Intent(phoneLogin, SettingpwdActivity.class).putExtra("type", 1).putExtra("phone", "13900040009");
        View root = Robolectric.buildActivity(SettingpwdActivity.class, intent).setup().get().getWindow().getDecorView();
        expectToast("密码不能为空~", () -> root.findViewById(R.id.btSub).performClick());
        // Both fields match, but the "!" makes the password fail the format check.
        type(root, R.id.etPwd, "abc!23");
        type(root, R.id.etPwd2, "abc!23");
        expectToast("密码格式错误~", () -> root.findViewById(R.id.btSub).performClick());
        // Only the first field changes, leaving the two fields different.
        type(root, R.id.etPwd, "abc123");
        expectToast("两次密码输入不一致~", () -> root.findViewById(R.id.btSub).performClick());
    }

    /**
     * Registers an account, resets its password through the forgotten-password screens, then shows
     * that only the new password logs in.
     */
    @Test
    public void forgottenPasswordSetsANewOneThatLogsIn() {
        // Creates the account with the old password, so the end of the test can show that password
        // is refused.
        register(Robolectric.buildActivity(SignActivity.class).setup().get(), "13900040004", "abc123");
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        View page = page(phoneLogin, LoginPasswordFragment.class);
        page.findViewById(R.id.tvforgetPsd).performClick();
        ForgetPwdActivity forget = next(ForgetPwdActivity.class);
        type(forget.getWindow().getDecorView(), R.id.etPhone, "13900040004");
        expectToast("验证码已发送", () -> forget.findViewById(R.id.btGetCode).performClick());
        type(forget.getWindow().getDecorView(), R.id.etCode, Backend.smsCode("13900040004"));
        forget.findViewById(R.id.btNext).performClick();
        ResetPwdActivity reset = next(ResetPwdActivity.class);
        // The reset screen receives the verified phone as its "phone" extra.
        assertEquals("13900040004", reset.getIntent().getStringExtra("phone"));

        type(reset.getWindow().getDecorView(), R.id.etPwd, "xyz789");
        type(reset.getWindow().getDecorView(), R.id.etPwd2, "xyz789");
        expectToast("密码重置成功", () -> reset.findViewById(R.id.btSub).performClick());
        assertTrue(reset.isFinishing());
        // Activities built one by one get no results from each other, so the reset screen's result
        // code is handed to the forgotten-password screen by hand; receiving it makes that screen
        // finish.
        shadowOf(forget).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), null);
        assertTrue(forget.isFinishing());

        // page still belongs to the phone login screen built earlier, so both login attempts run
        // on that same screen.
        type(page, R.id.etPhone, "13900040004");
        type(page, R.id.etPwd, "abc123");
        // The old password no longer works once the reset has succeeded.
        expectToast("账号或密码错误", () -> page.findViewById(R.id.btSub).performClick());
        type(page, R.id.etPwd, "xyz789");
        page.findViewById(R.id.btSub).performClick();
        Support.waitFor(phoneLogin::isFinishing);
        // The new password is the one stored with the session.
        assertEquals("xyz789", prefs().getString("pwd", null));
    }

    @Test
    public void forgottenPasswordMessagesAndServerErrors() {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        View root = forget.getWindow().getDecorView();
        type(root, R.id.etPhone, "1390004");
        expectToast("手机号码格式不正确~", () -> root.findViewById(R.id.btGetCode).performClick());
        // The next button checks the phone format before anything else, so the same message fires.
        expectToast("手机号码格式不正确~", () -> root.findViewById(R.id.btNext).performClick());
        type(root, R.id.etPhone, "13800000001");
        expectToast("请输入验证码~", () -> root.findViewById(R.id.btNext).performClick());
        type(root, R.id.etCode, "000000");
        // A well-formed phone with a code that was never issued is rejected by the backend.
        expectToast("验证码错误或已过期", () -> root.findViewById(R.id.btNext).performClick());
        // After the backend rejects the code, the next button is enabled again for another try.
        assertTrue(root.findViewById(R.id.btNext).isEnabled());
        type(root, R.id.etPhone, "13900040008");
        expectToast("验证码已发送", () -> root.findViewById(R.id.btGetCode).performClick());
        type(root, R.id.etCode, Backend.smsCode("13900040008"));
        // The code is valid, but the phone has no account, so there is no password to reset.
        expectToast("该手机号未注册", () -> root.findViewById(R.id.btNext).performClick());

        // Builds the reset screen directly with a phone that was never verified in this flow.
        Intent intent = new Intent(forget, ResetPwdActivity.class).putExtra("phone", "13800000001");
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
        View form = reset.getWindow().getDecorView();
        // The second field is still empty; a five-character password fails the format check before
        // the two fields are compared.
        type(form, R.id.etPwd, "12345");
        expectToast("密码格式错误~", () -> form.findViewById(R.id.btSub).performClick());
        type(form, R.id.etPwd, "123457");
        type(form, R.id.etPwd2, "123458");
        expectToast("两次密码输入不一致~", () -> form.findViewById(R.id.btSub).performClick());
        type(form, R.id.etPwd2, "123457");
        // Both passwords pass the local checks, but without a prior verification the reset is
        // refused and the screen stays open.
        expectToast("请先验证手机号", () -> form.findViewById(R.id.btSub).performClick());
        assertFalse(reset.isFinishing());
    }

    /**
     * The older login screen links to registration, receives the new phone back as its result and
     * then logs in with it.
     */
    @Test
    public void classicLoginScreenSignsUpAndLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btSign).performClick();
        SignActivity sign = next(SignActivity.class);
        register(sign, "13900040005", "abc123");
        // Hands the sign screen's result code and result intent back to the login screen, which
        // fills the account field with the registered phone.
        shadowOf(login).receiveResult(sign.getIntent(), shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals("13900040005", text(login, R.id.etUser));

        type(login.getWindow().getDecorView(), R.id.etPwd, "abc123");
        // Moves the clock two seconds, as expectToast does, since this click is not wrapped in
        // expectToast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Counts password-login POSTs before the click, so the assertion can require exactly one
        // more.
        int posts = Backend.requests("POST /v2/login/tel_password_login");
        login.findViewById(R.id.btLogin).performClick();
        // A successful login starts HomeActivity.
        next(HomeActivity.class);
        assertEquals("the password goes in a POST body, not in the URL", posts + 1, Backend.requests("POST /v2/login/tel_password_login"));
        assertTrue(login.isFinishing() && Constant.isLogin);
        assertEquals("abc123", prefs().getString("pwd", null));
        assertEquals(Constant.token, prefs().getString("token", null));
    }

    @Test
    public void classicLoginMessagesAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // The checks fire in order: empty account, empty password, then the backend's verdict.
        expectToast("请输入您的账号~", () -> root.findViewById(R.id.btLogin).performClick());
        type(root, R.id.etUser, "13800000001");
        expectToast("请输入您的密码~", () -> root.findViewById(R.id.btLogin).performClick());
        type(root, R.id.etPwd, "000000");
        expectToast("账号或密码错误", () -> root.findViewById(R.id.btLogin).performClick());
        // The WeChat row shows the same not-installed toast as the entry screen's WeChat button.
        expectToast("您还未安装微信客户端", () -> root.findViewById(R.id.login_weichat_ll).performClick());
        assertFalse(login.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Fills the registration form with a fresh code and waits until the account is made. */
    static void register(SignActivity sign, String phone, String password) {
        // Every step waits for its outcome, so the account exists once this returns.
        View root = sign.getWindow().getDecorView();
        type(root, R.id.etPhone, phone);
        // Waiting for the sent toast means the code request has completed before Backend.smsCode
        // looks the code up.
        expectToast("验证码已发送", () -> root.findViewById(R.id.btGetCode).performClick());
        type(root, R.id.etCode, Backend.smsCode(phone));
        type(root, R.id.etPwd, password);
        type(root, R.id.etPwd2, password);
        root.findViewById(R.id.btSub).performClick();
        // A successful registration finishes the sign screen, which is what the wait watches for.
        Support.waitFor(sign::isFinishing);
    }


    /** The screen the app starts next (waiting for it), of this class, built as Android would. */
    static <T extends Activity> T next(Class<T> screen) {
        // The app starts screens from callbacks of asynchronous requests, so the helper polls with
        // peek, which leaves the intent queued, until one appears.
        Support.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so the next call to this
        // helper waits for the screen after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the started intent gives the new screen the extras the app put on it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the view of the first fragment of the given kind the activity's fragment manager
     * holds, or fails the test; the null return is never reached because fail throws.
     */
    static View page(FragmentActivity activity, Class<? extends Fragment> kind) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.getView();
        }
        fail("no page " + kind.getSimpleName());
        return null;
    }

    /**
     * Casts to EditText, so an id that names some other kind of view throws ClassCastException.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Runs the action and waits until the app shows this toast. */
    static void expectToast(String toast, Runnable action) {
        // Moves the clock past the click interval the screens enforce, so back-to-back clicks are
        // not dropped as too frequent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        action.run();
        // Waits until the latest toast has this exact text; an earlier or different toast keeps it
        // waiting.
        Support.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast keeps the next expectToast from matching this one again.
        ShadowToast.reset();
    }

    static SharedPreferences prefs() {
        // The same private preferences file the app writes the session into.
        return RuntimeEnvironment.getApplication().getSharedPreferences("tourism", Context.MODE_PRIVATE);
    }
}
