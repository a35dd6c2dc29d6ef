package com.torbedor.iReader.ui.view.widget;

/**
 * 书城频道里和顶部栏联动的视图：它的滚动、下拉和颜色决定顶部栏的透明度和标签颜色
 */
public interface ILibraryTabLinkageItem {

    int getCustomScrollY();

    float getPullDownPercent();

    int getSelectedTabColor();

    int getUnSelectedTabColor();

    /** 是否收起顶部的搜索栏 */
    boolean isRetrenchToolBar();

    void setOnPullDownListener(OnPullDownListener listener);

    void setOnScrollChangedListener(OnScrollChangedListener listener);

    void setOnTabColorChangeListener(OnTabColorChangeListener listener);
}
