/*
 * Handles the text control that closes the new-user red packet dialog. If the dialog is still
 * showing, it dismisses it and sends message 220003 through PluginRely. On the bookshelf it also
 * saves dialog status 3 and tells the cached web page whether the retention panel is visible.
 */
package com.torbedor.iReader.user;

import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class CloseDialogClickListener implements View.OnClickListener {
    final ShowRedPacketDialogTask task;
    final ZYDialog dialog;
    final FrameLayout layout;

    CloseDialogClickListener(ShowRedPacketDialogTask task, ZYDialog dialog, FrameLayout layout) {
        this.task = task;
        this.dialog = dialog;
        this.layout = layout;
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // If the dialog was already dismissed, nothing is dismissed, sent or saved.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            LOG.E("AppointCoinDialogManager", "new user  send msg  .....");
            PluginRely.sendMessage(220003, "");
            if (PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
                task.helper.updateDialogStatus(3);
                task.helper.notifyWebRedPacketClick(3, layout.getVisibility() == View.VISIBLE);
            }
        }
        // Click tracking runs on every tap, whether or not the dialog was still showing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
