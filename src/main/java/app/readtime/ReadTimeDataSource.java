/*
 * Keeps one process-wide reading-time tally: today's and total times from the server, plus a
 * session duration and a pending duration. recordReadRange maps a start and end time onto slots of
 * a 180-byte map, counts the read time there and adds it to both counters. fetchReadTime resets
 * the state, then queues a request whose listener parses the reply and stores the totals through
 * updateReadTimes. getReadTimeBean takes a snapshot of all four values under the object's lock.
 */
package app.readtime;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import thread.ThreadPoolHelper;

import http.HttpEvent;
import http.HttpEventListener2;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读时间数据源
 */
public class ReadTimeDataSource {
    public static final String TAG = "ReadTimeDataSource";
    /** 今天阅读时间 */
    public int todayReadTime;
    /** 总阅读时间 */
    public int totalReadTime;
    /** 阅读记录表 */
    public byte[] readMap = new byte[180];
    /** 本次阅读时间 */
    public final AtomicInteger readDuration = new AtomicInteger();
    /** 本次新增阅读时间 */
    public final AtomicInteger pendingDuration = new AtomicInteger();

    /**
     * The holder class is loaded on the first call, and the JVM creates its instance once and
     * thread-safely.
     */
    public static ReadTimeDataSource getInstance() {
        return ReadTimeDataSource.Holder.instance;
    }

    /**
     * 根据阅读区间 记录阅读时间数据
     * @param startTime
     * @param endTime
     */
    public synchronized void recordReadRange(long startTime, long endTime, boolean updateMap) {
        // 找出到底阅读了多久
        int readDurationBeforePage = BookContent.countReadTime(readMap, BookContent.toSlotIndex(startTime), BookContent.toSlotIndex(endTime) + 1);
        readDuration.addAndGet(readDurationBeforePage);
        // The same amount goes to both counters; reset clears readDuration but leaves
        // pendingDuration, which only resetPendingDuration clears.
        pendingDuration.addAndGet(readDurationBeforePage);
        if (updateMap) {
            // A fresh all-zero map means a later call counts from an empty map instead of the
            // slots just counted.
            readMap = new byte[180];
        }
    }

    public synchronized void reset() {
        // -1 marks "not loaded", and getReadTimeBean passes it on, so callers can tell an
        // unfinished fetch from a real zero.
        todayReadTime = -1;
        totalReadTime = -1;
        readDuration.set(0);
        readMap = new byte[180];
    }

    public synchronized ReadTimeBean getReadTimeBean() {
        // todayReadTime 如果为-1 说明初始化没完成
        return new ReadTimeBean(todayReadTime, totalReadTime, readDuration.get(), pendingDuration.get());
    }

    /**
     * 获取阅读时间
     */
    public void fetchReadTime() {
        // Reset runs on the caller's thread before the request is queued, so a snapshot taken
        // meanwhile shows -1 instead of old totals.
        reset();
        LOG.I(TAG, "请求接口");
        // The network request runs on a pool thread; results come back only through the listener
        // below.
        ThreadPoolHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                HttpChannel mHttpChannel = new HttpChannel();
                mHttpChannel.setHttpEventListener(new HttpEventListener2() {

                    @Override
                    public void onHttpEvent(HttpEvent event, int what, Object msg) {
                        // Only event code 5 with a String payload is parsed; all other events are
                        // ignored.
                        if (what == 5) {
                            if (!(msg instanceof String)) {
                                return;
                            }
                            try {
                                LOG.I(TAG, "data = " + msg);
                                JSONObject jo = new JSONObject((String) msg);
                                // getInt throws JSONException when "code" is missing or not a
                                // number; the catch below leaves the stored values at -1.
                                int code = jo.getInt("code");
                                JSONObject body = jo.optJSONObject("body");
                                if (code == 0 && body != null) {
                                    int totalReadTime = body.optInt("totalReadTime", -1);
                                    JSONObject todayTimelong = body.optJSONObject("todayTimelong");
                                    // todayReadTime stays 0 when "todayTimelong" is absent but
                                    // becomes -1 when the object exists without "read"; a missing
                                    // "totalReadTime" gives -1.
                                    int todayReadTime = 0;
                                    if (todayTimelong != null) {
                                        todayReadTime = todayTimelong.optInt("read", -1);
                                    }
                                    // Runs on the HTTP callback thread; the synchronized setter
                                    // keeps it from interleaving with reset or a snapshot.
                                    updateReadTimes(todayReadTime, totalReadTime);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                mHttpChannel.requestUrl(URL.appendURLParam(URL.URL_BOOKSHELF_DIGEST_READTIME + "&source=other"),
                        2,
                        2);
            }
        });
    }

    /**
     * Clears only the pending counter; readDuration keeps the session total.
     */
    public synchronized void resetPendingDuration() {
        pendingDuration.set(0);
    }

    public synchronized void updateReadTimes(int todayReadTime, int totalReadTime) {
        this.todayReadTime = todayReadTime;
        this.totalReadTime = totalReadTime;
    }

    public static class Holder {
        public static final ReadTimeDataSource instance = new ReadTimeDataSource();
    }

}
