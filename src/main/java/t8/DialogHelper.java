/*
 * Tracks one tws-related AlertDialog at a time for a TWSManager, recording the Context that showed
 * it and a STATE_ constant for its kind. Each public show method goes through show, which closes
 * any tracked dialog, builds the new one, and records dialog, context and state. The dismiss
 * listener and dismiss() reset these fields to STATE_NONE. Positive buttons with a callback call
 * back into the manager to resume playback or start an order, and only those dialogs get a cancel
 * button.
 */
package t8;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torbedor.iReader.read.Tws.TWSManager;

public class DialogHelper {

    public static final int STATE_NONE = 0;
    public static final int STATE_FEE_ORDER = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_AUDIO_END = 3;
    public static final int STATE_BOOK_FEE = 4;

    private final TWSManager manager;
    private AlertDialog dialog;
    private Context dialogContext;
    /**
     * Kind of the tracked dialog, one of the STATE_ constants; STATE_NONE when nothing is tracked.
     */
    private int state;

    public DialogHelper(TWSManager manager) {
        this.manager = manager;
    }

    private void show(Context context, int newState, String message, String positive, final Runnable onPositive) {
        if (context == null) {
            return;
        }
        // The current dialog is closed first whatever context owns it, since dismiss matches its
        // own dialogContext, so a new request always replaces the old dialog.
        dismiss(dialogContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (onPositive != null) {
                    onPositive.run();
                }
            }
        });
        if (onPositive != null) {
            // The cancel button has no listener; it only closes the dialog, which then clears the
            // fields through the dismiss listener.
            builder.setNegativeButton("取消", null);
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only the dialog still being tracked may clear the fields; a replaced dialog
                // dismissed later leaves the newer one's state intact.
                if (d == dialog) {
                    dialog = null;
                    dialogContext = null;
                    state = STATE_NONE;
                }
            }
        });
        dialog = builder.show();
        dialogContext = context;
        state = newState;
    }

    public void showAudioStopDialog(Context context) {
        // No callback, so this dialog has a single button that only closes it.
        show(context, STATE_AUDIO_END, "听书已播完", "知道了", null);
    }

    public void showAudioPauseDialog(Context context) {
        show(context, STATE_AUDIO_END, "听书已暂停", "继续", new Runnable() {
            @Override
            public void run() {
                // bookId and chapterId are read from the manager at click time, not when the
                // dialog was shown.
                manager.resumeFromChapter(manager.bookId, manager.chapterId);
            }
        });
    }

    public void showBookFeeDialog(Context context) {
        show(context, STATE_BOOK_FEE, "这本听书需要购买后收听", "购买", new Runnable() {
            @Override
            public void run() {
                manager.orderBookDetail();
            }
        });
    }

    public void showFeeOrder(Context context, int chapterId) {
        show(context, STATE_FEE_ORDER, "这一章需要购买后收听", "购买", new Runnable() {
            @Override
            public void run() {
                manager.orderBookDetail();
            }
        });
    }

    public void showDataErrorDialog(Context context) {
        show(context, STATE_ERROR, "听书数据有误，已退出", "知道了", null);
    }

    public void showRelationErrorDialog(Context context, int errorCode) {
        // The error code is embedded in the message text.
        show(context, STATE_ERROR, "获取听书关联信息失败（" + errorCode + "）", "知道了", null);
    }

    /**
     * retry runs on the positive button; a null retry gives a single-button dialog that only
     * closes.
     */
    public void showRetryDialog(Context context, String message, Runnable retry) {
        show(context, STATE_ERROR, message, "重试", retry);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isErrorShowing() {
        // True only while a visible dialog was opened with STATE_ERROR, that is, by the data
        // error, relation error or retry dialogs.
        return isShowing() && state == STATE_ERROR;
    }

    public boolean isShowingFor(Context context) {
        // Reference comparison, so this is true only for the exact Context that opened the dialog.
        return isShowing() && dialogContext == context;
    }

    public int getState() {
        return state;
    }

    public void dismiss(Context context) {
        // A null context dismisses whatever is tracked; otherwise only the owning context can
        // dismiss, and a request from any other context is ignored.
        if (dialog != null && (context == null || context == dialogContext)) {
            AlertDialog d = dialog;
            // The fields are cleared before d.dismiss, so the dismiss listener sees a mismatch and
            // isShowing already reports false.
            dialog = null;
            dialogContext = null;
            state = STATE_NONE;
            d.dismiss();
        }
    }
}
