package com.torbedor.iReader.setting.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reader's settings page.
 */
public class ActivityReaderSetting extends ActivityBase {
}
