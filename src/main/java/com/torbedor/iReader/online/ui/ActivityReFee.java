package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The page that buys a chapter again after a purchase did not go through, opened from the reader.
 */
public class ActivityReFee extends ActivityBase {
}
