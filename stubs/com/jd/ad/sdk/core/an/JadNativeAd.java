// Stand-in for the JD ad SDK's native ad: registering its views reports it visible; a click on a
// click view reports the click, one on a close view the close.
package com.jd.ad.sdk.core.an;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class JadNativeAd {

    private final List<JadMaterialData> dataList = new ArrayList<>();

    public JadNativeAd(int count) {
        for (int i = 0; i < count; i++) {
            dataList.add(new JadMaterialData());
        }
    }

    public List<JadMaterialData> getDataList() {
        return dataList;
    }

    public void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews, List<View> closeViews,
                                   final JadNativeAdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.nativeAdDidClick(JadNativeAd.this, v);
                    }
                });
            }
        }
        if (closeViews != null) {
            for (View view : closeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.nativeAdDidClose(JadNativeAd.this, v);
                    }
                });
            }
        }
        listener.nativeAdBecomeVisible(this);
    }
}
