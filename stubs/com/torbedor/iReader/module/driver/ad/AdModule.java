// Stand-in for the ad plug-in ("pluginwebdiff_ad"), which the app installs from its assets and
// which is not here. Its binder answers the app's ad calls as the plug-in would.
package com.torbedor.iReader.module.driver.ad;

import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.module.idriver.ad.IAdBinder;

import java.util.ArrayList;

public class AdModule implements IModule<IAdBinder> {

    private final AdBinder binder = new AdBinder();

    @Override
    public IAdBinder getBinder() {
        return binder;
    }

    @Override
    public String getEnterName(String uri) {
        return null;
    }

    @Override
    public void attach() {
    }

    @Override
    public void dettach() {
    }

    @Override
    public ArrayList<String> dependency() {
        return null;
    }
}
