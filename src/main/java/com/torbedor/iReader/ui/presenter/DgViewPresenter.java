/*
 * Lists installed plugins for the debug view. It scans the entries in the "plugins" folder of the
 * app's files directory and adds one item for each entry whose name PluginManager reports as
 * installed, with that plugin's installed version.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.ui.fragment.DgViewFragment;

import java.io.File;

public class DgViewPresenter extends FragmentPresenter<DgViewFragment> {

    public DgViewPresenter(DgViewFragment view) {
        super(view);
    }

    public void setData() {
        if (!isViewAttached()) {
            return;
        }
        File[] dirs = new File(APP.getAppContext().getFilesDir(), "plugins").listFiles();
        // listFiles returns null when the folder is missing or cannot be read, and then the view
        // is left unchanged.
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            String pluginId = dir.getName();
            if (PluginManager.isInstall(pluginId)) {
                getView().addPlugItemView(new Plug_Manifest(pluginId, PluginManager.getInstalledVersion(pluginId)));
            }
        }
    }
}
