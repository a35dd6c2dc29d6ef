package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;

public class WifiSendActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The computer's address is in the code its page shows: the scanner reads it and opens the
        // send page (LocalBookFragment with IS_FROM_WIFISENDBOOK and WIFI_SERVER_URL) on its pages.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, CaptureActivity.class));
        }
        finish();
    }
}
