/*
 * Parses a task description from a JSON string into public fields, with nested types for the
 * credit app settings, the app-download tasks and their per-day rewards. Parsing runs top to
 * bottom inside one try. The first getter that throws stops it and the exception is logged. Every
 * later field keeps its default: id -1, objects null, numbers 0. getDuration then cycles through
 * the parsed durations by index.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

/**
 * 任务相关参数封装
 *
 */
public class GuideParams {
    public int id = -1;
    public String taskId = null;
    public String traceId;
    public String type;
    public int pageNumber;
    /**
     * Null when finish_condition is absent; empty when it lacks a durations array.
     */
    public ArrayList<Double> durations;
    public AppInfo creditConfig;
    /**
     * Null unless app_download is present.
     */
    public List<AppTask> appDownloads;

    public int reward;
    public String linkHref;

    public GuideParams(String jsonParams) {
        try {
            JSONObject json = new JSONObject(jsonParams);
            if (Logger.isDebug()) {
                // 日志中隐藏 app_secret
                JSONObject logged = new JSONObject(jsonParams);
                JSONObject loggedXw = logged.optJSONObject("xw");
                if (loggedXw != null && loggedXw.has("app_secret")) {
                    loggedXw.put("app_secret", "***");
                }
                Logger.log("AGS.TaskParamsUtil", "task params json =" + logged);
            }
            // Each key is checked with has and then read with a getter. A present value that
            // cannot be converted throws JSONException and ends parsing at that point.
            if (json.has("id")) {
                this.id = json.getInt("id");
            }
            if (json.has("task_id")) {
                this.taskId = json.getString("task_id");
            }
            if (json.has("trace_id")) {
                this.traceId = json.getString("trace_id");
            }
            if (json.has("type")) {
                this.type = json.getString("type");
            }
            if (json.has("name")) {
                json.getString("name");
            }
            if (json.has("description")) {
                json.getString("description");
            }
            if (json.has("reward")) {
                this.reward = json.getInt("reward");
            }
            if (json.has("total_reward")) {
                json.getInt("total_reward");
            }
            if (json.has("total_times")) {
                json.getInt("total_times");
            }
            if (json.has("finished_times")) {
                json.getInt("finished_times");
            }
            if (json.has("link_title")) {
                json.getString("link_title");
            }
            if (json.has("link_href")) {
                this.linkHref = json.getString("link_href");
            }
            if (json.has("finish_condition")) {
                JSONObject finishCondition = json.getJSONObject("finish_condition");
                // optInt gives 0 when page_number is absent.
                this.pageNumber = finishCondition.optInt("page_number");

                this.durations = new ArrayList<Double>();
                JSONArray jsonArray = finishCondition.optJSONArray("durations");

                if (jsonArray != null) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // getDouble also accepts numeric strings. A non-numeric entry throws and
                        // leaves the list holding only the entries before it.
                        durations.add(jsonArray.getDouble(j));
                    }
                }
            }

            if (json.has("xw")) {
                creditConfig = new AppInfo(json.getJSONObject("xw"));
            }

            if (json.has("app_download")) {
                JSONArray app_downloads = json.getJSONArray("app_download");
                if (app_downloads != null) {
                    appDownloads = new ArrayList<>(0);
                    for (int i = 0; i < app_downloads.length(); ++i) {
                        JSONObject jsonObject = app_downloads.getJSONObject(i);
                        AppTask appTask = new AppTask(jsonObject);
                        appDownloads.add(appTask);
                    }
                }
            }


        } catch (Exception e) {
            // Catches every Exception, so malformed input never escapes the constructor; callers
            // must expect default values in any field.
            Logger.log("AGS.TaskParamsUtil", "catch a exception" + e.toString());
        }

    }

    /**
     * Wraps the index modulo the list size: with durations [2.0, 5.0], index 3 gives 3 % 2 = 1 and
     * returns 5.0. Returns 0.0 when no durations were parsed. The index must be non-negative,
     * because a negative remainder makes get throw.
     */
    public double getDuration(int index) {
        double ret = 0.0;
        if (this.durations == null || this.durations.size() <= 0) {
            return ret;
        }

        ret = this.durations.get(index % this.durations.size());
        return ret;
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    /**
     * An inner, non-static class, so it is created through a GuideParams instance, as the
     * constructor does for xw.
     */
    public class AppInfo {

        public String appId;
        public String appSecret;

        public AppInfo(JSONObject jsonObject) {
            // A null object leaves both fields null. Missing keys give empty strings through
            // optString.
            if (jsonObject == null) {
                return;
            }
            appId = jsonObject.optString("app_id");
            appSecret = jsonObject.optString("app_secret");
            jsonObject.optString("key");

        }
    }

    public class AppTask {

        public String packageName;
        public int rewardTodayIndex;
        public List<Reward> rewards;

        public AppTask(JSONObject jsonObject) {
            try {
                jsonObject.optString("trace_id");
                jsonObject.optString("name");
                jsonObject.optString("task_id");
                String packageName = jsonObject.optString("package_name");
                this.packageName = packageName;
                jsonObject.optString("version");
                // -1 when reward_today_index is absent.
                this.rewardTodayIndex = jsonObject.optInt("reward_today_index", -1);
                // rewards stays null without the key. A bad entry throws JSONException, which is
                // caught below, leaving only the rewards parsed before it.
                if (jsonObject.has("rewards")) {
                    JSONArray rewardsJSONArray = jsonObject.getJSONArray("rewards");
                    this.rewards = new ArrayList<>(0);
                    for (int index = 0; index < rewardsJSONArray.length(); ++index) {
                        JSONObject rewardsJSONObject = rewardsJSONArray.getJSONObject(index);
                        Reward reward = new Reward(rewardsJSONObject);
                        rewards.add(reward);
                    }
                }

            } catch (JSONException exception) {
                exception.printStackTrace();
            }

        }

        public class Reward {

            public boolean done;

            public Reward(JSONObject jsonObject) {
                jsonObject.optInt("reward");
                // optBoolean yields false when done is absent.
                done = jsonObject.optBoolean("done");
            }
        }
    }
}
