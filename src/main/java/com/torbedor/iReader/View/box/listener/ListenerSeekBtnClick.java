/*
 * Declares one click callback that receives two progress values and the isStart and isEnd flags.
 */
package com.torbedor.iReader.View.box.listener;

public interface ListenerSeekBtnClick {

    void onClick(int progressCurr, int progress, boolean isStart, boolean isEnd);
}
