package com.torbedor.iReader.setting.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The eye-protection settings page.
 */
public class ActivitySettingProtectEyes extends ActivityBase {
}
