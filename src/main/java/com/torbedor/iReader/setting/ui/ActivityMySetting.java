package com.torbedor.iReader.setting.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

public class ActivityMySetting extends ActivityBase {
}
