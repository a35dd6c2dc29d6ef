// Stand-in for the telrono ad SDK's factory interface.
package com.telrono.advlib.core;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.telrono.advlib.__remote__.core.AdRequest;

import java.util.List;

public interface _factory {
    void setAppList(List<PackageInfo> appList);

    void whenPermDialogReturns(int requestCode, String[] permissions, int[] grantResults);

    void setImageAutoDownload(boolean autoload);

    IMultiAdRequest createNativeMultiAdRequest();

    AdRequest getADRequest();

    AdRequest getADRequest(ICliUtils.AdListener adListener);

    void notifyMsg(int what, Bundle bundle);
}
