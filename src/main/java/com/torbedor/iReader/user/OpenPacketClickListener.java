/*
 * Handles a tap on the red packet body. On the bookshelf it first reports status 4 to the web
 * page. It then tracks the action, saves dialog status 4, and navigates to the welfare page from
 * the dialog's host activity.
 */
package com.torbedor.iReader.user;

import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;

class OpenPacketClickListener implements View.OnClickListener {
    final ShowRedPacketDialogTask task;
    final FrameLayout layout;
    /**
     * Uptime captured when the dialog was built; it is passed to trackRedPacketAction.
     */
    final long elapsedRealtime;

    OpenPacketClickListener(ShowRedPacketDialogTask task, FrameLayout layout, long elapsedRealtime) {
        this.task = task;
        this.layout = layout;
        this.elapsedRealtime = elapsedRealtime;
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
            task.helper.notifyWebRedPacketClick(4, layout.getVisibility() == View.VISIBLE);
        }
        task.helper.trackCloseAction("打开红包");
        // Status 4 is saved before navigateToWelfare, which can call resetState.
        task.helper.updateDialogStatus(4);
        task.helper.trackRedPacketAction(0, NewUserDialogHelper.retryCount, NewUserDialogHelper.getCurrActivityName(), task.helper.getCachedTaskId(), elapsedRealtime, 0, "领取奖励");
        task.helper.navigateToWelfare(task.activity);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
