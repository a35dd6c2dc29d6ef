package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

/**
 * 选中文字的两端：mPoint1 起点（左上），mPoint2 终点（右下）
 */
public class TwoPointF {

    public PointF mPoint1;
    public PointF mPoint2;
}
