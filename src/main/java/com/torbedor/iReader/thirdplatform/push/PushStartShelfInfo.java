/*
 * Plain holder for a push-start shelf payload: type and auto values plus a list of PushBookInfo
 * entries, which is null until assigned.
 */
package com.torbedor.iReader.thirdplatform.push;

import java.util.ArrayList;

import app.push.PushBookInfo;

public class PushStartShelfInfo {
    public int mType;
    public int mAuto;
    public ArrayList<PushBookInfo> mPushBookInfos;
}
