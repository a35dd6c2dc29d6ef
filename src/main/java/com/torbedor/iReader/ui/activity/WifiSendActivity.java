package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;

public class WifiSendActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            LocalBookFragment fragment = new LocalBookFragment();
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            args.putBoolean(LocalBookFragment.FROM_WIFI_SEND_BOOK_KEY, true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }
}
