package popup;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared queue of popup actions that showPending drains.
 */
public class PopupManager {
    private static final List<Runnable> sPending = new ArrayList<>();

    public static void showPending() {
        List<Runnable> pending;
        synchronized (sPending) {
            // The queue is copied and cleared under the lock and then run outside it, so a popup
            // can queue another without deadlock; the new one waits for the next call.
            pending = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Runnable popup : pending) {
            popup.run();
        }
    }
}
