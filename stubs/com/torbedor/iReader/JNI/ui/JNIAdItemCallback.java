// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// told when an ad item that the engine placed on a page is shown, hidden or dropped.
package com.torbedor.iReader.JNI.ui;

public interface JNIAdItemCallback {

    void onShow(JNIAdItem adItem);

    void onHide(JNIAdItem adItem);

    void onDestory(JNIAdItem adItem);

    void onManageDetailPage();
}
