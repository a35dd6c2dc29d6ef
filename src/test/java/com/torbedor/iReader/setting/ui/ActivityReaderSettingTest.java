/*
 * Opens the reader setting page in free mode and picks a rest reminder of 30 minutes. ConfigMgr,
 * loaded with the free flag, then reads 30, while the normal settings still read 0, which shows
 * the two keep separate stores.
 */
package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityReaderSettingTest {

    @Test
    public void inFreeModeAChangeGoesToTheFreeModesOwnSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityReaderSetting.class)
                .putExtra("free_type", true).putExtra("setting_type", "default");
        ActivityReaderSetting page = Robolectric.buildActivity(ActivityReaderSetting.class, intent).setup().get();
        Pages.findText(page.getWindow().getDecorView(), "30分钟").performClick();

        // the reader loads its settings with the free-mode flag
        ConfigMgr.getInstance().load(true);
        assertEquals(30, ConfigMgr.getInstance().getReadConfig().mRestMindTime);
        // Loading with false afterwards also leaves the singleton holding the normal settings for
        // whatever runs next.
        ConfigMgr.getInstance().load(false);
        assertEquals(0, ConfigMgr.getInstance().getReadConfig().mRestMindTime);
    }
}
