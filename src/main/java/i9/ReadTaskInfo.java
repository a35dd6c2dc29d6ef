package i9;

/**
 * 阅读页的阅读任务信息
 */
public class ReadTaskInfo {

    /**
     * 这本书当前的阅读任务；没有任务时为 null
     */
    public Task task;

    public static class Task {
    }
}
