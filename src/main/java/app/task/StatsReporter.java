/*
 * Builds analytics events as JSON and posts them off the calling thread. Each report method wraps
 * one event in an "events" array and hands the body to sendTrack. sendTrack stamps a top-level
 * timestamp and device info, then queues a TrackTask on TaskExecutor. The task posts the body
 * through uploadLoadData up to three times and stops as soon as the server's JSON carries result
 * "ok".
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import util.CommonParams;
import app.util.DeviceInfo;
import util.HttpClient;
import util.Logger;
import app.util.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {
    /**
     * Integer division truncates, so 12,999 ms gives 12 s.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Used only by reportFinishTask; the install and download reports put timestamp and app_id
     * into the event directly.
     */
    public static JSONObject buildTimedEvent(long timestamp, String traceId) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("timestamp", timestamp);
        event.put("trace_id", traceId);
        return event;
    }

    /**
     * Body shape: {"events":[{"timestamp","app_id","action":"finish_install"}]}. A JSONException
     * is printed and the report is dropped.
     */
    public static void reportFinishInstall(Context context, String appId) {
        try {
            long timestamp = currentTimeSeconds();
            JSONObject event = new JSONObject();
            event.put("timestamp", timestamp);
            event.put("app_id", appId);
            event.put("action", "finish_install");
            JSONArray events = new JSONArray();
            events.put(event);
            JSONObject reportBody = new JSONObject();
            reportBody.put("events", events);
            sendTrack(context, StatsConfig.eventsUrl, CommonParams.getParams(context), reportBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as the install report, with trace_id and referer in place of app_id and an action
     * of finish_task.
     */
    public static void reportFinishTask(Context context, String traceId, String referer) {
        try {
            JSONObject event = buildTimedEvent(currentTimeSeconds(), traceId);
            event.put("action", "finish_task");
            event.put("referer", referer);
            JSONArray events = new JSONArray();
            events.put(event);
            JSONObject reportBody = new JSONObject();
            reportBody.put("events", events);
            sendTrack(context, StatsConfig.eventsUrl, CommonParams.getParams(context), reportBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Identical to reportFinishInstall except for the action value.
     */
    public static void reportFinishDownload(Context context, String appId) {
        try {
            long timestamp = currentTimeSeconds();
            JSONObject event = new JSONObject();
            event.put("timestamp", timestamp);
            event.put("app_id", appId);
            event.put("action", "finish_download");
            JSONArray events = new JSONArray();
            events.put(event);
            JSONObject reportBody = new JSONObject();
            reportBody.put("events", events);
            sendTrack(context, StatsConfig.eventsUrl, CommonParams.getParams(context), reportBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendTrack(final Context context, final String url, final Map<String, String> requestHeaders, final JSONObject reportBody) {
        // A null context or body drops the report without any log.
        if (null == context || null == reportBody) {
            return;
        }

        try {
            // The report methods put a timestamp only inside the event, so their bodies always get
            // this top-level one at send time.
            if (!reportBody.has("timestamp")) {
                reportBody.put("timestamp", currentTimeSeconds());
            }
            // This changes the caller's object, but the body is serialized to a string before
            // queuing, so the task sends a fixed snapshot.
            reportBody.put("device_info", DeviceInfo.getDeviceInfo(context));

            if (Logger.isDebug()) {
                Logger.d("AGS.Stats", "trackUrl " + url + ", track body " + reportBody.toString());
            }
            // Any exception while building or queuing is printed and swallowed, so reporting never
            // throws to the caller.
            TaskExecutor.execute(new TrackTask(context, requestHeaders, reportBody.toString(), url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class TrackTask implements Runnable {
        public final String body;
        public final String url;
        public final Context context;
        public final Map<String, String> headers;

        public TrackTask(Context context, Map<String, String> headers, String body, String url) {
            this.body = body;
            this.url = url;
            this.context = context;
            this.headers = headers;
        }

        @Override
        public void run() {
            // up to three attempts until the server answers "ok"
            int tryTimes = 0;
            // Attempts run back to back with no pause. A false result or any exception counts as
            // one failed try, and after the third the event is given up.
            while (tryTimes < 3) {
                try {
                    if (StatsReporter.postLoadData(context, headers, body, url)) {
                        break;
                    }
                } catch (IOException e) {
                    // MalformedURLException is an IOException, so a bad URL lands here and fails
                    // all three attempts.
                    Logger.e("AGS.Stats", "postAction error:" + e.toString());
                } catch (JSONException e) {
                    Logger.e("AGS.Stats", "postAction error JSONException: " + e.toString());
                } catch (Exception e) {
                    Logger.e("AGS.Stats", "postAction error: " + e.toString());
                }

                tryTimes++;
            }
        }
    }

    // track posting
    public static boolean postLoadData(Context context, Map<String, String> headers, String body, String urlPath) throws MalformedURLException, JSONException {
        // Only forwards the call; its declared exceptions are the ones TrackTask catches.
        return uploadLoadData(context, headers, body, urlPath);
    }

    public static boolean uploadLoadData(Context context, Map<String, String> headers, String body, String urlStr) throws MalformedURLException, JSONException {
        if (null == context) {
            return false;
        }
        URL url = new URL(urlStr);
        String ret = HttpClient.post(context, url, headers, body);
        if (Logger.isDebug()) {
            Logger.d("AGS.Stats", "uploadLoadData ret \uff1a" + ret);
        }

        // If the response does not parse into a JSON object, a JSONException is thrown and the
        // caller counts it as a failed attempt.
        JSONObject jsonObject = new JSONObject(HttpClient.parseResponse(ret));
        // A missing result field becomes "", which fails the check below.
        String status = jsonObject.optString("result", "");

        if (TextUtils.equals(status, "ok")) {
            return true;
        }
        return false;
    }

}
