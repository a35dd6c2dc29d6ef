package ub;

/**
 * 一次操作（如购买）的结果
 */
public interface ActionListener<T> {

    void onActionSuccess(T result);

    void onActionCancel(T result);

    void onActionFailed(T result);
}
