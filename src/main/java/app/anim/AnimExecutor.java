/*
 * Shared scheduler for animation work: a lazily created singleton with one core thread, whose
 * discard policy silently drops rejected tasks.
 */
package app.anim;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public final class AnimExecutor extends ScheduledThreadPoolExecutor {

    public static volatile AnimExecutor instance = null;

    public AnimExecutor() {
        super(1, new ThreadPoolExecutor.DiscardPolicy());
    }

    public static AnimExecutor getInstance() {
        if (instance == null) {
            synchronized (AnimExecutor.class) {
                // Rechecked under the class lock so that racing callers create only one instance.
                if (instance == null) {
                    instance = new AnimExecutor();
                }
            }
        }
        return instance;
    }
}
