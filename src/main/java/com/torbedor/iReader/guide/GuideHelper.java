/*
 * Thin static front for GuideUtil's shown-before check; the versioned overload ignores the version
 * and gives the same answer, and an instance only holds a container view set by its caller.
 */
package com.torbedor.iReader.guide;

import android.view.ViewGroup;

public class GuideHelper {

    private ViewGroup mContainer;

    public static boolean needShowGuide(String guideKey) {
        return GuideUtil.needShowGuide(guideKey);
    }

    public static boolean needShowGuide(String guideKey, int version) {
        return needShowGuide(guideKey);
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }
}
