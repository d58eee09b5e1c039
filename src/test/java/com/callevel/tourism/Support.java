package com.callevel.tourism;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Starts the stand-in backend and waits for the app's requests to come back on the main looper. */
public final class Support {
    private Support() {
    }

    public static void startBackend() {
        Backend.start();
    }

    /** Runs the main looper until the condition holds (the HTTP replies arrive from worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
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
