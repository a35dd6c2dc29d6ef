/*
 * Parses a guide configuration string into GuideParams plus two JSON flags. It then registers
 * itself as the global guide config and resets the finish-reading flag.
 */
package app.search;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.task.GuideParams;

import searchkit.SearchVariables;

public class GuideConfig {

    public final GuideParams params;
    public int targetTimes;
    public int guideTypes;
    public boolean enableJsInject = true;
    public boolean disableUnfinishNotice;

    public GuideConfig(String config) {
        params = new GuideParams(config);
        targetTimes = params.getPageNumber();
        guideTypes = params.id;
        // A null or empty config keeps the defaults, with JS injection on and the unfinished
        // notice shown; invalid JSON prints a stack trace and also keeps them.
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                enableJsInject = json.optBoolean("enable_js_inject", true);
                disableUnfinishNotice = json.optBoolean("disable_unfinish_notice", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Constructing an instance replaces the global config as a side effect, so only create one
        // when it should become the active config.
        SearchVariables.setGuideConfig(this);
        SearchVariables.setFinishReading(false);
    }

    public boolean hasDeepReadingGuide() {
        return params.durations != null;
    }

    public double getSlideDuration(int index) {
        return params.getDuration(index);
    }
}
