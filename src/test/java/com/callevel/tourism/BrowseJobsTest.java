/*
 * Drives the browsing screens end to end under Robolectric against the backend in stubs.backend.
 * Each test opens screens through their activities and polls with Support.waitFor until the
 * asynchronous server answers reach the list adapters. It then asserts which event ids the lists
 * hold and which intents taps start. Pulls on the refresh views drive paging: a negative distance
 * at the end of a list loads the next page, and a positive one reloads the first page. The private
 * helpers reduce an adapter to its event ids, skipping header and footer rows, so assertions
 * compare plain lists.
 */
package com.callevel.tourism;

import static com.callevel.tourism.Support.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.activity.home.EventActivity;
import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.activity.home.WelcomeActivity;
import com.callevel.tourism.entity.HomeGvBean;
import com.callevel.tourism.entity.HomeLvBean;
import com.callevel.tourism.view.Banner;
import com.callevel.tourism.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.backend.Backend;


/** Home tab, events tab and category screen, run from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    // seed: 12 events in 3 categories; ended: 1, 5, 9; on the home banner: 2, 3, 6, 7, 11
    private static final Set<Integer> ENDED = new HashSet<>(Arrays.asList(1, 5, 9));
    /**
     * Event ids expected on the home banner, kept as a set because the test checks which events
     * the pages open, not their order.
     */
    private static final Set<Integer> INDEX = new HashSet<>(Arrays.asList(2, 3, 6, 7, 11));

    @Before
    public void setUp() {
        // Runs before every test, and tearDown runs after it, so each test works in the
        // environment Support prepares.
        Support.setUp();
    }

    @After
    public void tearDown() {
        Support.tearDown();
    }

    @Test
    public void homeTabShowsBannerCategoriesAndEventsNotEnded() {
        // Going through the welcome button lets HomeActivity start with the intent the app itself
        // builds.
        HomeActivity home = launch();
        ListView list = home.findViewById(R.id.lv);
        HorizontalListView categories = home.findViewById(R.id.horizontal_lv);
        // Banner holds its ViewPager as child 0, and the pages and taps are read from that pager.
        ViewPager banner = (ViewPager) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        // Waits for all three asynchronous loads: the list adapter, three category children and
        // five banner pages, one per INDEX id. Asserting earlier would race the network threads.
        Support.waitFor(() -> list.getAdapter() != null && categories.getChildCount() == 3
                && banner.getAdapter() != null && banner.getAdapter().getCount() == 5);

        // the banner shows the index events' posters; a tap on each page opens its event
        Set<Integer> opened = new HashSet<>();
        // Each page is shown without animation and given 100 ms to settle, then tapped at its
        // centre, and the _id of the started DetailsActivity is recorded. Five distinct ids equal
        // to INDEX show that every page opens a different banner event.
        for (int i = 0; i < 5; i++) {
            banner.setCurrentItem(i, false);
            idle(100);
            tap(banner);
            opened.add(openedId(home, DetailsActivity.class));
        }
        assertEquals(INDEX, opened);

        // the list: the 11 events not yet ended, ten at a time; pulling up at the end adds the last one and the footer
        List<Integer> shown = ids(list);
        // The first page holds exactly ten event rows. The eleventh live event arrives only with
        // page two.
        assertEquals(10, shown.size());
        // a row's price in yuan: the seed's prices are whole and read as such
        HomeLvBean first = (HomeLvBean) list.getAdapter().getItem(1);
        // Position 1 is the first event row because position 0 is the header. The expected text
        // uses integer division, so 29900 cents becomes "¥ 299元".
        assertEquals("¥ " + first.getFee_event_tickets().get(0).getPrice_cents() / 100 + "元",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvPrice)).getText().toString());
        // Type 0 on the last row means no footer yet. The footer row has type 1 and appears once
        // no pages remain.
        assertEquals(0, lastItem(list).getType());
        // The list must show its end before the pull, or the pull-up is not taken as a request for
        // more.
        scrollToEnd(list);
        Support.pull(home.findViewById(R.id.refresh_view), -400);
        // Waits for page two to append the eleventh event.
        Support.waitFor(() -> ids(list).size() == 11);
        assertEquals(1, lastItem(list).getType());
        for (int id : ids(list)) assertTrue(!ENDED.contains(id));
        // The first ten keep their places, so page two was appended rather than replacing the
        // list.
        assertEquals(shown, ids(list).subList(0, 10));
        list.setSelection(0);
        idle(100);
        // a tap on the header row (banner, categories) is no event: nothing opens
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        // A null view is enough here because the click is resolved by position. Position 1 is the
        // first event row.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(shown.get(0).intValue(), open.getIntExtra("_id", 0));
        TextView title = Robolectric.buildActivity(DetailsActivity.class, open).setup().get().findViewById(R.id.details_title);
        // Waiting for the details answer ensures the server has counted this visit before the list
        // is reloaded below.
        Support.waitFor(() -> title.getText().length() > 0);

        // pull down: page one reloaded from the server (the visit above counted)
        int views = ((HomeLvBean) list.getAdapter().getItem(1)).getView_count();
        Support.pull(home.findViewById(R.id.refresh_view), 400);
        // The first row's view_count must rise by exactly one, which proves the rows were fetched
        // again from the server and not kept from the old adapter.
        Support.waitFor(() -> ((HomeLvBean) list.getAdapter().getItem(1)).getView_count() == views + 1);
        // The reload keeps the same ten events in the same order.
        assertEquals(shown, ids(list));

        // a category opens the category screen titled with its name
        HomeGvBean category = (HomeGvBean) categories.getAdapter().getItem(1);
        // The started intent carries the category's id as the _id extra.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(category.getId(), intent.getIntExtra("_id", 0));
        // The screen is built from the captured intent, so its title can only come from what the
        // home tab sent.
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        assertEquals(category.getName(), ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());

        // "查看全部" switches to the events tab
        home.findViewById(R.id.llAll).performClick();
        // idle(0) runs the pending main-looper work so the tab switch takes effect before the
        // checks.
        idle(0);
        assertTrue(((RadioButton) home.findViewById(R.id.radio_button1)).isChecked());
        assertTrue(home.findViewById(R.id.eventall_lv).isShown());

        // the first back press only warns
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        // After one back press the activity is still open.
        assertTrue(!home.isFinishing());
    }

    @Test
    public void eventsTabAndCategoryScreenListEventsByState() {
        HomeActivity home = launch();
        // Checking radio_button1 switches HomeActivity to the events tab.
        home.findViewById(R.id.radio_button1).performClick();
        ListView all = loaded(home, R.id.eventall_lv);

        // all events, newest first, ten at a time: pulling up at the end adds the last 4 and the footer
        assertEquals(Arrays.asList(14, 13, 12, 11, 10, 9, 8, 7, 6, 5), ids(all));
        // Fourteen events exist, so after the first ten there is still no footer.
        assertEquals(0, lastItem(all).getType());
        scrollToEnd(all);
        Support.pull(home.findViewById(R.id.eventall_ptr), -400);
        Support.waitFor(() -> ids(all).size() == 14);
        // Page two holds 4, 3, 2 and 1, so this tab includes the ended events 9, 5 and 1.
        assertEquals(Arrays.asList(4, 3, 2, 1), ids(all).subList(10, 14));
        assertEquals(1, lastItem(all).getType());
        // pulling down starts again from the first page
        all.setSelection(0);
        idle(100);
        Support.pull(home.findViewById(R.id.eventall_ptr), 400);
        // Pulling down replaces the rows instead of appending, so the count falls back to ten and
        // the footer goes (line below).
        Support.waitFor(() -> ids(all).size() == 10);
        assertEquals(0, lastItem(all).getType());

        // Tab 1 leaves out the ended events 9 and 5 and shows the first ten of the rest. Tab 2
        // holds only the ended ones, newest first.
        assertEquals(Arrays.asList(14, 13, 12, 11, 10, 8, 7, 6, 4, 3), ids(tab(home, 1, R.id.ene_lv)));
        assertEquals(Arrays.asList(9, 5, 1), ids(tab(home, 2, R.id.eventexpire_lv)));
        all.performItemClick(null, 1, 0);
        // This list has no header row, so position 1 is the second event, 13.
        assertEquals(13, openedId(home, DetailsActivity.class));

        // a category from the home tab: the same three tabs hold only its events
        home.findViewById(R.id.radio_button0).performClick();
        HorizontalListView categories = home.findViewById(R.id.horizontal_lv);
        Support.waitFor(() -> categories.getChildCount() == 3);
        // The first category's events are 1 to 4, of which only event 1 has ended.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        EventActivity screen = Robolectric.buildActivity(EventActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        assertEquals("自然风光", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(Arrays.asList(4, 3, 2, 1), ids(loaded(screen, R.id.eventall_lv)));
        assertEquals(Arrays.asList(4, 3, 2), ids(tab(screen, 1, R.id.ene_lv)));
        assertEquals(Arrays.asList(1), ids(tab(screen, 2, R.id.eventexpire_lv)));
        screen.findViewById(R.id.ivBack).performClick();
        // The back icon finishes the category screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void categoryScreenTurnedKeepsItsEventsByState() {
        // The screen is built straight from the category intent, without passing through home.
        ActivityController<EventActivity> screen = Robolectric.buildActivity(EventActivity.class, natureCategory()).setup();
        // The ended tab is selected before the recreate, so the rebuilt screen does not start from
        // its default tab.
        assertEquals(Arrays.asList(1), ids(tab(screen.get(), 2, R.id.eventexpire_lv)));
        // turning the device builds the screen anew from its saved state
        screen.recreate();
        // After recreate, screen.get() returns the new instance, so every lookup goes through it.
        // The old views belong to the discarded activity.
        assertEquals(Arrays.asList(4, 3, 2, 1), ids(loaded(screen.get(), R.id.eventall_lv)));
        assertEquals(Arrays.asList(4, 3, 2), ids(tab(screen.get(), 1, R.id.ene_lv)));
        assertEquals(Arrays.asList(1), ids(tab(screen.get(), 2, R.id.eventexpire_lv)));
    }

    @Test
    public void pullBeforeTheFirstPageArrivesShowsThatPage() {
        HomeActivity home;
        EventActivity screen;
        // a slow network: the stand-in sends no reply while its request counts are held
        synchronized (System.getProperties().get(Backend.REQUESTS)) {
            // While the lock is held, the home screen and category screen are built and pulled, so
            // each pull sends a second first-page request before the first answer arrives.
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Support.pull(home.findViewById(R.id.refresh_view), 400);
            screen = Robolectric.buildActivity(EventActivity.class, natureCategory()).setup().get();
            Support.pull(screen.findViewById(R.id.eventall_ptr), 400);
            Support.pull(screen.findViewById(R.id.ene_ptr), 400);
        }
        // Leaving the synchronized block releases the held replies.
        ListView list = home.findViewById(R.id.lv);
        // Waits for exactly ten rows. If both first-page answers were appended, the count would
        // pass ten and never match.
        Support.waitFor(() -> list.getAdapter() != null && ids(list).size() == 10);
        assertEquals(Arrays.asList(4, 3, 2, 1), ids(loaded(screen, R.id.eventall_lv)));
        assertEquals(Arrays.asList(4, 3, 2), ids(loaded(screen, R.id.ene_lv)));
    }

    /**
     * The intent the category screen expects: category id 1 as _id and its name under "name".
     */
    private static Intent natureCategory() {
        return new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("_id", 1).putExtra("name", "自然风光");
    }

    /**
     * Selects the tab by index on event_tab, idles so the tab's page and list are created, then
     * waits for that list's adapter.
     */
    private static ListView tab(Activity activity, int index, int listId) {
        ((TabLayout) activity.findViewById(R.id.event_tab)).getTabAt(index).select();
        idle(100);
        return loaded(activity, listId);
    }

    private static ListView loaded(Activity activity, int listId) {
        // The view is looked up on every poll because a tab's list may not be inflated yet. An
        // adapter with no rows already passes this wait.
        Support.waitFor(() -> activity.findViewById(listId) != null
                && ((ListView) activity.findViewById(listId)).getAdapter() != null);
        return activity.findViewById(listId);
    }

    private static HomeActivity launch() {
        // Welcome's start button yields the intent that opens home.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btGo).performClick();
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    private static int openedId(Activity from, Class<?> expected) {
        // Consumes the next started intent, asserts its target class and returns its _id extra, or
        // 0 when it has none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("_id", 0);
    }

    /** Ids of the event rows, in list order (header and footer rows left out). */
    private static List<Integer> ids(ListView list) {
        // Header rows are not HomeLvBean and footers have type 1, so only event rows of type 0 are
        // collected.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HomeLvBean && ((HomeLvBean) item).getType() == 0) ids.add(((HomeLvBean) item).getId());
        }
        return ids;
    }

    private static HomeLvBean lastItem(ListView list) {
        // The cast holds because the footer is itself a HomeLvBean, with type 1.
        return (HomeLvBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last index brings the end of the list into view, as a pull-up for the next
        // page requires.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(100);
    }

    private static void tap(View view) {
        // Sends a down and an up 50 ms apart at the view's centre, so the tap reaches the pager
        // through its touch handling as a finger would, not through performClick.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }
}
