/*
 * Plain holder for two mutable points. Both stay null until a caller assigns them.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

public class TwoPointF {

    public PointF mPoint1;
    public PointF mPoint2;
}
