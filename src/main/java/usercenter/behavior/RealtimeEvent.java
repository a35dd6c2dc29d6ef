/*
 * Builds an event record, stamped with its creation time, that serializes to a JSON object. Each
 * public constructor takes either a plain string content or a key-value map, and the private one
 * stores the other as null.
 */
package usercenter.behavior;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeEvent {
    public final String type;
    public final int scene;
    public final String eventId;
    public final String content;
    public final Map<String, String> params;
    public final long time;

    public RealtimeEvent(String type, int scene, String eventId, String content) {
        this(type, scene, eventId, content, null);
    }

    public RealtimeEvent(String type, int scene, String eventId, Map<String, String> params) {
        this(type, scene, eventId, null, params);
    }

    private RealtimeEvent(String type, int scene, String eventId, String content, Map<String, String> params) {
        this.type = type;
        this.scene = scene;
        this.eventId = eventId;
        this.content = content;
        this.params = params;
        // The time is taken once at construction, in epoch milliseconds, not when the event is
        // serialized or uploaded.
        this.time = System.currentTimeMillis();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("scene", scene);
        json.put("event_id", eventId);
        json.put("time", time);
        // A non-null map takes precedence and is nested as an object under "content". Otherwise
        // the string is stored, and org.json drops the "content" key when that string is null.
        if (params != null) {
            json.put("content", new JSONObject(params));
        } else {
            json.put("content", content);
        }
        return json;
    }
}
