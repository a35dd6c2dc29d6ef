package com.vellelor.iReader.ui.activity;

import permission.PermissionHelper;

/**
 * Asks for the start's missing permissions on behalf of the welcome screen; the answer goes to
 * the screen's permission callback, which then finishes the start.
 */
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
        if (activity.isFinishing()) {
            return;
        }
        PermissionHelper.requestPermissions(activity, missingPermissions, activity.permissionCallback);
    }
}
