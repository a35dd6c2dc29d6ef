// Stand-in for the telrono ad SDK's privilege check: privileged when an su binary is present.
package com.telrono.advlib.__remote__.utils.system;

import java.io.File;

public class PrivilegeUtil {
    public static boolean isPrivileged() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }
}
