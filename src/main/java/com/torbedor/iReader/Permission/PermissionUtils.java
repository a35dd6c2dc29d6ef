package com.torbedor.iReader.Permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import permission.PermissionHelper;

public class PermissionUtils {

    public interface PermissionResultListener {
        void onResult(boolean isGranted);
    }

    private static final long HOURS_48 = 48L * 60 * 60 * 1000;

    public static View mPhoneAnnounceView;

    public static boolean checkPermission(String permission) {
        return PermissionHelper.isGranted(permission);
    }

    public static boolean checkSDCardPermission(Activity activity) {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
        return false;
    }

    public static boolean isOut48HourDisagreePermission(String spKey) {
        long time = SPHelper.getInstance().getLong(spKey, 0);
        return time == 0 || System.currentTimeMillis() - time > HOURS_48;
    }

    public static void recordDisagreePermission(String spKey) {
        SPHelper.getInstance().setLong(spKey, System.currentTimeMillis());
    }

    public static void showPhoneAnnounceView(ViewGroup parent, String tip) {
        removePhoneAnnounceView();
        if (parent == null) {
            return;
        }
        TextView view = new TextView(parent.getContext());
        view.setText(tip);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        view.setBackgroundColor(0xE6333333);
        int padding = Util.dipToPixel2(12);
        view.setPadding(padding, padding, padding, padding);
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mPhoneAnnounceView = view;
    }

    public static void removePhoneAnnounceView() {
        View view = mPhoneAnnounceView;
        mPhoneAnnounceView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void alertNecessaryPermisson(String[] permissions, Runnable onConfirm) {
        if (PermissionHelper.getMissingPermissions(permissions).length > 0 && onConfirm != null) {
            onConfirm.run();
        }
    }

    public static void requestPermissionAsync(String[] permissions, int requestCode, final PermissionResultListener listener) {
        PermissionHelper.requestPermissions(APP.getCurrActivity(), permissions, new PermissionHelper.RequestCallback() {
            @Override
            public void onRequested(boolean granted) {
                if (listener != null) {
                    listener.onResult(granted);
                }
            }
        });
    }

    public static void showInstalledAppDetails(Activity activity, String packageName) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        activity.startActivity(intent);
    }
}
