/*
 * In-memory record of per-book auto-buy choices; every method is synchronized on the singleton, so
 * the map is never accessed by two threads at once.
 */
package app.report;

import java.util.HashMap;
import java.util.Map;

public class AutoBuyReporter {

    private static final AutoBuyReporter INSTANCE = new AutoBuyReporter();

    private final Map<Integer, Boolean> mChoices = new HashMap<>();

    public static AutoBuyReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void onAutoBuyChanged(int bookId, boolean autoBuy) {
        mChoices.put(bookId, autoBuy);
    }

    public synchronized boolean contains(int bookId) {
        return mChoices.containsKey(bookId);
    }

    public synchronized boolean isAutoBuy(int bookId) {
        Boolean autoBuy = mChoices.get(bookId);
        // An unknown book reads as false; use contains to tell an unknown book from an explicit
        // false.
        return autoBuy != null && autoBuy;
    }

    public synchronized void reset() {
        mChoices.clear();
    }

    public synchronized void clear() {
        mChoices.clear();
    }
}
