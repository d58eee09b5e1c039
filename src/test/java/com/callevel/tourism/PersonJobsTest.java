/*
 * Runs the person tab and every screen reachable from it as a user would, under Robolectric with
 * native graphics so avatar pixels can be sampled. Most tests register a fresh phone number
 * through the sign-up screen, log in, and build HomeActivity on the person tab. open() then
 * follows a tapped row into the screen it started, pausing home when home was the source, and
 * back() finishes that screen and resumes home. The home and screen fields keep these controllers
 * between calls. Colour checks sample the centre pixel of the shown bitmap, with a small tolerance
 * per channel.
 */
package com.callevel.tourism;

import static com.callevel.tourism.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.activity.person.CollectActivity;
import com.callevel.tourism.activity.person.EvaluateActivity;
import com.callevel.tourism.activity.person.IndentActivity;
import com.callevel.tourism.activity.person.SettingActivity;
import com.callevel.tourism.activity.person.WishActivity;
import com.callevel.tourism.activity.setting.AboutUsActivity;
import com.callevel.tourism.activity.setting.ChangepasswordActivity;
import com.callevel.tourism.activity.setting.ChangephoneActivity;
import com.callevel.tourism.activity.setting.InformationActivity;
import com.callevel.tourism.activity.setting.WexinActivity;
import com.callevel.tourism.activity.user.NewLoginActivity;
import com.callevel.tourism.activity.user.SignActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.EvaluateBean;
import com.callevel.tourism.entity.HomeLvBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stubs.backend.Backend;

