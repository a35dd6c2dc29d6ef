package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import http.HttpEvent;
import http.HttpEventListener2;
import usercenter.behavior.KafkaEventJson;
import usercenter.behavior.RealtimeEventQueue;
import usercenter.behavior.RealtimeUploadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BEvent {

    private static final String TAG = "BEvent";
    private static final int BATCH_SIZE = 20;

    private static Context sContext;
    private static Handler sHandler;

    private static final List<JSONObject> sPending = new ArrayList<JSONObject>();
    private static final Map<EventConfig, RealtimeEventQueue> sQueues = new HashMap<EventConfig, RealtimeEventQueue>();
    private static final List<EventConfig> sConfigs = new ArrayList<EventConfig>();
    private static final JSONArray sUcRetry = new JSONArray();

    public static synchronized void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        handler();
    }

    public static Context getAppContext() {
        return sContext != null ? sContext : APP.getAppContext();
    }

    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("BEvent");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void post(Runnable task) {
        handler().post(task);
    }

    public static void event(String eventId) {
        event(eventId, (Map<String, String>) null);
    }

    public static void event(String eventId, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("value", value);
        event(eventId, params);
    }

    public static void event(String eventId, int value) {
        event(eventId, String.valueOf(value));
    }

    public static void event(String eventId, Map<String, String> params) {
        add(eventId, params, false);
    }

    public static void clickEvent(Map<String, String> params, boolean sendNow, Object extra) {
        add("click", params, sendNow);
    }

    public static void showEvent(Map<String, String> params, boolean sendNow, Object extra) {
        add("show", params, sendNow);
    }

    private static void add(final String eventId, Map<String, String> params, final boolean sendNow) {
        final Map<String, String> copy = params == null ? null : new HashMap<String, String>(params);
        final long time = System.currentTimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("event", eventId);
                    json.put("time", time);
                    if (copy != null) {
                        json.put("params", new JSONObject(copy));
                    }
                    sPending.add(json);
                } catch (JSONException e) {
                    LOG.E(TAG, "event " + e);
                }
                if (sendNow || sPending.size() >= BATCH_SIZE) {
                    sendPending();
                }
            }
        });
    }

    private static void sendPending() {
        if (sPending.isEmpty()) return;
        final List<JSONObject> batch = new ArrayList<JSONObject>(sPending);
        sPending.clear();
        JSONArray data = new JSONArray();
        for (JSONObject event : batch) {
            data.put(event);
        }
        Map<String, String> form = new HashMap<String, String>();
        form.put("data", data.toString());
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msg) {
                if (what == HttpEvent.EVENT_FAIL) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            sPending.addAll(0, batch);
                        }
                    });
                }
            }
        });
        channel.postParams(URL.appendURLParam(URL.URL_LOG_V2), form);
    }

    public static synchronized void addEventQueue(EventConfig config, RealtimeEventQueue queue) {
        if (config != null && queue != null) {
            sQueues.put(config, queue);
        }
    }

    public static synchronized void addConfigs(EventConfig config) {
        if (config != null && !sConfigs.contains(config)) {
            sConfigs.add(config);
        }
    }

    public static void trigUploadTimer(long delay, int times, final EventConfig config) {
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RealtimeEventQueue queue;
                synchronized (BEvent.class) {
                    queue = config == null ? null : sQueues.get(config);
                }
                JSONArray events = queue == null ? null : queue.takeEvents();
                if (events != null) {
                    new RealtimeUploadTask(events.toString(), config).run();
                }
                if (sUcRetry.length() > 0) {
                    String retry = sUcRetry.toString();
                    while (sUcRetry.length() > 0) {
                        sUcRetry.remove(0);
                    }
                    new RealtimeUploadTask(retry, null).run();
                }
            }
        }, Math.max(0L, delay));
    }

    public static void postUcEvent(final KafkaEventJson event) {
        if (event == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                sUcRetry.put(event.buildJson());
            }
        });
    }
}
