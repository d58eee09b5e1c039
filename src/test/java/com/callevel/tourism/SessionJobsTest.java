/*
 * Drives the WeChat sign-in, bind-phone and token-refresh flows end to end on Robolectric, with
 * the test standing in for WeChat by handing auth and share responses straight to
 * WXEntryActivity.onResp. wechatAuthorises and fillBind carry a WeChat code through the callback
 * into BindphoneActivity and then submit a phone with the code the stub Backend sent. restart
 * clears the static session in Constant and reruns the Application's onCreate, so each token check
 * reads only what the preferences kept. Support opens and closes every test, and the shares list
 * is filled only while the test is registered on the default EventBus.
 */
package com.callevel.tourism;

import static com.callevel.tourism.AccountJobsTest.expectToast;
import static com.callevel.tourism.AccountJobsTest.next;
import static com.callevel.tourism.AccountJobsTest.page;
import static com.callevel.tourism.AccountJobsTest.prefs;
import static com.callevel.tourism.Support.text;
import static com.callevel.tourism.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.activity.person.CollectActivity;
import com.callevel.tourism.activity.setting.ChangepasswordActivity;
import com.callevel.tourism.activity.setting.ChangephoneActivity;
import com.callevel.tourism.activity.setting.InformationActivity;
import com.callevel.tourism.activity.user.BindphoneActivity;
import com.callevel.tourism.activity.user.NewLoginActivity;
import com.callevel.tourism.activity.user.PhoneLoginActivity;
import com.callevel.tourism.activity.user.SettingpwdActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.WxShareEvent;
import com.callevel.tourism.fragment.LoginCodeFragment;
import com.callevel.tourism.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

