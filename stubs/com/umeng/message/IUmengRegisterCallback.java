// Stand-in for the Umeng push SDK's registration callback (com.umeng.message).
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
