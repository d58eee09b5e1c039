/*
 * Opens the home screen under Robolectric and checks what it loads: the horizontal category strip
 * must show exactly three named categories, and the main list must hold ten distinct events,
 * including one particular event and excluding another.
 */
package com.callevel.tourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.entity.HomeGvBean;
import com.callevel.tourism.entity.HomeLvBean;
import com.callevel.tourism.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeBackendTest {

    @Before
    public void setUp() {
        Support.setUp();
    }

    @After
    public void tearDown() {
        Support.tearDown();
    }

    @Test
    public void homeListShowsSeededEventsAndCategories() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lv);
        HorizontalListView categories = home.findViewById(R.id.horizontal_lv);
        // The list count must exceed one, not zero, because the list also carries a non-event row;
        // both adapters must exist before their items are read.
        Support.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && categories.getAdapter() != null && categories.getAdapter().getCount() > 0);

        Set<String> names = new HashSet<>();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            names.add(((HomeGvBean) categories.getAdapter().getItem(i)).getName());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("自然风光", "文化古迹", "亲子活动")), names);

        // the list holds the header and the first ten of the 11 events not yet ended (of 14 seeded)
        ListAdapter adapter = list.getAdapter();
        Set<String> events = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only rows of type 0 are events; the header and any other row types are skipped, so
            // the set counts event names alone.
            if (item instanceof HomeLvBean && ((HomeLvBean) item).getType() == 0) {
                events.add(((HomeLvBean) item).getName());
            }
        }
        // A set is used, so ten here also means that no event name appears twice.
        assertEquals(10, events.size());
        assertTrue(events.contains("亲子陶艺课"));
        assertTrue(!events.contains("西湖晨跑赏荷"));
    }
}
