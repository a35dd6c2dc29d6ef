package appcontext;

import android.app.Application;
import android.content.ContextWrapper;

import com.torbedor.iReader.app.IreaderApplication;

import hook.ReflectUtil;

public class AppContextWrapper extends ContextWrapper {

    public AppContextWrapper(Application application) {
        super(application);
    }

    public static void hook(Application application) {
        if (IreaderApplication.getNowResources() != null) {
            setField(application.getBaseContext(), "mResources", IreaderApplication.getNowResources());
        }
    }

    public static void setup(Application application) {
        application.getTheme();
    }

    public static void setField(Object target, String name, Object value) {
        ReflectUtil.setField(target, name, value);
    }
}
