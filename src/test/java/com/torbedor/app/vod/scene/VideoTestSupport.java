package com.torbedor.app.vod.scene;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.LocalServer;

/** The local server for the short-play tests, and waiting for what the app loads from it. */
final class VideoTestSupport {

    private VideoTestSupport() {
    }

    static void startServer() {
        if (System.getProperty("ireader.server.url") == null) {
            System.setProperty("ireader.server.url", LocalServer.baseUrl());
        }
        LocalServer.start();
        LocalServer.reset();
    }

    /**
     * Runs the main looper, its clock moving on (smooth page swipes), until the condition holds
     * (the app's requests run on other threads).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
