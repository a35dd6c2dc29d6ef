package com.torbedor.iReader.thirdplatform.push;

import java.util.ArrayList;

import app.push.PushBookInfo;

/**
 * 推送打开书架时带的内容：动作类型、是否自动下载、要加进书架的书
 */
public class PushStartShelfInfo {
    public int mType;
    public int mAuto;
    public ArrayList<PushBookInfo> mPushBookInfos;
}
