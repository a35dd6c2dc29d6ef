// Stand-in for the Klevin ad SDK's file check.
package com.tencent.klevin.util;

import java.io.File;

public class FileUtils {
    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }
}
