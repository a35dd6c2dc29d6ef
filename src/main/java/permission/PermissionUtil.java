/*
 * Wraps single-permission requests with a fallback dialog. requestPermission runs onGranted at
 * once if the permission is held. Otherwise it sets the in-progress flag, runs onRequest and asks
 * through PermissionHelper on the current activity. On denial it logs a behaviour event with the
 * position and shows a dialog whose choice leads to onOpenSettings or onDenied. The in-progress
 * flag is cleared only by finishRequest.
 */
package permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.HashMap;

public class PermissionUtil {
    private static boolean sRequesting;

    public static boolean isRequesting() {
        return sRequesting;
    }

    public static void finishRequest() {
        sRequesting = false;
    }

    public static boolean hasPermission(String permission) {
        return PermissionHelper.isGranted(permission);
    }

    public static boolean checkPermission(Activity activity) {
        return PermissionUtils.checkSDCardPermission(activity);
    }

    public static void openSettings(Activity activity, String packageName) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // A failure to start the settings screen, such as no activity to handle it, is ignored.
        try {
            activity.startActivity(intent);
        } catch (RuntimeException ignore) {
        }
    }

    public static void requestPermission(final String position, String permission, final String tip, final Runnable onGranted,
                                         Runnable onRequest, final Runnable onOpenSettings, final Runnable onDenied) {
        if (hasPermission(permission)) {
            // onGranted, onOpenSettings and onDenied are run without null checks; only onRequest
            // may be null.
            onGranted.run();
            return;
        }
        sRequesting = true;
        if (onRequest != null) {
            onRequest.run();
        }
        // If there is no current activity, PermissionHelper reports the present state at once,
        // which here is not granted, so the dialog path runs.
        final Activity activity = APP.getCurrActivity();
        PermissionHelper.requestPermissions(activity, new String[]{permission}, new PermissionHelper.RequestCallback() {
            @Override
            public void onRequested(boolean granted) {
                if (granted) {
                    onGranted.run();
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("pos", position);
                BEvent.event("usPe_popup", map);
                AlertDialogController controller = new AlertDialogController();
                controller.setListenerResult(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object data) {
                        // Event type 11 runs onOpenSettings; every other event type runs onDenied.
                        if (eventType == 11) {
                            onOpenSettings.run();
                        } else {
                            onDenied.run();
                        }
                    }
                });
                controller.showDialog(activity, tip, "权限申请", "取消", "去设置", false, false);
            }
        });
    }
}
