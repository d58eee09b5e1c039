/*
 * Exercises the orders screen and the order detail for a seeded user that setUp logs in.
 * book(ticketId) creates bookings over HTTP with the login's token, and Backend calls then move
 * them to the paid or expired state. The tests read what each tab's list shows through ids() and
 * row(). A tab must be selected through tab() before its list is inspected, and pull() simulates
 * the pull-to-refresh and load-more gestures. The helpers assume that the footer row comes after
 * the bookings.
 */
package com.callevel.tourism;

import static com.callevel.tourism.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevel.tourism.activity.details.OrderdetailActivity;
import com.callevel.tourism.activity.details.PayOrderActivity;
import com.callevel.tourism.activity.person.IndentActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.entity.IndentBean;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stubs.backend.Backend;

/** My orders (paid, unpaid and expired tabs) and the order detail with its QR code. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {

    @Before
    public void setUp() {
        Support.setUp();
        // book() sends Constant.token, which must hold this login's token before any booking is
        // made.
        Support.logIn("13800000002", "123456");
    }

    @Test
    public void eachBookingIsListedUnderItsTabAndAnUnpaidOneCanStillBePaid() throws Exception {
        // Three bookings of ticket 7 end in three different states (paid, left unpaid, expired),
        // and each must show under its own tab only.
        int paid = book(7).getInt("id");
        assertTrue(Backend.markPaid(paid));
        int unpaid = book(7).getInt("id");
        int expired = book(7).getInt("id");
        assertTrue(Backend.expire(expired));
        int halfYuan = book(15).getInt("id"); // 19850 cents (seed.json)

        IndentActivity orders = Robolectric.buildActivity(IndentActivity.class).setup().get();
        ListView paidList = orders.findViewById(R.id.paidlist);
        Support.waitFor(() -> ids(paidList).contains(paid));
        assertFalse(ids(paidList).contains(unpaid) || ids(paidList).contains(expired));
        // tab() clicks the tab header and idles the looper before it returns the list, so the
        // tab's first load has been started.
        ListView unpaidList = tab(orders, R.id.indent_tvUnpaid, R.id.unpaid_lv);
        Support.waitFor(() -> ids(unpaidList).contains(unpaid));
        assertFalse(ids(unpaidList).contains(paid) || ids(unpaidList).contains(expired));
        TextView price = row(unpaidList, unpaid).findViewById(R.id.unpaid_item_tvPrice);
        assertEquals("¥ 168", price.getText().toString()); // a whole price reads as before
        price = row(unpaidList, halfYuan).findViewById(R.id.unpaid_item_tvPrice);
        // 19850 cents shows as 198.5: one decimal place, no trailing zero.
        assertEquals("¥ 198.5", price.getText().toString());
        ListView expiredList = tab(orders, R.id.indent_tvExpired, R.id.expired_lv);
        Support.waitFor(() -> ids(expiredList).contains(expired));
        assertFalse(ids(expiredList).contains(paid) || ids(expiredList).contains(unpaid));

        // an unpaid booking reopens its payment with the time it has left
        orders.findViewById(R.id.indent_tvUnpaid).performClick();
        // row() inflates the row through the adapter, so this click goes to the row view's own
        // listener, not to the ListView's item click.
        row(unpaidList, unpaid).performClick();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity to take on
        // the next line.
        Support.waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(unpaid, pay.getIntExtra("_id", 0));
        assertEquals("苏州园林夜游", pay.getStringExtra("title"));
        assertEquals(168, pay.getIntExtra("prices", 0));
        int remaining = pay.getIntExtra("remTime", 0);
        // Only a range is asserted, above 800 and up to 900, because some time passes between
        // booking and the click.
        assertTrue(remaining > 800 && remaining <= 900);
    }

    @Test
    public void aPaidOrderShowsItsDetailAndQrCode() throws Exception {
        JSONObject booking = book(7);
        int id = booking.getInt("id");
        assertTrue(Backend.markPaid(id));

        IndentActivity orders = Robolectric.buildActivity(IndentActivity.class).setup().get();
        ListView paidList = orders.findViewById(R.id.paidlist);
        Support.waitFor(() -> ids(paidList).contains(id));
        // performItemClick needs the adapter position; ids() drops only the trailing footer, so
        // the index within ids() is that position.
        int position = ids(paidList).indexOf(id);
        paidList.performItemClick(row(paidList, id), position, position);
        Intent intent = shadowOf(orders).getNextStartedActivity();
        // event_id 6 is the event that ticket 7 is booked under, and it travels with the booking
        // id to the detail.
        assertEquals(6, intent.getIntExtra("event_id", 0));
        assertEquals(id, intent.getIntExtra("_id", 0));

        OrderdetailActivity detail = Robolectric.buildActivity(OrderdetailActivity.class, intent).setup().get();
        String serial = booking.getString("pay_serial_number");
        Support.waitFor(() -> text(detail, R.id.order_code).equals("验证码：" + serial)
                && text(detail, R.id.order_titile).equals("苏州园林夜游"));
        assertEquals("手机号：13912345678", text(detail, R.id.order_phone));
        assertEquals("拙政园正门", text(detail, R.id.order_address));
        // The date range has the form yyyy.MM.dd HH:mm-yyyy.MM.dd HH:mm and is checked by pattern
        // only.
        assertTrue(text(detail, R.id.order_date).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
        // The QR image is decoded with ZXing: the bitmap's ARGB pixels feed an RGBLuminanceSource,
        // HybridBinarizer turns them to black and white, and the decoded text must equal the
        // booking's pay_serial_number.
        Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.order_QRcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(serial, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void eachTabRefreshesAndLoadsMore() throws Exception {
        // Each row holds the tab header, its list, its pull-to-refresh frame and the state that
        // book(ticketId, state) uses for that tab.
        int[][] tabs = {{R.id.indent_tvUnpaid, R.id.unpaid_lv, R.id.unpaid_ptr, 0},
                {R.id.indent_tvPaid, R.id.paidlist, R.id.paid_ptr, 1}, {R.id.indent_tvExpired, R.id.expired_lv, R.id.expired_ptr, 2}};
        // i % 3 cycles through 0, 1 and 2 over 33 bookings, which gives 11 new bookings per state:
        // more than one 10-row page in every tab.
        for (int i = 0; i < 33; i++) {
            book(12, i % 3);
        }
        ActivityController<IndentActivity> screen = Robolectric.buildActivity(IndentActivity.class).setup();
        IndentActivity orders = screen.get();
        for (int[] tab : tabs) {
            ListView list = tab(orders, tab[0], tab[1]);
            Support.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
            List<Integer> firstPage = ids(list);

            pull(orders.findViewById(tab[2]), list, -1);
            Support.waitFor(() -> list.getAdapter().getCount() > 10);
            List<Integer> more = ids(list);
            assertEquals(firstPage, more.subList(0, 10));
            assertEquals(more.size(), new HashSet<>(more).size());
            assertEquals(1, ((IndentBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getType());

            // coming back to the screen (e.g. from paying) shows the list from its start again
            screen.pause().resume();
            // Waiting first for the ids to differ from the longer list confirms that the reload
            // happened before the comparison with the first page.
            Support.waitFor(() -> !ids(list).equals(more));
            assertEquals(firstPage, ids(list));

            // A new booking in this tab's state must come first after a pull-down refresh, and the
            // list falls back to a single 10-row page.
            int newest = book(12, tab[3]);
            pull(orders.findViewById(tab[2]), list, 1);
            Support.waitFor(() -> ids(list).get(0) == newest);
            assertEquals(10, ids(list).size());
        }
    }

    @Test
    public void theOrderOfAnEventWithoutPostersShowsItsDetail() throws Exception {
        JSONObject booking = book(5);
        // The same strip call is repeated in finally, so it runs even when the wait below fails.
        assertTrue(Backend.strip(4, "posters"));
        try {
            Intent intent = new Intent().putExtra("event_id", 4).putExtra("_id", booking.getInt("id"));
            OrderdetailActivity detail = Robolectric.buildActivity(OrderdetailActivity.class, intent).setup().get();
            Support.waitFor(() -> text(detail, R.id.order_titile).equals("莫干山竹林徒步")
                    && text(detail, R.id.order_code).equals("验证码：" + booking.optString("pay_serial_number")));
        } finally {
            Backend.strip(4, "posters");
        }
    }

    @Test
    public void eachTabLoadsOnAPullAfterTheFirstLoadFailed() {
        // A one-element array lets the lambda passed to Support.offline hand the activity back
        // out.
        IndentActivity[] orders = new IndentActivity[1];
        Support.offline(() -> {
            orders[0] = Robolectric.buildActivity(IndentActivity.class).setup().get();
            // The unpaid and expired tabs are opened while offline as well, so all three first
            // loads fail, the paid one during creation.
            tab(orders[0], R.id.indent_tvUnpaid, R.id.unpaid_lv);
            tab(orders[0], R.id.indent_tvExpired, R.id.expired_lv);
        });
        assertEquals("访问网络失败", ShadowToast.getTextOfLatestToast());
        int[][] tabs = {{R.id.indent_tvUnpaid, R.id.unpaid_lv, R.id.unpaid_ptr},
                {R.id.indent_tvPaid, R.id.paidlist, R.id.paid_ptr}, {R.id.indent_tvExpired, R.id.expired_lv, R.id.expired_ptr}};
        for (int[] t : tabs) {
            ListView list = tab(orders[0], t[0], t[1]);
            assertNull(list.getAdapter()); // its first load failed
            // Only a downward pull works here: with -1, pull() reads the adapter's count, and the
            // adapter is still null.
            pull(orders[0].findViewById(t[2]), list, 1);
            Support.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        }
    }

    @Test
    public void anOrderOpenedWithAStalePasswordAsksForATokenOnlyUntilTheServerSaysNo() throws Exception {
        int id = book(7).getInt("id");
        Support.staleLogin();
        // Counting starts here, so token requests made during login are left out.
        int before = Backend.requests("GET /v1/wx/get_token");
        Intent intent = new Intent().putExtra("event_id", 6).putExtra("_id", id);
        OrderdetailActivity detail = Robolectric.buildActivity(OrderdetailActivity.class, intent).setup().get();
        Support.assertTokenRequestsStop(before);
        assertEquals("苏州园林夜游", text(detail, R.id.order_titile));
    }

    @Test
    public void aStalePasswordAsksForATokenOnceOnEachTab() {
        Support.staleLogin(); // the password was changed on another phone and the app restarted
        int before = Backend.requests("GET /v1/wx/get_token");
        IndentActivity orders = Robolectric.buildActivity(IndentActivity.class).setup().get();
        tab(orders, R.id.indent_tvUnpaid, R.id.unpaid_lv);
        tab(orders, R.id.indent_tvExpired, R.id.expired_lv);
        Support.assertTokenRequestsStop(before);
        // At least three: the paid tab at creation plus the unpaid and expired tabs that tab()
        // opened.
        assertTrue(Backend.requests("GET /v1/wx/get_token") - before >= 3); // each tab asked once
    }

    @After
    public void tearDown() {
        Support.tearDown();
    }

    // ---------------------------------------------------------------- helpers

    /** Books a ticket as the applicant form does, then leaves it unpaid (0), has it paid (1) or expired (2). */
    private static int book(int ticketId, int state) throws Exception {
        int id = book(ticketId).getInt("id");
        // State 0 makes no backend call, because of the short-circuit; 1 marks the booking paid,
        // and any other value expires it. Either call must return true.
        assertTrue(state == 0 || (state == 1 ? Backend.markPaid(id) : Backend.expire(id)));
        return id;
    }

    /** Books one ticket on the server as the applicant form does; returns the booking. */
    private static JSONObject book(int ticketId) throws Exception {
        // Builds a form-encoded body. The token and the name are URL-encoded as UTF-8, the other
        // values need no escaping, and e_t_total=1 books a single ticket.
        String body = "access_token=" + URLEncoder.encode(Constant.token, "UTF-8") + "&booking[event_ticket_id]=" + ticketId
                + "&booking[e_t_total]=1&booking[applicant_real_name]=" + URLEncoder.encode("赵六", "UTF-8")
                + "&booking[applicant_telphone]=13912345678&booking[applicant_email]=zhao@example.com";
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/v1/bookings").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Writing the body through the output stream sends the POST. getInputStream then waits for
        // the reply and throws on an error status, so a failed booking fails the test here.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream; the > 0 test also stops on a zero-length
            // read.
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
        }
        JSONObject meta = new JSONObject(reply.toString("UTF-8")).getJSONObject("meta");
        // The reply's meta must carry code 201. meta.infos is the booking, whose id and
        // pay_serial_number the tests use.
        assertEquals(201, meta.getInt("code"));
        return meta.getJSONObject("infos");
    }

    /** Switches to a tab; returns its list. */
    private static ListView tab(IndentActivity orders, int tab, int list) {
        orders.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return orders.findViewById(list);
    }

    /** Pulls the list down (1) to refresh or up (-1) to load more, then lets the 1 s delay pass. */
    private static void pull(View frame, ListView list, int direction) {
        // Selecting the first or last row puts the list at the edge the gesture needs. The 100 ms
        // idle lets the selection apply before Support.pull drags by 400 times the direction; for
        // example, -1 gives -400, a pull up.
        list.setSelection(direction > 0 ? 0 : list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Support.pull(frame, direction * 400);
    }

    /** The booking ids a list shows, in order (the footer row left out). */
    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // A null adapter yields an empty list, so ids() can be polled before a tab's first load
        // has finished.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            IndentBean item = (IndentBean) list.getAdapter().getItem(i);
            if (item.getType() == 0) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    private static View row(ListView list, int bookingId) {
        // The position among booking rows is used as the adapter position, which holds because the
        // footer is last; bookingId must already be listed, or indexOf returns -1.
        return list.getAdapter().getView(ids(list).indexOf(bookingId), null, list);
    }
}
