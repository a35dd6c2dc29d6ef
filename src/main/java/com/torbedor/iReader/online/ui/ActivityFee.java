package com.torbedor.iReader.online.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.WebFragment;

import c5.ChapterInfo;
import z5.AutoBuySettings;

public class ActivityFee extends ActivityWeb {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the callers hand the fee page's address under feeUrl; with none, the sale of the chapter
        // the app holds (from it on), as the comic's batch buy opens it, and with no chapter held,
        // nothing: the page closes
        String feeUrl = getIntent().getStringExtra("feeUrl");
        ChapterInfo info = AutoBuySettings.getInstance().getChapterInfo();
        if (feeUrl == null && info != null) {
            feeUrl = URL.appendURLParam(URL.URL_CARTOON_ORDER_CREATEBATCH + "&bid=" + info.bookId + "&cid=" + info.paintId);
        }
        if (feeUrl != null) {
            getIntent().putExtra(WebFragment.KEY_URL, feeUrl);
        }
        super.onCreate(savedInstanceState);
        if (feeUrl == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