/** The person tab and the screens it opens, run as a user does against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the avatar shown is checked by its colour
public class PersonJobsTest {

    /**
     * The home screen's controller; each personTab() call replaces it, and open() and back() pause
     * and resume it.
     */
    private ActivityController<HomeActivity> home;
    private ActivityController<? extends Activity> screen; // the screen open() opened last

    @Before
    public void setUp() {
        Support.setUp();
    }

    @After
    public void tearDown() {
        Support.tearDown();
    }

    @Test
    public void personTabRowsOpenLoginWhenLoggedOutAndTheirScreensWhenLoggedIn() {
        // While logged out, every row tapped must lead to the login screen instead of its own
        // screen.
        HomeActivity tab = personTab();
        assertEquals("未登录", text(tab, R.id.person_tv_name));
        int[] rows = {R.id.person_iv_setting, R.id.person_rl_information, R.id.person_rl_indent,
                R.id.person_rl_collect, R.id.person_rl_wish, R.id.person_rl_evaluate};
        for (int row : rows) {
            tab.findViewById(row).performClick();
            assertEquals(NewLoginActivity.class.getName(), className(shadowOf(tab).getNextStartedActivity()));
        }

        // Home is paused before the login and resumed after it; the name, signature and avatar
        // waits below depend on that resume.
        home.pause();
        Support.logIn("13800000002", "123456");
        home.resume();
        waitForText(tab, R.id.person_tv_name, "山野向导");
        assertEquals("十年户外领队", text(tab, R.id.person_tv_signature));
        // seedAvatar(2) gives 0xfed4ae, the avatar colour expected for this login.
        waitForColour(tab.findViewById(R.id.person_icon), seedAvatar(2));
        Class<?>[] screens = {SettingActivity.class, InformationActivity.class, IndentActivity.class,
                CollectActivity.class, WishActivity.class, EvaluateActivity.class};
        // rows and screens are parallel arrays, so row i must start screens[i]; only the settings
        // and comments screens are checked for extras.
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            Intent started = shadowOf(tab).getNextStartedActivity();
            assertEquals(screens[i].getName(), className(started));
            if (i == 0) assertEquals("13800000002", started.getStringExtra("phone"));
            if (i == 5) assertEquals("山野向导", started.getStringExtra("name"));
        }
    }

    @Test
    public void profileChangesNicknameAndAvatarFromGalleryAndCamera() throws IOException {
        HomeActivity tab = loggedInPersonTab("15970070002");
        InformationActivity info = open(tab, R.id.person_rl_information, InformationActivity.class);
        // A newly registered number gets a default nickname that ends in its last four digits,
        // here 0002.
        waitForText(info, R.id.ifm_name, "用户0002");

        info.findViewById(R.id.ifm_rl_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.ifm_et_name);
        // Saving with the field empty must be rejected with a toast.
        dialog.findViewById(R.id.dicn_etSave).performClick();
        assertEquals("昵称不能为空，请填写1-7位字符昵称", ShadowToast.getTextOfLatestToast());
        // Eight characters are typed but only seven are kept, and a toast reports the limit; the
        // text is cut as it is set, before any save.
        name.setText("一二三四五六七八");
        assertEquals("一二三四五六七", name.getText().toString());
        assertEquals("昵称最多只能输入7位哦~", ShadowToast.getTextOfLatestToast());
        // Tapping the row again shows the same dialog, which is why dialog and name still refer to
        // the views in use.
        info.findViewById(R.id.ifm_rl_name).performClick();
        name.setText("山水行者");
        dialog.findViewById(R.id.dicn_etSave).performClick();
        assertFalse(dialog.isShowing());
        waitForText(info, R.id.ifm_name, "山水行者");

        // the gallery answers with the picked file
        info.findViewById(R.id.ifm_rl_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ifm_pictureitem).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File picked = new File(info.getCacheDir(), "picked.jpg");
        // A solid red JPEG in the cache dir serves as the picked image; its file URI comes back as
        // the result's data.
        writeJpeg(new FileOutputStream(picked), 0xff0000);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForColour(info.findViewById(R.id.ifm_icon), 0xff0000);

        // the camera writes its picture to the file the app's FileProvider uri names; a cancelled capture
        // leaves no file behind
        ShadowActivity.IntentForResult capture = capture(info);
        writeJpeg(new FileOutputStream(photo(capture)), 0x0000ff);
        // The camera result carries no data, so the app must read the picture from the output file
        // it chose, which the test has just filled with blue.
        shadowOf(info).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitForColour(info.findViewById(R.id.ifm_icon), 0x0000ff);

        capture = capture(info);
        // The output file already exists once the capture starts, and a cancelled result must
        // remove it.
        assertTrue(photo(capture).exists());
        shadowOf(info).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertFalse(photo(capture).exists());

        // back() resumes home, and the tab must then show the new nickname and the blue avatar.
        back(info);
        waitForText(tab, R.id.person_tv_name, "山水行者");
        waitForColour(tab.findViewById(R.id.person_icon), 0x0000ff);
    }

    @Test
    public void collectionsPageOnceEachRefreshAndOpenTheDetails() {
        CollectActivity collect = collections("15970070003", 11);
        ListView list = collect.findViewById(R.id.collect_lv);
        // collections() waited for at least 10 rows; exactly 10 event ids, all different, make up
        // the first page.
        assertEquals(10, eventIds(list).size());
        assertEquals(10, new HashSet<>(eventIds(list)).size());

        // Row 9 is the last row of the first page, so a -300 pull there loads more. 11 collected
        // events give 11 event rows plus the footer, 12 in all.
        list.setSelection(9);
        Support.pull(collect.findViewById(R.id.collect_ptr), -300);
        Support.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals(11, new HashSet<>(eventIds(list)).size());
        assertEquals(1, ((HomeLvBean) list.getAdapter().getItem(11)).getType());

        // A refresh from the top goes back to a single page of 10.
        list.setSelection(0);
        Support.pull(collect.findViewById(R.id.collect_ptr), 300);
        Support.waitFor(() -> list.getAdapter().getCount() == 10);

        int first = eventIds(list).get(0);
        list.performItemClick(list, 0, 0);
        Intent details = shadowOf(collect).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), className(details));
        assertEquals(first, details.getIntExtra("_id", -1));
        screen.pause().resume(); // back from the details page
        Support.settle();
        // After the resume the list must still hold a single page with no duplicate rows.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(10, new HashSet<>(eventIds(list)).size());
    }

    @Test
    public void collectionsOfExactlyOnePageKeepTheirRowsWhenTheNextPageIsEmpty() {
        // With exactly 10 collected, the load-more returns nothing: the 10 rows stay and only the
        // footer is added, at index 10.
        CollectActivity collect = collections("15970070005", 10);
        ListView list = collect.findViewById(R.id.collect_lv);
        list.setSelection(9);
        Support.pull(collect.findViewById(R.id.collect_ptr), -300);
        // The wait ends on any change from 10, and the check then requires 11, so a list that
        // emptied would be caught too.
        Support.waitFor(() -> list.getAdapter().getCount() != 10);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(10, new HashSet<>(eventIds(list)).size());
        assertEquals(1, ((HomeLvBean) list.getAdapter().getItem(10)).getType());
    }

    @Test
    public void wishListsShowWishedEventsByTimeAndUnwishingReloadsTheTab() {
        loggedInPersonTab("15970070004");
        // 3 starts in three days, 2 runs now, 1 has ended (seed.json)
        for (int id = 1; id <= 3; id++) {
            // Events 1 to 3 are wished from their details pages, each finished afterwards; xyd is
            // the icon expected once an event is wished.
            toggleWish(details(id, -1), R.mipmap.xyd).finish();
        }
        // after a restart the app holds no token: each tab's first answer asks for a new one
        Constant.token = null;
        Constant.isLogin = false;
        WishActivity wish = open(home.get(), R.id.person_rl_wish, WishActivity.class);
        ListView upcoming = wish.findViewById(R.id.baoming_lv);
        ListView running = wish.findViewById(R.id.holding_lv);
        // The first two tabs load when the screen is created; the ended tab at index 2 loads only
        // once selected, hence the select and idle before the wait on over_lv.
        Support.waitFor(() -> eventNames(upcoming).size() == 1 && eventNames(running).size() == 1);
        assertEquals("[黄山日出摄影团]", eventNames(upcoming).toString());
        assertEquals("[千岛湖环湖骑行]", eventNames(running).toString());
        ((TabLayout) wish.findViewById(R.id.wish_tab)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView ended = wish.findViewById(R.id.over_lv);
        Support.waitFor(() -> ended.getAdapter() != null && eventNames(ended).size() == 1);
        assertEquals("[西湖晨跑赏荷]", eventNames(ended).toString());

        ((TabLayout) wish.findViewById(R.id.wish_tab)).getTabAt(0).select();
        upcoming.performItemClick(upcoming, 0, 0);
        Intent intent = shadowOf(wish).getNextStartedActivity();
        // Item 0 of the upcoming tab opens event 3 with wish_type 0, which matches that tab's
        // index.
        assertEquals(3, intent.getIntExtra("_id", -1));
        assertEquals(0, intent.getIntExtra("wish_type", -1));
        // Un-wishing on this details page, with the icon back to xinyuan, must reload the upcoming
        // tab, while the running tab keeps its row.
        toggleWish(Robolectric.buildActivity(DetailsActivity.class, intent).setup().get(), R.mipmap.xinyuan);
        Support.waitFor(() -> eventNames(upcoming).isEmpty());
        assertEquals(1, upcoming.getAdapter().getCount()); // the end-of-list row
        assertEquals("[千岛湖环湖骑行]", eventNames(running).toString());
    }

    @Test
    public void myCommentsListTheUsersCommentsAndOpenTheirEvents() {
        HomeActivity tab = personTab();
        home.pause();
        Support.logIn("13800000000", "123456");
        home.resume();
        waitForText(tab, R.id.person_tv_name, "旅行者");
        EvaluateActivity comments = open(tab, R.id.person_rl_evaluate, EvaluateActivity.class);
        ListView list = comments.findViewById(R.id.evaluate_lv);
        Support.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // seen records the adapter position of the comment on event 10, for the click below.
        int seen = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            EvaluateBean bean = (EvaluateBean) adapter.getItem(i);
            // Rows of any type other than 0, such as the footer, hold no comment and are skipped.
            if (bean.getType() != 0) continue;
            View row = adapter.getView(i, null, list);
            assertEquals("旅行者", ((TextView) row.findViewById(R.id.el_item_name)).getText().toString());
            rows.add(((TextView) row.findViewById(R.id.el_item_Title)).getText() + "：" + bean.getBody());
            if (bean.getEvent_id() == 10) seen = i;
            if (bean.getEvent_id() == 2) {
                // For event 2, the date row must begin with the address prefix instead of a date.
                assertTrue(((TextView) row.findViewById(R.id.el_item_eldate)).getText().toString().startsWith("浙江省杭州市"));
            }
        }
        // Rows are compared as title, full-width colon, then body; the whole list is the assertion
        // message, so a failure shows every row.
        assertTrue(rows.toString(), rows.contains("千岛湖环湖骑行：第一天骑了四十公里，风景绝美。"));
        assertTrue(rows.toString(), rows.contains("西湖晨跑赏荷：荷花开得正好，跑完还有早餐，赞！"));

        list.performItemClick(list, seen, seen);
        assertEquals(10, shadowOf(comments).getNextStartedActivity().getIntExtra("_id", -1));
        int footer = adapter.getCount() - 1;
        assertEquals(1, ((EvaluateBean) adapter.getItem(footer)).getType());
        // Tapping the footer must start nothing.
        list.performItemClick(list, footer, footer);
        assertNull(shadowOf(comments).getNextStartedActivity());
    }

    @Test
    public void myCommentsAndWishListsLoadOnAPullAfterTheFirstLoadFailed() {
        HomeActivity tab = loggedInPersonTab("15971600001");
        EvaluateActivity[] comments = new EvaluateActivity[1];
        WishActivity[] wish = new WishActivity[1];
        Support.offline(() -> {
            // Both screens are built inside offline so their first loads fail; the wish screen
            // also selects tab 2, so all three of its tabs have failed.
            comments[0] = open(tab, R.id.person_rl_evaluate, EvaluateActivity.class);
            wish[0] = Robolectric.buildActivity(WishActivity.class).setup().get();
            ((TabLayout) wish[0].findViewById(R.id.wish_tab)).getTabAt(2).select();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals("访问网络失败", ShadowToast.getTextOfLatestToast());
        ListView list = comments[0].findViewById(R.id.evaluate_lv);
        Support.pull(comments[0].findViewById(R.id.ptr), 300);
        Support.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount()); // no comments yet: the end row alone
        // Tabs are visited from 2 down to 0. Each list must still lack an adapter before its own
        // pull, and since this user has no wishes, only the end row appears.
        int[][] tabs = {{2, R.id.over_lv, R.id.over_ptr}, {1, R.id.holding_lv, R.id.holding_ptr}, {0, R.id.baoming_lv, R.id.baoming_ptr}};
        for (int[] t : tabs) {
            ((TabLayout) wish[0].findViewById(R.id.wish_tab)).getTabAt(t[0]).select();
            shadowOf(Looper.getMainLooper()).idle();
            ListView wishes = wish[0].findViewById(t[1]);
            assertNull(wishes.getAdapter()); // its first load failed
            Support.pull(wish[0].findViewById(t[2]), 300);
            Support.waitFor(() -> wishes.getAdapter() != null);
            assertEquals(1, wishes.getAdapter().getCount());
        }
    }

    @Test
    public void aStalePasswordAsksForATokenOnceOnEachListScreen() {
        register("15971600002");
        Support.logIn("15971600002", "123456");
        Support.staleLogin(); // the password was changed on another phone and the app restarted
        int before = Backend.requests("GET /v1/wx/get_token");
        // Five loads start here: collections, comments, and the wish screen's three tabs once tab
        // 2 is selected.
        Robolectric.buildActivity(CollectActivity.class).setup();
        Robolectric.buildActivity(EvaluateActivity.class).setup();
        WishActivity wish = Robolectric.buildActivity(WishActivity.class).setup().get();
        ((TabLayout) wish.findViewById(R.id.wish_tab)).getTabAt(2).select();
        Support.assertTokenRequestsStop(before);
        assertTrue(Backend.requests("GET /v1/wx/get_token") - before >= 5); // each list asked once
    }

    @Test
    public void settingsShowPhoneCacheVersionAboutUsAndSocialAccount() throws IOException {
        // A 2 MiB file (2 × 1024 × 1024 bytes) in the cache dir makes the cache non-empty, so the
        // size shown cannot start with 0.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        HomeActivity tab = loggedInPersonTab("15970070006");
        SettingActivity setting = open(tab, R.id.person_iv_setting, SettingActivity.class);
        // The phone is masked to its first three and last four digits: 15970070006 becomes
        // 159****0006.
        assertEquals("159****0006", text(setting, R.id.setting_tv_phone));
        assertEquals("1.0", text(setting, R.id.setting_tv_version));
        assertFalse(text(setting, R.id.setting_tv_Cache).startsWith("0"));

        setting.findViewById(R.id.setting_rl_clear_cache).performClick();
        assertEquals("清除缓存中~", ShadowToast.getTextOfLatestToast());
        // Clearing finishes asynchronously: the first toast appears at once and the completion
        // toast later, after which the size reads 0.00MB and the file is gone.
        Support.waitFor(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.00MB", text(setting, R.id.setting_tv_Cache));
        assertFalse(cached.exists());

        AboutUsActivity about = open(setting, R.id.setting_rl_About_Us, AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.tvTitle));

        WexinActivity social = open(setting, R.id.setting_rl_socialmedia_account, WexinActivity.class);
        social.findViewById(R.id.wx_rl_account).performClick();
        AlertDialog unbind = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(unbind.isShowing());
        // The second tap shows the same dialog object again; both the cancel and the confirm
        // button dismiss it.
        unbind.findViewById(R.id.dwx_etdis).performClick();
        assertFalse(unbind.isShowing());
        social.findViewById(R.id.wx_rl_account).performClick();
        assertTrue(unbind.isShowing());
        unbind.findViewById(R.id.dwx_affirm).performClick();
        assertFalse(unbind.isShowing());
    }

    @Test
    public void changePasswordChecksItsRulesAndTheNewPasswordThenWorks() {
        HomeActivity tab = loggedInPersonTab("15970070007");
        SettingActivity setting = open(tab, R.id.person_iv_setting, SettingActivity.class);
        ChangepasswordActivity change = open(setting, R.id.setting_rl_change_password, ChangepasswordActivity.class);
        // Each row holds an old password, a new one, its repeat and the toast it must produce;
        // after every row the screen must stay open.
        String[][] cases = {
                {"", "", "", "请先输入原始密码"},
                {"12", "abc12345", "abc12345", "旧密码格式不正确~"},
                {"123456", "abc12345", "abc12346", "两次新密码输入不一致~"},
                {"123456", "ab", "ab", "新密码格式不正确~"},
                {"654321", "abc12345", "abc12345", "原密码错误"}, // the server's error
        };
        for (String[] c : cases) {
            submitPassword(change, c[0], c[1], c[2]);
            Support.waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(change.isFinishing());
        }
        submitPassword(change, "123456", "abc12345", "abc12345");
        Support.waitFor(change::isFinishing);
        assertEquals("更换密码成功", ShadowToast.getTextOfLatestToast());

        // after a restart the app has no token and fetches one with the password it keeps
        Constant.token = null;
        Constant.isLogin = false;
        // The restarted tab can show the profile only with a token fetched using the stored new
        // password; logging in with abc12345 afterwards confirms that the server took the change.
        HomeActivity restarted = personTab();
        waitForText(restarted, R.id.person_tv_name, "用户0007");
        Support.logIn("15970070007", "abc12345");
    }

    @Test
    public void changePhoneSendsACodeToTheNewNumberAndSettingsShowItMasked() {
        HomeActivity tab = loggedInPersonTab("15970070008");
        SettingActivity setting = open(tab, R.id.person_iv_setting, SettingActivity.class);
        assertEquals("159****0008", text(setting, R.id.setting_tv_phone));
        setting.findViewById(R.id.setting_rl_number).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        // Settings starts the change with request code 100, and the result is later handed back to
        // it with receiveResult.
        assertEquals(100, started.requestCode);
        ChangephoneActivity change = Robolectric.buildActivity(ChangephoneActivity.class, started.intent).setup().get();
        EditText phone = change.findViewById(R.id.cp_etPhone);
        EditText code = change.findViewById(R.id.cp_etCode);

        change.findViewById(R.id.cp_btGetCode).performClick();
        assertEquals("请填写手机号码再获取验证码", ShadowToast.getTextOfLatestToast());
        // A ten-digit number is rejected as malformed; eleven digits are needed, as in 15970070018
        // below.
        phone.setText("1597007001");
        change.findViewById(R.id.cp_btGetCode).performClick();
        assertEquals("手机号格式不正确~", ShadowToast.getTextOfLatestToast());
        change.findViewById(R.id.cp_btSave).performClick();
        assertEquals("请填写要更换的手机号及验证码", ShadowToast.getTextOfLatestToast());

        phone.setText("15970070018");
        change.findViewById(R.id.cp_btGetCode).performClick();
        Support.waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        String sms = Backend.smsCode("15970070018");
        // Picks a code that surely differs from the real one: 000000, or 111111 when the real code
        // is 000000.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.cp_btSave).performClick();
        Support.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(sms);
        Constant.token = "expired"; // the session ran out while the user typed: the change goes again with a new one
        change.findViewById(R.id.cp_btSave).performClick();
        Support.waitFor(change::isFinishing);
        assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());
        // The change screen's result code and intent are read from its shadow and passed by hand
        // to settings with the original request.
        shadowOf(setting).receiveResult(started.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("159****0018", text(setting, R.id.setting_tv_phone));

        ((TextView) tab.findViewById(R.id.person_tv_name)).setText(""); // to see the tab's refresh arrive
        // Back on the tab, the name is still the default made from the old number's last four
        // digits, since only the phone changed.
        back(setting);
        waitForText(tab, R.id.person_tv_name, "用户0008");
        SettingActivity again = open(tab, R.id.person_iv_setting, SettingActivity.class);
        // A newly opened settings screen must show the new number too, not only the screen that
        // received the result.
        assertEquals("159****0018", text(again, R.id.setting_tv_phone));
    }

    @Test
    public void logoutReturnsHomeLoggedOutAndStaysLoggedOut() {
        HomeActivity tab = loggedInPersonTab("15970070009");
        SettingActivity setting = open(tab, R.id.person_iv_setting, SettingActivity.class);
        // Logout finishes settings and starts HomeActivity, and the new home is built from that
        // very intent.
        setting.findViewById(R.id.setting_tv_logout).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), className(started));

        home = Robolectric.buildActivity(HomeActivity.class, started).setup();
        HomeActivity after = home.get();
        // The events tab is visited first and its list left to load, then the person tab, so the
        // logged-out name is checked after that other loading has settled.
        after.findViewById(R.id.radio_button1).performClick(); // the events tab
        shadowOf(Looper.getMainLooper()).idle();
        ListView events = after.findViewById(R.id.eventall_lv);
        Support.waitFor(() -> events.getAdapter() != null && events.getAdapter().getCount() > 1);
        Support.settle();
        after.findViewById(R.id.radio_button2).performClick();
        Support.settle();
        assertEquals("未登录", text(after, R.id.person_tv_name));

        DetailsActivity details = details(2, -1);
        TextView count = details.findViewById(R.id.details_collevttv);
        Support.waitFor(() -> count.getText().toString().startsWith("收藏："));
        // Collecting while logged out must lead to login.
        details.findViewById(R.id.details_collevtll).performClick();
        assertEquals(NewLoginActivity.class.getName(), className(shadowOf(details).getNextStartedActivity()));
        // A home built from scratch must still show the logged-out name, so the logout lasts
        // beyond this restart.
        HomeActivity restarted = personTab();
        Support.settle();
        assertEquals("未登录", text(restarted, R.id.person_tv_name));
    }

    // ---------------------------------------------------------------- helpers

    /** Registers a new account through the app's own sign-up screen (password 123456). */
    private void register(String phone) {
        // Fills the sign-up form: the SMS code is read from Backend after the get-code tap, both
        // password fields get 123456, and the submit must finish the screen.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.etPhone)).setText(phone);
        sign.findViewById(R.id.btGetCode).performClick();
        Support.waitFor(() -> Backend.smsCode(phone) != null);
        ((EditText) sign.findViewById(R.id.etCode)).setText(Backend.smsCode(phone));
        ((EditText) sign.findViewById(R.id.etPwd)).setText("123456");
        ((EditText) sign.findViewById(R.id.etPwd2)).setText("123456");
        sign.findViewById(R.id.btSub).performClick();
        Support.waitFor(sign::isFinishing);
    }

    private HomeActivity personTab() {
        // Replaces the home field with a new controller; radio_button2 is the person tab, and the
        // idle lets its click take effect.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.radio_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    private HomeActivity loggedInPersonTab(String newPhone) {
        register(newPhone);
        Support.logIn(newPhone, "123456");
        HomeActivity tab = personTab();
        // The default nickname ends with the phone's last four digits: substring(7) of 15970070002
        // gives 0002.
        waitForText(tab, R.id.person_tv_name, "用户" + newPhone.substring(7));
        return tab;
    }

    /** Taps a row of the person tab (or another screen) and opens the screen it starts; the home screen pauses. */
    private <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), className(intent));
        // Home is paused only when it is the source, so that each pause pairs with one resume in
        // back().
        if (from == home.get()) home.pause();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        this.screen = controller;
        return controller.get();
    }

    /** Leaves a screen opened from the person tab: it finishes and the home screen resumes. */
    private void back(Activity screen) {
        // finish() only marks the screen as finishing; the waits on the tab that follow depend on
        // the resume of home.
        screen.finish();
        home.resume();
    }

    /** A new user collects events 1 to {@code count} and opens 我的收藏 once its first page has settled. */
    private CollectActivity collections(String newPhone, int count) {
        HomeActivity tab = loggedInPersonTab(newPhone);
        // Event ids 1 to count are collected in turn, each on its own details page.
        for (int id = 1; id <= count; id++) {
            collect(id);
        }
        CollectActivity collect = open(tab, R.id.person_rl_collect, CollectActivity.class);
        ListView list = collect.findViewById(R.id.collect_lv);
        // At least 10, since the first page holds 10 events and may also hold the footer; settle
        // lets any further updates finish.
        Support.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
        Support.settle();
        return collect;
    }

    /** Collects an event on its details page. */
    private void collect(int eventId) {
        DetailsActivity details = details(eventId, -1);
        TextView count = details.findViewById(R.id.details_collevttv);
        // The count text is read once it has loaded and again after the tap; a change means the
        // server answered.
        Support.waitFor(() -> count.getText().toString().startsWith("收藏："));
        String before = count.getText().toString();
        // Moving the clock on two seconds separates this tap in time from any earlier one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        details.findViewById(R.id.details_collevtll).performClick();
        Support.waitFor(() -> !count.getText().toString().equals(before));
        // Finished so that the next collect builds a new details screen.
        details.finish();
    }

    /** Taps the wish icon of a details page once it shows whether the event is wished; waits for the new icon. */
    private DetailsActivity toggleWish(DetailsActivity details, int newIcon) {
        ImageView icon = details.findViewById(R.id.details_wishiv);
        Support.waitFor(() -> icon.getTag() != null); // Glide's tag: the app has shown the wish state
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        details.findViewById(R.id.details_wishll).performClick();
        // getCreatedFromResId names the resource the icon's drawable came from, so the wait ends
        // once the new icon is shown.
        Support.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == newIcon);
        return details;
    }

    private DetailsActivity details(int eventId, int wishType) {
        // wish_type -1 matches none of the wish tab indexes, 0 to 2, used in these tests.
        Intent intent = new Intent().putExtra("_id", eventId).putExtra("wish_type", wishType);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /**
     * Ids of the rows of type 0, skipping the footer; unlike eventNames, it needs an adapter
     * already set.
     */
    private static List<Integer> eventIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            HomeLvBean item = (HomeLvBean) adapter.getItem(i);
            if (item.getType() == 0) ids.add(item.getId());
        }
        return ids;
    }

    /** Runs the app for a second so that replies to anything it asked arrive. */
    static void submitPassword(ChangepasswordActivity change, String old, String pwd, String again) {
        ((EditText) change.findViewById(R.id.cpwd_etoldPwd)).setText(old);
        ((EditText) change.findViewById(R.id.cpwd_etPwd)).setText(pwd);
        ((EditText) change.findViewById(R.id.cpwd_etPwd2)).setText(again);
        // The clock moves on two seconds between the typing and the tap, as before the other taps
        // in these tests.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        change.findViewById(R.id.cpwd_btSub).performClick();
    }

    private static List<String> eventNames(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // With no adapter it returns an empty list, so it can be polled before a tab's first load.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            HomeLvBean item = (HomeLvBean) adapter.getItem(i);
            if (item.getType() == 0) names.add(item.getName());
        }
        return names;
    }

    /**
     * Opens the avatar dialog and picks the camera item; the started intent must be an
     * image-capture request.
     */
    private static ShadowActivity.IntentForResult capture(InformationActivity info) {
        info.findViewById(R.id.ifm_rl_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ifm_paiitem).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        return capture;
    }

    /** The file behind the camera's output uri (file_paths.xml: external "tourism/"). */
    private static File photo(ShadowActivity.IntentForResult capture) {
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.callevel.tourism.fileProvider", output.getAuthority());
        return new File(Environment.getExternalStorageDirectory(), "tourism/" + output.getLastPathSegment());
    }

    private static void writeJpeg(OutputStream out, int rgb) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // OR-ing 0xff000000 makes the colour opaque, so 0xff0000 becomes 0xffff0000. The 64×64
        // bitmap is saved at quality 90, and the stream is closed here, so callers pass a fresh
        // one.
        bitmap.eraseColor(0xff000000 | rgb);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The placeholder avatar the stand-in draws for a seeded person (1-based). */
    private static int seedAvatar(int person) {
        // For person 2: 2 × 0x5f3a17 = 0xbe742e, and adding 0x406080 gives 0xfed4ae; the mask
        // keeps the 24 RGB bits.
        return (person * 0x5f3a17 + 0x406080) & 0xffffff;
    }

    private static void waitForColour(ImageView view, int rgb) {
        // The colour is compared within a tolerance, not exactly, since JPEG compression and
        // scaling move pixel values slightly.
        Support.waitFor(() -> near(colour(view.getDrawable()), rgb));
    }

    private static int colour(Drawable drawable) {
        // getCurrent resolves a container drawable to the one shown; a Glide or plain bitmap
        // drawable yields its bitmap, and anything else leads to -1.
        Drawable d = drawable == null ? null : drawable.getCurrent();
        Bitmap b = d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap()
                : d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // The centre pixel is masked to RGB and so is never negative, which leaves -1 free to mean
        // no bitmap.
        return b == null ? -1 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    private static boolean near(int a, int b) {
        // A negative value means no bitmap and never matches.
        if (a < 0) return false;
        for (int shift = 0; shift < 24; shift += 8) {
            // Each of the three 8-bit channels may differ by at most 12: 0xfed4ae against 0xf8d0b0
            // differs by 6, 4 and 2, so they match.
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 12) return false;
        }
        return true;
    }

    private static void waitForText(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        // The view's text is read on every check, so the wait sees later updates to the same view.
        Support.waitFor(() -> text.equals(view.getText().toString()));
    }

    private static String className(Intent intent) {
        // Throws NullPointerException when the intent is null or has no component, so a tap that
        // started nothing becomes a test error.
        return intent.getComponent().getClassName();
    }
}
