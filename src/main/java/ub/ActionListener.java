/*
 * Generic callback with one method each for success, cancellation and failure, each given a result
 * of type T.
 */
package ub;

public interface ActionListener<T> {

    void onActionSuccess(T result);

    void onActionCancel(T result);

    void onActionFailed(T result);
}
