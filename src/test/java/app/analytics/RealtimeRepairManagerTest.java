/*
 * Robolectric tests of realtime event upload against a local server. The first test posts an event
 * through RealtimeRepairManager and polls the server's recorded events until the event arrives.
 * The second test uploads the same payload twice and expects two successes, no failures and a
 * single stored copy, so a resend of data the server already has counts as sent.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.LocalServer;
import server.StartPart;
import usercenter.behavior.RealtimeUploadTask;
import usercenter.behavior.UploadCallback;

@RunWith(RobolectricTestRunner.class)
public class RealtimeRepairManagerTest {

    @BeforeClass
    public static void startServer() {
        // An existing server URL property is kept, and the local server's URL is used only when
        // none is set.
        if (System.getProperty("ireader.server.url") == null) {
            System.setProperty("ireader.server.url", LocalServer.baseUrl());
        }
        LocalServer.start();
    }

    @Test
    public void aPostedEventIsUploadedToTheUserCenter() throws Exception {
        RealtimeRepairManager manager = new RealtimeRepairManager();

        manager.postEvent("repair_read", "bid=12");
        manager.triggerUpload();

        JSONObject received = null;
        // Polls up to 600 times at 50 ms each, about 30 seconds in all. Without a break, the last
        // matching event in the list is the one kept.
        for (int i = 0; i < 600 && received == null; i++) {
            for (JSONObject event : StartPart.current().events()) {
                if ("repair_read".equals(event.optString("event_id"))) {
                    received = event;
                }
            }
            Thread.sleep(50);
        }
        assertEquals("bid=12", received.getString("content"));
        assertEquals(5, received.getInt("scene"));
    }

    @Test
    public void dataTheServerAlreadyHasCountsAsSent() throws Exception {
        final AtomicInteger successes = new AtomicInteger();
        final AtomicInteger failures = new AtomicInteger();
        EventConfig config = new EventConfig.Builder().setUploadListener(new UploadCallback() {
            @Override
            public boolean onSuccess() {
                successes.incrementAndGet();
                return true;
            }

            @Override
            public boolean onFail() {
                failures.incrementAndGet();
                return true;
            }
        }).build();
        String data = "[{\"event_id\":\"twice\",\"time\":" + System.currentTimeMillis() + "}]";

        // Each task runs synchronously on this thread, so the counters are final when the
        // assertions run.
        new RealtimeUploadTask(data, config).run();
        new RealtimeUploadTask(data, config).run();

        assertEquals(2, successes.get());
        assertEquals(0, failures.get());
        List<JSONObject> events = StartPart.current().events();
        int count = 0;
        for (JSONObject event : events) {
            if ("twice".equals(event.optString("event_id"))) {
                count++;
            }
        }
        // The event id appears once, so the server stored the repeated upload only one time.
        assertEquals(1, count);
    }
}
