package vb;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ub.ActionListener;

/**
 * 听书购买的结果分发：登记的监听收到每次购买的结果；cancelPending 取消还在等的那次
 */
public class OrderManager {

    private static final OrderManager sInstance = new OrderManager();

    private final List<ActionListener<OrderResult>> listeners = new CopyOnWriteArrayList<>();
    private OrderRequest pending;

    public static OrderManager getInstance() {
        return sInstance;
    }

    public void addListener(ActionListener<OrderResult> listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActionListener<OrderResult> listener) {
        listeners.remove(listener);
    }

    /**
     * 取消还在等结果的购买：监听收到 onActionCancel
     */
    public void cancelPending() {
        OrderRequest request = pending;
        pending = null;
        if (request != null) {
            OrderResult result = new OrderResult(request.bookId, request.chapterIds);
            for (ActionListener<OrderResult> listener : listeners) {
                listener.onActionCancel(result);
            }
        }
    }

    /**
     * 一章的购买状态变了：ordered 为 true 时这章已可听，监听收到 onActionSuccess
     */
    public void updateOrderState(int bookId, int chapterId, int bookType, boolean ordered) {
        if (!ordered) {
            return;
        }
        OrderResult result = new OrderResult(bookId, Collections.singletonList(chapterId));
        for (ActionListener<OrderResult> listener : listeners) {
            listener.onActionSuccess(result);
        }
    }

    /**
     * 开始新的购买前清掉上一次的状态
     */
    public void clearOrderState() {
        pending = null;
    }
}
