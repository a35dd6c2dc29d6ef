/*
 * Process-wide holder for a search guide config and a finish-reading flag; the fields are volatile
 * so a value set on one thread is seen by others, and the accessors only read or write them.
 */
package searchkit;

import app.search.GuideConfig;

public class SearchVariables {

    public static volatile GuideConfig guideConfig;
    public static volatile boolean finishReading;

    public static GuideConfig getGuideConfig() {
        return guideConfig;
    }

    public static void setGuideConfig(GuideConfig config) {
        guideConfig = config;
    }

    public static boolean isFinishReading() {
        return finishReading;
    }

    public static void setFinishReading(boolean finished) {
        finishReading = finished;
    }
}
