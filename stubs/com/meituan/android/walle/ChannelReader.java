// Stand-in for Walle's channel reader (com.meituan.android.walle.ChannelReader): Walle reads the
// channel written into the APK's signing block; an APK built here carries none, so it answers
// null as Walle does for such an APK.
package com.meituan.android.walle;

import java.io.File;

public final class ChannelReader {

    public static ChannelInfo get(File apkFile) {
        return null;
    }
}
