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

/**
 * 页面用到某个权限时的申请：有权限直接继续；没有时向系统申请，用户拒绝后说明为什么要这个权限，
 * 可去设置页打开（onOpenSettings）或放弃（onDenied）。申请到结束（finishRequest）之间 isRequesting 为真
 */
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

    /**
     * 存储权限：有时为 true；没有时去申请，返回 false
     */
    public static boolean checkPermission(Activity activity) {
        return PermissionUtils.checkSDCardPermission(activity);
    }

    public static void openSettings(Activity activity, String packageName) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        try {
            activity.startActivity(intent);
        } catch (RuntimeException ignore) {
        }
    }

    /**
     * @param position      打点用的申请位置
     * @param tip           被拒后说明里的话
     * @param onGranted     有权限后执行
     * @param onRequest     向系统申请前执行，可为 null
     * @param onOpenSettings 说明里选“去设置”
     * @param onDenied      说明里选“取消”
     */
    public static void requestPermission(final String position, String permission, final String tip, final Runnable onGranted,
                                         Runnable onRequest, final Runnable onOpenSettings, final Runnable onDenied) {
        if (hasPermission(permission)) {
            onGranted.run();
            return;
        }
        sRequesting = true;
        if (onRequest != null) {
            onRequest.run();
        }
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
