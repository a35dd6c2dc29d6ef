/*
 * Robolectric tests of the comic reader's 更多 window. Setup starts the local server and registers
 * comic 601. It then launches ActivityCartoon on that comic's paint 1, page 1, waits for the pager
 * to show a page, sends the menu key and taps 更多, so each test begins with that window open. Each
 * test then taps an entry in window 900000001, and open() takes the activity it started, stops the
 * comic and builds that activity from the same intent. Teardown empties the read-config
 * preferences and reloads ConfigMgr.
 */
package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;

import com.torbedor.iReader.View.box.Line_SwitchCompat_Land;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.ui.fragment.Pages;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.CartoonPart;

// The comic reader's 更多 window: its 更多设置 and the long press on its 护眼.
@RunWith(RobolectricTestRunner.class)
public class CartoonPagesTest {

    /**
     * Controller for the comic screen built in setup. open() pauses and stops it, and the first
     * test restarts and resumes it to bring it back in front.
     */
    private ActivityController<ActivityCartoon> comic;

    @Before
    public void openTheComicAndItsMoreWindow() throws Exception {
        Pages.startServer();
        // The comic has to be on the server before setup() runs the activity's creation, which
        // asks for it by the cartoonId extra below.
        CartoonPart.current().addComic("601", "山海", 3, 4, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class)
                .putExtra("cartoonId", "601").putExtra("paintId", 1).putExtra("pageId", 1);
        comic = Robolectric.buildActivity(ActivityCartoon.class, intent).setup();
        ActivityCartoon activity = comic.get();
        // The menu key is sent only once the adapter exists and has a current view; until() polls
        // the condition.
        Pages.until(() -> activity.pagerAdapter != null && activity.pagerAdapter.getCurrentView() != null);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Advancing the main looper 200 ms runs what the menu key posts, so the menu's views exist
        // before 更多 is searched for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the menu's 更多, below the top bar's
        Pages.findText(Pages.find(activity.readWindow, GridLayout.class), "更多").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetTheReadSettings() {
        // ConfigMgr outlives a test: the next one starts from the defaults
        RuntimeEnvironment.getApplication().getSharedPreferences(Config_Read.SP_NAME, 0).edit().clear().commit();
        // Reloading after the clear makes the in-memory read config match the emptied preferences;
        // clearing the file alone would leave the old values in ConfigMgr.
        ConfigMgr.getInstance().load(false);
    }

    @Test
    public void moreSettingsShowsTheComicsSettingsAndTheVolumeKeysStopTurningPagesWhenSwitchedOff() throws Exception {
        Pages.findText(comic.get().mControl.getWindow(900000001), "更多设置").performClick();
        Activity page = open(ActivityReaderSetting.class);

        View screen = page.getWindow().getDecorView();
        // 休息提醒 present and 显示底部信息栏 absent show that the comic's version of the settings page
        // opened.
        assertNotNull(Pages.findText(screen, "休息提醒"));
        assertNull(Pages.findText(screen, "显示底部信息栏"));
        ((View) Pages.findText(screen, "音量键翻页").getParent()).performClick();
        page.finish();
        // The comic comes back to the front, as it would when the settings page closes, before the
        // key is sent.
        comic.restart().resume();

        // onKeyDown returning false means the comic did not consume the volume key, so no page is
        // turned.
        assertFalse(comic.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void aLongPressOnProtectEyesOpensItsPageWhoseSwitchTurnsItOn() throws Exception {
        // A long press on 护眼, not a click, is what opens the protect-eyes page.
        Pages.findText(comic.get().mControl.getWindow(900000001), "护眼").performLongClick();
        Activity page = open(ActivitySettingProtectEyes.class);

        Line_SwitchCompat_Land eyes = Pages.find(page.getWindow().getDecorView(), Line_SwitchCompat_Land.class);
        assertNotNull(Pages.findText(eyes, "护眼模式"));
        eyes.performClick();
        // Switching it on sets mProtectEyes in the shared read config and starts
        // ScreenFilterService, read back from the application's queue of started services.
        assertTrue(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        assertEquals("com.torbedor.iReader.service.ScreenFilterService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Idles 300 ms so any delayed start gets posted, then drains the comic's started-activity
     * queue, skipping intents for other classes, and fails if none matches. The comic is paused
     * and stopped as a covered activity would be, and the page is built from that very intent so
     * its extras reach it.
     */
    private Activity open(Class<? extends Activity> page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent started = shadowOf(comic.get()).getNextStartedActivity();
        while (started != null && !page.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(comic.get()).getNextStartedActivity();
        }
        assertNotNull(started);
        comic.pause().stop();
        return Robolectric.buildActivity(page, started).setup().get();
    }
}
