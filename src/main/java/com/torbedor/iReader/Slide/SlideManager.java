package com.torbedor.iReader.Slide;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 运营配置里的插件信息：PDF 插件有新版本时（SPHelper 的 "pdf_update"，下发配置时写入）打开 PDF 前先提示更新
 */
public class SlideManager {

    public static final String PDF_UPDATE_KEY = "pdf_update";

    private static final SlideManager sInstance = new SlideManager();

    public static SlideManager getInstance() {
        return sInstance;
    }

    public boolean needUpdatePdfPlugin() {
        return SPHelper.getInstance().getBoolean(PDF_UPDATE_KEY, false);
    }
}
