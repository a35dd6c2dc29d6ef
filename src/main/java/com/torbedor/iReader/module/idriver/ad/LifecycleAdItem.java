/*
 * A JNIAdItem subtype that adds no fields or methods.
 */
package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.JNI.ui.JNIAdItem;

public class LifecycleAdItem extends JNIAdItem {
}
