/*
 * Shared helpers for the app's Robolectric tests: setUp clears the static state one test leaves
 * for the next, tearDown takes the tracked activities' windows away, and the rest drive screens
 * and wait for answers. Tests call setUp before and tearDown after each test. HTTP replies arrive
 * on worker threads and are posted to the main looper. So waitFor, settle and
 * assertTokenRequestsStop run that looper in real time with short sleeps, while idle and pull move
 * Robolectric's looper clock for the app's own delays. offline swaps the JVM-wide default
 * ProxySelector only for the steps it runs.
 */
package com.callevel.tourism;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callevel.tourism.activity.user.PhoneLoginActivity;
import com.callevel.tourism.config.Constant;
import com.callevel.tourism.fragment.LoginPasswordFragment;
import com.callevel.tourism.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Starts the stand-in backend and waits for the app's requests to come back on the main looper. */
public final class Support {
    private Support() {
    }

    /** Starts the backend once per JVM and clears what an earlier test left in the app's static state. */
    public static void setUp() {
        Backend.start();
        // These static fields keep their values from one test to the next, so without this reset a
        // test could start logged in or with an old token.
        Constant.token = null;
        Constant.isLogin = false;
        Constant.istokenrefresh = false;
        Constant.isWxPay = false;
        Constant.isChangeHead = false;
        try {
            // With the default instance set to null, the next EventBus.getDefault() builds a new
            // bus, so subscribers an earlier test's activities registered get no more events.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // ToastUtil.canClick keeps the last click time of an earlier test, whose clock may have run further
            Field lastClick = ToastUtil.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, -1000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the windows of the test's activities away. The app's countdown threads and late HTTP replies post to
     * the main looper after a test has ended; without a window their view updates lay nothing out while
     * Robolectric sets up the next test.
     */
    @SuppressWarnings("unchecked")
    public static void tearDown() {
        try {
            // Reads the application's private activity list through reflection, since the class
            // offers no accessor for it.
            Field tracked = Tourism_Application.class.getDeclaredField("activities");
            tracked.setAccessible(true);
            for (Activity activity : (List<Activity>) tracked.get(Tourism_Application.getInstance())) {
                // peekDecorView gives null for an activity whose decor view was never made, and
                // only attached decors can be removed from the window manager.
                View decor = activity.getWindow().peekDecorView();
                if (decor != null && decor.isAttachedToWindow()) {
                    activity.getWindowManager().removeViewImmediate(decor);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the app's own password login screen, as a user does. */
    public static void logIn(String phone, String password) {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        View page = null;
        // If no LoginPasswordFragment is among the fragments, page stays null and the next line
        // throws a NullPointerException.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginPasswordFragment) {
                page = f.getView();
            }
        }
        ((EditText) page.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) page.findViewById(R.id.etPwd)).setText(password);
        page.findViewById(R.id.btSub).performClick();
        // The login screen finishing is taken as the sign the login went through; a failed login
        // leaves it open until waitFor fails after 15 s.
        waitFor(login::isFinishing);
    }

    public static String text(Activity activity, int id) {
        // Throws a NullPointerException if the id is not in the activity's layout, and a
        // ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's clock forward. */
    public static void idle(long ms) {
        // Only tasks posted to the main looper that fall due within ms run, and real worker
        // threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger drag on a pull-to-refresh frame (dy > 0 pulls down to refresh, < 0 up to load more), then the
     *  handlers' 1 s delay. */
    public static void pull(View frame, int dy) {
        // Lets pending tasks and layout finish before the gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Event times are taken from the looper's own clock, so they agree with the time the views
        // see.
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f, y = frame.getHeight() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each a tenth further; for dy = 600 the finger goes to y+60,
            // y+120, and so on up to y+600 at t+100.
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // The finger lifts 20 ms after the last move, at the full distance.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // 1100 ms covers the handlers' 1 s delay with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** What an app restart leaves a logged-in user whose password was changed elsewhere: no token in memory and a
     *  stale stored password, for which the stand-in answers get_token with 40001 and no token. */
    public static void staleLogin() {
        // commit() writes synchronously, so the stored password is in place before the next screen
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("tourism", Context.MODE_PRIVATE).edit()
                .putString("pwd", "other").commit();
        Constant.token = null;
        Constant.isLogin = false;
    }

    /** Lets the replies come in for a second: the screen asked for a token since {@code before} and then stops asking
     *  (at most one more request in a further second). */
    public static void assertTokenRequestsStop(int before) {
        // Worked case: with before = 3, a count of 5 after this settle passes, and the count after
        // the next settle may then be at most 6.
        settle();
        int asked = Backend.requests("GET /v1/wx/get_token");
        assertTrue("no token request", asked > before);
        settle();
        assertTrue("token requests go on", Backend.requests("GET /v1/wx/get_token") <= asked + 1);
    }

    /** Runs the main looper for a second of real time, so the replies of the requests sent so far come in. */
    public static void settle() {
        // Real time is used because the replies come from worker threads, and idle() runs only
        // what is already due on the paused looper, so about 50 passes of idle and a 20 ms sleep
        // give those threads time to post.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Does what the steps do while the phone is offline (every connection refused), and a second more. */
    public static void offline(Runnable steps) {
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Failures are not recorded, so the same unreachable proxy is handed out again for the
            // next request.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            steps.run();
            // The extra settle lets the failed requests' callbacks run while the network is still
            // down.
            settle();
        } finally {
            // Restoring in finally keeps later tests online even when the steps throw or an
            // assertion fails.
            ProxySelector.setDefault(network);
        }
    }

    /** Runs the main looper until the condition holds (the HTTP replies arrive from worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 s of real time, not of the looper clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Posted tasks run before the check, so a reply that has already arrived is seen on
            // this pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that turns true on
            // the last pass still counts.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
