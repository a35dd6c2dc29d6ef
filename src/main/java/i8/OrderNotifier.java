/*
 * A process-wide broadcaster for paid-book events. onBookPaid passes the book id to each listener
 * in order, and CopyOnWriteArrayList iterates over a snapshot.
 */
package i8;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderNotifier {

    public interface Listener {
        void onBookPaid(int bookId);
    }

    public static final OrderNotifier sInstance = new OrderNotifier();

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    public void onBookPaid(int bookId) {
        for (Listener listener : mListeners) {
            listener.onBookPaid(bookId);
        }
    }
}
