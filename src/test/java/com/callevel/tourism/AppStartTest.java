/*
 * Checks app start-up: the manifest's application class, the splash screen's go button leading to
 * the home screen, the home tabs switching between fragments, and that leaving the splash with
 * back stops its delayed start of the home screen. Each test builds its screens with Robolectric
 * and reads started intents from their shadows; Support.tearDown runs after each test.
 */
package com.callevel.tourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.callevel.tourism.activity.home.HomeActivity;
import com.callevel.tourism.activity.home.WelcomeActivity;
import com.callevel.tourism.fragment.EventTabsFragment;
import com.callevel.tourism.fragment.HomeFragment;
import com.callevel.tourism.fragment.PersonFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        Support.tearDown();
    }

    @Test
    public void launcherOpensHomeWithThreeTabs() {
        // The application the test environment creates is the app's own Tourism_Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Tourism_Application);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The go button starts the home screen at once and finishes the splash.
        welcome.findViewById(R.id.btGo).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Builds the home screen from the intent the splash sent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        RadioGroup tabs = home.findViewById(R.id.rg);
        assertEquals(3, tabs.getChildCount());
        // The home tab's fragment is visible in R.id.content right after start-up.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content).isVisible());
        home.findViewById(R.id.radio_button1).performClick();
        // Idling the main looper lets the fragment transactions of the tab change run before the
        // next tap.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.radio_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Hidden fragments stay in the manager, so the loop checks that home and event fragments
        // are hidden and that exactly one person fragment is visible.
        int shown = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment || f instanceof EventTabsFragment) assertTrue(f.isHidden());
            if (f instanceof PersonFragment && f.isVisible()) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void backOnTheSplashOpensNoHomeLater() throws InterruptedException {
        // the first screen built in a JVM can take longer than the splash's three seconds: build one beforehand
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Takes the intent this first splash started, so it cannot be mistaken for one started by
        // the splash under test.
        first.findViewById(R.id.btGo).performClick();
        shadowOf(first).getNextStartedActivity();
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        // Takes the splash through pause, stop and destroy, as leaving it with back would.
        splash.pause().stop().destroy();
        // Sleeps past the splash's three seconds in real time, then runs pending main-looper work,
        // so a delayed start would have happened by the assertion.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
