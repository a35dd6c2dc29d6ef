package app.support;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.SPHelperTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabStatisticsTest {

    @Test
    public void idleSetInANewProcessReplacesTheStoredReadingState() {
        // the reading state that an earlier process stored; this process has set none yet
        SPHelperTemp.getInstance().setInt(TabStatistics.KEY_RECOVER, TabStatistics.STATE_READING);
        TabStatistics.recoverState = 0;

        TabStatistics.setRecoverState(TabStatistics.STATE_IDLE);

        assertEquals(TabStatistics.STATE_IDLE, TabStatistics.getRecoverState());
    }
}
