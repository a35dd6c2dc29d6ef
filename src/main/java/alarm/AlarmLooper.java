/*
 * Drives a repeating alarm that fans out to registered listeners. start registers a broadcast
 * receiver for ALARM_ACTION and then schedules the alarm through AlarmManager. Each delivered
 * broadcast re-arms the alarm on KitKat and later, then calls onAlarm on every non-null listener.
 * The listener list is shared state, and additions and removals are guarded by lock. stop
 * unregisters the receiver and cancels the pending alarm, while destroy only unregisters the
 * receiver and drops it.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

public class AlarmLooper {

    public interface AlarmLoopListener {
        void onAlarm();
    }

    public static AlarmLooper instance;

    public static final String ALARM_ACTION = "com.torbedor.iReader.AlarmLooper";

    public Object lock = new Object();

    //监听器列表
    public List<AlarmLoopListener> listeners = new ArrayList<>();

    // 定时器间隔15分钟
    public long intervalMillis = 15 * 60 * 1000;

    public AlarmManager alarmManager;

    public PendingIntent pendingIntent;

    /**
     * Lazily creates the shared instance under the class lock, then fills in alarmManager and
     * pendingIntent through initAlarm.
     */
    public static AlarmLooper getInstance() {
        if (instance == null) {
            synchronized (AlarmLooper.class) {
                if (instance == null) {
                    instance = new AlarmLooper();
                    instance.initAlarm();
                }
            }
        }
        return instance;
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.I("LOG", "----onReceive-----");
            // setExact fires only once, so on KitKat and later the next alarm is scheduled here
            // before the listeners run; older versions rely on setRepeating instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                scheduleAlarm();
            }

            notifyListeners();
        }
    };

    private void initAlarm() {
        alarmManager = (AlarmManager) APP.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT matches any existing PendingIntent for this
        // action, which lets cancel in stop reach the alarm that scheduleAlarm set.
        pendingIntent = PendingIntent.getBroadcast(APP.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public synchronized static boolean isInstanceCreated() {
        return instance != null;
    }

    public void addListener(AlarmLoopListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnAlarmLoopListener 不能为 null");
        }
        synchronized (lock) {
            // Duplicates are skipped, so a listener added twice is still notified once per alarm.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void clearListeners() {
        synchronized (lock) {
            if (listeners != null)
                listeners.clear();
        }
    }

    /**
     * Runs inside onReceive, on the thread that delivers the broadcast; for a receiver registered
     * without a handler, that is the main thread.
     */
    public void notifyListeners() {
        if (listeners.size() == 0)
            return;
        for (AlarmLoopListener listener : listeners) {
            if (listener != null) {
                listener.onAlarm();
            }
        }
    }

    /**
     * Errors are swallowed, including the one thrown for unregistering a receiver that is not
     * registered, so stop can be called again without failing.
     */
    public synchronized void stop() {
        try {
            APP.getAppContext().unregisterReceiver(receiver);
            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 注册广播
     */
    public synchronized void registerReceiver2() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ALARM_ACTION);
            APP.getAppContext().registerReceiver(receiver, filter);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void removeListener(AlarmLoopListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnAlarmLoopListener 不能为 null");
        }
        synchronized (lock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * The receiver is registered before the first alarm is set, so the first broadcast already has
     * a receiver.
     */
    public synchronized void start() {
        registerReceiver2();
        scheduleAlarm();
    }

    public AlarmLooper setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        return instance;
    }

    public void scheduleAlarm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
            } catch (Throwable e) {
                LOG.e(e);
            }
        } else {
            // The first alarm fires one second after scheduling and then every intervalMillis.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000L, intervalMillis, pendingIntent);
        }

    }

    /**
     * Unlike stop, this leaves any scheduled alarm in place, and the receiver field is null
     * afterwards.
     */
    public synchronized void destroy() {
        try {
            APP.getAppContext().unregisterReceiver(receiver);
        } catch (Throwable e) {
            LOG.e(e);
        }
        receiver = null;
    }

}
