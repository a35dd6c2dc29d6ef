// Stand-in for the Kuaishou ad SDK's reward video: showing it plays through start, reward, end
// and close at once.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onVideoSkipToEnd(long playDuration);

        void onRewardVerify();

        void onRewardStepVerify(int taskType, int currentTaskStatus);
    }

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        if (listener == null) {
            return;
        }
        // These fire at once here, ignoring activity and config, while the SDK calls back as its
        // player runs.
        listener.onVideoPlayStart();
        listener.onRewardVerify();
        listener.onVideoPlayEnd();
        listener.onPageDismiss();
    }
}
