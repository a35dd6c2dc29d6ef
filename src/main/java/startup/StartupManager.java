/*
 * Singleton whose init sets the shared APP.isStartBookShelf flag to true; repeated calls change
 * nothing further.
 */
package startup;

import com.torbedor.iReader.app.APP;

public class StartupManager {

    private static final StartupManager sInstance = new StartupManager();

    public static StartupManager getInstance() {
        return sInstance;
    }

    public void init() {
        APP.isStartBookShelf = true;
    }
}
