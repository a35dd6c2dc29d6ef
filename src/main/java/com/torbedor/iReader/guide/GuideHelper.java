package com.torbedor.iReader.guide;

import android.view.ViewGroup;

/**
 * 新手引导是否还要显示：GuideUI 显示过的引导记在它的 SharedPreferences 里，没记过的才显示
 */
public class GuideHelper {

    private ViewGroup mContainer;

    public static boolean needShowGuide(String guideKey) {
        return GuideUtil.needShowGuide(guideKey);
    }

    /**
     * @param version 引导所属的版本号；同一个键只显示一次，与版本无关
     */
    public static boolean needShowGuide(String guideKey, int version) {
        return needShowGuide(guideKey);
    }

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    /**
     * 引导层所在的容器，没有设置时为 null
     */
    public ViewGroup getContainer() {
        return mContainer;
    }
}
