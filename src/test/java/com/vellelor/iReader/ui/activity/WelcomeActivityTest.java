package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.identity.account.AccountRegister;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import privacy.PrivacyPolicy;
import server.WelcomePart;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static void collectButtons(View view, List<Button> into) {
        if (view instanceof Button) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void firstStartShowsThePrivacyDialog() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(PrivacyPolicy.isAgreed());
        assertFalse(activity.jumpedToNext);
    }

    @Test
    public void aSecondStartIsNoFirstInstall() {
        assertEquals(80002056, DeviceInfor.getAppVersionCode(RuntimeEnvironment.getApplication()));
        // an install that has not started yet (the shelf's settings outlive a test here)
        SPHelper.getInstance().setInt("iReader_version_code", 0);
        assertTrue(Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get().firstInstall);
        assertFalse(Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get().firstInstall);
    }

    @Test
    public void agreeingGoesOnToTheShelf() throws Exception {
        Pages.startServer();
        // a process starts without a registration of its own
        new AccountRegister().resetLastRegisterTime();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Button> buttons = new ArrayList<>();
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        // The right-hand button agrees.
        buttons.get(buttons.size() - 1).performClick();
        assertTrue(PrivacyPolicy.isAgreed());

        activity.initThread.join(20000);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.jumpedToNext);
        // The device got a guest account, and the new user's red packet is asked for it
        until(() -> Account.getInstance().hasAccount());
        assertFalse(Account.getInstance().isLogin());
        until(() -> WelcomePart.current().saw(Account.getInstance().getUserName()));
    }
}
