/*
 * Holds one sign info string in an eagerly created singleton; volatile lets a value set on one
 * thread be seen on another.
 */
package com.torbedor.iReader.sign;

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
