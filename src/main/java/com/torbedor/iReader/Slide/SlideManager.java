/*
 * Eager singleton exposing one stored flag: needUpdatePdfPlugin reads the boolean under
 * PDF_UPDATE_KEY through SPHelper, and gives false when it is unset.
 */
package com.torbedor.iReader.Slide;

import com.torbedor.iReader.DB.SPHelper;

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
