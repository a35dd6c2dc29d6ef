package q9;

/**
 * 章节下载、下单、取 token 的结果回调：success 为是否成功，data 为结果（文件路径或出错信息）
 */
public interface ReceiveCallback {
    void update(ReceiveResult result, boolean success, Object data);
}
