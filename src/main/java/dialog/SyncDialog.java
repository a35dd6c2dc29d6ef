/*
 * Asks the user how to handle a shelf backup through the current activity's AlertDialogController
 * and reports the choice as one of three event constants. hasShelf decides which showDialog
 * overload and which labels are used. The result listener maps the controller's code to
 * EVENT_REPLACE, EVENT_MERGE or EVENT_CANCEL and then calls onDismiss.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class SyncDialog {

    public static final int EVENT_CANCEL = 1;
    public static final int EVENT_MERGE = 2;
    public static final int EVENT_REPLACE = 3;

    public interface OnSyncEventListener {
        void onEvent(int event);
    }

    public void show(boolean hasShelf, String msg, final OnSyncEventListener listener, final DialogInterface.OnDismissListener onDismiss) {
        Activity activity = APP.getCurrActivity();
        // Without a usable ActivityBase the listener still gets EVENT_CANCEL, but onDismiss is not
        // called.
        if (!(activity instanceof ActivityBase) || activity.isFinishing()) {
            if (listener != null) {
                listener.onEvent(EVENT_CANCEL);
            }
            return;
        }
        AlertDialogController controller = ((ActivityBase) activity).getAlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int code, Object data) {
                // The controller's codes: 12 left, 13 middle, 11 right, 1 closed without a button.
                int event = code == 11 ? EVENT_REPLACE : code == 13 ? EVENT_MERGE : EVENT_CANCEL;
                if (listener != null) {
                    listener.onEvent(event);
                }
                // onDismiss receives null because no DialogInterface is available here, so it must
                // not rely on its argument.
                if (onDismiss != null) {
                    onDismiss.onDismiss(null);
                }
            }
        });
        if (hasShelf) {
            controller.showDialog(activity, msg, "书架备份", "取消", "暂不覆盖", "立即覆盖", false, false);
        } else {
            controller.showDialog(activity, msg, "书架备份", "取消", "立即恢复", false, false);
        }
    }
}
