package popup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop-ups waiting for a screen to come up; the screen shows them once it is resumed.
 */
public class PopupManager {
    private static final List<Runnable> sPending = new ArrayList<>();

    public static void showPending() {
        List<Runnable> pending;
        synchronized (sPending) {
            pending = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Runnable popup : pending) {
            popup.run();
        }
    }
}
