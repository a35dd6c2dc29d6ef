package com.torbedor.iReader.message.data;

/**
 * 一次请求的结果
 */
public interface ActionCallback<T> {

    void onActionSuccess(T data);

    /**
     * data is the error text or the exception, when known.
     */
    void onActionFailed(Object data);
}
