/*
 * Shows an alert with a cancel button and a retry button that runs the caller's Runnable if one
 * was given.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ErrorDialogHelper {

    public static void showErrorDialog(Activity activity, final Runnable retry) {
        // A null or finishing activity gets no dialog, and retry never runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("账号已下线，请重新登录后再试")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (retry != null) {
                            retry.run();
                        }
                    }
                })
                .show();
    }
}
