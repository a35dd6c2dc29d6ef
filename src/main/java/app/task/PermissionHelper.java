/*
 * Fetches the user's credit events for a set of slot ids and, when they add up to a positive
 * credit, shows the task-finished popup. showCreditPopup runs the request through BackgroundTask
 * and handles the reply in a ResultCallback. There the body is unwrapped, parsed into CreditEvent
 * objects, summed and summarized, then passed to the shared FinishTaskPopWindow. getCreditData
 * delegates to fetchCreditData, which builds the query URL from StatsConfig.
 */
package app.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BackgroundTask;
import util.CommonParams;
import util.HttpClient;
import util.Logger;
import util.ResultCallback;

public class PermissionHelper {

    public static void showCreditPopup(final Context context, final String[] slotIds, final View anchorView) {
        BackgroundTask.execute(new BackgroundTask.Supplier<String>() {
            @Override
            public String get() {
                return getCreditData(context, slotIds);
            }
        }).then(new ResultCallback<String>() {
            @Override
            public boolean onResult(String creditEvents) {
                if (Logger.isDebug()) {
                    Logger.log("AGS.TaskUtil", "credit events=" + creditEvents);
                }
                creditEvents = HttpClient.unwrap(creditEvents);

                List<CreditEvent> creditEventList = parseCreditEvents(creditEvents);
                // A reply without an events array gives an empty list, so no popup appears.
                if (creditEventList != null && creditEventList.size() > 0) {
                    int total = 0;
                    StringBuilder summary = new StringBuilder();

                    int size = creditEventList.size();
                    // Credits are summed and summaries joined with commas. Events (10, "Read") and
                    // (5, "Share") give gold 15 and task name "Read,Share".
                    for (int i = 0; i < size; ++i) {
                        CreditEvent event = creditEventList.get(i);
                        total += event.credit;
                        summary.append(event.summary);
                        if (i != size - 1) {
                            summary.append(",");
                        }
                    }
                    // A total of zero or less shows nothing, even when events exist.
                    if (total > 0) {
                        FinishTaskPopWindow.getInstance(context)
                                .setGoldNum(total)
                                .setTaskName(summary.toString())
                                .show(anchorView);
                    }
                }

                return false;
            }
        });

    }

    public static String getCreditData(Context context, String[] slotIds) {
        return fetchCreditData(context, slotIds);
    }

    public static String fetchCreditData(Context context, String[] slotIds) {
        try {
            Uri.Builder builder = Uri.parse(StatsConfig.creditEventsUrl).buildUpon();

            // Each non-empty id becomes its own slot_ids parameter, so ids a and b give
            // slot_ids=a&slot_ids=b. A null or empty array adds none.
            if (slotIds != null && slotIds.length > 0) {
                for (String id : slotIds) {
                    if (!TextUtils.isEmpty(id)) {
                        builder.appendQueryParameter("slot_ids", id);
                    }
                }
            }

            Uri uri = builder.build();

            if (Logger.isDebug()) {
                Logger.log("AGS.TaskUtil", "getCreditData url=" + uri.toString());
            }

            URL url = new URL(uri.toString());
            String cmnParams = CommonParams.get(context, "JWT");
            return HttpClient.request(context, url, cmnParams);

        } catch (MalformedURLException ignore) {
        }
        // Reached when URL rejects the built URI string.
        return null;
    }

    public static List<CreditEvent> parseCreditEvents(String creditEvents) {
        // Never returns null. A missing events key yields an empty list, and a JSON error keeps
        // the events parsed before it.
        List<CreditEvent> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(creditEvents);
            if (json.has("events")) {
                JSONArray events = json.getJSONArray("events");
                for (int i = 0; i < events.length(); ++i) {
                    CreditEvent event = new CreditEvent(events.getJSONObject(i));
                    list.add(event);
                }
            }
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }
        return list;
    }

    public static class CreditEvent {

        public String type;
        public String summary;
        public int credit;
        public JSONObject extra;

        /**
         * credit and type are read before summary, so an event without a summary keeps them while
         * summary stays null. extra is read only for finish_task events and stays null when
         * absent.
         */
        public CreditEvent(JSONObject jsonObject) {
            try {
                jsonObject.optString("timestamp");
                credit = jsonObject.optInt("credit");
                type = jsonObject.optString("type");
                summary = jsonObject.getString("summary");
                if (TextUtils.equals(type, "finish_task")) {
                    extra = jsonObject.getJSONObject("extra");
                    if (extra != null) {
                        extra.optString("TaskID");
                    }
                }
            } catch (JSONException ignore) {
            }
        }

    }

}
