/*
 * Sets up a separate event queue for the realtime repair topic, stored under an app log directory,
 * and feeds events into it through BEvent. The constructor picks a directory (external files
 * first, then the cache dir), creates it, and then initEventQueue builds an EventConfig and
 * registers both the config and the queue with BEvent. postEvent and postEventWithMap each wrap
 * their data in a RealtimeEvent and append it to the queue inside a Runnable passed to
 * BEvent.post. triggerUpload asks BEvent to upload for the same config, so it relies on
 * initEventQueue having run.
 */
package app.analytics;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.Map;

import topics.BEventTopic;
import usercenter.behavior.RealtimeEvent;
import usercenter.behavior.RealtimeEventQueue;
import usercenter.behavior.UploadCallback;

public class RealtimeRepairManager {

    public static final String REPAIR_DIR_NAME = ".mob_analysis_rtime_repair";
    public String mLogPath;
    public RealtimeEventQueue mEventQueue;
    public EventConfig mConfig;

    /**
     * If both directory lookups throw, the constructor returns early and leaves mConfig and
     * mEventQueue null.
     */
    public RealtimeRepairManager() {
        try {
            mLogPath = BEvent.getAppContext().getExternalFilesDir(".analysis") + File.separator + REPAIR_DIR_NAME;
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                mLogPath = BEvent.getAppContext().getCacheDir() + File.separator + REPAIR_DIR_NAME;
            } catch (Exception e1) {
                LOG.e(e1);
                return;
            }
        }
        // The directory is created before initEventQueue, so the path handed to setLogPath is set
        // up before the queue is built.
        FILE.createDir(mLogPath);
        initEventQueue();
    }

    public static RealtimeEventQueue getEventQueue(RealtimeRepairManager manager) {
        return manager.mEventQueue;
    }

    private void initEventQueue() {
        // Cache size 0 and delay 0 go with scene 5, the same scene code that postEvent and
        // postEventWithMap put into every RealtimeEvent. The upload callback only logs, and it
        // returns false on failure and true on success.
        mConfig = new EventConfig.Builder()
                .setLogPath(mLogPath)
                .setCacheSize(0)
                .setDelayTime(0L)
                .setTopic(BEventTopic.REALTIME_REPAIR)
                .setScene(5)
                .setUploadListener(new UploadCallback() {
                    @Override
                    public boolean onFail() {
                        LOG.d("realtime2 initParams UploadListener onFail");
                        return false;
                    }

                    @Override
                    public boolean onSuccess() {
                        LOG.d("realtime2 initParams UploadListener onSuccess");
                        return true;
                    }
                })
                .build();
        mEventQueue = new RealtimeEventQueue(mConfig);
        LOG.d("realtime2 RealTimeRepairManager mEventQueue: " + mEventQueue + " mConfig: " + mConfig + " mLogPath: " + mLogPath);
        // The queue is registered under its config, and then the config is also added on its own.
        // triggerUpload later passes this same mConfig.
        BEvent.addEventQueue(mConfig, mEventQueue);
        BEvent.addConfigs(mConfig);
    }

    /**
     * The queue is looked up through getEventQueue when the Runnable runs, not when postEvent is
     * called, so eventId and content are captured as finals for later use.
     */
    public void postEvent(final String eventId, final String content) {
        BEvent.post(new Runnable() {
            @Override
            public void run() {
                RealtimeEvent event = new RealtimeEvent("", 5, eventId, content);
                getEventQueue(RealtimeRepairManager.this).addEvent(event);
            }
        });
    }

    /**
     * Takes the same path as postEvent, but the RealtimeEvent carries a string map instead of a
     * single string.
     */
    public void postEventWithMap(final String eventId, final Map<String, String> content) {
        BEvent.post(new Runnable() {
            @Override
            public void run() {
                RealtimeEvent event = new RealtimeEvent("", 5, eventId, content);
                getEventQueue(RealtimeRepairManager.this).addEvent(event);
            }
        });
    }

    public void triggerUpload() {
        // Uses a zero delay and the mConfig that initEventQueue registered with BEvent.
        BEvent.trigUploadTimer(0L, 1, mConfig);
    }
}
