package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class PluginInstallDialog {

    public static void showPdfPluginDialog() {
        show("打开PDF文件需要安装PDF插件，是否现在安装？", new Runnable() {
            @Override
            public void run() {
                Plugin.startPluginPDF(APP.getCurrActivity());
            }
        });
    }

    public static void showOfficePluginDialog() {
        show("打开Office文件需要安装Office插件，是否现在安装？", new Runnable() {
            @Override
            public void run() {
                Plugin.startPluginOffice(APP.getCurrActivity());
            }
        });
    }

    private static void show(String msg, final Runnable install) {
        APP.showDialog("安装插件", msg, new IDefaultFooterListener() {
            @Override
            public void onEvent(int code, Object data) {
                if (code == 11) {
                    install.run();
                }
            }
        }, null);
    }
}
