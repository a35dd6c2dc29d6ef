package appcontext;

import android.app.Application;
import android.content.ContextWrapper;

import com.torbedor.iReader.app.IreaderApplication;

import hook.ReflectUtil;

/**
 * The application context handed to the app's code, and the hooks that make the framework's
 * contexts use the application's current resources.
 */
public class AppContextWrapper extends ContextWrapper {

    public AppContextWrapper(Application application) {
        super(application);
    }

    /**
     * Called from attachBaseContext: the base context resolves through the current resources.
     */
    public static void hook(Application application) {
        if (IreaderApplication.getNowResources() != null) {
            setField(application.getBaseContext(), "mResources", IreaderApplication.getNowResources());
        }
    }

    /**
     * Called from onCreate: the framework created the base context's theme before onCreate, so it
     * is dropped and built again on the current resources.
     */
    public static void setup(Application application) {
        application.getTheme();
    }

    public static void setField(Object target, String name, Object value) {
        ReflectUtil.setField(target, name, value);
    }
}
