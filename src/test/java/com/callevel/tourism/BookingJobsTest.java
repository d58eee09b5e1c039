/*
 * Books tickets the way a user does, from an event's details through the ticket list and its
 * quantity popup to the applicant form and the payment screen, and pays with WeChat. Each test
 * logs in first and replaces Constant.api with a proxy that records every PayReq the app sends and
 * forwards all calls to the real SDK. The helpers follow each started intent by building the next
 * screen from it, and click() moves the clock two seconds first because the buttons ignore taps
 * that come too close together. Backend seeds the events and counts requests, and lets tests mark
 * a booking paid, expire it or strip fields from an event.
 */
package com.callevel.tourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.activity.details.FillInformationActivity;
import com.callevel.tourism.activity.details.OrderdetailActivity;
import com.callevel.tourism.activity.details.PayIndentActivity;
import com.callevel.tourism.activity.details.PayOrderActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.PayLvBean;
import com.callevel.tourism.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.backend.Backend;

/** Booking a ticket (details → tickets → applicant form → payment) and paying it with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    /**
     * Filled by the proxy set up in setUp; JUnit makes a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<PayReq> sentToWeChat = new ArrayList<>();

    @Before
    public void setUp() {
        Support.setUp();
        // Every booking screen runs as this logged-in account.
        Support.logIn("13800000001", "123456");
        // the real WeChat SDK stays in place; the test only watches what the app hands it
        IWXAPI sdk = Constant.api;
        // The proxy records only sendReq calls carrying a PayReq and forwards every call to the
        // previous api object.
        Constant.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq") && args[0] instanceof PayReq) {
                        sentToWeChat.add((PayReq) args[0]);
                    }
                    // Returns the SDK's own result, so the app sees the same return values as
                    // without the proxy.
                    return method.invoke(sdk, args);
                });
    }

    @Test
    public void bookingATicketLeadsToPayment() {
        PayIndentActivity tickets = openTickets(2);
        // Reads the remaining count before the order, for the comparison at the end.
        int left = ticket(tickets, 0).getRemaining_votes();
        View popup = pickTicket(tickets, 0);
        popup.findViewById(R.id.popup_jia).performClick();
        // The popup starts at 1, so one tap of the plus button gives 2.
        assertEquals("2", text(popup, R.id.popup_count));
        click(popup, R.id.popup_Confirm_order);

        FillInformationActivity form = next(tickets, FillInformationActivity.class).get();
        PayOrderActivity pay = submit(form, "张三", "13912345678", "zhang@example.com").get();
        assertEquals("千岛湖环湖骑行", text(pay, R.id.payo_title));
        assertEquals("2张", text(pay, R.id.payo_count));
        // The price line shows the unit price, 299, while the count line says 2.
        assertEquals("¥ 299", text(pay, R.id.payo_price));
        assertEquals("张三", text(pay, R.id.payo_nametv));
        assertEquals("13912345678", text(pay, R.id.payo_phonetv));
        assertEquals("zhang@example.com", text(pay, R.id.payo_emailtv));
        // the 15 minutes to pay count down
        Support.waitFor(() -> text(pay, R.id.payo_minute).equals("14"));
        assertEquals("0", text(pay, R.id.payo_hour));

        // Reopening the ticket list shows 2 fewer remaining, so the tickets are held when the form
        // is submitted, before any payment.
        assertEquals(left - 2, ticket(openTickets(2), 0).getRemaining_votes());
    }

    @Test
    public void anEndedEventCannotBeBooked() {
        // Event 1 has ended; both the sign-up row and the price row are tried, each on a newly
        // built details screen.
        for (int row : new int[]{R.id.details_baomingll, R.id.details_pricerl}) {
            DetailsActivity ended = openDetails(1);
            click(ended.getWindow().getDecorView(), row);
            assertEquals("当前活动已过期~", ShadowToast.getTextOfLatestToast());
            // Neither row starts a screen for an ended event.
            assertNull(shadowOf(ended).getNextStartedActivity());
        }
        // the price row of a running event leads to its tickets as the sign-up button does
        DetailsActivity running = openDetails(6);
        click(running.getWindow().getDecorView(), R.id.details_pricerl);
        // The ticket screen started for event 6 receives the event id as its "_id" extra.
        assertEquals(6, shadowOf(running).getNextStartedActivity().getIntExtra("_id", 0));
    }

    @Test
    public void ticketsShowTheirLimitsAndCannotBeOrderedWhenSoldOut() {
        PayIndentActivity tickets = openTickets(2);
        ListView list = tickets.findViewById(R.id.pay_lv);
        // Event 2 has two ticket kinds, adult and student.
        assertEquals(2, list.getAdapter().getCount());
        View adult = list.getAdapter().getView(0, null, list);
        assertEquals("成人票", text(adult, R.id.pli_paykind));
        assertEquals("¥ 299", text(adult, R.id.pli_payprice));
        assertEquals("限额：30", text(adult, R.id.pli_payquota));
        // The date field is a range of two ISO dates joined by the Chinese "to".
        assertTrue(text(adult, R.id.pli_paydate).matches("\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d"));
        View student = list.getAdapter().getView(1, null, list);
        assertEquals("¥ 199", text(student, R.id.pli_payprice));
        assertEquals("限额：10", text(student, R.id.pli_payquota));
        int left = ticket(tickets, 1).getRemaining_votes();
        // The unsold label shows the remaining_votes of the row's PayLvBean.
        assertEquals("未售：" + left, text(student, R.id.pli_payunsold));

        View popup = pickTicket(tickets, 1);
        // The popup's price label has two spaces after the currency sign, unlike the row's single
        // space.
        assertEquals("¥  199", text(popup, R.id.popup_price));
        assertEquals("剩余票数：" + left, text(popup, R.id.popup_remainingVotes));
        popup.findViewById(R.id.popup_jian).performClick();
        // At 1 the minus button refuses, with a toast, to go lower.
        assertEquals("不能再减了~", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(popup, R.id.popup_count));
        // closed by the back key, the popup opens again at 1
        popup.findViewById(R.id.popup_jia).performClick();
        Support.idle(0); // the popup's window attaches
        popup.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The plus tap before closing is forgotten: the popup opens again at 1.
        assertEquals("1", text(pickTicket(tickets, 1), R.id.popup_count));
        // Starting from 1, left - 1 taps reach left; with 10 left, 9 taps give 10.
        for (int i = 1; i < left; i++) {
            popup.findViewById(R.id.popup_jia).performClick();
        }
        assertEquals("" + left, text(popup, R.id.popup_count));
        // At the remaining count the plus button refuses, with a toast, to go higher.
        popup.findViewById(R.id.popup_jia).performClick();
        assertEquals("不能再加了~", ShadowToast.getTextOfLatestToast());
        assertEquals("" + left, text(popup, R.id.popup_count));

        // buying all that are left sells the ticket out
        click(popup, R.id.popup_Confirm_order);
        // Ordering every remaining ticket and submitting the form holds them all.
        submit(next(tickets, FillInformationActivity.class).get(), "Li Lei", "13912345679", "li@example.com");
        PayIndentActivity soldOut = openTickets(2);
        // The reopened list reports this kind sold out.
        assertEquals(0, ticket(soldOut, 1).getRemaining_votes());
        View empty = pickTicket(soldOut, 1);
        assertEquals("剩余票数：0", text(empty, R.id.popup_remainingVotes));
        // Confirming a sold-out kind shows a toast and starts nothing.
        click(empty, R.id.popup_Confirm_order);
        assertEquals("所选活动票已售完", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(soldOut).getNextStartedActivity());
    }

    @Test
    public void theApplicantFormRejectsMissingOrMalformedFields() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillInformationActivity.class)
                .putExtra("_id", 2).putExtra("ticket_id", 2).putExtra("e_t_total", 1)
                .putExtra("title", "千岛湖环湖骑行").putExtra("prices", 299);
        FillInformationActivity form = Robolectric.buildActivity(FillInformationActivity.class, intent).setup().get();
        // Each row holds name, phone, email and the expected toast: a missing email, a ten-digit
        // phone, a one-character name and an email without a domain suffix.
        String[][] cases = {
                {"张三", "13912345678", "", "所有资料必须填完才能确认订单哦~"},
                {"张三", "1391234567", "zhang@example.com", "手机格式不正确~"},
                {"张", "13912345678", "zhang@example.com", "姓名格式不正确~"},
                {"张三", "13912345678", "zhang@example", "邮箱格式不正确~"},
        };
        // The same form is reused; each rejection leaves it open and starts no payment screen.
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
            assertNull(shadowOf(form).getNextStartedActivity());
        }
    }

    @Test
    public void aCountdownThatRunsOutDisablesPaying() {
        // remTime is in seconds (900 elsewhere gives the 15-minute countdown), so 1 lets the
        // countdown end almost at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra("remTime", 1).putExtra("_id", 1).putExtra("e_t_total", 1).putExtra("prices", 299);
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        Button button = pay.findViewById(R.id.payo_paybt);
        assertTrue(button.isEnabled());
        // Waits until the countdown reaches zero and the pay button turns off.
        Support.waitFor(() -> !button.isEnabled());
        assertEquals("订单已失效，请退出重新下单", button.getText().toString());
        assertEquals("0", text(pay, R.id.payo_ss));
    }

    @Test
    public void alipayOnlyShowsItsToast() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra("remTime", 900).putExtra("_id", 1).putExtra("e_t_total", 1).putExtra("prices", 299);
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        View root = pay.getWindow().getDecorView();
        // Selects Alipay as the payment method.
        click(root, R.id.payo_zfbimg);
        // A tap without moving the clock falls inside the click interval and only shows the
        // too-frequent toast.
        root.findViewById(R.id.payo_wximg).performClick();
        assertEquals("点击太过频繁~", ShadowToast.getTextOfLatestToast());
        click(root, R.id.payo_paybt);
        // Paying with Alipay selected shows a toast and nothing else.
        assertEquals("支付宝支付。。。", ShadowToast.getTextOfLatestToast());
        // Nothing was handed to WeChat.
        assertTrue(sentToWeChat.isEmpty());
    }

    @Test
    public void weChatPayOpensTheOrderOnlyOnceWeChatReportsItPaid() {
        PayIndentActivity tickets = openTickets(2);
        click(pickTicket(tickets, 0), R.id.popup_Confirm_order);
        ActivityController<PayOrderActivity> payScreen =
                submit(next(tickets, FillInformationActivity.class).get(), "王五", "13912345670", "wang@example.com");
        PayOrderActivity pay = payScreen.get();
        // The pay screen's "_id" extra is the booking's id on the backend.
        int bookingId = pay.getIntent().getIntExtra("_id", 0);

        click(pay.getWindow().getDecorView(), R.id.payo_paybt);
        // The request is sent from an asynchronous callback, so the test waits for the proxy to
        // record it.
        Support.waitFor(() -> !sentToWeChat.isEmpty());
        PayReq request = sentToWeChat.get(0);
        assertEquals("YOUR_WX_APP_ID", request.appId);
        assertEquals("Sign=WXPay", request.packageValue);
        assertTrue(request.prepayId.startsWith("wx"));
        // The request carries a non-empty signature.
        assertFalse(request.sign.isEmpty());

        // WeChat is absent: nothing comes back, the order stays unpaid
        payScreen.pause().resume();
        assertNull(shadowOf(pay).getNextStartedActivity());
        // the user gives up in WeChat
        deliver(-2);
        payScreen.pause().resume();
        assertNull(shadowOf(pay).getNextStartedActivity());

        // the test plays WeChat: the booking is paid and the pay response reaches the app
        assertTrue(Backend.markPaid(bookingId));
        // errCode 0 reports a successful payment.
        deliver(0);
        payScreen.pause().resume();
        Intent detail = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderdetailActivity.class.getName(), detail.getComponent().getClassName());
        // The order screen gets the event the tickets belong to, 2, and the booking id.
        assertEquals(2, detail.getIntExtra("event_id", 0));
        assertEquals(bookingId, detail.getIntExtra("_id", 0));
        // The pay screen closes once the order screen is started.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aPriceWithCentsShowsItsCents() {
        // event 13's only ticket costs 198.50 yuan (seed.json)
        assertEquals("¥ 198.5", text(openDetails(13), R.id.details_price));
        PayIndentActivity tickets = openTickets(13);
        ListView list = tickets.findViewById(R.id.pay_lv);
        assertEquals("¥ 198.5", text(list.getAdapter().getView(0, null, list), R.id.pli_payprice));
        // Cents survive on the details screen, the ticket row and the popup alike.
        assertEquals("¥  198.5", text(pickTicket(tickets, 0), R.id.popup_price));
    }

    @Test
    public void anEventWithoutPostersOrTicketKindsStillOpens() {
        // Each strip call is repeated in a finally block to put the event back even when an
        // assertion fails.
        assertTrue(Backend.strip(4, "posters"));
        try {
            PayIndentActivity tickets = openTickets(4);
            // Without posters the event still lists its single ticket kind.
            assertEquals(1, ((ListView) tickets.findViewById(R.id.pay_lv)).getAdapter().getCount());
            // a free event: no ticket kinds either
            assertTrue(Backend.strip(4, "tickets"));
            try {
                // With no ticket kinds the details price label is empty.
                assertEquals("", text(openDetails(4), R.id.details_price));
            } finally {
                Backend.strip(4, "tickets");
            }
        } finally {
            Backend.strip(4, "posters");
        }
    }

    @Test
    public void aStalePasswordAsksForATokenOnceWhenBookingOrPayingAndSaysSo() {
        // Leaves the session with a password the backend no longer accepts.
        Support.staleLogin();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillInformationActivity.class)
                .putExtra("_id", 2).putExtra("ticket_id", 2).putExtra("e_t_total", 1).putExtra("prices", 299);
        FillInformationActivity form = Robolectric.buildActivity(FillInformationActivity.class, intent).setup().get();
        // Counts token requests before submitting, so the check can look only at the ones this
        // submission causes.
        int before = Backend.requests("GET /v1/wx/get_token");
        fill(form, "张三", "13912345678", "zhang@example.com");
        Support.assertTokenRequestsStop(before);
        assertFalse(form.isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the payment check below cannot pass on this one.
        ShadowToast.reset();

        intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderActivity.class)
                .putExtra("remTime", 900).putExtra("_id", 1).putExtra("e_t_total", 1).putExtra("prices", 299);
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
        before = Backend.requests("GET /v1/wx/get_token");
        click(pay.getWindow().getDecorView(), R.id.payo_paybt);
        Support.assertTokenRequestsStop(before);
        // The pay attempt sends nothing to WeChat after the token request fails.
        assertTrue(sentToWeChat.isEmpty());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingAnOrderTheServerClosedSaysSoAndLeavingEndsTheCountdown() throws InterruptedException {
        PayIndentActivity tickets = openTickets(2);
        click(pickTicket(tickets, 0), R.id.popup_Confirm_order);
        // Notes the Timer threads already running before the pay screen exists.
        Set<Thread> timers = timerThreads();
        ActivityController<PayOrderActivity> payScreen =
                submit(next(tickets, FillInformationActivity.class).get(), "赵六", "13912345671", "zhao@example.com");
        PayOrderActivity pay = payScreen.get();
        // the payment window ends on the server while the page still counts down
        assertTrue(Backend.expire(pay.getIntent().getIntExtra("_id", 0)));
        click(pay.getWindow().getDecorView(), R.id.payo_paybt);
        // The backend refuses to pay the expired booking, and the screen says so with a toast.
        Support.waitFor(() -> "订单已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sentToWeChat.isEmpty());

        // Subtracting the threads seen before leaves the pay screen's countdown timer, exactly
        // one.
        Set<Thread> countdown = timerThreads();
        countdown.removeAll(timers);
        assertEquals(1, countdown.size());
        // Destroying the screen must end its countdown thread; join waits up to two seconds for
        // that.
        payScreen.pause().stop().destroy();
        Thread thread = countdown.iterator().next();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @After
    public void tearDown() {
        Support.tearDown();
    }

    // ---------------------------------------------------------------- helpers

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    /**
     * Plays WeChat's callback: builds the pay entry activity and hands it a PayResp with the given
     * code, 0 for success and -2 for a cancelled payment.
     */
    private static void deliver(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        callback.onResp(resp);
        // The entry activity finishes after handling the response.
        assertTrue(callback.isFinishing());
    }

    private static DetailsActivity openDetails(int eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("_id", eventId);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // The title is filled once the event has loaded, so callers see a populated screen.
        Support.waitFor(() -> !text(details, R.id.details_title).isEmpty());
        return details;
    }

    private static PayIndentActivity openTickets(int eventId) {
        DetailsActivity details = openDetails(eventId);
        click(details.getWindow().getDecorView(), R.id.details_baomingll);
        // The sign-up row starts the ticket screen from its click handler, so the intent is
        // already queued and no waiting is needed.
        PayIndentActivity tickets = next(details, PayIndentActivity.class).get();
        ListView list = tickets.findViewById(R.id.pay_lv);
        // The list gets its adapter only after the tickets load.
        Support.waitFor(() -> list.getAdapter() != null);
        return tickets;
    }

    private static PayLvBean ticket(PayIndentActivity tickets, int position) {
        // The row's item is the PayLvBean the adapter was built from.
        return (PayLvBean) ((ListView) tickets.findViewById(R.id.pay_lv)).getAdapter().getItem(position);
    }

    /** Taps a ticket row; returns the popup's view. */
    private static View pickTicket(PayIndentActivity tickets, int position) {
        ListView list = tickets.findViewById(R.id.pay_lv);
        // Passes a freshly built row view together with the row's position, as a tap on that row
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // shown in the activity's window
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // The popup's window token must be the activity's, so the popup is attached to the ticket
        // screen's window.
        assertEquals(tickets.getWindow().getDecorView().getWindowToken(), window.token);
        return popup.getContentView();
    }

    private static void fill(FillInformationActivity form, String name, String phone, String email) {
        ((EditText) form.findViewById(R.id.fillf_nameet)).setText(name);
        ((EditText) form.findViewById(R.id.fillf_phoneet)).setText(phone);
        ((EditText) form.findViewById(R.id.fillf_emailet)).setText(email);
        // Pressed through click() so the confirm tap is not dropped by the click interval.
        click(form.getWindow().getDecorView(), R.id.fillf_confirmtv);
    }

    private static ActivityController<PayOrderActivity> submit(FillInformationActivity form, String name, String phone,
                                                               String email) {
        // Submitting books the tickets; the form finishes only once the booking succeeds.
        fill(form, name, phone, email);
        Support.waitFor(form::isFinishing);
        // Returns the controller rather than the activity, so callers can drive the pay screen's
        // lifecycle.
        return next(form, PayOrderActivity.class);
    }

    /** Presses a button guarded by ToastUtil.canClick (1 s apart). */
    private static void click(View root, int id) {
        // Two seconds is more than the one-second guard, so every call counts as a fresh tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        root.findViewById(id).performClick();
    }

    /**
     * Unlike AccountJobsTest.next, this reads the given activity's own started intent without
     * waiting, so it must only follow screens that were already started.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Reads through the decor view so any view in the activity's window can be found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
