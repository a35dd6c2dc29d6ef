/*
 * Bridges the reward report made by the retain-users manager back to the dialog and the caller. On
 * success it hides the progress dialog and posts a task that shows the prepared dialog on the
 * application handler. On failure it hides the progress dialog, records the exit show time and
 * forwards a failed action to the caller.
 */
package app.promo;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.read.ui.RetainPopDialog;

class RetainReplyCallback implements Callback {
    final RetainUsersManager manager;
    final Activity activity;
    final RetainPopDialog dialog;
    final Callback callback;
    final int type;

    RetainReplyCallback(RetainUsersManager manager, Activity activity, RetainPopDialog retainPopDialog, int i, Callback callback) {
        this.manager = manager;
        this.activity = activity;
        dialog = retainPopDialog;
        type = i;
        this.callback = callback;
    }

    @Override
    public void onReply(Bundle bundle, Object... objArr) {
        // A null bundle, or any action other than 1 and 2, is ignored, so the caller hears
        // nothing.
        if (bundle != null) {
            int action = bundle.getInt("action");
            if (action == 1) {
                APP.hideProgressDialog();
                IreaderApplication.getInstance().getHandler().post(new ShowDialogTask(this));
            } else if (action == 2) {
                APP.hideProgressDialog();
                this.manager.recordExitShowTime(type);
                Bundle bundle2 = new Bundle();
                bundle2.putInt(RetainUsersManager.KEY_ACTION, 2);
                callback.onReply(bundle2);
            }
        }
    }
}
