/*
 * Process-wide singleton that reports whether a type is in its in-memory granted set, reading the
 * set under the instance lock.
 */
package feature;

import java.util.HashSet;
import java.util.Set;

public class FeatureSwitch {

    private static final FeatureSwitch INSTANCE = new FeatureSwitch();

    private final Set<String> mGranted = new HashSet<>();

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isEnabled(String type) {
        return mGranted.contains(type);
    }
}
