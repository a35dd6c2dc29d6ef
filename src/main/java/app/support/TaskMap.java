/*
 * Keeps named tasks, each with an interval, in an ArrayMap keyed by name, and converts it to and
 * from JSON of the form {"tasks":[{"name":...,"interval":...}]}. parse and parseTasks build the
 * map from that text, the accessors read and set intervals, and toString writes it back. Parsing
 * keeps only items with a non-empty name and a positive interval, and a later item with the same
 * name replaces an earlier one.
 */
package app.support;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskMap {
    public Map<String, TaskItem> tasks;

    public TaskMap() {
        tasks = new ArrayMap<>();
    }

    public static TaskMap parse(String jsonString) {
        TaskMap result = null;

        // Empty input gives null rather than an empty map. Malformed non-empty input gives a
        // TaskMap holding whatever parseTasks collected, possibly nothing.
        if (!TextUtils.isEmpty(jsonString)) {
            ArrayMap<String, TaskItem> tasks = parseTasks(jsonString);
            result = new TaskMap(tasks);
        }

        return result;
    }

    public static ArrayMap<String, TaskItem> parseTasks(String jsonString) {
        ArrayMap<String, TaskItem> tasks = new ArrayMap<>();

        if (TextUtils.isEmpty(jsonString)) {
            return tasks;
        }

        // A missing "tasks" key makes getJSONArray throw, and the catch returns the empty map.
        // Example: [{name a, interval 30},{name b, interval 0}] yields only a mapped to 30.
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("tasks");

            if (array == null || array.length() < 1)
                return tasks;

            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and
                // fromJson(null) then throws, which ends the loop with the items gathered so far.
                TaskItem v = TaskItem.fromJson(array.optJSONObject(i));
                if (v != null)
                    tasks.put(v.getName(), v);
            }
        } catch (Exception e) {
        }

        return tasks;
    }

    public TaskMap(ArrayMap<String, TaskItem> tasks) {
        // The given map is stored as is, so later changes to it show through this object.
        this.tasks = tasks;
    }

    public boolean containsTask(String task) {
        return tasks.containsKey(task);
    }

    public int getTaskInterval(String task) {
        TaskItem v = tasks.get(task);
        return (v == null) ? 0 : v.getInterval();
    }

    public void setTaskInterval(String task, int interval) {
        TaskItem v = tasks.get(task);

        // Here interval is not checked: setting 0 stores it and toString writes it, but parse
        // would then drop that item.
        if (v == null)
            tasks.put(task, new TaskItem(task, interval));
        else
            v.interval = interval;
    }

    @Override
    public String toString() {
        JSONObject object = null;

        try {
            JSONArray array = new JSONArray();

            for (TaskItem v : tasks.values()) {
                if (v == null)
                    continue;
                JSONObject jo = v.toJson();
                if (jo == null)
                    continue;
                array.put(jo);
            }

            object = new JSONObject();
            object.put("tasks", array);
        } catch (Exception e) {
        }

        // This is null only when building the JSON threw.
        return object == null ? null : object.toString();
    }

    public static class TaskItem {
        public String name;
        public int interval;

        public TaskItem(String name, int interval) {
            this.name = name;
            this.interval = interval;
        }

        public int getInterval() {
            return interval;
        }

        public String getName() {
            return name;
        }

        private JSONObject toJson() {
            JSONObject result = null;

            try {
                result = new JSONObject();

                result.put("name", name);
                result.put("interval", interval);
            } catch (Exception e) {
            }

            return result;
        }

        public static TaskItem fromJson(JSONObject json) {
            String name = json.optString("name");
            int interval = json.optInt("interval");

            return TextUtils.isEmpty(name) || interval <= 0 ? null : new TaskItem(name, interval);
        }
    }
}
