package com.torbedor.iReader.ui.view.widget;

public interface OnScrollChangedListener {

    void onScrollChanged(ILibraryTabLinkageItem target, int l, int t);
}
