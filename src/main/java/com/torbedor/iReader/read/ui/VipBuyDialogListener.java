/*
 * Handles button results from the VIP purchase dialog, reading the fragment, position fields and
 * svip flag from the VipBuyDialogRunnable that built it. Result 11 jumps the fragment to a
 * position and logs a buy click. Result 12 logs a cancel click, but only for the svip dialog.
 * Other codes do nothing.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.fee.BookBrowserPresenter;

public class VipBuyDialogListener implements IDefaultFooterListener {
    public final VipBuyDialogRunnable runnable;

    public VipBuyDialogListener(VipBuyDialogRunnable vipBuyDialogRunnable) {
        this.runnable = vipBuyDialogRunnable;
    }

    @Override
    public void onEvent(int resultCode, Object tag) {
        switch (resultCode) {
            case 12:
                // A cancel is logged only for the svip dialog. Cancelling the plain vip dialog
                // sends no event.
                if (runnable.isSvip) {
                    EventMapData mapData = new EventMapData();
                    mapData.page_type = "reading";
                    mapData.page_name = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(runnable.fragment)).getBookName();
                    mapData.page_key = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(runnable.fragment)).getBookId3();
                    mapData.cli_res_type = "cancel";
                    mapData.block_type = "window";
                    mapData.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(mapData);
                }
                break;
            case 11:
                BookBrowserFragment bookBrowserFragment = runnable.fragment;
                // The position is baseIndex ANDed bitwise with mask. For example, baseIndex 0x1234
                // with mask 0xFF jumps to 0x34.
                bookBrowserFragment.jumpToPosition(runnable.baseIndex & runnable.mask);
                // The two buy events differ only in block_name, which is chosen by isSvip.
                if (!runnable.isSvip) {
                    EventMapData mapData = new EventMapData();
                    mapData.page_type = "reading";
                    mapData.page_name = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(runnable.fragment)).getBookName();
                    mapData.page_key = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(runnable.fragment)).getBookId3();
                    mapData.cli_res_type = "buy";
                    mapData.block_type = "window";
                    mapData.block_name = "vip购买书籍弹窗";
                    Util.clickEvent(mapData);
                } else {
                    EventMapData mapData = new EventMapData();
                    mapData.page_type = "reading";
                    mapData.page_name = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(runnable.fragment)).getBookName();
                    mapData.page_key = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(runnable.fragment)).getBookId3();
                    mapData.cli_res_type = "buy";
                    mapData.block_type = "window";
                    mapData.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(mapData);
                }
                break;
        }
    }
}
