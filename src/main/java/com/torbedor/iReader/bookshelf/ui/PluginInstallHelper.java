package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginManager;
import com.vellelor.iReaderFree.R;

public class PluginInstallHelper {

    public static int getTabPosition(String page) {
        if ("bookshelf".equals(page)) {
            return 0;
        } else if ("bookstore".equals(page)) {
            return 1;
        } else if ("welfare".equals(page)) {
            return 2;
        } else if ("mine".equals(page)) {
            return 4;
        }
        return -1;
    }

    public static void openPage(Activity activity, String page, Bundle bundle) {
        int position = getTabPosition(page);
        if (activity == null || position < 0) {
            return;
        }
        if (activity instanceof ActivityBookShelf && ((ActivityBookShelf) activity).mMainTabFragment != null) {
            ((ActivityBookShelf) activity).mMainTabFragment.setPosition(position, null, bundle);
            return;
        }
        Intent intent = new Intent(activity, ActivityBookShelf.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("navPosition", position);
        activity.startActivity(intent);
    }

    public static boolean checkPdfPlugin() {
        return PluginManager.isInstall("pluginwebdiff_pdf") || PluginManager.installAssetPlugin("pluginwebdiff_pdf");
    }

    public static void promptOfficePlugin() {
        APP.showToast(R.string.office_plugin_missing);
    }

    public static void jumpToTab(Activity activity, String page) {
        openPage(activity, page, null);
    }
}
