/*
 * Opens the database on a new "shelf-preload" thread, then runs onDone on that same background
 * thread, not the UI thread; a null onDone is skipped.
 */
package preload;

import com.torbedor.iReader.DB.DBAdapter;

public class Preloader {

    public static void start(final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBAdapter.getInstance().open();
                if (onDone != null) {
                    onDone.run();
                }
            }
        }, "shelf-preload").start();
    }
}
