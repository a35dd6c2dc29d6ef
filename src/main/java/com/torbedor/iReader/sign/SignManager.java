package com.torbedor.iReader.sign;

/**
 * 书架签到条最近一次从服务器取到的签到信息
 */
public class SignManager {

    private static final SignManager sInstance = new SignManager();

    private volatile String mSignInfo;

    public static SignManager getInstance() {
        return sInstance;
    }

    public void setSignInfo(String signInfo) {
        mSignInfo = signInfo;
    }

    public String getSignInfo() {
        return mSignInfo;
    }
}
