package com.torbedor.iReader.online.ui;

import android.os.Bundle;

import com.torbedor.iReader.ui.fragment.WebFragment;

public class ActivityFee extends ActivityWeb {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the callers hand the fee page's address under feeUrl
        String feeUrl = getIntent().getStringExtra("feeUrl");
        if (feeUrl != null) {
            getIntent().putExtra(WebFragment.KEY_URL, feeUrl);
        }
        super.onCreate(savedInstanceState);
    }
}
