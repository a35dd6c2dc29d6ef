/*
 * Checks how GuideParams reads task settings from a JSON string: the page number and durations
 * under finish_condition, and the top-level fields up to the first bad value.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideParamsTest {

    @Test
    public void durationsWrapAroundTheListAndAMissingListGivesNone() {
        GuideParams params = new GuideParams("{\"finish_condition\": {\"page_number\": 3, \"durations\": [3.0, 5.0]}}");
        assertEquals(3, params.getPageNumber());
        // With durations [3.0, 5.0], index 3 wraps to 3 mod 2 = 1 and yields 5.0. An object
        // without the list gives 0.0.
        assertEquals(5.0, params.getDuration(3), 0);
        assertEquals(0.0, new GuideParams("{}").getDuration(1), 0);
    }

    @Test
    public void aBadValueStopsTheParseWhereItStands() {
        // total_reward holds text, so parsing stops at it. id and task_id are already set, and
        // link_href, which comes after it, stays null. Input that is not JSON leaves id at -1.
        GuideParams params = new GuideParams("{\"id\": 4, \"task_id\": \"t\", \"total_reward\": \"many\", \"link_href\": \"h\"}");
        assertEquals(4, params.id);
        assertEquals("t", params.taskId);
        assertNull(params.linkHref);
        assertEquals(-1, new GuideParams("not json").id);
    }
}
