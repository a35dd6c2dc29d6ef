/*
 * Result callback: onActionSuccess gets typed data, onActionFailed an untyped value.
 */
package com.torbedor.iReader.message.data;

public interface ActionCallback<T> {

    void onActionSuccess(T data);

    void onActionFailed(Object data);
}
