package com.torbedor.iReader.ui.fragment;

import android.content.Context;
import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.misc.BookShelf;
import app.readtime.ReadTimeDataSource;
import server.LocalServer;
import z5.AutoBuySettings;

/**
 * Runs before each Robolectric test (a Robolectric plug-in, named in META-INF/services), so that
 * nothing of one test reaches the next: it waits until the background work of the test before
 * (HTTP calls, the app's threads and the local server's) has ended, drops what that work posted
 * to the loopers, the app's pointer to that test's page, its account and its shelf, and starts
 * the local server afresh before any app class reads its address.
 */
public class BetweenTests implements TestEnvironmentLifecyclePlugin {

    private static final Map<String, Boolean> OURS = new HashMap<>();

    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + 30000;
        Thread working = null;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; quiet = (working = working()) != null ? 0 : quiet + 1) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (working != null) {
            System.err.println("BetweenTests: still working after 30 s, left running: " + working.getName());
        }
        if (Looper.getMainLooper() != null) {
            ShadowPausedLooper.resetLoopers();
        }
        APP.setCurrActivity(null);
        APP.setCurrentFragment(null);
        forgetAccount();
        forgetShelf();
        // nor with the read time that its reading left unsent, which a new process has not
        ReadTimeDataSource.getInstance().resetPendingDuration();
        // nor with the paid chapter that its comic held, which the comic lets go as it closes
        AutoBuySettings.getInstance().reset();
        // nor with the read direction that its comic's menu chose (左右翻页 or 上下滚动), which a new device has not
        if (APP.getAppContext() != null) {
            CartoonHelper.saveReadDirection(true, 0, 0);
            CartoonHelper.saveReadDirection(false, 0, 0);
        }
        Pages.startServer();
        LocalServer.reset();
    }

    // A test starts with no account, as a new device does, not with the account of the test before,
    // which the local server no longer knows
    private static void forgetAccount() {
        try {
            Field instance = Account.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            Account account = (Account) instance.get(null);
            if (account != null) {
                APP.getAppContext().getSharedPreferences("Account", Context.MODE_PRIVATE).edit().clear().commit();
                Method load = Account.class.getDeclaredMethod("load", Context.class);
                load.setAccessible(true);
                load.invoke(account, APP.getAppContext());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // nor with the shelf that the test before loaded from its own database, and may have left paused
    // (a tab change pauses it, and the resume that the shelf's return posts is dropped with the looper)
    private static void forgetShelf() {
        try {
            Field instance = BookShelf.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // A thread works for a test while it runs code of this project (not of a jar or the JDK) or an
    // HTTP call; a thread that waits for work is idle.
    private static Thread working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread() || state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("okhttp3.RealCall") || ours(frame.getClassName())) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    private static synchronized boolean ours(String className) {
        Boolean ours = OURS.get(className);
        if (ours == null) {
            URL file = BetweenTests.class.getClassLoader().getResource(className.replace('.', '/') + ".class");
            OURS.put(className, ours = file != null && "file".equals(file.getProtocol()));
        }
        return ours;
    }
}
