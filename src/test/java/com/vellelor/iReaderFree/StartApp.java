/*
 * Boots the app under Robolectric against the local server and prints which modules and services
 * came up. It then launches the launcher activity and prints the visible text of its screen. When
 * a dialog shows after launch, it grants storage and phone permissions, clicks the dialog's last
 * button and waits for the activity that click starts, printing that screen too. It asserts almost
 * nothing; it is a walk-through whose output shows what a first start looks like.
 */
package com.vellelor.iReaderFree;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.MiitHelper;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.LocalServer;
import startup.ModuleInitializer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + application.getClass().getName());
        // A null from getModule only prints "missing"; an unregistered module never fails the
        // test.
        for (String module : new String[]{"account", "main", "net", "pluginwebdiff_ad"}) {
            System.out.println("  module " + module + ": " + (ModuleInitializer.getModule(module) != null ? "registered" : "missing"));
        }
        System.out.println("  resources: " + IreaderApplication.getNowResources().getClass().getName());
        System.out.println("  OAID error code: " + MiitHelper.getErrCode());
        System.out.println("  the app's server (stubs/server): " + LocalServer.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // The package manager lists the activities in the app's own package that answer
        // MAIN/LAUNCHER, and the first match is taken as the launcher.
        List<ResolveInfo> found = application.getPackageManager().queryIntentActivities(launcher, 0);
        // With no such activity the test ends here without failing.
        if (found.isEmpty()) {
            System.out.println("No launcher activity is declared yet.");
            return;
        }
        // Setting the explicit class makes the intent name the activity that is built from it
        // below.
        launcher.setClassName(application, found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Runs the tasks posted to the main looper during setup, so the printed tree shows their
        // results.
        ShadowLooper.idleMainLooper();
        System.out.println("Launcher: " + activity.getClass().getName());
        assertNotNull(activity.getWindow().getDecorView());
        print(activity.getWindow().getDecorView(), "  ");
        // A first start asks for the privacy agreement in a dialog: print it, then agree (the user
        // also allows the storage and phone permissions that follow) and go on to the next screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or one already dismissed, ends the test after the launcher screen.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        System.out.println("Dialog:");
        print(dialog.getWindow().getDecorView(), "  ");
        // Granted before the click, so the permission checks the app makes after agreeing report
        // granted rather than waiting on a prompt.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        List<Button> buttons = new ArrayList<>();
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        // The last button in depth-first order is taken as the agree button; a dialog without
        // buttons would throw here.
        buttons.get(buttons.size() - 1).performClick();
        Intent next = null;
        // Polls up to 600 times, 50 ms apart (about 30 seconds), running the main looper each
        // round, until the launcher records a started activity.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
        }
        // If nothing was started within the wait, the test ends without failing.
        if (next != null) {
            // Robolectric only records startActivity, so the recorded intent is built into a real
            // activity here.
            Activity shown = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("Next: " + shown.getClass().getName());
            print(shown.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Depth-first with parents before children, so buttons are collected in layout order; a
     * Button's own children are not searched.
     */
    private static void collectButtons(View view, List<Button> into) {
        if (view instanceof Button) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * An invisible or gone view is skipped together with its whole subtree, and each nesting level
     * adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print here; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof MainTabItemView && ((MainTabItemView) view).bottomText != null) {
            // the main tabs draw their names themselves
            System.out.println(indent + "tab: " + ((MainTabItemView) view).bottomText);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
