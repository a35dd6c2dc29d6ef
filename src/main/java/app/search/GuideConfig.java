package app.search;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.task.GuideParams;

import searchkit.SearchVariables;

/**
 * A search task's params (the task JSON of GuideParams, with enable_js_inject and
 * disable_unfinish_notice): how many result pages to read, how long each, and the task's credit
 * slot (guideTypes). Each one built becomes the search session's guide, its reading unfinished.
 */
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
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                enableJsInject = json.optBoolean("enable_js_inject", true);
                disableUnfinishNotice = json.optBoolean("disable_unfinish_notice", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SearchVariables.setGuideConfig(this);
        SearchVariables.setFinishReading(false);
    }

    /** A task with a finish condition asks for deep reading. */
    public boolean hasDeepReadingGuide() {
        return params.durations != null;
    }

    public double getSlideDuration(int index) {
        return params.getDuration(index);
    }
}
