/*
 * Deferred task that requests the given missing permissions through the welcome activity's own
 * permission callback, unless the activity is already finishing.
 */
package com.vellelor.iReader.ui.activity;

import permission.PermissionHelper;

public class PermissionRequestTask implements Runnable {
    private final WelcomeActivity activity;
    private final String[] permissions;
    private final String[] missingPermissions;

    public PermissionRequestTask(WelcomeActivity activity, String[] permissions, String[] missingPermissions) {
        this.activity = activity;
        this.permissions = permissions;
        this.missingPermissions = missingPermissions;
    }

    @Override
    public void run() {
        // A finishing activity gets no request, so a task that was posted earlier does nothing
        // once the screen is closing.
        if (activity.isFinishing()) {
            return;
        }
        PermissionHelper.requestPermissions(activity, missingPermissions, activity.permissionCallback);
    }
}
