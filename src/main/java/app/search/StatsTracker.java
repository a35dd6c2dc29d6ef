/*
 * Sends search-page tracking events through StatsReporter to the configured events url. Each
 * report holds a single event in an "events" array, with a timestamp, an action name, the url and,
 * for leave events, a duration.
 */
package app.search;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.task.StatsConfig;
import app.task.StatsReporter;

import searchkit.SearchVariables;

import util.CommonParams;

public class StatsTracker {

    public static void trackSearchResultEnter(Context context, String url) {
        track(context, "search_result_enter", url, -1);
    }

    public static void trackSearchResultLeave(Context context, String url, long durationMillis) {
        track(context, "search_result_leave", url, durationMillis);
    }

    public static void trackDisplayGuide(Context context, String url) {
        track(context, "display_guide", url, -1);
    }

    public static void trackDeepReadingDone(Context context, String url) {
        // The global finish flag is set before reporting, so it stays set even if building the
        // report fails.
        SearchVariables.setFinishReading(true);
        track(context, "finish_deep_reading", url, -1);
    }

    private static void track(Context context, String action, String url, long durationMillis) {
        try {
            JSONObject event = new JSONObject();
            event.put("timestamp", StatsReporter.currentTimeSeconds());
            event.put("action", action);
            event.put("url", url);
            // A negative duration means there is none; a leave after 1500 ms is sent with duration
            // 1500.
            if (durationMillis >= 0) {
                event.put("duration", durationMillis);
            }
            JSONArray events = new JSONArray();
            events.put(event);
            JSONObject reportBody = new JSONObject();
            reportBody.put("events", events);
            StatsReporter.sendTrack(context, StatsConfig.eventsUrl, CommonParams.getParams(context), reportBody);
        } catch (JSONException e) {
            // A JSON error drops the event after printing the stack trace.
            e.printStackTrace();
        }
    }
}
