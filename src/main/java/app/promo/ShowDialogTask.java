/*
 * Runs on the application handler after a successful reward report. It shows the prepared retain
 * dialog and records the exit show time, but only while the activity is not destroyed.
 */
package app.promo;

import android.app.Activity;

class ShowDialogTask implements Runnable {
    final RetainReplyCallback replyCallback;

    ShowDialogTask(RetainReplyCallback retainReplyCallback) {
        replyCallback = retainReplyCallback;
    }

    @Override
    public void run() {
        Activity activity = replyCallback.activity;
        if (activity != null && !activity.isDestroyed()) {
            replyCallback.dialog.show();
            replyCallback.manager.recordExitShowTime(replyCallback.type);
        }
    }
}
