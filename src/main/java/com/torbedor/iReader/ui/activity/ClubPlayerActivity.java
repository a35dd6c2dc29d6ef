package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;

import e8.BookOpener;

/**
 * 听书（有声书、俱乐部音频）的播放页：把参数交给听书插件的播放页，自己随即关闭
 */
public class ClubPlayerActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookOpener.open(this, BookOpener.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", getIntent().getExtras());
        finish();
    }
}
