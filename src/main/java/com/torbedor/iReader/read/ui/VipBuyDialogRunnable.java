/*
 * Shows the VIP or super VIP purchase dialog for a BookBrowserFragment and logs an exposure event
 * for it. The constructor fixes fragment, baseIndex, mask and isSvip. run inflates the custom
 * layout, registers a VipBuyDialogListener that reads these same fields when a button is pressed,
 * picks the title and message text by isSvip, and shows the dialog.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

import app.fee.BookBrowserPresenter;

public class VipBuyDialogRunnable implements Runnable {
    public final BookBrowserFragment fragment;
    public final int baseIndex;
    public final int mask;
    public final boolean isSvip;

    public VipBuyDialogRunnable(BookBrowserFragment fragment, int baseIndex, int mask, boolean isSvip) {
        this.fragment = fragment;
        this.baseIndex = baseIndex;
        this.mask = mask;
        this.isSvip = isSvip;
    }

    @Override
    public void run() {
        // The fragment's activity must be an ActivityBase, because its alert dialog controller is
        // reached through this cast.
        AlertDialogController controller = ((ActivityBase) fragment.getActivity()).getAlertDialogController();
        ViewGroup customView = (ViewGroup) LayoutInflater.from(fragment.getActivity()).inflate(
                R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(customView);
        TextView tv_message = (TextView) customView.findViewById(R.id.alert_vip_buy);
        // The result listener is set on the controller before showDialog is called.
        controller.setListenerResult(new VipBuyDialogListener(this));
        tv_message.setText(isSvip ? fragment.getString(R.string.super_vip_buy_tip) : fragment.getString(R.string.vip_buy_tip));
        controller.showDialog(fragment.getActivity(), customView, isSvip ? fragment.getString(R.string.super_vip_buy_title) : fragment.getString(R.string.vip_buy_title), fragment.getString(R.string.cancel), fragment.getString(R.string.vip_buy_yes), true);
        // The exposure event carries the same page fields as the click events in
        // VipBuyDialogListener, with block_name chosen by isSvip.
        if (!isSvip) {
            EventMapData mapData = new EventMapData();
            mapData.page_type = "reading";
            mapData.page_name = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(fragment)).getBookName();
            mapData.page_key = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(fragment)).getBookId3();
            mapData.cli_res_type = "expose";
            mapData.block_type = "window";
            mapData.block_name = "vip购买书籍弹窗";
            Util.showEvent(mapData);
        } else {
            EventMapData mapData = new EventMapData();
            mapData.page_type = "reading";
            mapData.page_name = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(fragment)).getBookName();
            mapData.page_key = ((BookBrowserPresenter) BookBrowserFragment.presenterOf(fragment)).getBookId3();
            mapData.cli_res_type = "expose";
            mapData.block_type = "window";
            mapData.block_name = "svip购买书籍弹窗";
            Util.showEvent(mapData);
        }
    }
}
