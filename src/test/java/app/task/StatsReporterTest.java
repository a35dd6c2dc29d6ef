/*
 * Checks StatsReporter.uploadLoadData against the task server set up by TaskWall. An upload
 * returns true only when the server accepts it, and an address that answers nothing ends in a
 * JSONException.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quadalio.tasklibrary.TaskWall;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import server.TasksPart;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    @Test
    public void anUploadCountsOnlyWhenTheServerAnswersOk() throws Exception {
        TasksPart server = TaskWall.server();
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> headers = new HashMap<>();
        // The first body has an events array and returns true. The second has none and returns
        // false. The server ends with exactly one event, so the rejected upload stored nothing.
        assertTrue(StatsReporter.uploadLoadData(app, headers, "{\"events\": [{\"action\": \"finish_install\"}]}", StatsConfig.eventsUrl));
        assertFalse(StatsReporter.uploadLoadData(app, headers, "{\"no_events\": 1}", StatsConfig.eventsUrl));
        assertEquals(1, server.events().size());
    }

    /**
     * Swapping /events for /nowhere points the upload at an address that answers nothing. The test
     * passes only if that empty answer surfaces as a JSONException.
     */
    @Test(expected = JSONException.class)
    public void anAddressThatAnswersNothingIsAFailedTry() throws Exception {
        TaskWall.server();
        StatsReporter.uploadLoadData(RuntimeEnvironment.getApplication(), new HashMap<String, String>(), "{}",
                StatsConfig.eventsUrl.replace("/events", "/nowhere"));
    }
}
