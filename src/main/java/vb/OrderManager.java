/*
 * Process-wide broadcaster of successful chapter orders to registered listeners. updateOrderState
 * wraps one book and chapter in an OrderResult and calls onActionSuccess on each listener in
 * registration order. Unordered updates are dropped without notifying anyone.
 */
package vb;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ub.ActionListener;

public class OrderManager {

    private static final OrderManager sInstance = new OrderManager();

    /**
     * The copy-on-write list lets listeners add or remove themselves during a broadcast without
     * disturbing the loop.
     */
    private final List<ActionListener<OrderResult>> listeners = new CopyOnWriteArrayList<>();

    public static OrderManager getInstance() {
        return sInstance;
    }

    public void addListener(ActionListener<OrderResult> listener) {
        // Null and duplicate registrations are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActionListener<OrderResult> listener) {
        listeners.remove(listener);
    }

    public void cancelPending() {
    }

    public void updateOrderState(int bookId, int chapterId, int bookType, boolean ordered) {
        if (!ordered) {
            return;
        }
        // The result carries only the book id and this single chapter; bookType is not passed on.
        OrderResult result = new OrderResult(bookId, Collections.singletonList(chapterId));
        for (ActionListener<OrderResult> listener : listeners) {
            listener.onActionSuccess(result);
        }
    }

    public void clearOrderState() {
    }
}
