// Stand-in for the telrono ad SDK's A/B test helper; the test groups come from the SDK's server,
// so the stand-in is in none.
package com.telrono.advlib.__remote__.core.support.utils;

import java.util.ArrayList;
import java.util.List;

public class AbTestUtil {
    public static List<Integer> getHitIds() {
        return new ArrayList<>();
    }
}
