/*
 * Checks PermissionHelper.parseCreditEvents on a list of two events and on an empty string.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void creditEventsKeepWhatParsedBeforeAFault() {
        // The second event has a credit of 20 but no summary. It is still kept, with summary null.
        // An empty string gives an empty list, not null or an exception.
        List<PermissionHelper.CreditEvent> events = PermissionHelper.parseCreditEvents(
                "{\"events\": [{\"credit\": 10, \"summary\": \"A\"}, {\"credit\": 20, \"type\": \"finish_task\"}]}");
        assertEquals(2, events.size());
        assertEquals("A", events.get(0).summary);
        assertEquals(20, events.get(1).credit);
        assertNull(events.get(1).summary);
        assertTrue(PermissionHelper.parseCreditEvents("").isEmpty());
    }
}
