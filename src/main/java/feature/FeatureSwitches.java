/*
 * Reads the knowledge switch from the "switch_knowledge" preference and gives false when it has
 * never been stored.
 */
package feature;

import com.torbedor.iReader.DB.SPHelper;

public class FeatureSwitches {

    private static final FeatureSwitches INSTANCE = new FeatureSwitches();

    public static FeatureSwitches getInstance() {
        return INSTANCE;
    }

    public boolean isKnowledgeEnabled() {
        return SPHelper.getInstance().getBoolean("switch_knowledge", false);
    }
}
