package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

/**
 * 阅读页自己插的广告项（章末推荐、章末激励），跟着所在页面的显示和回收
 */
public class LifecycleAdItem extends JNIAdItem {
}
