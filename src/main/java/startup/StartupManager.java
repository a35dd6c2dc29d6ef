package startup;

import com.torbedor.iReader.app.APP;

/**
 * 启动流程走到书架：记下书架已经起来了
 */
public class StartupManager {

    private static final StartupManager sInstance = new StartupManager();

    public static StartupManager getInstance() {
        return sInstance;
    }

    public void init() {
        APP.isStartBookShelf = true;
    }
}
