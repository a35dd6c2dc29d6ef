package com.torbedor.iReader.View.box.listener;

/**
 * 拖动条两端按钮的点击：progressCurr 点之前的进度，progress 点之后的进度，isStart/isEnd 是否已到两端
 */
public interface ListenerSeekBtnClick {

    void onClick(int progressCurr, int progress, boolean isStart, boolean isEnd);
}
