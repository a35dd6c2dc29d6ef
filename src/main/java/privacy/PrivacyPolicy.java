/*
 * Keeps the user's privacy-policy answer as one boolean in its own private "privacy_policy"
 * preferences file. It also shows the privacy and tip dialogs and reports dialog and permission
 * outcomes as behavior events. isAgreed, isAccepted, shouldShowPrivacyDialog and allowPushStart
 * all read that single flag, which agree and disagree overwrite.
 */
package privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.vellelor.iReaderFree.R;

import java.util.HashMap;
import java.util.Map;

public class PrivacyPolicy {

    private static final String SP_NAME = "privacy_policy";
    private static final String KEY_AGREED = "agreed";

    public static int dialogType = 0;
    public static boolean handled;

    private static SharedPreferences preferences() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAgreed() {
        // False until agree is called, so on a fresh install the dialog is shown and push start is
        // refused.
        return preferences().getBoolean(KEY_AGREED, false);
    }

    public static boolean isAccepted() {
        return isAgreed();
    }

    public static void agree() {
        // apply updates the in-memory value at once, so a following isAgreed sees it before the
        // disk write ends.
        preferences().edit().putBoolean(KEY_AGREED, true).apply();
    }

    public static void disagree() {
        preferences().edit().putBoolean(KEY_AGREED, false).apply();
    }

    public static boolean shouldShowPrivacyDialog() {
        return !isAgreed();
    }

    public static Dialog showPrivacyDialog(Activity activity, IDefaultFooterListener listener) {
        AlertDialogController controller = new AlertDialogController();
        controller.setListenerResult(listener);
        // The message, title and the disagree and agree button texts all come from string
        // resources of the given activity.
        controller.showDialog(activity, activity.getString(R.string.privacy_dialog_message),
                activity.getString(R.string.privacy_dialog_title), activity.getString(R.string.privacy_disagree),
                activity.getString(R.string.privacy_agree), false, false);
        // Returns the controller's dialog field after showDialog so callers can hold or dismiss
        // it; the listener receives the button events.
        return controller.mDialog;
    }

    public static AlertDialogController showTipDialog(Activity activity, String message, String checkLabel,
                                                      String left, String right, final IDefaultFooterListener listener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        content.addView(messageView);
        final CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(checkLabel);
        content.addView(checkBox);
        AlertDialogController controller = new AlertDialogController();
        // Wraps the caller's listener so that the data it receives is the checkbox's checked
        // state, read at the moment of the event, instead of the controller's own data. With a
        // null listener, events are dropped.
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object data) {
                if (listener != null) {
                    listener.onEvent(eventType, checkBox.isChecked());
                }
            }
        });
        // The built layout is passed in place of a message text, and the title is null.
        controller.showDialog(activity, content, null, left, right, false);
        return controller;
    }

    public static void reportDialogShown(boolean firstStart) {
        // This report sends a single string value, while the other two report methods send a
        // parameter map.
        BEvent.event("privacy_dialog_show", firstStart ? "first_start" : "again");
    }

    public static void reportDialogResult(boolean firstStart, boolean agreed) {
        Map<String, String> params = new HashMap<>();
        params.put("start", firstStart ? "first_start" : "again");
        // Booleans become "agree" or "disagree" here but "true" or "false" in
        // reportPermissionResult.
        params.put("result", agreed ? "agree" : "disagree");
        BEvent.event("privacy_dialog_result", params);
    }

    public static void reportPermissionResult(boolean firstStart, boolean storageGranted, boolean phoneGranted) {
        Map<String, String> params = new HashMap<>();
        params.put("start", firstStart ? "first_start" : "again");
        params.put("storage", String.valueOf(storageGranted));
        params.put("phone", String.valueOf(phoneGranted));
        BEvent.event("privacy_permission_result", params);
    }

    /**
     * Push may start only after agreement.
     */
    public static boolean allowPushStart() {
        return isAgreed();
    }
}