/** WeChat sign-in and binding (WeChat's part played by the test), and the token after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * Filled by onShare with each WxShareEvent id, and only while wechatCallbackAndBindPhoneRules
     * has this instance registered on the EventBus.
     */
    private final List<Integer> shares = new ArrayList<>();

    @Before
    public void setUp() {
        Support.setUp();
    }

    @After
    public void tearDown() {
        Support.tearDown();
    }

    @Test
    public void wechatSignInWithPhoneThatHasAnAccountLogsIn() {
        // Opened first so the test can later check that a successful bind also closes this login
        // screen.
        NewLoginActivity entry = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        BindphoneActivity bind = wechatAuthorises("wx-code-4a");
        fillBind(bind, "13800000001");
        Support.waitFor(bind::isFinishing);
        // The session must show up both in the static Constant fields and in the saved
        // preferences, or a restart would lose it.
        assertTrue(entry.isFinishing() && Constant.isLogin && prefs().getBoolean("isLogin", false));
        // Phone 13800000001 already has an account, so the bind logs into that account (id 1)
        // instead of creating one.
        assertEquals(1, prefs().getInt("person_id", 0));
        assertEquals(Constant.token, prefs().getString("token", null));
    }

    @Test
    public void wechatSignInWithNewPhoneSetsPasswordBindsAndLogsIn() {
        BindphoneActivity bind = wechatAuthorises("wx-code-4b");
        fillBind(bind, "13900040006");
        // A phone with no account goes through the set-password screen. Type 0 and the WeChat
        // code, passed on as "sessionid", tell that screen to finish the binding.
        SettingpwdActivity setPwd = next(SettingpwdActivity.class);
        assertEquals(0, setPwd.getIntent().getIntExtra("type", -1));
        assertEquals("wx-code-4b", setPwd.getIntent().getStringExtra("sessionid"));
        assertTrue(bind.isFinishing());

        type(setPwd.getWindow().getDecorView(), R.id.etPwd, "abc123");
        type(setPwd.getWindow().getDecorView(), R.id.etPwd2, "abc123");
        setPwd.findViewById(R.id.btSub).performClick();
        next(HomeActivity.class);
        assertTrue(setPwd.isFinishing() && Constant.isLogin);
        // An id above 3 shows that a new account was created for this phone.
        assertTrue(prefs().getInt("person_id", 0) > 3);
        assertEquals(Constant.token, prefs().getString("token", null));
    }

    @Test
    public void wechatCallbackAndBindPhoneRules() {
        EventBus.getDefault().register(this);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled auth only closes the callback screen, so nothing else may be started.
        entry.onResp(cancelled);
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(shared);
        // A successful share posts exactly one WxShareEvent, and its id is -1.
        assertEquals(List.of(-1), shares);

        View root = wechatAuthorises("wx-code-4c").getWindow().getDecorView();
        // The checks below build on each other, because every step leaves its fields for the next.
        // First a 7-digit phone is rejected before any code is sent. Then submitting with no code
        // gives the required-fields toast. With a code filled in, the bad phone is rejected on
        // submit. Finally, a valid phone with 000000, which is not the code that was sent, is
        // refused by the backend.
        type(root, R.id.etPhone, "1380000");
        expectToast("手机号码格式不正确~", () -> root.findViewById(R.id.btGetCode).performClick());
        expectToast("手机和验证码必填~", () -> root.findViewById(R.id.btSub).performClick());
        type(root, R.id.etCode, "000000");
        expectToast("手机号码格式错误~", () -> root.findViewById(R.id.btSub).performClick());
        type(root, R.id.etPhone, "13800000001");
        expectToast("验证码错误或已过期", () -> root.findViewById(R.id.btSub).performClick());
        // This is reached only when every assertion above passes.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onShare(WxShareEvent event) {
        shares.add(event.getId());
    }

    @Test
    public void personTabAfterRestartRefreshesAStaleToken() {
        Support.logIn("13800000000", "123456");
        // The saved token is overwritten after login, so after restart the app holds a token the
        // backend no longer accepts.
        prefs().edit().putString("token", "stale-token").commit();
        restart();
        // This shows that restart takes the token from the preferences and not from memory.
        assertEquals("stale-token", Constant.token);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // radio_button2 opens the person tab. Its profile request is what runs into the stale
        // token and sets off a refresh.
        home.findViewById(R.id.radio_button2).performClick();
        // The profile name appears only once the refreshed request has succeeded.
        Support.waitFor(() -> "旅行者".equals(text(home, R.id.person_tv_name)));
        assertNotEquals("stale-token", Constant.token);
        assertEquals(Constant.token, prefs().getString("token", null));
    }

    @Test
    public void requestAnswered20401GetsNewTokenAndIsRepeated() {
        Support.logIn("13800000001", "123456");
        prefs().edit().putString("token", "stale-token").commit();
        restart();
        // the collections screen refreshes only when a request answers 20401
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = collect.findViewById(R.id.collect_lv);
        // A filled list means the repeated request, sent with the new token, came back with data.
        Support.waitFor(() -> list.getAdapter().getCount() > 0);
        assertNotEquals("stale-token", Constant.token);
        assertEquals(Constant.token, prefs().getString("token", null));
    }

    @Test
    public void aPasswordChangedElsewhereEndsTheTokenRefreshAndSaysSoInsteadOfRepeatingIt() {
        Support.logIn("13800000000", "123456");
        // The stored pwd no longer matches the backend, so the login behind the refresh fails. The
        // refresh must stop instead of retrying forever.
        prefs().edit().putString("token", "stale-token").putString("pwd", "changed-elsewhere").commit();
        restart();
        // This count is the baseline that assertTokenRequestsStop compares against. It is taken
        // again before each screen so every screen is checked on its own.
        int before = Backend.requests("GET /v1/wx/get_token");
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.radio_button2).performClick();
        Support.assertTokenRequestsStop(before);
        before = Backend.requests("GET /v1/wx/get_token");
        Robolectric.buildActivity(InformationActivity.class).setup();
        Support.assertTokenRequestsStop(before);
        ChangepasswordActivity change = Robolectric.buildActivity(ChangepasswordActivity.class).setup().get();
        before = Backend.requests("GET /v1/wx/get_token");
        // On this screen the failed refresh surfaces as the account-or-password error toast.
        expectToast("账号或密码错误", () -> PersonJobsTest.submitPassword(change, "123456", "abc12345", "abc12345"));
        Support.assertTokenRequestsStop(before);
        View phone = Robolectric.buildActivity(ChangephoneActivity.class).setup().get().getWindow().getDecorView();
        type(phone, R.id.cp_etPhone, "13800000009");
        type(phone, R.id.cp_etCode, "123456");
        // The phone-change screen reports the same error on save.
        expectToast("账号或密码错误", () -> phone.findViewById(R.id.cp_btSave).performClick());
    }

    @Test
    public void tokenOfCodeLoginIsReadBackAfterRestart() {
        PhoneLoginActivity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        View page = page(phoneLogin, LoginCodeFragment.class);
        type(page, R.id.etPhone, "13800000002");
        expectToast("验证码已发送", () -> page.findViewById(R.id.btGetCode).performClick());
        // The code comes from the stub backend, which recorded what it sent to this phone.
        type(page, R.id.etCode, Backend.smsCode("13800000002"));
        page.findViewById(R.id.btSub).performClick();
        Support.waitFor(phoneLogin::isFinishing);
        String token = Constant.token;
        restart();
        // A token from code login must survive a restart exactly as it was.
        assertEquals(token, Constant.token);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radio_button2).performClick();
        // This profile name belongs to account 13800000002, which shows that the restored token
        // identifies the right user.
        Support.waitFor(() -> "山野向导".equals(text(home, R.id.person_tv_name)));
    }

    // ---------------------------------------------------------------- helpers

    /** WeChat's part: its auth answer reaches the app's callback, which opens the bind-phone screen. */
    private static BindphoneActivity wechatAuthorises(String code) {
        // A fresh callback screen for each response, just as WeChat would launch it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        BindphoneActivity bind = next(BindphoneActivity.class);
        // The WeChat code travels as "sessionid" so that the bind screen can pair the phone with
        // that WeChat login.
        assertEquals(code, bind.getIntent().getStringExtra("sessionid"));
        return bind;
    }

    /**
     * This only submits and does not wait for a result. Callers wait for the bind screen to finish
     * or look up the next screen themselves.
     */
    private static void fillBind(BindphoneActivity bind, String phone) {
        View root = bind.getWindow().getDecorView();
        type(root, R.id.etPhone, phone);
        expectToast("验证码已发送", () -> root.findViewById(R.id.btGetCode).performClick());
        type(root, R.id.etCode, Backend.smsCode(phone));
        root.findViewById(R.id.btSub).performClick();
    }

    /** A new start of the app with the preferences a login left: static state anew, then the Application's onCreate. */
    private static void restart() {
        // All three statics are cleared so that nothing from the first session or from an earlier
        // test leaks in. Whatever holds values afterwards was set by onCreate from the
        // preferences.
        Constant.token = null;
        Constant.isLogin = false;
        Constant.istokenrefresh = false;
        ((Tourism_Application) RuntimeEnvironment.getApplication()).onCreate();
    }
}
