/*
 * A pass-through activity that, on creation, hands its intent extras to BookOpener to open
 * ClubPlayerFragment under the pluginwebdiff_djbookstore plugin path, then finishes itself.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;

import e8.BookOpener;

public class ClubPlayerActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookOpener.open(this, BookOpener.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", getIntent().getExtras());
        finish();
    }
}
