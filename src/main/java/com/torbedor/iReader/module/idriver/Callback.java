package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * Hears a module's reply to a request: its values in bundle, with any objects it hands on.
 */
public interface Callback {
    void onReply(Bundle bundle, Object... args);
}
