// Stand-in for the Kuaishou ad SDK's native (feed) ad: an image ad with no media; registering
// views reports the show, and a click on a registered view reports the click.
package com.kwad.sdk.api;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters return fixed values here and the play and download listeners are dropped, unlike the
 * SDK's loaded ad.
 */
public class KsNativeAd {

    public interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayComplete();

        void onVideoPlayError(int what, int extra);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    public String getAppName() {
        return "";
    }

    public String getAdDescription() {
        return "";
    }

    public String getAppIconUrl() {
        return "";
    }

    public String getActionDescription() {
        return "";
    }

    public List<KsImage> getImageList() {
        return new ArrayList<>();
    }

    public int getInteractionType() {
        return 0;
    }

    public int getMaterialType() {
        return 2;
    }

    public int getVideoDuration() {
        return 0;
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
    }

    public void setDownloadListener(KsAppDownloadListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, KsNativeAd.this);
                }
            });
        }
        // The show is reported at once here, while the SDK waits until the ad is seen.
        listener.onAdShow(this);
    }
}
