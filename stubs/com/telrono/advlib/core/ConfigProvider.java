// Stand-in for the telrono ad SDK's configuration provider interface.
package com.telrono.advlib.core;

import java.util.Map;

public interface ConfigProvider {
    Map<String, Object> getClientConfig();

    IURLAdapter getUrlAdapter();

    Map getExtras();
}
