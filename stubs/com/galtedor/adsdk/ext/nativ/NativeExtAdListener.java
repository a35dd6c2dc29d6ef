// Stand-in for the galtedor ad SDK's feed listener, which its core implements.
package com.galtedor.adsdk.ext.nativ;

import java.util.List;

public interface NativeExtAdListener {
    void onADLoaded(List<NativeExtAdData> ads);

    void onADError(int code);
}
