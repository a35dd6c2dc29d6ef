package hook;

import com.torbedor.app.init.AppInitializer;
import com.torbedor.iReader.app.IreaderApplication;

import res.PatchedResources;

/**
 * First step of the application's start, from attachBaseContext: the resources and class loader
 * that the application hands out from then on, and the router of the app's modules.
 */
public class AppInitHelper {

    public static void init(IreaderApplication application) {
        application.mOrgResources = application.getBaseContext().getResources();
        IreaderApplication.setNowResources(new PatchedResources(application.mOrgResources));
        application.mClassLoader = application.getBaseContext().getClassLoader();
        AppInitializer.INSTANCE.onApplicationAttachBaseContext(application, application.getBaseContext());
    }
}
