/*
 * Test helper that polls a condition between steps of the Robolectric main looper.
 */
package com.torbedor.app.vod.scene;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

final class VideoTestSupport {

    private VideoTestSupport() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of up to 1200 rounds idles the looper for 25 ms and then sleeps 25 ms of real time.
        // A condition therefore gets about 30 seconds of wall time before the AssertionError.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The real sleep gives work on other threads time to progress between looper idles.
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
