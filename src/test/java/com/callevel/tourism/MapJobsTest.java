/*
 * Drives the event map end to end under Robolectric. From an event's details it opens the map,
 * waits for a location and a drawn driving route, reads the map's overlays through reflection,
 * then starts navigation and checks the guide screen and its dialog. A second test plants a
 * route-planning failure and then marks the navigation engine uninitialized, and checks each time
 * that navigate ends enabled with the waiting overlay hidden. Both tests rely on the position,
 * storage state and permissions that setUp installs before any activity is built.
 */
package com.callevel.tourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.callevel.tourism.activity.details.DetailsActivity;
import com.callevel.tourism.activity.details.MapActivity;
import com.callevel.tourism.baiduMap.BNDemoGuideActivity;
import com.callevel.tourism.baiduMap.NaviEventDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The event's map from the details' address row: location, driving route, navigation and its guide screen. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Before
    public void setUp() {
        Support.setUp();
        // the device: a position fix in Hangzhou, storage mounted, the permissions granted
        System.setProperty("baidu.location.latitude", "30.2741");
        System.setProperty("baidu.location.longitude", "120.1551");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        Support.tearDown();
    }

    @Test
    public void mapDrawsTheRouteFromHereAndNavigationGuides() throws ReflectiveOperationException {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("_id", 2)).setup().get();
        // The address row is clicked only after the event has loaded, which the non-empty title
        // shows.
        Support.waitFor(() -> ((TextView) details.findViewById(R.id.details_title)).getText().length() > 0);
        details.findViewById(R.id.details_maprl).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
        // The map is built from the very intent the details screen started, so its extras are the
        // ones the app put there.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, open).setup().get();
        Button navigate = map.findViewById(R.id.map_ngbt);
        assertEquals("杭州市淳安县千岛湖镇", ((TextView) map.findViewById(R.id.map_destination)).getText().toString());

        // a location arrives; the driving route from it to the event is drawn and navigation becomes usable
        Support.waitFor(navigate::isEnabled);
        // Once navigate is enabled, map_waitrl must be exactly INVISIBLE.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.map_waitrl).getVisibility());
        List<LatLng> markers = new ArrayList<>();
        int lines = 0;
        // The overlays are read straight from the map's private list, and their order matters: the
        // first marker is compared with the fix set in setUp and the second with the event's
        // coordinates.
        for (Object overlay : overlays(((TextureMapView) map.findViewById(R.id.mTexturemap)).getMap())) {
            if (overlay instanceof Marker) markers.add(((Marker) overlay).getPosition());
            if (overlay instanceof Polyline) lines++;
        }
        // One route line and two markers: one at the device fix (30.2741, 120.1551) and one at the
        // event (29.6050, 119.0420), each checked to within 1e-9.
        assertEquals(1, lines);
        assertEquals(2, markers.size());
        assertEquals(30.2741, markers.get(0).latitude, 1e-9);
        assertEquals(120.1551, markers.get(0).longitude, 1e-9);
        assertEquals(29.6050, markers.get(1).latitude, 1e-9);
        assertEquals(119.0420, markers.get(1).longitude, 1e-9);

        // navigation opens the guide screen, whose dialog shows the guidance events
        navigate.performClick();
        // The click disables the button at once, before the looper runs; the 100 ms idle then lets
        // the guide start and enables the button again.
        assertFalse(navigate.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent guideIntent = shadowOf(map).getNextStartedActivity();
        assertEquals(BNDemoGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(navigate.isEnabled());
        ActivityController<BNDemoGuideActivity> guide = Robolectric.buildActivity(BNDemoGuideActivity.class, guideIntent).setup();
        // Both the dialog's type and the text in its loacte_tx view must match before the test
        // goes on.
        Support.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NaviEventDialog
                && "定位成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loacte_tx)).getText().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Taking the guide through pause, stop and destroy must remove it from MapActivity's
        // static guideActivities, so that a destroyed guide is not left referenced there.
        guide.pause().stop().destroy();
        assertTrue(!MapActivity.guideActivities.contains(guide.get()));

        map.findViewById(R.id.ivBack).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aFailedRoutePlanOrAnEngineNotReadyLeaveNavigateUsable() throws ReflectiveOperationException {
        // The map can also be opened directly: the coordinates travel as strings and the
        // destination as plain text, with no details screen involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("latitude", "29.6050").putExtra("longitude", "119.0420").putExtra("destination", "千岛湖");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        Button navigate = map.findViewById(R.id.map_ngbt);
        Support.waitFor(navigate::isEnabled);
        // The property plants a route-planning failure; it is cleared in finally so it cannot
        // carry into later steps or tests, even if a call throws.
        System.setProperty("baidu.navi.routePlanFails", "true");
        try {
            // Moving the clock on two seconds separates this tap in time from whatever came before
            // it.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            navigate.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } finally {
            System.clearProperty("baidu.navi.routePlanFails");
        }
        assertEquals("算路失败", ShadowToast.getTextOfLatestToast());
        assertTrue(navigate.isEnabled());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.map_waitrl).getVisibility());

        // the device's navigation engine did not initialize
        Field inited = BaiduNaviManager.class.getDeclaredField("naviInited");
        inited.setAccessible(true);
        inited.set(null, false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        navigate.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The end state matches the one after the failed route plan: button enabled, overlay
        // hidden.
        assertTrue(navigate.isEnabled());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.map_waitrl).getVisibility());
    }

    /**
     * Returns BaiduMap's private overlays field as a raw list for the caller to filter by type; if
     * that field were renamed, getDeclaredField would throw NoSuchFieldException.
     */
    private static List<?> overlays(BaiduMap map) throws ReflectiveOperationException {
        Field overlays = BaiduMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        return (List<?>) overlays.get(map);
    }
}
