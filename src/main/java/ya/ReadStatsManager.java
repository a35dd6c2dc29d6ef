package ya;

/**
 * 阅读统计的当前会话：退出应用时结束并清掉
 */
public class ReadStatsManager {

    private static final ReadStatsManager sInstance = new ReadStatsManager();

    private Object mSession;

    public static ReadStatsManager getInstance() {
        return sInstance;
    }

    /**
     * 结束给定的会话；null 结束当前会话
     */
    public synchronized void endSession(Object session) {
        if (session == null || session == mSession) {
            mSession = null;
        }
    }

    /**
     * 换成给定的会话（null 表示没有会话）
     */
    public synchronized void resetSession(Object session) {
        mSession = session;
    }
}
