/*
 * Handles each alarm tick by moving badge work onto the thread pool, where BadgeManager's state is
 * updated with false and then refreshed.
 */
package alarm;

import thread.ThreadPoolHelper;
import badge.BadgeManager;

public class AlarmTickListener implements AlarmLooper.AlarmLoopListener {

    @Override
    public void onAlarm() {
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                BadgeManager.getInstance().updateState(false);
                BadgeManager.getInstance().refresh();
            }
        });
    }
}
