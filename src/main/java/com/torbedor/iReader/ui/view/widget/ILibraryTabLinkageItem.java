/*
 * Contract for an item that reports its scroll offset, pull-down percent and tab colors, and
 * accepts pull-down, scroll and tab-color listeners.
 */
package com.torbedor.iReader.ui.view.widget;

public interface ILibraryTabLinkageItem {

    int getCustomScrollY();

    float getPullDownPercent();

    int getSelectedTabColor();

    int getUnSelectedTabColor();

    boolean isRetrenchToolBar();

    void setOnPullDownListener(OnPullDownListener listener);

    void setOnScrollChangedListener(OnScrollChangedListener listener);

    void setOnTabColorChangeListener(OnTabColorChangeListener listener);
}
