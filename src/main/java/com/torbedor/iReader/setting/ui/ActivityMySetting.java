package com.torbedor.iReader.setting.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The app's settings page.
 */
public class ActivityMySetting extends ActivityBase {
}
