// Stand-in for the Tencent GDT ad SDK's feed ad loader. A load answers at once through the
// listener: the number of ads asked for, each titled by the position id and its index; an empty
// position id gets no ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoADContainerRender(int render) {
    }

    public void loadData(int count) {
        if (TextUtils.isEmpty(posId)) {
            listener.onNoAD(new AdError(-1, "no ad for an empty position id"));
            return;
        }
        List<NativeUnifiedADData> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new Data(posId + "_" + i));
        }
        listener.onADLoaded(ads);
    }

    private static class Data implements NativeUnifiedADData {
        private final String title;

        Data(String title) {
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public String getImgUrl() {
            return "";
        }
    }
}
