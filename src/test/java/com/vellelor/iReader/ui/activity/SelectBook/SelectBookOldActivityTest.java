package com.vellelor.iReader.ui.activity.SelectBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SelectBookOldActivityTest {

    @Test
    public void aChosenCategoryClosesThePicker() throws Exception {
        Pages.startServer();
        Account.getInstance().updateAccount(null, "reader3", "1", "reader3", null, null, null);
        SPHelper.getInstance().setString("iReader_version", "");
        ActivityController<SelectBookOldActivity> controller = Robolectric.buildActivity(SelectBookOldActivity.class).setup();
        SelectBookOldActivity activity = controller.get();
        // With no device id yet, the install-link request waits up to 3 s for one.
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < 3000 && buttons.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            collect(activity.getWindow().getDecorView(), buttons);
        }

        // The boxes are the categories; the last button confirms.
        assertTrue(buttons.get(0) instanceof CheckBox);
        buttons.get(0).performClick();
        buttons.get(buttons.size() - 1).performClick();
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Device.APP_UPDATE_VERSION, SPHelper.getInstance().getString("iReader_version", ""));
        controller.pause().stop().destroy();
    }

    private static void collect(View view, List<Button> into) {
        if (view instanceof Button && view.isShown()) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
