package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

public class ActivityReFee extends ActivityBase {
}
