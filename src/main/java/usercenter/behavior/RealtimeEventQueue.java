/*
 * Buffers event JSON in memory and spills it to an append-only, one-object-per-line file named
 * "events" under the configured log path once the buffer outgrows the cache size. takeEvents
 * drains both stores, putting file lines before in-memory events, and then deletes the file and
 * clears memory. Both public methods are synchronized on the instance, so adding and taking never
 * interleave.
 */
package usercenter.behavior;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeEventQueue {
    private static final String TAG = "RealtimeEventQueue";

    private final EventConfig config;
    /**
     * Holds events not yet on disk. It is cleared after a successful spill or a take.
     */
    private final List<JSONObject> memory = new ArrayList<JSONObject>();

    public RealtimeEventQueue(EventConfig config) {
        this.config = config;
    }

    public synchronized void addEvent(RealtimeEvent event) {
        try {
            memory.add(event.toJson());
        } catch (JSONException e) {
            LOG.E(TAG, "addEvent " + e);
            return;
        }
        // The comparison is strictly greater, so with a cache size of 10 the eleventh event
        // triggers a write of all eleven.
        if (memory.size() > config.getCacheSize()) {
            writeMemory();
        }
    }

    public synchronized JSONArray takeEvents() {
        JSONArray events = new JSONArray();
        File file = file();
        // File events were spilled earlier than anything still in memory, so reading them first
        // keeps the returned array in arrival order.
        if (file != null && file.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.length() > 0) events.put(new JSONObject(line));
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException | JSONException e) {
                LOG.E(TAG, "takeEvents " + e);
            }
            file.delete();
        }
        for (JSONObject event : memory) {
            events.put(event);
        }
        memory.clear();
        // Returns null rather than an empty array when nothing is queued.
        return events.length() == 0 ? null : events;
    }

    private void writeMemory() {
        File file = file();
        // Without a log path nothing is written, and events stay in memory until takeEvents
        // returns them.
        if (file == null) return;
        try {
            file.getParentFile().mkdirs();
            // Append mode keeps lines from earlier spills that have not been taken yet.
            FileWriter writer = new FileWriter(file, true);
            try {
                for (JSONObject event : memory) {
                    writer.write(event.toString());
                    writer.write('\n');
                }
            } finally {
                writer.close();
            }
            // Memory is cleared only after every line is written. On IOException the events stay
            // in memory for the next spill or take.
            memory.clear();
        } catch (IOException e) {
            LOG.E(TAG, "writeMemory " + e);
        }
    }

    private File file() {
        String logPath = config.getLogPath();
        return logPath == null ? null : new File(logPath, "events");
    }
}
