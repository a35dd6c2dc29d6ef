/*
 * Holds a chapter request's type and error code plus a failure counter that starts at zero, rises
 * with increaseFailCount and is cleared by resetFailCount.
 */
package v8;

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
