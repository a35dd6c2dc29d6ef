/*
 * Public data holder for one click gesture: where the touch went down and up, the size of the view
 * it hit, the start and end times of the event, and an id. toString prints every field for
 * logging.
 */
package com.velrizo.sdk.core.params.clickinfo;

public class ClickEvent {
    //按下坐标
    public int downX;
    public int downY;
    //抬起坐标
    public int upX;
    public int upY;
    //view窗口大小
    public int viewWidth;
    public int viewHeight;

    //开始时间
    public long eventStartTime;
    //结束时间
    public long eventEndTime;

    //ID
    public String clickId;


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("JuHeApiAdUrlDefine{");
        sb.append("downX=").append(downX);
        sb.append(", downY=").append(downY);
        sb.append(", upX=").append(upX);
        sb.append(", upY=").append(upY);
        sb.append(", viewWidth=").append(viewWidth);
        sb.append(", viewHeight=").append(viewHeight);
        sb.append(", eventStartTime=").append(eventStartTime);
        sb.append(", eventEndTime=").append(eventEndTime);
        // The id is wrapped in single quotes, so a null id prints as 'null'.
        sb.append(", clickId='").append(clickId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
