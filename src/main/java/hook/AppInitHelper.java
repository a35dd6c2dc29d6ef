/*
 * Sets up the application when the base context is attached. It keeps the base resources, installs
 * a PatchedResources wrapper around them as the app-wide resources, stores the base class loader
 * and then hands over to AppInitializer.
 */
package hook;

import com.torbedor.app.init.AppInitializer;
import com.torbedor.iReader.app.IreaderApplication;

import res.PatchedResources;

public class AppInitHelper {

    public static void init(IreaderApplication application) {
        application.mOrgResources = application.getBaseContext().getResources();
        // The wrapper is built over mOrgResources, so that field has to be assigned on the line
        // before.
        IreaderApplication.setNowResources(new PatchedResources(application.mOrgResources));
        application.mClassLoader = application.getBaseContext().getClassLoader();
        AppInitializer.INSTANCE.onApplicationAttachBaseContext(application, application.getBaseContext());
    }
}
