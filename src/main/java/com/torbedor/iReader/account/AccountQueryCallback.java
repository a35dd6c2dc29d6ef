package com.torbedor.iReader.account;

import android.os.Bundle;

/**
 * 账号查询的开始和结果（extras 里是查到的账号信息）
 */
public interface AccountQueryCallback {

    void onStart();

    void onResult(boolean successed, Bundle extras);
}
