package v8;

/**
 * 一章数据请求失败的记录：哪章、哪种请求、错误码、连着失败了几次
 */
public class ReadState {

    public int chapterId;
    public int requestType;
    public int errorCode;
    private int failCount;

    public ReadState(int chapterId, int requestType, int errorCode) {
        this.chapterId = chapterId;
        this.requestType = requestType;
        this.errorCode = errorCode;
    }

    public int getFailCount() {
        return failCount;
    }

    public void increaseFailCount() {
        failCount++;
    }

    public void resetFailCount() {
        failCount = 0;
    }
}
