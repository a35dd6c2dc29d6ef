package com.velrizo.sdk.core.params;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 广告容器显示
 */
public interface AdContainerShower {

    /**
     * Returns a boolean reporting whether the show attempt went ahead.
     */
    boolean tryShow(Activity activity, ViewGroup container);

}
