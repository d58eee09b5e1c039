/*
 * Exercises the event details screen and what it leads to: the server's event content, collecting
 * and wishing, the share sheet and comments with paging and token renewal. Tests open details
 * either from the home list or by building DetailsActivity with an _id extra. loadedDetails waits
 * for the title, then a little longer, so the separate collection and wish answers are on screen
 * too. Support.logIn sets the user before the screens that need it are built. Most assertions poll
 * with Support.waitFor, because requests finish on other threads.
 */
package com.callevel.tourism;

import static com.callevel.tourism.Support.idle;
import static com.callevel.tourism.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callevel.tourism.activity.details.AllevaluateActivity;
import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.activity.home.WelcomeActivity;
import com.callevel.tourism.activity.person.CollectActivity;
import com.callevel.tourism.activity.person.WishActivity;
import com.callevel.tourism.activity.user.NewLoginActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.HomeLvBean;
import com.callevel.tourism.entity.SingleAllEvaluateBean;
import com.callevel.tourism.view.Banner;
import com.callevel.tourism.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;


/** Event details, collect, wish, share and comments, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
    /**
     * The seeded user's phone and the nickname the server returns for it. NICK is checked on a
     * freshly posted comment.
     */
    private static final String PHONE = "13800000001", NICK = "西湖小导";

    @Before
    public void setUp() {
        Support.setUp();
    }

    @After
    public void tearDown() {
        Support.tearDown();
    }

    @Test
    public void detailsShowTheEventFromTheServer() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btGo).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(welcome).getNextStartedActivity())
                .setup().get();
        ListView list = home.findViewById(R.id.lv);
        Support.waitFor(() -> list.getAdapter() != null);
        // event 2 is on the list's second page
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(100);
        // Pulls up at the end of the list to load page two.
        Support.pull(home.findViewById(R.id.refresh_view), -400);
        // A footer on the last row means every page has arrived, so event 2 is present.
        Support.waitFor(() -> ((HomeLvBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getType() == 1);
        int row = 1;
        while (((HomeLvBean) list.getAdapter().getItem(row)).getId() != 2) row++;
        HomeLvBean listed = (HomeLvBean) list.getAdapter().getItem(row);
        list.performItemClick(null, row, 0);
        DetailsActivity details = started(home, DetailsActivity.class);

        assertEquals("千岛湖环湖骑行", text(details, R.id.details_title));
        // Opening the details counts a visit, so the screen shows one more view than the list row
        // read before.
        assertEquals("浏览：" + (listed.getView_count() + 1), text(details, R.id.details_browse));
        assertEquals("收藏：" + listed.getCollection_count(), text(details, R.id.details_collevttv));
        // Only the format of the share count is checked, not its number.
        assertTrue(text(details, R.id.details_sharetv).matches("分享\\d+"));
        // Both dates are the first ten characters of the times, joined by a hyphen.
        assertEquals(listed.getStart_time().substring(0, 10) + "-" + listed.getEnd_time().substring(0, 10),
                text(details, R.id.details_sedate));
        assertEquals("杭州市淳安县千岛湖镇", text(details, R.id.details_address));
        assertEquals("¥ 299", text(details, R.id.details_price));
        assertEquals("旅行者", text(details, R.id.details_name));
        assertEquals("第一天骑了四十公里，风景绝美。", text(details, R.id.details_body));
        assertTrue(text(details, R.id.details_dateandtitle).endsWith("    活动:千岛湖环湖骑行"));
        // The web view's content is read through the shadow's last loadDataWithBaseURL call. A
        // contains check is used because the body sits inside more markup.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.details_webView)).getLastLoadDataWithBaseURL().data
                .contains("<p>三天环湖骑行，沿途湖光山色。</p>"));
        assertEquals("山野向导", text(details, R.id.details_dashiname));
        assertEquals("十年户外领队", text(details, R.id.dashijibie));
        ViewPager posters = (ViewPager) ((Banner) details.findViewById(R.id.details_viewPager)).getChildAt(0);
        // The event has two posters, one pager page each.
        assertEquals(2, posters.getAdapter().getCount());

        details.findViewById(R.id.details_backiv).performClick();
        assertTrue(details.isFinishing());
        list.performItemClick(null, row, 0);
        DetailsActivity again = started(home, DetailsActivity.class);
        again.findViewById(R.id.details_backhomell).performClick();
        // Back-home finishes both the details screen and home, then starts a new HomeActivity.
        assertTrue(again.isFinishing() && home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectingIsKeptByTheServerAndListed() {
        DetailsActivity details = details(8);
        details.findViewById(R.id.details_collevtll).performClick();
        // Without a login, tapping collect opens the login screen instead of sending a request.
        assertEquals(NewLoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        Support.logIn(PHONE, "123456");
        details = details(8);
        TextView count = details.findViewById(R.id.details_collevttv);
        // substring(3) removes the three-character label, so "收藏：7" gives 7.
        int before = Integer.parseInt(count.getText().toString().substring(3));
        // Icon sc means not collected and shoucang means collected.
        assertEquals(R.mipmap.sc, icon(details, R.id.details_collevtiv));
        details.findViewById(R.id.details_collevtll).performClick();
        Support.waitFor(() -> count.getText().toString().equals("收藏：" + (before + 1)));
        assertEquals(R.mipmap.shoucang, icon(details, R.id.details_collevtiv));
        details.findViewById(R.id.details_collevtll).performClick(); // within a second of the last tap
        // A second tap within a second is refused with a toast, and the count stays as it was.
        assertEquals("点击太过频繁~", ShadowToast.getTextOfLatestToast());

        // A fresh screen shows the collection kept by the server, and CollectActivity lists event
        // 8.
        DetailsActivity reopened = details(8);
        Support.waitFor(() -> icon(reopened, R.id.details_collevtiv) == R.mipmap.shoucang);
        assertEquals("收藏：" + (before + 1), text(reopened, R.id.details_collevttv));
        assertTrue(ids(loaded(build(CollectActivity.class, null), R.id.collect_lv)).contains(8));

        // Waits beyond the one-second limit so the next tap is accepted.
        idle(1100);
        reopened.findViewById(R.id.details_collevtll).performClick();
        Support.waitFor(() -> text(reopened, R.id.details_collevttv).equals("收藏：" + before));
        assertEquals(R.mipmap.sc, icon(reopened, R.id.details_collevtiv));
        // Uncollecting brings the count back to its starting value and removes event 8 from the
        // collect list.
        assertFalse(ids(loaded(build(CollectActivity.class, null), R.id.collect_lv)).contains(8));
    }

    @Test
    public void wishingIsKeptAndTheOpenWishListReloads() {
        DetailsActivity details = details(12);
        details.findViewById(R.id.details_wishll).performClick();
        // Wishing also needs a login.
        assertEquals(NewLoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        Support.logIn(PHONE, "123456");
        DetailsActivity wishing = details(12);
        // Icon xinyuan means not wished and xyd means wished.
        assertEquals(R.mipmap.xinyuan, icon(wishing, R.id.details_wishiv));
        wishing.findViewById(R.id.details_wishll).performClick();
        Support.waitFor(() -> icon(wishing, R.id.details_wishiv) == R.mipmap.xyd);

        // the wish list's "报名中" tab holds it; unwishing from there reloads that open tab
        WishActivity wishes = build(WishActivity.class, null);
        ListView signUp = loaded(wishes, R.id.baoming_lv);
        assertTrue(ids(signUp).contains(12));
        // The index in ids serves as the adapter position because every row of this list is an
        // event row.
        signUp.performItemClick(null, ids(signUp).indexOf(12), 0);
        DetailsActivity fromList = started(wishes, DetailsActivity.class);
        Support.waitFor(() -> icon(fromList, R.id.details_wishiv) == R.mipmap.xyd);
        // Waits past the one-second tap limit before unwishing.
        idle(1100);
        fromList.findViewById(R.id.details_wishll).performClick();
        // signUp is the same ListView object still shown under the open tab. The wish screen
        // reloads it, so event 12 drops out.
        Support.waitFor(() -> !ids(signUp).contains(12));
        assertEquals(R.mipmap.xinyuan, icon(fromList, R.id.details_wishiv));
    }

    @Test
    public void weChatShareIsRecordedWhenWeChatAnswers() {
        Support.logIn(PHONE, "123456");
        DetailsActivity details = details(3);
        // substring(2) removes the two-character label, so "分享4" gives 4.
        int before = Integer.parseInt(text(details, R.id.details_sharetv).substring(2));
        PopupWindow sheet = openShareSheet(details);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) sheet.getContentView().getRootView().getLayoutParams();
        // The sheet's window token is the activity's decor window token, so the popup is attached
        // to this screen's window.
        assertSame(details.getWindow().getDecorView().getWindowToken(), window.token);
        sheet.getContentView().findViewById(R.id.share_wx).performClick();
        // Choosing WeChat closes the sheet.
        assertFalse(sheet.isShowing());

        // WeChat (absent here) answers success to the app's callback
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        // errCode 0 is the success code. It is delivered by calling the app's onResp directly.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        Support.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        DetailsActivity reopened = details(3);
        // A fresh details screen shows the share counted by the server.
        assertEquals("分享" + (before + 1), text(reopened, R.id.details_sharetv));
    }

    @Test
    public void shareSheetOtherTargetsToastAndCloseCloses() {
        DetailsActivity details = details(3);
        int[] targets = {R.id.share_qq, R.id.share_qqkj, R.id.share_weibo, R.id.share_closell, R.id.share_closell2};
        String[] toasts = {"qq分享", "qq空间分享", "微博分享", null, null};
        for (int i = 0; i < targets.length; i++) {
            // Toasts are reset each round, so null for the two close buttons means that tap showed
            // no toast.
            ShadowToast.reset();
            PopupWindow sheet = openShareSheet(details);
            sheet.getContentView().findViewById(targets[i]).performClick();
            assertFalse(sheet.isShowing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aLoggedInUserPostsACommentAndCommentsComeTenAtATime() {
        Support.logIn(PHONE, "123456");
        DetailsActivity details = details(5);
        // The all-comments button opens AllevaluateActivity for this event.
        details.findViewById(R.id.details_allbt).performClick();
        AllevaluateActivity comments = started(details, AllevaluateActivity.class);
        ListView list = loaded(comments, R.id.allevaluate_lv);
        assertTrue(bodies(list).contains("讲解很细致，素斋也好吃。"));

        post(comments, "城墙上的晚霞很美");
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // The newest comment is at position 0 and carries the logged-in user's nickname.
        SingleAllEvaluateBean newest = (SingleAllEvaluateBean) list.getAdapter().getItem(0);
        assertEquals(NICK, newest.getPerson().getNick_name());
        // A successful post clears the input.
        assertEquals("", ((EditText) comments.findViewById(R.id.evaluate_et)).getText().toString());

        // more than ten: the first page holds ten, pulling up at the end brings the rest and the footer
        for (int n = 1; bodies(list).size() < 10 || footer(list); n++) post(comments, "第" + n + "条");
        // The loop ends once the open list holds at least ten comments and no footer. One more
        // post makes sure the server holds more than ten.
        post(comments, "再来一条");
        // A new screen loads from the server: ten comments and no footer, because more remain.
        AllevaluateActivity reopened = build(AllevaluateActivity.class, new Intent().putExtra("_id", 5));
        ListView paged = loaded(reopened, R.id.allevaluate_lv);
        assertEquals(10, bodies(paged).size());
        assertFalse(footer(paged));
        // Position 9 is the last row, so the pull-up asks for the next page.
        paged.setSelection(9);
        idle(100);
        Support.pull(reopened.findViewById(R.id.allevaluate_ptr), -400);
        Support.waitFor(() -> bodies(paged).size() > 10);
        // The seed comment is older than the new posts, so it arrives on a later page.
        assertTrue(bodies(paged).contains("讲解很细致，素斋也好吃。"));
    }

    @Test
    public void postingNeedsALoginAndATextAndSurvivesAnExpiredToken() {
        AllevaluateActivity comments = build(AllevaluateActivity.class, new Intent().putExtra("_id", 10));
        ListView list = loaded(comments, R.id.allevaluate_lv);
        comments.findViewById(R.id.evaluate_bt).performClick();
        // Without a login, tapping post opens the login screen.
        assertEquals(NewLoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        Support.logIn(PHONE, "123456");
        comments.findViewById(R.id.evaluate_bt).performClick();
        // With a login but an empty input, only a toast appears.
        assertEquals("请输入评论语再点击评论按钮~", ShadowToast.getTextOfLatestToast());

        // the server no longer knows the token: the app fetches a new one, and the next tap posts
        Constant.token = "expired";
        ((EditText) comments.findViewById(R.id.evaluate_et)).setText("采摘的草莓很甜");
        comments.findViewById(R.id.evaluate_bt).performClick();
        // The tap with the expired token makes the app fetch a new token, and the post is not
        // made.
        Support.waitFor(() -> !"expired".equals(Constant.token));
        // idle(0) runs the main-thread work queued with the new token before the second tap.
        idle(0);
        comments.findViewById(R.id.evaluate_bt).performClick();
        Support.waitFor(() -> bodies(list).indexOf("采摘的草莓很甜") == 0);
    }

    @Test
    public void aStalePasswordAsksForATokenOnlyUntilTheServerSaysNo() {
        Support.logIn(PHONE, "123456");
        Support.staleLogin();
        // The count of token requests so far, the baseline for Support.assertTokenRequestsStop.
        int before = Backend.requests("GET /v1/wx/get_token");
        DetailsActivity details = details(4);
        Support.assertTokenRequestsStop(before);
        // The details screen still loads while token requests stop.
        assertEquals("莫干山竹林徒步", text(details, R.id.details_title));
    }

    /**
     * Sets the text, taps post and waits until that body is the top row, so one post finishes
     * before the next starts.
     */
    private static void post(AllevaluateActivity comments, String body) {
        ((EditText) comments.findViewById(R.id.evaluate_et)).setText(body);
        comments.findViewById(R.id.evaluate_bt).performClick();
        ListView list = comments.findViewById(R.id.allevaluate_lv);
        Support.waitFor(() -> bodies(list).indexOf(body) == 0);
    }

    /**
     * Only rows of type 0 are comments. The type 1 footer is left out.
     */
    private static List<String> bodies(ListView list) {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SingleAllEvaluateBean item = (SingleAllEvaluateBean) list.getAdapter().getItem(i);
            if (item.getType() == 0) bodies.add(item.getBody());
        }
        return bodies;
    }

    private static boolean footer(ListView list) {
        int last = list.getAdapter().getCount() - 1;
        // last is -1 for an empty adapter, which counts as no footer.
        return last >= 0 && ((SingleAllEvaluateBean) list.getAdapter().getItem(last)).getType() == 1;
    }

    private static PopupWindow openShareSheet(DetailsActivity details) {
        details.findViewById(R.id.details_moreiv).performClick();
        // idle(0) lets the popup show before Robolectric's latest popup window is read.
        idle(0);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /** The details screen as a list opens it, once the server's answer is on it. */
    private static DetailsActivity details(int id) {
        // Builds the screen directly with the event's _id, as a list tap would, then waits for it
        // to load.
        return loadedDetails(build(DetailsActivity.class, new Intent().putExtra("_id", id)));
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Consumes the next started intent and asserts its class. A details screen is also waited
        // on until it has loaded.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        return activity instanceof DetailsActivity ? (T) loadedDetails((DetailsActivity) activity) : activity;
    }

    private static DetailsActivity loadedDetails(DetailsActivity details) {
        Support.waitFor(() -> text(details, R.id.details_title).length() > 0);
        // the collection and wish checks are answered alongside
        try {
            // A real pause gives the collection and wish requests time to answer. idle(0) then
            // runs the callbacks they posted to the main thread.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupt during the pause fails the test.
            throw new AssertionError(e);
        }
        idle(0);
        return details;
    }

    private static <T extends Activity> T build(Class<T> type, Intent extras) {
        // An explicit intent for type. Any extras given are copied into it, and null adds none.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView loaded(Activity activity, int listId) {
        // Also waits for at least one row, so callers can index rows right away.
        Support.waitFor(() -> activity.findViewById(listId) != null
                && ((ListView) activity.findViewById(listId)).getAdapter() != null
                && ((ListView) activity.findViewById(listId)).getAdapter().getCount() > 0);
        return activity.findViewById(listId);
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is cast to HomeLvBean, so this suits only lists without a header row. Type
            // 0 rows are events.
            HomeLvBean item = (HomeLvBean) list.getAdapter().getItem(i);
            if (item.getType() == 0) ids.add(item.getId());
        }
        return ids;
    }

    private static int icon(Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, read through
        // Robolectric's shadow, for comparison with R.mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
