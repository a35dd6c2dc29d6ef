// Stand-in for the velrizo ad SDK's GDT reward view binder. The GDT reward video plays in its own
// screen and the stand-in plays none, so there is no view to bind.
package com.velrizo.sdk.internal.core.ad.framework.channel.network.gdt.reward;

import android.view.ViewGroup;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class AdViewBinder {
    public static void bind(RewardVideoAD ad, ViewGroup container) {
    }
}
