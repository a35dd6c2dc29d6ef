/*
 * Single-method reply hook receiving a Bundle plus any extra arguments.
 */
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

public interface Callback {
    void onReply(Bundle bundle, Object... args);
}
